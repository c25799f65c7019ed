// Stand-in for Starsector's BaseModPlugin: the hooks the host calls, each doing nothing by default.
package com.fs.starfarer.api;

import com.fs.starfarer.api.combat.DroneLauncherShipSystemAPI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Lacks the game's other empty hooks, such as pickShipAI, pickWeaponAI and beforeGameSave.
 */
public abstract class BaseModPlugin {
    public void onApplicationLoad() throws Exception {}
    public void onNewGame() {}
    public void onNewGameAfterEconomyLoad() {}
    public void onGameLoad(boolean newGame) {}
    public PluginPick<MissileAIPlugin> pickMissileAI(MissileAPI missile, ShipAPI launchingShip) { return null; }
    public PluginPick<ShipAIPlugin> pickDroneAI(ShipAPI drone, ShipAPI mothership, DroneLauncherShipSystemAPI system) { return null; }
}
