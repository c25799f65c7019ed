/*
 * Adds a 200 percent bonus to missile ammo, so 10 rounds become 30 when no other modifier applies,
 * and bars the missleracks and yrxp_ordinance_bays hull mods. Stats change before ship creation.
 * After creation, any barred id found on the variant is removed and a warning mod is added. The
 * yrxp_ComplexHullMod tooltip hooks fill in an effect section and a compatibility section, and
 * getDescriptionParam feeds the description text.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.HashSet;
import java.util.Set;

public class yrxp_MassiveArmory extends yrxp_ComplexHullMod {
    public static final float AMMO_BONUS = 200f;
    public static final float ROF_BONUS = -100f;

    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    static {
        BLOCKED_HULLMODS.add("missleracks");
        BLOCKED_HULLMODS.add("yrxp_ordinance_bays");
    }
    private  String ERROR = "yrxp_IncompatibleHullmodWarning";


    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getMissileAmmoBonus().modifyPercent(id, AMMO_BONUS);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Iterates a HashSet, so the order in which the two ids are checked is not fixed.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
    }



    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Index 0 gives 200%, index 1 gives -100%, and any other index gives null.
        if (index == 0) return Math.round(AMMO_BONUS) + "%";
        if (index == 1) return Math.round(ROF_BONUS) + "%";
        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        // Header colors are looked up by name in the game settings each time the tooltip is built.
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Missile Ammo: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), (Math.round(AMMO_BONUS) + "%"));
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
        tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        // These names are fixed strings, not read from the hull mod specs, so renaming a barred
        // mod leaves this line stale.
        tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(),"Expanded Missile Racks");
        tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(),"Expanded Ordinance Bays");
        tooltip.setBulletedListMode(null);
    }

}
