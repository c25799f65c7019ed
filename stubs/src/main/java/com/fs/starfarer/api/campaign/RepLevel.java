// Stand-in for Starsector's RepLevel: relationship bands, each with its lower and upper bound.
package com.fs.starfarer.api.campaign;

public enum RepLevel {
    VENGEFUL(-1f, -0.75f), HOSTILE(-0.75f, -0.5f), INHOSPITABLE(-0.5f, -0.25f), SUSPICIOUS(-0.25f, -0.1f),
    NEUTRAL(-0.1f, 0.1f), FAVORABLE(0.1f, 0.25f), WELCOMING(0.25f, 0.5f), FRIENDLY(0.5f, 0.75f), COOPERATIVE(0.75f, 1f);

    private final float min, max;

    RepLevel(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() { return min; }
    public float getMax() { return max; }

    public static RepLevel getLevelFor(float rel) {
        for (RepLevel level : values()) {
            if (rel < level.max) return level;
        }
        return COOPERATIVE;
    }
}
