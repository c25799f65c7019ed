// Stand-in for the state GraphicsLib's wave and ripple distortions share (a renderer): plain, keeps the values set,
// draws nothing.
package org.dark.shaders.distortion;

import org.lwjgl.util.vector.Vector2f;

public abstract class BaseDistortion implements DistortionAPI {
    private final Vector2f location;
    private final Vector2f velocity;
    private float size;
    private float intensity;
    private float fadeInSize;
    private float fadeOutIntensity;

    protected BaseDistortion(Vector2f location, Vector2f velocity) {
        this.location = location == null ? new Vector2f() : new Vector2f(location);
        this.velocity = velocity == null ? new Vector2f() : new Vector2f(velocity);
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** Seconds to grow from 0 to the set size. */
    public void fadeInSize(float seconds) {
        this.fadeInSize = seconds;
    }

    /** Seconds to fade the intensity to 0. */
    public void fadeOutIntensity(float seconds) {
        this.fadeOutIntensity = seconds;
    }

    public Vector2f getLocation() {
        return location;
    }

    public Vector2f getVelocity() {
        return velocity;
    }

    public float getSize() {
        return size;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getFadeInSize() {
        return fadeInSize;
    }

    public float getFadeOutIntensity() {
        return fadeOutIntensity;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " at " + location + " size " + size + " intensity " + intensity;
    }
}
