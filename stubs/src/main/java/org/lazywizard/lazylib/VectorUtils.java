// Stand-in for LazyLib's VectorUtils: a real replacement written from the mod's calls.
package org.lazywizard.lazylib;

import org.lwjgl.util.vector.Vector2f;

/** Angles are in degrees, 0 = +x, counter-clockwise, returned in 0..360. */
public final class VectorUtils {
    private VectorUtils() {
    }

    /** Heading of the direction from {@code from} to {@code to}. */
    public static float getAngle(Vector2f from, Vector2f to) {
        return angleOf(to.x - from.x, to.y - from.y);
    }

    /** Heading of the vector {@code v} (0 for a zero vector). */
    public static float getFacing(Vector2f v) {
        return angleOf(v.x, v.y);
    }

    /** Rotates {@code v} about the origin by {@code angleDeg} (counter-clockwise) into {@code dest} (new when null). */
    public static Vector2f rotate(Vector2f v, float angleDeg, Vector2f dest) {
        if (dest == null) {
            dest = new Vector2f();
        }
        double rad = Math.toRadians(angleDeg);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float x = (float) (v.x * cos - v.y * sin);
        float y = (float) (v.x * sin + v.y * cos);
        dest.set(x, y);
        return dest;
    }

    private static float angleOf(float x, float y) {
        if (x == 0f && y == 0f) {
            return 0f;
        }
        float deg = (float) Math.toDegrees(Math.atan2(y, x));
        if (deg < 0f) {
            deg += 360f;
        }
        if (deg >= 360f) {
            deg -= 360f;
        }
        return deg;
    }
}
