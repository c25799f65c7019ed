// Stand-in for LazyLib's FastTrig: a real replacement written from the mod's calls (exact java.lang.Math values).
package org.lazywizard.lazylib;

public final class FastTrig {
    private FastTrig() {
    }

    /** Sine of an angle in radians. */
    public static double sin(double radians) {
        return Math.sin(radians);
    }

    /** Cosine of an angle in radians. */
    public static double cos(double radians) {
        return Math.cos(radians);
    }
}
