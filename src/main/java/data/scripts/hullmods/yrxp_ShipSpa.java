/*
 * Adds a flat maximum combat readiness bonus and a minimum crew increase that depends on hull
 * size, and keeps the hullmod off variants that carry either of two listed hullmods. The stat
 * changes are applied before ship creation. After creation, any blocked mod still on the variant
 * is removed and a warning hullmod is added in its place. isApplicableToShip and
 * getUnapplicableReason check the same blocked set to refuse installation and to name the mod in
 * the way. The remaining methods supply description parameters and the tooltip sections inherited
 * from yrxp_ComplexHullMod.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class yrxp_ShipSpa extends yrxp_ComplexHullMod {
	
	// Values
	private final float maxCR = 10;
	/**
	 * Read only as description parameter 1 in this class.
	 */
	private final float CRDecay = 15;
	/**
	 * Extra minimum crew for each hull size, looked up by the ship's size; DEFAULT takes the same
	 * value as FRIGATE.
	 */
	private static final Map<HullSize, Float> crewRequirement = new HashMap<>();
	static 
	{
		crewRequirement.put(HullSize.DEFAULT, 5f);
		crewRequirement.put(HullSize.CAPITAL_SHIP, 50f);
		crewRequirement.put(HullSize.CRUISER, 20f);
		crewRequirement.put(HullSize.DESTROYER, 10f);
		crewRequirement.put(HullSize.FRIGATE, 5f);
	}
	
	// Conflicting hullmods
	private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
	static 
	{
		// These hullmods are removed from ships with this hullmod.
		BLOCKED_HULLMODS.add("yrxp_amenities_to_ordinance");
		BLOCKED_HULLMODS.add("safetyoverrides");
	}
	private final String ERROR = "yrxp_IncompatibleHullmodWarning";

	@Override
	public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
		// Max CR is a fraction, so this adds about 0.1, shown as the 10% from maxCR.
		stats.getMaxCombatReadiness().modifyFlat(id, maxCR * 0.01f);
		// Flat addition to minimum crew, e.g. a cruiser gets +20 on top of its base minimum crew.
		stats.getMinCrewMod().modifyFlat(id, crewRequirement.get(hullSize));
	}

	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		// remove the listed hullmods if present
		for (String hullmodId : BLOCKED_HULLMODS) {
			// Checked once for each blocked id, so a variant with both blocked mods loses both and
			// gets the warning mod added once for each.
			if (ship.getVariant().getHullMods().contains(hullmodId)) {
				ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
			}
		}
	}

	@Override
	public String getDescriptionParam(int index, HullSize hullSize) {
		if (index == 0) return "" + Math.round(maxCR);
		if (index == 1) return "" + Math.round(CRDecay);
		// Values are listed in frigate/destroyer/cruiser/capital order, giving "5/10/20/50"; the
		// (float) cast unboxes the Float before it is truncated to int.
		if (index == 2) return "" + (int)(float) crewRequirement.get(HullSize.FRIGATE) + "/" + (int)(float) crewRequirement.get(HullSize.DESTROYER) + "/" + (int)(float) crewRequirement.get(HullSize.CRUISER) + "/" + (int)(float) crewRequirement.get(HullSize.CAPITAL_SHIP);
		if (index == 3) return "Commandeered Amenities Facilities";
		return null;

	}
	
	@Override
	public boolean isApplicableToShip(ShipAPI ship) {
		// prohibit conflicting hullmods
		for (String hullmodId : BLOCKED_HULLMODS) {
			if (ship.getVariant().getHullMods().contains(hullmodId)) return false;
		}
		return true;
	}
	@Override
	public String getUnapplicableReason(ShipAPI ship) 
	{
		for (String hullmodId : BLOCKED_HULLMODS) 
		{
			// Returns on the first blocked mod found; HashSet order is unspecified, so if both are
			// present either name may be shown.
			if (ship.getVariant().getHullMods().contains(hullmodId)) return "Can not be installed in conjunction with " + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
		}
		return null;
	}


	// STANDARD TOOLTIP IMPLEMENTATION
	@Override
	protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
		tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10);
		tooltip.setBulletedListMode("    • ");
		tooltip.addPara("Maximum CR: %s (based on hull size)", 3, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(maxCR) + "%");
		// With a ship, only the value for its own size is shown, e.g. "+10" for a destroyer;
		// without one, all four sizes are joined as "+5+10+20+50".
		if(ship != null){
			tooltip.addPara("Crew Requirement: %s (based on hull size)", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "+" + Math.round(crewRequirement.get(hullSize)));	
		} else {
			tooltip.addPara("Crew Requirement: %s ", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "+"
			+ Math.round(crewRequirement.get(HullSize.FRIGATE)) +"+"+ Math.round(crewRequirement.get(HullSize.DESTROYER)) +"+"+ Math.round(crewRequirement.get(HullSize.CRUISER)) +"+"+ Math.round(crewRequirement.get(HullSize.CAPITAL_SHIP)));	
		}
		
		tooltip.setBulletedListMode(null);
	}

	@Override
	protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
	}

	@Override
	protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {

	}

	@Override
	protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
		tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10);
		tooltip.setBulletedListMode("    • ");
		tooltip.addPara("Incompatible with %s", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Commandeered Amenities Facilities");
		tooltip.addPara("Incompatible with %s", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Safety Overrides");
		tooltip.setBulletedListMode(null);
	}
	
}
