// Stand-in for Starsector's MissileAIPlugin; init(engine) is called by the engine once the AI is picked.
package com.fs.starfarer.api.combat;

public interface MissileAIPlugin {
    void advance(float amount);

    default void init(CombatEngineAPI engine) {}
}
