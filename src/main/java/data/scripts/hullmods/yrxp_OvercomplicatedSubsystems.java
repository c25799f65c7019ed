/*
 * Adds a flat 0.02 to both the weapon and engine malfunction chance stats before ship creation and
 * provides no description parameters; the rest of its behavior comes from BaseLogisticsHullMod.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.hullmods.BaseLogisticsHullMod;

public class yrxp_OvercomplicatedSubsystems extends BaseLogisticsHullMod {

    private static final float ENGINE_MALFUNCTION_PROB = 0.02f;
    private static final float WEAPON_MALFUNCTION_PROB = 0.02f;

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {

    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Flat, so it adds to whatever chance other modifiers give rather than scaling it.
        stats.getWeaponMalfunctionChance().modifyFlat(id, WEAPON_MALFUNCTION_PROB);
        stats.getEngineMalfunctionChance().modifyFlat(id, ENGINE_MALFUNCTION_PROB);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        return null;
    }

}
