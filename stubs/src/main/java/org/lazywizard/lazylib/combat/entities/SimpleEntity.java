// Stand-in for LazyLib's SimpleEntity: a point combat entity at a location (neutral owner 100, no velocity, radius 0);
// keeps what is set.
package org.lazywizard.lazylib.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class SimpleEntity implements CombatEntityAPI {
    private final Vector2f location;
    private final Vector2f velocity = new Vector2f();
    private float facing;
    private int owner = 100;
    private float angularVelocity;
    private CollisionClass collisionClass = CollisionClass.NONE;

    /** A point entity at {@code location} (the vector passed is kept as the entity's location). */
    public SimpleEntity(Vector2f location) {
        this.location = location;
    }

    @Override
    public Vector2f getLocation() {
        return location;
    }

    @Override
    public Vector2f getVelocity() {
        return velocity;
    }

    @Override
    public float getFacing() {
        return facing;
    }

    @Override
    public void setFacing(float facing) {
        this.facing = facing;
    }

    @Override
    public int getOwner() {
        return owner;
    }

    @Override
    public void setOwner(int owner) {
        this.owner = owner;
    }

    @Override
    public float getCollisionRadius() {
        return 0f;
    }

    @Override
    public float getMass() {
        return 0f;
    }

    @Override
    public float getAngularVelocity() {
        return angularVelocity;
    }

    @Override
    public void setAngularVelocity(float angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    @Override
    public CollisionClass getCollisionClass() {
        return collisionClass;
    }

    @Override
    public void setCollisionClass(CollisionClass collisionClass) {
        this.collisionClass = collisionClass;
    }

    @Override
    public float getHitpoints() {
        return 0f;
    }
}
