// Stand-in for Starsector's ShieldAPI.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ShieldAPI {
    Vector2f getLocation();
    float getRadius();
    float getFacing();
    boolean isOn();
    boolean isOff();
    void toggleOn();
    boolean isWithinArc(Vector2f point);
}
