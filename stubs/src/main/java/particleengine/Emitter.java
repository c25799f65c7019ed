// Stand-in for Particle Engine's Emitter (a renderer): plain, keeps every value set in fields, draws nothing.
package particleengine;

import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public class Emitter implements IEmitter {
    public final Vector2f location;
    public final String spritePath;

    public Vector2f offsetMin;
    public Vector2f offsetMax;
    public float lifeMin;
    public float lifeMax;
    public float fadeInMin;
    public float fadeInMax;
    public float fadeOutMin;
    public float fadeOutMax;
    public float facingMin;
    public float facingMax;
    public Vector2f velocityMin;
    public Vector2f velocityMax;
    public Color color;
    public float sizeMinX;
    public float sizeMaxX;
    public float sizeMinY;
    public float sizeMaxY;
    public float growthRateMin;
    public float growthRateMax;
    public float growthAccelerationMin;
    public float growthAccelerationMax;
    public float randomHue;
    public float randomSaturation;
    public float randomValue;
    public float randomAlpha;
    public float circleOffsetMin;
    public float circleOffsetMax;
    public float turnRateMin;
    public float turnRateMax;
    public float turnAccelerationMin;
    public float turnAccelerationMax;
    public float alphaShiftMin;
    public float alphaShiftMax;
    public float colorShiftHue;
    public float colorShiftSaturation;
    public float colorShiftValue;
    public float colorShiftAlpha;
    public float circleVelocityMin;
    public float circleVelocityMax;
    public float revolutionRateMin;
    public float revolutionRateMax;
    public float radialAccelerationMin;
    public float radialAccelerationMax;

    /** An emitter anchored at {@code location} (the vector passed is kept) drawing {@code spritePath}. */
    public Emitter(Vector2f location, String spritePath) {
        this.location = location;
        this.spritePath = spritePath;
    }

    public void offset(Vector2f min, Vector2f max) {
        offsetMin = copy(min);
        offsetMax = copy(max);
    }

    public void life(float min, float max) {
        lifeMin = min;
        lifeMax = max;
    }

    public void fadeTime(float fadeInMin, float fadeInMax, float fadeOutMin, float fadeOutMax) {
        this.fadeInMin = fadeInMin;
        this.fadeInMax = fadeInMax;
        this.fadeOutMin = fadeOutMin;
        this.fadeOutMax = fadeOutMax;
    }

    public void facing(float min, float max) {
        facingMin = min;
        facingMax = max;
    }

    public void velocity(Vector2f min, Vector2f max) {
        velocityMin = copy(min);
        velocityMax = copy(max);
    }

    public void color(Color c) {
        color = c;
    }

    /** Colour as 0..1 floats (clamped to 0..1). */
    public void color(float r, float g, float b, float a) {
        color = new Color(unit(r), unit(g), unit(b), unit(a));
    }

    /** Square sizes: the same range for width and height. */
    public void size(float min, float max) {
        size(min, max, min, max);
    }

    public void size(float minX, float maxX, float minY, float maxY) {
        sizeMinX = minX;
        sizeMaxX = maxX;
        sizeMinY = minY;
        sizeMaxY = maxY;
    }

    public void growthRate(float min, float max) {
        growthRateMin = min;
        growthRateMax = max;
    }

    public void growthAcceleration(float min, float max) {
        growthAccelerationMin = min;
        growthAccelerationMax = max;
    }

    public void randomHSVA(float hue, float saturation, float value, float alpha) {
        randomHue = hue;
        randomSaturation = saturation;
        randomValue = value;
        randomAlpha = alpha;
    }

    public void circleOffset(float min, float max) {
        circleOffsetMin = min;
        circleOffsetMax = max;
    }

    public void turnRate(float min, float max) {
        turnRateMin = min;
        turnRateMax = max;
    }

    public void turnAcceleration(float min, float max) {
        turnAccelerationMin = min;
        turnAccelerationMax = max;
    }

    public void alphaShift(float min, float max) {
        alphaShiftMin = min;
        alphaShiftMax = max;
    }

    public void colorShiftHSVA(float hue, float saturation, float value, float alpha) {
        colorShiftHue = hue;
        colorShiftSaturation = saturation;
        colorShiftValue = value;
        colorShiftAlpha = alpha;
    }

    public void circleVelocity(float min, float max) {
        circleVelocityMin = min;
        circleVelocityMax = max;
    }

    public void revolutionRate(float min, float max) {
        revolutionRateMin = min;
        revolutionRateMax = max;
    }

    public void radialAcceleration(float min, float max) {
        radialAccelerationMin = min;
        radialAccelerationMax = max;
    }

    private static Vector2f copy(Vector2f v) {
        return v == null ? null : new Vector2f(v);
    }

    private static float unit(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    @Override
    public String toString() {
        return "Emitter " + spritePath + " at " + location;
    }
}
