/*
 * Multiplies ballistic weapon range by 2.5 and raises weapon damage taken by 100 percent. It also
 * cuts ballistic and energy rate of fire by 30 percent, all applied after ship creation.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

public class yrxp_SignalShip extends BaseHullMod {
		
	// Handling variables and constants
	private final float RANGE_BOOST = 2.5f;
	private final float DAMAGE_TAKEN = 100;
	private final float FIRERATE_REDUCTION = -30;
	
	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		ship.getMutableStats().getBallisticWeaponRangeBonus().modifyMult(id, RANGE_BOOST);
		ship.getMutableStats().getWeaponDamageTakenMult().modifyPercent(id, DAMAGE_TAKEN);
		ship.getMutableStats().getBallisticRoFMult().modifyPercent(id, FIRERATE_REDUCTION);
		ship.getMutableStats().getEnergyRoFMult().modifyPercent(id, FIRERATE_REDUCTION);
	}

	
	@Override
	public String getDescriptionParam(int index, HullSize hullSize) {
		// Float concatenation keeps the decimals, so index 0 gives "2.5 times", index 1 gives
		// "70.0 percent" (100 + -30) and index 2 gives "100.0 percent".
		if (index == 0) return "" + RANGE_BOOST + " times";
		// remaining rate of fire
		if (index == 1) return "" + (100 + FIRERATE_REDUCTION) + " percent";
		if (index == 2) return "" + DAMAGE_TAKEN + " percent";

		return null;

	}

}
