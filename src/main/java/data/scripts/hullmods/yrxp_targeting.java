/*
 * Multiplies a ship's ballistic weapon range by RANGE_BOOST once the ship is built, and reports
 * the change through description parameters and an effect-details tooltip section.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class yrxp_targeting extends yrxp_ComplexHullMod {

    /**
     * Range multiplier applied with modifyMult; 2.5 turns a 1000-unit weapon range into 2500.
     */
    private final float RANGE_BOOST = 2.5f;
    /**
     * DAMAGE_TAKEN and FIRERATE_REDUCTION feed only the description text; no stat in this class is
     * changed by them.
     */
    private final float DAMAGE_TAKEN = 100f;
    private final float FIRERATE_REDUCTION = -30f;

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        ship.getMutableStats().getBallisticWeaponRangeBonus().modifyMult(id, RANGE_BOOST);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) {
            // Concatenating a float keeps its decimal, so index 0 gives "2.5 times", index 1 gives
            // 100 + (-30) = "70.0 percent", and index 2 gives "100.0 percent". Any other index
            // gives null.
            return RANGE_BOOST + " times";
        }
        if (index == 1) {
            return (100 + FIRERATE_REDUCTION) + " percent";
        }
        if (index == 2) {
            return DAMAGE_TAKEN + " percent";
        }
        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"),
                Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        // Prints RANGE_BOOST × 100 rounded, so 2.5 appears as +250%.
        tooltip.addPara("Ballistic weapon range: %s",
                3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round((RANGE_BOOST * 100)) + "%");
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
