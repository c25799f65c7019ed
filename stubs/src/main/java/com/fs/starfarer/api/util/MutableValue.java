// Stand-in for Starsector's MutableValue (the fleet's credits): a number that is added to and read.
package com.fs.starfarer.api.util;

public class MutableValue {
    private float value;

    public MutableValue(float value) { this.value = value; }
    public void add(float amount) { value += amount; }
    public void subtract(float amount) { value -= amount; }
    public float get() { return value; }
    public void set(float value) { this.value = value; }
}
