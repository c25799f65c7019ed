// Stand-in for Starsector's engine slot.
package com.fs.starfarer.api.combat;

public interface EngineSlotAPI {
    float getWidth();
}
