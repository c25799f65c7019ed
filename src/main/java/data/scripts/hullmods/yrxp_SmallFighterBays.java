/*
 * Halves fighter wing range, lengthens fighter refit time by 20 percent and adds 100 percent to
 * two dynamic cost modifiers for bomber and support wings, all set before ship creation. It cannot
 * be installed alongside the one blocked hullmod. If that mod is on the variant after creation, it
 * is removed and a warning hullmod is added in its place.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import java.util.HashSet;
import java.util.Set;

public class yrxp_SmallFighterBays extends BaseHullMod {

	// Handling variables and constants
	public static final float FIGHTER_RANGE_MALUS_MULT = -50f;
	public static final float FIGHTER_REFIT_BONUS_MULT = 20f;
	public static final int BOMBER_COST_PERCENT = 100;

	private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
	
	private String ERROR="yrxp_IncompatibleHullmodWarning";
	
	static 
	{
		BLOCKED_HULLMODS.add("yrxp_MechBay");
	}
	

	public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
		// Setting range and refit time
		stats.getFighterWingRange().modifyMult(id, 0.5f);
		stats.getFighterRefitTimeMult().modifyPercent(id, FIGHTER_REFIT_BONUS_MULT);

		// Raising bomber and support deployment costs
		stats.getDynamic().getMod("bomber_cost_mod").modifyPercent(id, BOMBER_COST_PERCENT);
		// Support wings share BOMBER_COST_PERCENT with bombers, so both dynamic cost mods get the
		// same +100 percent modifier.
		stats.getDynamic().getMod("support_cost_mod").modifyPercent(id, BOMBER_COST_PERCENT);

	}

	
	@Override
	public String getDescriptionParam(int index, HullSize hullSize) {
		if (index == 0) return "Bomber";
		if (index == 1) return "Support";
		// BOMBER_COST_PERCENT is an int, widened to float for Math.round, giving "100%".
		if (index == 2) return Math.round(BOMBER_COST_PERCENT) + "%";
		if (index == 3) return Math.round(FIGHTER_RANGE_MALUS_MULT) + "%";
		if (index == 4) return Math.round(FIGHTER_REFIT_BONUS_MULT) + "%";
		return null;
	}
	
	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		// remove conflicting hullmods if present and add the error message instead
		for (String hullmodId : BLOCKED_HULLMODS) {
			if (ship.getVariant().getHullMods().contains(hullmodId)) {
				ship.getVariant().removeMod(hullmodId);
				ship.getVariant().addMod(ERROR);
			}
		}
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
			if (ship.getVariant().getHullMods().contains(hullmodId)) return "Can not be installed in conjunction with " + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
		}
		return null;
	}
	@Override
	public boolean affectsOPCosts() {return true;}
	
}
