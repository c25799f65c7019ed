// Stand-in for the game's shield: a circle around the ship with an arc around its facing.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.ShieldAPI;
import org.lwjgl.util.vector.Vector2f;

public class Shield implements ShieldAPI {
    private final Entity ship;
    public float radius, arc = 360f, facingOffset;
    public boolean on;

    public Shield(Entity ship, float radius) {
        this.ship = ship;
        this.radius = radius;
    }

    public Vector2f getLocation() { return ship.getLocation(); }
    public float getRadius() { return radius; }
    public float getFacing() { return ship.getFacing() + facingOffset; }
    public boolean isOn() { return on; }
    public boolean isOff() { return !on; }
    public void toggleOn() { on = true; }
    public void toggleOff() { on = false; }

    public boolean isWithinArc(Vector2f point) {
        if (arc >= 360f) return true;
        float angle = (float) Math.toDegrees(Math.atan2(point.y - getLocation().y, point.x - getLocation().x));
        float diff = ((angle - getFacing()) % 360f + 540f) % 360f - 180f;
        return Math.abs(diff) <= arc / 2f;
    }
}
