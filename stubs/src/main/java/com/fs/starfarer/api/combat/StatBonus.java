// Stand-in for Starsector's StatBonus: flat, percent and mult modifiers kept by id, applied to a base value.
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatBonus {
    protected final Map<String, Float> flat = new LinkedHashMap<>();
    protected final Map<String, Float> percent = new LinkedHashMap<>();
    protected final Map<String, Float> mult = new LinkedHashMap<>();

    public void modifyFlat(String id, float value) { flat.put(id, value); }
    /**
     * The desc argument is dropped here, unlike Starsector, where each modifier is stored with its
     * description; only the id and value are kept.
     */
    public void modifyFlat(String id, float value, String desc) { flat.put(id, value); }
    public void modifyPercent(String id, float value) { percent.put(id, value); }
    public void modifyPercent(String id, float value, String desc) { percent.put(id, value); }
    public void modifyMult(String id, float value) { mult.put(id, value); }
    public void modifyMult(String id, float value, String desc) { mult.put(id, value); }
    public void unmodifyFlat(String id) { flat.remove(id); }
    public void unmodifyPercent(String id) { percent.remove(id); }
    public void unmodifyMult(String id) { mult.remove(id); }

    public void unmodify(String id) {
        flat.remove(id);
        percent.remove(id);
        mult.remove(id);
    }

    public void unmodify() {
        flat.clear();
        percent.clear();
        mult.clear();
    }

    public float getFlatBonus() {
        float sum = 0f;
        for (float v : flat.values()) sum += v;
        return sum;
    }

    public float getPercentMod() {
        float sum = 0f;
        for (float v : percent.values()) sum += v;
        return sum;
    }

    public float getMult() {
        float product = 1f;
        for (float v : mult.values()) product *= v;
        return product;
    }

    /** (base + flat) * (1 + percent / 100) * mult. */
    public float computeEffective(float base) {
        return (base + getFlatBonus()) * (1f + getPercentMod() / 100f) * getMult();
    }
}
