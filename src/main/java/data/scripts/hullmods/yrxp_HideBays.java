/*
 * Takes one fighter bay off the ship as a flat stat change before it is created, and changes
 * nothing afterwards.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public class yrxp_HideBays extends BaseHullMod {

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getNumFighterBays().modifyFlat(id, -1f);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {

    }
}
