// Stand-in for Starsector's WeightedRandomPicker: picks an item with chance proportional to its weight.
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandomPicker<T> {
    private final List<T> items = new ArrayList<>();
    private final List<Float> weights = new ArrayList<>();
    private final Random random = new Random();

    public void add(T item, float weight) {
        items.add(item);
        weights.add(weight);
    }

    public boolean isEmpty() { return items.isEmpty(); }

    private int pickIndex() {
        if (items.isEmpty()) return -1;
        float total = 0f;
        for (float w : weights) total += w;
        float roll = random.nextFloat() * total;
        for (int i = 0; i < items.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0f) return i;
        }
        return items.size() - 1;
    }

    public T pick() {
        int i = pickIndex();
        return i < 0 ? null : items.get(i);
    }

    public T pickAndRemove() {
        int i = pickIndex();
        if (i < 0) return null;
        weights.remove(i);
        return items.remove(i);
    }
}
