/*
 * Applies a -100 percent modifier to missile ammo and to missile rate of fire before ship
 * creation. Both figures are reported in the description and in the effect section of the
 * yrxp_ComplexHullMod tooltip; the other three sections stay empty.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class yrxp_OvercapacityMissileRacks extends yrxp_ComplexHullMod {

    public static final float AMMO_BONUS = -100f;
    public static final float ROF_BONUS = -100f;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Both modifiers are keyed by id, so reapplying with the same id replaces them rather than
        // stacking them.
        stats.getMissileAmmoBonus().modifyPercent(id, AMMO_BONUS);
        stats.getMissileRoFMult().modifyPercent(id, ROF_BONUS);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Math.round(-100f) gives -100, so indices 0 and 1 both read -100%, and other indices give
        // null.
        if (index == 0) return Math.round(AMMO_BONUS) + "%";
        if (index == 1) return Math.round(ROF_BONUS) + "%";
        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        // This lead-in line has no bullet and zero padding; bulleted mode is turned on only after
        // it, so the two stat lines sit beneath it.
        tooltip.addPara("If mounting a missile weapon not manufactured by %s:", 0f,  Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "Caparice Trade Company");
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Missile Ammo: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), (Math.round(AMMO_BONUS) + "%"));
        tooltip.addPara("Missile Rate of Fire: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), (Math.round(ROF_BONUS) + "%"));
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
