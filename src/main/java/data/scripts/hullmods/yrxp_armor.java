/*
 * Scales a modular ship's stats by how many of its child modules survive: resistance to
 * high-explosive and energy damage grows with surviving modules, while speed, turning,
 * acceleration and flux dissipation grow as modules are lost. advanceInCombat drives this each
 * frame, summing unpaused time per ship and recounting modules once more than a second has built
 * up. applyStats writes every multiplier under one source key, and removeStats lifts the mobility
 * and flux ones once the ship dies. The tuning fields are non-final instance fields, so a subclass
 * can overwrite them.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.Map;
import java.util.WeakHashMap;

public class yrxp_armor extends yrxp_ComplexHullMod {

	/**
	 * Source key shared by applyStats and removeStats; since every modifier is written under this
	 * one key, each applyStats call replaces the earlier values rather than stacking on them.
	 */
	protected String yrxp_ArmorMod = "YRXP_APPLIQUE_ARMOR";

	/**
	 * Fraction of high-explosive damage removed with all modules alive: the taken multiplier is 1
	 * - armorRatio * HE_RESIST, so 0.3 gives x0.7.
	 */
	protected float HE_RESIST = 0.3f;
	protected float ENERGY_RESIST = 0.2f;
	/**
	 * Fraction added to each mobility and flux stat when every module is destroyed: 1 + speedRatio
	 * * SPEED_BONUS, so 0.25 gives x1.25.
	 */
	protected float SPEED_BONUS = 0.25f;


	/**
	 * Accumulates combat time so that module counting runs about once per second rather than every
	 * frame. No modifier is applied until the first second has passed. Kept per ship, since the
	 * game shares one instance of this hullmod across all ships.
	 */
	private final Map<ShipAPI, Float> timer = new WeakHashMap<>();

	@Override
	public void advanceInCombat(ShipAPI ship, float amount) {
		CombatEngineAPI engine = Global.getCombatEngine();

		// Returning before the timer update keeps paused time out of the one-second count.
		if (engine.isPaused()) return;
		if (ship != null && ship.getOriginalOwner() != -1) {
			// A dead ship has its mobility and flux multipliers removed on every frame and never
			// reaches the recount.
			if (!ship.isAlive()) {
				removeStats(ship);
				return;
			}

			// merge stores amount the first time a ship is seen, then adds each later frame's
			// amount.
			timer.merge(ship, amount, Float::sum);
			if (timer.get(ship) > 1f) {
				// Setting 0 rather than subtracting 1 drops the overshoot, so recounts come
				// slightly more than a second apart.
				timer.put(ship, 0f); //reset timer

				//count child modules and how many of them are still alive
				float modules = 0f;
				float alive = 0f;

				for (ShipAPI s : ship.getChildModulesCopy()) {

					modules += 1f;
					if (s.isAlive()) alive += 1f;
				}

				//resistances scale with surviving modules, mobility with destroyed ones
				if (modules != 0) {
					// Reached only with at least one module, so this cannot divide by zero; with
					// none, stats keep whatever was last applied. Example: 4 modules with 3 alive
					// gives armorRatio 0.75 and speedRatio 0.25, so mobility and flux become
					// x1.0625, high-explosive damage taken x0.775 and energy damage taken x0.85.
					float armorRatio = alive / modules;
					float speedRatio = 1f - armorRatio;
					applyStats(speedRatio, armorRatio, ship);
				}
			}
		}
	}

	/**
	 * Lifts only the six mobility and flux multipliers; the damage-taken ones are left in place.
	 */
	private void removeStats(ShipAPI ship) {
		ship.getMutableStats().getMaxSpeed().unmodify(yrxp_ArmorMod);
		ship.getMutableStats().getAcceleration().unmodify(yrxp_ArmorMod);
		ship.getMutableStats().getDeceleration().unmodify(yrxp_ArmorMod);
		ship.getMutableStats().getMaxTurnRate().unmodify(yrxp_ArmorMod);
		ship.getMutableStats().getTurnAcceleration().unmodify(yrxp_ArmorMod);
		ship.getMutableStats().getFluxDissipation().unmodify(yrxp_ArmorMod);
	}

	private void applyStats(float speedRatio, float armorRatio, ShipAPI ship) {
		ship.getMutableStats().getMaxSpeed().modifyMult(yrxp_ArmorMod, (1f + speedRatio * SPEED_BONUS));
		ship.getMutableStats().getAcceleration().modifyMult(yrxp_ArmorMod, (1f + speedRatio * SPEED_BONUS));
		ship.getMutableStats().getDeceleration().modifyMult(yrxp_ArmorMod, (1f + speedRatio * SPEED_BONUS));
		ship.getMutableStats().getMaxTurnRate().modifyMult(yrxp_ArmorMod, (1f + speedRatio * SPEED_BONUS));
		ship.getMutableStats().getTurnAcceleration().modifyMult(yrxp_ArmorMod, (1f + speedRatio * SPEED_BONUS));
		ship.getMutableStats().getFluxDissipation().modifyMult(yrxp_ArmorMod, (1f + speedRatio * SPEED_BONUS));
		ship.getMutableStats().getHighExplosiveDamageTakenMult().modifyMult(yrxp_ArmorMod, 1 - armorRatio * HE_RESIST);
		ship.getMutableStats().getEnergyDamageTakenMult().modifyMult(yrxp_ArmorMod, 1 - armorRatio * ENERGY_RESIST);
	}

	@Override
	protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
		tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);

		tooltip.addPara("Higher bonuses with more surviving modules (listed values are for when all modules are alive):", 0f, Global.getSettings().getColor("standardTextColor"));
		tooltip.setBulletedListMode("    \u2022 ");
		// Percentages are the tuning fields rounded, so 0.3 prints +30% and a subclass's values
		// show here too.
		tooltip.addPara("High Explosive Resistance: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(HE_RESIST * 100f) + "%");
		tooltip.addPara("Energy Resistance: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(ENERGY_RESIST * 100f) + "%");
		tooltip.setBulletedListMode(null);

		tooltip.addPara("Higher bonuses with less modules (listed values are for when all modules are destroyed):", 0f, Global.getSettings().getColor("standardTextColor"));
		tooltip.setBulletedListMode("    \u2022 ");
		tooltip.addPara("Top Speed: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(SPEED_BONUS * 100f) + "%");
		tooltip.addPara("Turn Rate: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(SPEED_BONUS * 100f) + "%");
		tooltip.addPara("Acceleration: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(SPEED_BONUS * 100f) + "%");
		tooltip.addPara("Deceleration: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(SPEED_BONUS * 100f) + "%");
		tooltip.addPara("Flux Dissipation: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(SPEED_BONUS * 100f) + "%");
		tooltip.setBulletedListMode(null);
	}

	/**
	 * No compatibility, combination or S-mod details are added for this hullmod.
	 */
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
