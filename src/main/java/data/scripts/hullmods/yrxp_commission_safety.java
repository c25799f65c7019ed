package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.CombatTaskManagerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

/**
 * Bonuses scale with the ship's CR.
 *
 * Things this mod controls:
 * CR of the ship - bonuses depend on this
 * CR malus with damage taken (CR is capped by the remaining hull fraction)
 * Automatic retreat at low CR
 */
public class yrxp_commission_safety extends yrxp_ComplexHullMod {

	/**
	 * Id for the stat modifiers and the status entry. The status icon is also looked up under it
	 * in the "ui" sprite category.
	 */
	private String ID = "yrxp_commission_safety";

	// minimum CR for getting the bonus - anything below means no bonus
	private float minCRForBonus = 0.6f;

	// minimum CR for retreating - auto-retreats at this CR
	private float minCRForRetreat = 0.3f;

	/**
	 * Increase max CR.
	 * @param hullSize
	 * @param stats
	 * @param id
	 */
	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		//increase max cr a tiny bit
		stats.getMaxCombatReadiness().modifyFlat(id, 0.1f);
	}

	/**
	 * mutually exclusive with the CHM_commission hullmod, which gets removed
	 * @param ship
	 * @param id
	 */
	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		// Keeps only one commission effect on a variant by dropping CHM_commission whenever both
		// are present.
		if (ship.getVariant().hasHullMod("CHM_commission")) {
			ship.getVariant().removeMod("CHM_commission");
		}
	}

	@Override
	public String getDescriptionParam(int i, ShipAPI.HullSize hullSize) {
		// Hardcoded text. Index 0 mirrors the flat max CR increase, and 2 and 3 mirror
		// minCRForBonus and minCRForRetreat, so these must be edited by hand if those change.
		if (i == 0) return "10%";
		if (i == 1) return "50%";
		if (i == 2) return "60%";
		if (i == 3) return "30%";
		return null;
	}

	@Override
	public void advanceInCombat(ShipAPI ship, float amount) {
		CombatEngineAPI engine = Global.getCombatEngine();
		CombatFleetManagerAPI fleetManager = engine.getFleetManager(ship.getOwner() == 1 ? FleetSide.ENEMY : FleetSide.PLAYER);
		CombatTaskManagerAPI taskManager = fleetManager.getTaskManager(false);
		// Runs every frame. Retreat orders go through the task manager of the ship's own side.
		applyCRBonus(ship, engine, fleetManager, taskManager);
	}

	private void applyCRBonus(ShipAPI ship, CombatEngineAPI engine, CombatFleetManagerAPI fleetManager,
			CombatTaskManagerAPI taskManager) {
		//calculate the maximum CR if no more damage was taken
		float potentialMaxCR = ship.getHitpoints() / ship.getMaxHitpoints();

		// The hull fraction is the CR ceiling: at 80% hull, CR is lowered to 0.8 but never raised.
		// Below the retreat threshold, CR is pinned at 0.3.
		if (potentialMaxCR >= minCRForRetreat) {
			//calculate current allowed CR based on current hull status, but dont set it if that's fine
			if (potentialMaxCR < ship.getCurrentCR()) {
				ship.setCurrentCR(potentialMaxCR);
			}
		} else {
			if (ship.getCurrentCR() > minCRForRetreat) { //check current CR first to not run this unneccesarily
				ship.setCurrentCR(minCRForRetreat);
			}
			//lets go home already
			if (engine.getPlayerShip() != ship && fleetManager.getDeployedFleetMember(ship) != null && !ship.isRetreating()) {
				// Only ships other than the player's are sent home. The deployed-member and
				// isRetreating checks keep the order from being reissued every frame.
				taskManager.orderRetreat(fleetManager.getDeployedFleetMember(ship), false, false);
			}
		}

		/**
		 * Compute bonuses
		 */
		float bonus = 0;
		// The gate uses the hull fraction, but the amount uses current CR. At CR 1.0, (1.0 - 0.6)
		// * 0.5 = 0.2 gives a time mult of 1.2, matching the +20% tooltip. At CR 0.8 it is 1.1;
		// below CR 0.6 it is 1, no bonus. At or below 0.6 hull the bonus is removed.
		if (potentialMaxCR > minCRForBonus) {
			//apply bonuses
			//half of the CR above the minimum becomes the bonus
			bonus = Math.max(0f, (ship.getCurrentCR() - minCRForBonus) * 0.5f);
			ship.getMutableStats().getTimeMult().modifyMult(ID, 1f + bonus);
		} else {
			ship.getMutableStats().getTimeMult().unmodify(ID);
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

		// Keyed by the same id every frame, so the entry is refreshed rather than duplicated.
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
		// These tooltip figures are literals and must be kept in step with the code by hand.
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
	protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

	}

	@Override
	protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

	}

	@Override
	protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

	}
}
