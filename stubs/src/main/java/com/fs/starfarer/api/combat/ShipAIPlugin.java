// Stand-in for Starsector's ship AI interface.
package com.fs.starfarer.api.combat;

public interface ShipAIPlugin {
    void advance(float amount);
}
