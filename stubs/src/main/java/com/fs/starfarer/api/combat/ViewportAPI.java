// Stand-in for Starsector's combat viewport: what the player sees.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ViewportAPI {
    Vector2f getCenter();
    float getVisibleWidth();
    float getVisibleHeight();
}
