// Stand-in for Starsector's IntervalUtil: a timer that elapses once per interval (random within min..max).
package com.fs.starfarer.api.util;

public class IntervalUtil {
    private float min, max, interval, elapsed;
    private boolean elapsedThisFrame;

    public IntervalUtil(float min, float max) {
        setInterval(min, max);
    }

    public void setInterval(float min, float max) {
        this.min = min;
        this.max = max;
        this.interval = min + (float) Math.random() * (max - min);
    }

    public void advance(float amount) {
        elapsed += amount;
        elapsedThisFrame = elapsed >= interval;
        if (elapsedThisFrame) {
            elapsed -= interval;
            interval = min + (float) Math.random() * (max - min);
        }
    }

    public boolean intervalElapsed() { return elapsedThisFrame; }
    public void randomize() { elapsed = (float) Math.random() * interval; }
    public void setElapsed(float elapsed) { this.elapsed = elapsed; }
    public float getElapsed() { return elapsed; }
    public float getIntervalDuration() { return interval; }
}
