// Stand-in for LazyLib's CollisionUtils: a real replacement written from the mod's calls (ships have no polygon
// in the stand-in, so an entity's bounds are its collision-radius circle).
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public final class CollisionUtils {
    private CollisionUtils() {
    }

    /** True when the point lies inside the entity's collision circle. */
    public static boolean isPointWithinBounds(Vector2f point, CombatEntityAPI entity) {
        return MathUtils.isPointWithinCircle(point, entity.getLocation(), entity.getCollisionRadius());
    }

    /** True when the segment lineStart-lineEnd touches the circle. */
    public static boolean getCollides(Vector2f lineStart, Vector2f lineEnd, Vector2f circleCenter, float circleRadius) {
        float dx = lineEnd.x - lineStart.x;
        float dy = lineEnd.y - lineStart.y;
        float lenSq = dx * dx + dy * dy;
        float t = 0f;
        if (lenSq > 0f) {
            t = ((circleCenter.x - lineStart.x) * dx + (circleCenter.y - lineStart.y) * dy) / lenSq;
            t = Math.max(0f, Math.min(1f, t));
        }
        Vector2f closest = new Vector2f(lineStart.x + t * dx, lineStart.y + t * dy);
        return MathUtils.isPointWithinCircle(closest, circleCenter, circleRadius);
    }

    /**
     * First point along segStart-segEnd on the target's collision circle (the exit point when the segment starts
     * inside), or null when the segment does not cross the circle.
     */
    public static Vector2f getCollisionPoint(Vector2f segStart, Vector2f segEnd, CombatEntityAPI target) {
        Vector2f c = target.getLocation();
        float r = target.getCollisionRadius();
        float dx = segEnd.x - segStart.x;
        float dy = segEnd.y - segStart.y;
        float fx = segStart.x - c.x;
        float fy = segStart.y - c.y;
        double a = dx * dx + dy * dy;
        double b = 2.0 * (fx * dx + fy * dy);
        double cc = fx * fx + fy * fy - r * r;
        if (a == 0.0) {
            return null;
        }
        double disc = b * b - 4.0 * a * cc;
        if (disc < 0.0) {
            return null;
        }
        double sq = Math.sqrt(disc);
        double t1 = (-b - sq) / (2.0 * a);
        double t2 = (-b + sq) / (2.0 * a);
        double t;
        if (t1 >= 0.0 && t1 <= 1.0) {
            t = t1;
        } else if (t2 >= 0.0 && t2 <= 1.0) {
            t = t2;
        } else {
            return null;
        }
        return new Vector2f((float) (segStart.x + t * dx), (float) (segStart.y + t * dy));
    }
}
