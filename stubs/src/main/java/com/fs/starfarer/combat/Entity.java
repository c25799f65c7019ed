// Stand-in for the game's combat entity: plain, keeps position, motion, owner and hitpoints.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class Entity implements CombatEntityAPI {
    public final Vector2f location = new Vector2f();
    public final Vector2f velocity = new Vector2f();
    public float facing, angularVelocity, collisionRadius = 10f, hitpoints = 100f, maxHitpoints = 100f, mass = 100f;
    public int owner;
    boolean commandedSpin;
    public CollisionClass collisionClass = CollisionClass.SHIP;

    public Vector2f getLocation() { return location; }
    public Vector2f getVelocity() { return velocity; }
    public float getFacing() { return facing; }
    public void setFacing(float facing) { this.facing = facing; }
    public float getAngularVelocity() { return angularVelocity; }
    public void setAngularVelocity(float angVel) { angularVelocity = angVel; }
    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }
    public float getCollisionRadius() { return collisionRadius; }
    public CollisionClass getCollisionClass() { return collisionClass; }
    public void setCollisionClass(CollisionClass c) { collisionClass = c; }
    public float getHitpoints() { return hitpoints; }
    public float getMaxHitpoints() { return maxHitpoints; }
    public float getMass() { return mass; }
    public void setMass(float mass) { this.mass = mass; }

    /** Moves by velocity and turns by angular velocity over `amount` seconds. */
    public void move(float amount) {
        // Only position and facing change here, and there is no collision handling, unlike the
        // game.
        location.x += velocity.x * amount;
        location.y += velocity.y * amount;
        facing = ((facing + angularVelocity * amount) % 360f + 360f) % 360f;
    }
}
