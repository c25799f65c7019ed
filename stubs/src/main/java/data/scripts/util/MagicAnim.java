// Stand-in for MagicLib's MagicAnim: a real replacement of the easing math the mod calls.
package data.scripts.util;

public final class MagicAnim {
    private MagicAnim() {
    }

    /** Smoothed normalized progress: clamp((x-start)/(end-start), 0, 1), then smoothstep t*t*(3-2t). */
    public static float SO(float x, float start, float end) {
        return smoothNormalizeRange(x, start, end);
    }

    /** Same curve as {@link #SO(float, float, float)}. */
    public static float smoothNormalizeRange(float x, float min, float max) {
        float t;
        if (max == min) {
            t = x >= max ? 1f : 0f;
        } else {
            t = (x - min) / (max - min);
        }
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }
}
