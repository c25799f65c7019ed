/*
 * Every 0.05 to 0.1 seconds of unpaused combat, switches on each weapon group of a living ship
 * that the player is not piloting.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.util.IntervalUtil;

public class yrxp_FullAttackAI extends BaseHullMod {



    /**
     * This one field is advanced by every call to advanceInCombat; its bounds set how often the
     * groups are toggled.
     */
    private final IntervalUtil tracker = new IntervalUtil(0.05f, 0.1f);

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship == null) return;
        if (!ship.isAlive()) return;
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused ()) return;
        // The player's own ship is skipped, so its groups stay as the player sets them.
        if (ship == engine.getPlayerShip() ) return;
        tracker.advance(amount);
        if(tracker.intervalElapsed()){
            for(WeaponGroupAPI group : ship.getWeaponGroupsCopy()){
                group.toggleOn();
            }
        } else return;
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        return null;
    }
}
