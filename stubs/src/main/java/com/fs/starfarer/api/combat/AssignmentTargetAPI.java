// Stand-in for Starsector's assignment target.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface AssignmentTargetAPI {
    Vector2f getLocation();
}
