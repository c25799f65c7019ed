// Stand-in for LazyLib's CombatUtils: a real replacement written from the mod's calls.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public final class CombatUtils {
    private CombatUtils() {
    }

    /** Pushes the entity: velocity += unit vector of {@code directionDeg} * force / max(mass, 1). */
    public static void applyForce(CombatEntityAPI entity, float directionDeg, float force) {
        double rad = Math.toRadians(directionDeg);
        float dv = force / Math.max(entity.getMass(), 1f);
        Vector2f velocity = entity.getVelocity();
        velocity.x += (float) (Math.cos(rad) * dv);
        velocity.y += (float) (Math.sin(rad) * dv);
    }
}
