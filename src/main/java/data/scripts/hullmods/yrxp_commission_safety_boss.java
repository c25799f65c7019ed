package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import org.apache.log4j.Logger;

/**
 * A heavier commission variant: a larger max CR boost, a 0.7 CR floor tied to hull, extra accuracy
 * and sensor bonuses, and no retreat order.
 */
public class yrxp_commission_safety_boss extends yrxp_ComplexHullMod {

	private static Logger log = Global.getLogger(yrxp_commission_safety_boss.class);
	/**
	 * Shares its id with the regular mod, so modifiers and the status entry use the same keys.
	 */
	private String ID = "yrxp_commission_safety";
	private float minCRForBonus = 0.6f;

	/**
	 * Increase max CR.
	 * @param hullSize
	 * @param stats
	 * @param id
	 */
	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		// Adds +0.3 max CR, against +0.1 on the regular mod.
		stats.getMaxCombatReadiness().modifyFlat(id, 0.3f);
	}

	/**
	 * mutually exclusive with the regular commission safety hullmod; removes itself if that one is present
	 * @param ship
	 * @param id
	 */
	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		// Removes itself when the regular mod is present, so the regular mod wins.
		if (ship.getVariant().hasHullMod("yrxp_commission_safety")) {
			ship.getVariant().removeMod("yrxp_commission_safety_boss");
		}
	}

	@Override
	public String getDescriptionParam(int i, ShipAPI.HullSize hullSize) {
		// Hardcoded text, kept in step with the code by hand.
		if (i == 0) return "100%";
		if (i == 1) return "50%";
		if (i == 2) return "60%";
		if (i == 3) return "30%";
		return null;
	}

	@Override
	public void advanceInCombat(ShipAPI ship, float amount) {
		CombatEngineAPI engine = Global.getCombatEngine();
		CombatFleetManagerAPI fleetManager = engine.getFleetManager(FleetSide.PLAYER);
		fleetManager.getTaskManager(false);
		// Unlike the regular mod, no ship is ordered to retreat.
		applyCRBonus(ship, engine);
	}

	private void applyCRBonus(ShipAPI ship, CombatEngineAPI engine) {
		//calculate the maximum CR if no more damage was taken
		float potentialMaxCR = ship.getHitpoints() / ship.getMaxHitpoints();
		// The hull fraction caps CR only while it is at least 0.7. Below that, CR is held at no
		// more than 0.7 instead of following the hull down. At 50% hull, a CR of 0.9 drops to 0.7.
		if (potentialMaxCR >= .7f) {
			//calculate current allowed CR based on current hull status, but dont set it if that's fine
			if (potentialMaxCR < ship.getCurrentCR()) {
				ship.setCurrentCR(potentialMaxCR);
			}
		} else if (ship.getCurrentCR() > .7f) { //check current CR first to not run this unneccesarily
			ship.setCurrentCR(.7f);
		}

		/**
		 * Compute bonuses
		 */
		float bonus = 0;
		// The gate uses the hull fraction and the amount uses current CR. At 90% hull and CR 0.8,
		// the bonus is 0.1: time and sensors x1.1 and autofire accuracy +0.1. Below CR 0.6 the
		// bonus is 0, and at or below 0.6 hull it is removed.
		if (potentialMaxCR > minCRForBonus) {
			//apply bonuses
			//half of the CR above the minimum becomes the bonus
			bonus = Math.max(0f, (ship.getCurrentCR() - minCRForBonus) * 0.5f);
			// A flat addition, unlike the two multipliers below.
			ship.getMutableStats().getAutofireAimAccuracy().modifyFlat(ID, bonus);
			ship.getMutableStats().getTimeMult().modifyMult(ID, 1f + bonus);
			ship.getMutableStats().getSensorStrength().modifyMult(ID, 1f + bonus);
		} else {
			ship.getMutableStats().getAutofireAimAccuracy().unmodify(ID);
			ship.getMutableStats().getTimeMult().unmodify(ID);
			ship.getMutableStats().getSensorStrength().unmodify(ID);
		}


		/**
		 * Return if player ship isn't us, otherwise set the status display
		 */

		if (engine.getPlayerShip() != ship) return;

		String crewStatus;
		// The labels follow the hull fraction, not the current CR.
		if (potentialMaxCR >= .9) {
			crewStatus = "Eager";
		} else if (potentialMaxCR >= .8) {
			crewStatus = "Motivated";
		} else if (potentialMaxCR >= .7) {
			crewStatus = "Steady";
		} else if (potentialMaxCR >= .6) {
			crewStatus = "Anxious";
		} else if (potentialMaxCR >= .5) {
			crewStatus = "Stressed";
		} else if (potentialMaxCR >= .4) {
			crewStatus = "Panicked";
		} else {
			crewStatus = "Broken";
		}

		// Clamped for the display only.
		if (bonus < 0) bonus = 0;
		// Math.ceil returns a double, so the text carries a trailing ".0".
		String bonusString = "" + Math.ceil(bonus  * 100);

		engine.maintainStatusForPlayerShip
				(ID + "_TOOLTIP",
				 Global.getSettings().getSpriteName("ui", ID),
				 "Yuri Crew Status : " + crewStatus,
				 "Combat Ability Bonus: " + bonusString + "%",
				 false);

	}

	@Override
	protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
		tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
		tooltip.setBulletedListMode("    \u2022 ");
		tooltip.addPara("Maximum Combat Readiness: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+10%");
		tooltip.addPara("Ship automatically retreats at %s CR %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "30%", "(cannot be cancelled)");
		tooltip.addPara("Taking hull damage also %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "reduces CR");
		tooltip.setBulletedListMode(null);
		tooltip.addPara("Maximum bonuses at %s CR:", 0f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "100%");
		tooltip.setBulletedListMode("    \u2022 ");
		tooltip.addPara("Time Factor: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+20%");
		tooltip.setBulletedListMode(null);
	}

	@Override
	protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

	}

	@Override
	protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

	}

	@Override
	protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

	}
}
