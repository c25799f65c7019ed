// Stand-in for LazyLib's MathUtils: a real replacement written from the mod's calls.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import java.util.Random;
import org.lwjgl.util.vector.Vector2f;

/** Angles are in degrees, 0 = +x, counter-clockwise. */
public final class MathUtils {
    private static final Random RANDOM = new Random();

    private MathUtils() {
    }

    /** Signed smallest turn from heading {@code from} to heading {@code to}, in -180..180 (positive = counter-clockwise). */
    public static float getShortestRotation(float from, float to) {
        float diff = (to - from) % 360f;
        if (diff < 0f) {
            diff += 360f;
        }
        if (diff > 180f) {
            diff -= 360f;
        }
        return diff;
    }

    /** New point {@code radius} away from {@code center} (null = origin) in direction {@code angleDeg}. */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angleDeg) {
        double rad = Math.toRadians(angleDeg);
        float x = (float) (radius * Math.cos(rad));
        float y = (float) (radius * Math.sin(rad));
        if (center != null) {
            x += center.x;
            y += center.y;
        }
        return new Vector2f(x, y);
    }

    /** New point {@code distance} away from {@code origin} along heading {@code angleDeg}. */
    public static Vector2f getPoint(Vector2f origin, float distance, float angleDeg) {
        return getPointOnCircumference(origin, distance, angleDeg);
    }

    /** Uniform random float between min and max. */
    public static float getRandomNumberInRange(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    /** Uniform random int between min and max, both ends inclusive. */
    public static int getRandomNumberInRange(int min, int max) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** New uniformly distributed random point inside the circle. */
    public static Vector2f getRandomPointInCircle(Vector2f center, float radius) {
        float r = radius * (float) Math.sqrt(RANDOM.nextDouble());
        return getPointOnCircumference(center, r, RANDOM.nextFloat() * 360f);
    }

    public static float getDistanceSquared(Vector2f a, Vector2f b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** Square of {@link #getDistance(CombatEntityAPI, CombatEntityAPI)}. */
    public static float getDistanceSquared(CombatEntityAPI a, CombatEntityAPI b) {
        float d = getDistance(a, b);
        return d * d;
    }

    /** Square of the distance from the entity's edge to the point. */
    public static float getDistanceSquared(CombatEntityAPI a, Vector2f b) {
        float d = edgeDistance(a, b);
        return d * d;
    }

    public static float getDistance(Vector2f a, Vector2f b) {
        return (float) Math.sqrt(getDistanceSquared(a, b));
    }

    /** Edge to edge: the distance between the centres less both collision radii, never below 0. */
    public static float getDistance(CombatEntityAPI a, CombatEntityAPI b) {
        return Math.max(0f, getDistance(a.getLocation(), b.getLocation()) - a.getCollisionRadius() - b.getCollisionRadius());
    }

    /** The distance from the entity's centre to the point less its collision radius, never below 0. */
    private static float edgeDistance(CombatEntityAPI a, Vector2f point) {
        return Math.max(0f, getDistance(a.getLocation(), point) - a.getCollisionRadius());
    }

    /** The edge-to-edge distance is at most {@code range}. */
    public static boolean isWithinRange(CombatEntityAPI a, CombatEntityAPI b, float range) {
        return getDistance(a, b) <= range;
    }

    /** The distance from the entity's edge to the point is at most {@code range}. */
    public static boolean isWithinRange(CombatEntityAPI a, Vector2f point, float range) {
        return edgeDistance(a, point) <= range;
    }

    public static boolean isPointWithinCircle(Vector2f point, Vector2f center, float radius) {
        return getDistanceSquared(point, center) <= radius * radius;
    }
}
