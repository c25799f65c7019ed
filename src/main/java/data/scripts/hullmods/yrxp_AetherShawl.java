/*
 * Halves the ship's flux dissipation and fills the hullmod tooltip with an effect summary. The
 * class works through the tooltip sections of its parent: it fills the effect-details section and
 * leaves the combo, S-mod and compatibility sections empty. In this class the speed and damage
 * constants only feed tooltip text, while the dissipation constant also drives the stat change.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class yrxp_AetherShawl extends yrxp_ComplexHullMod {

    public static final float DISSIPATION_MALUS = 50;
    public static final float REF_DAMAGE_REDUCTION = 20;
    public static final float REF_SPEEDBOOST = 100;

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // A percent modifier of -50 takes half of the base value away, so a base dissipation of
        // 400 becomes 200.
        stats.getFluxDissipation().modifyPercent(id, -DISSIPATION_MALUS);
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        if (index == 0) {
            return "0-flux boost";
        }
        if (index == 1) {
            return "50%";
        }
        if (index == 2) {
            return "20%";
        }
        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
        
        tooltip.addSectionHeading("Effect Details",Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"),Global.getSettings().getColor("buttonBgDark"),Alignment.TMID, 10f);
        
        tooltip.addPara("When the wings are retracted (%s):", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getHighlightColor(),"0-flux boost");
        tooltip.setBulletedListMode("    • ");
        // Math.round turns 100f into 100, so the line reads "+100su".
        tooltip.addPara("Top speed: %s",3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(),"+"+Math.round(REF_SPEEDBOOST)+"su");
        tooltip.addPara("Hull and armor damage taken: %s",3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(),"-"+Math.round(REF_DAMAGE_REDUCTION)+"%");
        tooltip.addPara("Flux Dissipation: %s",3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(),"-"+Math.round(DISSIPATION_MALUS)+"%");
        tooltip.setBulletedListMode(null);
        // The "half" share per wing is only stated in text here; no stat in this class splits the
        // bonus by wing.
        tooltip.addPara("Each wing contributes %s of the total bonus and penalty, and are respectively lost when the wings are destroyed.",3f, Global.getSettings().getColor("standardTextColor"), Misc.getHighlightColor(),"half");
    }

    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
    }

    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
    }

    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
    }
}
