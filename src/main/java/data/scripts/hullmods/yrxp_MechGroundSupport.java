/*
 * Adds 175 as a flat bonus to the ship's ground_support dynamic stat before ship creation. That
 * figure is reported as description parameter 0 and as a bulleted line in the effect section of
 * the yrxp_ComplexHullMod tooltip; the combo, S-mod and compatibility sections stay empty.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class yrxp_MechGroundSupport extends yrxp_ComplexHullMod {
    public static final float GROUND_BONUS = 175f;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // The mod is fetched by its string key, so this key must match whatever code reads the
        // ground support value.
        stats.getDynamic().getMod("ground_support").modifyFlat(id, GROUND_BONUS);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Index 0 yields 175 with no sign or percent, while the tooltip line adds a leading plus.
        if (index == 0) return "" + Math.round(GROUND_BONUS);
        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Ground combat strength: %s (up to the number of marines)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), ("+" + Math.round(GROUND_BONUS)));
        tooltip.setBulletedListMode(null);
    }

    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }

    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }

    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }

}
