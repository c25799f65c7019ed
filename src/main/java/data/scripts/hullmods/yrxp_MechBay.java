/*
 * Fits a carrier for mechs at a running cost. It raises minimum crew by an amount set by hull
 * size, makes monthly and recovery supplies 20 percent dearer, and attaches
 * yrxp_MechOPCostListener to the stats so OP costs can change, which affectsOPCosts reports to the
 * game. getUnapplicableReason rejects hulls without fighter bays. addEffectDetails lists the
 * changes, showing the crew figure for one size, or for all four when no ship is given.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.listeners.yrxp_MechOPCostListener;

import java.util.HashMap;
import java.util.Map;

public class yrxp_MechBay extends yrxp_ComplexHullMod {
    public static float FIGHTER_RANGE_BONUS = 500f;

    public static float SUPPLY_MALUS_PERCENT = 20f;

    /**
     * Flat crew added per hull size, read both when stats are applied and when the tooltip is
     * built; a frigate gains 30 and a capital 250.
     */
    private static final Map<HullSize,Float > crewRequirement = new HashMap<>();
    static{
        crewRequirement.put(HullSize.DEFAULT, 5.0f);
        crewRequirement.put(HullSize.CAPITAL_SHIP, 250.0f);
        crewRequirement.put(HullSize.CRUISER, 120.0f);
        crewRequirement.put(HullSize.DESTROYER, 60.0f);
        crewRequirement.put(HullSize.FRIGATE, 30.0f);
    }


    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getMinCrewMod().modifyFlat(id, crewRequirement.get(hullSize));
        // 1 + 20 * 0.01 gives a 1.2 multiplier, so 10 supplies a month become 12 before other
        // modifiers.
        stats.getSuppliesPerMonth().modifyMult(id, 1f + SUPPLY_MALUS_PERCENT * .01f);
        stats.getSuppliesToRecover().modifyMult(id, 1f + SUPPLY_MALUS_PERCENT * .01f);

        // A fresh listener object is built on each call; its effect on OP costs is why
        // affectsOPCosts returns true.
        stats.addListener(new yrxp_MechOPCostListener());
    }

    @Override
    public boolean affectsOPCosts() {
        return true;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // Counts only the hull spec's own bays, so bays added by other mods do not count; a null
        // ship gets no reason.
        if (ship != null && ship.getHullSpec().getFighterBays() <= 0) {
            return "Ship must have at least 1 fighter bay.";
        }
        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        // The OP figure is a fixed -10000 in the text, not computed from the listener.
        tooltip.addPara("Yuri Mechanized Infantry OP Cost: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), ("-" + Math.round(10000f)));

        tooltip.addPara("Supplies per month: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), ("+" + Math.round(SUPPLY_MALUS_PERCENT) + "%"));
        tooltip.addPara("Supplies to recover: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), ("+" + Math.round(SUPPLY_MALUS_PERCENT) + "%"));

        if(ship!= null){
            tooltip.addPara("Crew Requirement: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), ("+" +  + Math.round(crewRequirement.get(hullSize))));
        } else{
            // With no ship, lists the four sizes as +30+60+120+250; the unary plus inside the
            // concatenation leaves each number unchanged.
            tooltip.addPara("Crew Requirement: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), ("+" +  + Math.round(crewRequirement.get(HullSize.FRIGATE)) + "+" +  + Math.round(crewRequirement.get(HullSize.DESTROYER)) + "+" +  + Math.round(crewRequirement.get(HullSize.CRUISER)) + "+" +  + Math.round(crewRequirement.get(HullSize.CAPITAL_SHIP))));

        }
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
