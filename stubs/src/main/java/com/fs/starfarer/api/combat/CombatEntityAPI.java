// Stand-in for Starsector's CombatEntityAPI: anything with a place in combat.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface CombatEntityAPI {
    Vector2f getLocation();
    Vector2f getVelocity();
    float getFacing();
    void setFacing(float facing);
    float getAngularVelocity();
    void setAngularVelocity(float angVel);
    int getOwner();
    void setOwner(int owner);
    float getCollisionRadius();
    CollisionClass getCollisionClass();
    void setCollisionClass(CollisionClass collisionClass);
    float getHitpoints();
    float getMass();
}
