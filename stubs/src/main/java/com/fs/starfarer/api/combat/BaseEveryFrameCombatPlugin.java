// Stand-in for Starsector's BaseEveryFrameCombatPlugin.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.input.InputEventAPI;
import java.util.List;

/**
 * Lacks the game's empty renderInWorldCoords, renderInUICoords and processInputPreCoreControls.
 */
public class BaseEveryFrameCombatPlugin implements EveryFrameCombatPlugin {
    @Override
    public void init(CombatEngineAPI engine) {}

    @Override
    public void advance(float amount, List<InputEventAPI> events) {}
}
