/*
 * Changes how much damage a ship takes by type: less from high-explosive and energy hits, more
 * from kinetic and fragmentation hits, plus a percent change to armor damage taken. When the
 * variant lists "yrxp_CeramicArmor" among its s-mods, the high-explosive and energy reductions
 * grow further. After the ship is built, any hullmod in the blocked set is swapped for a warning
 * hullmod, and the applicability checks use that same set. The tooltip is built through the four
 * section hooks that the base class calls in a fixed order.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

public class yrxp_CeramicPlating extends yrxp_ComplexHullMod {
	
	// +/-20% damage taken by type
	private final float explosive = -20f;
	/**
	 * Values are percentages fed into multipliers as 1 + value * 0.01, so a negative value lowers
	 * damage taken and a positive one raises it (energy -20 gives 0.8).
	 */
	private final float energy = -20f;
	private final float kinetic = 20f;
	private final float frag =  20f;	
	
	// +10% armor dmg taken
	private final float toughness_bonus = 10f;
	
	//s-mod
	private final float explosive_smod = -10f;
	/**
	 * Extra reductions that are added to the base values, not used in their place, when the s-mod
	 * is present.
	 */
	private final float energy_smod = -10f;
	
	/**
	 * Hullmod ids that cannot share a ship with this one; the after-creation removal,
	 * isApplicableToShip and getUnapplicableReason all read this one set.
	 */
	private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
	static {
		BLOCKED_HULLMODS.add("yrxp_CeramicHull");	
	}
	
	/**
	 * Id of the hullmod added to the variant in place of each blocked one that gets removed.
	 */
	private String ERROR = "yrxp_IncompatibleHullmodWarning";	
	
	@Override
	public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
	
		// s-mod bonus stacks on top of the base resistance
		if (stats.getVariant().getSMods().contains("yrxp_CeramicArmor")){
			// The base and s-mod percentages are summed before converting: -20 + -10 = -30 gives a
			// multiplier of 0.7, against 0.8 without the s-mod.
			stats.getHighExplosiveDamageTakenMult().modifyMult(id, 1 + ((explosive + explosive_smod) * 0.01f));
			stats.getEnergyDamageTakenMult().modifyMult(id, 1 + ((energy + energy_smod) * 0.01f));
		} else {
			stats.getHighExplosiveDamageTakenMult().modifyMult(id, 1 + (explosive * 0.01f));
			stats.getEnergyDamageTakenMult().modifyMult(id, 1 + (energy * 0.01f));
		}
		
		// Kinetic and fragmentation penalties are the same whether or not the s-mod is present: 20
		// gives a multiplier of 1.2.
		stats.getKineticDamageTakenMult().modifyMult(id, 1 + (kinetic * 0.01f));
		stats.getFragmentationDamageTakenMult().modifyMult(id, 1 + (frag * 0.01f));
		
		// This uses a percent modifier rather than a multiplier, so toughness_bonus is added as a
		// percentage to the armor damage taken stat.
		stats.getArmorDamageTakenMult().modifyPercent(id, toughness_bonus);	
		}
	
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Every blocked mod found is removed, and the warning mod is added once for each removal.
        for(String hullmodId : BLOCKED_HULLMODS){
			if(ship.getVariant().getHullMods().contains(hullmodId)){
				ship.getVariant().removeMod(hullmodId);
				ship.getVariant().addMod(ERROR);
			}
		}
    }

	/**
	 * Returns false as soon as any blocked hullmod is on the variant; with none present it returns
	 * true.
	 */
	public boolean isApplicableToShip(ShipAPI ship) {
		for(String hullmodId : BLOCKED_HULLMODS){
			if(ship.getVariant().getHullMods().contains(hullmodId)) return false;
		}
		return true;
	}
	
	/**
	 * Reports only the first blocked hullmod found, using the display name from its spec; returns
	 * null when none is installed.
	 */
	public String getUnapplicableReason(ShipAPI ship) {
			for(String hullmodId : BLOCKED_HULLMODS){
				if(ship.getVariant().getHullMods().contains(hullmodId)){
					
					return "Can not be installed in conjunction with "+
					Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
				}
			}
		return null;
	}
	
	
	
	/**
	 * Displays only the base values. Reductions are negated so that -20 shows as "+20%" in the
	 * positive colour, and penalties show with a minus sign in the negative colour. The s-mod
	 * extras appear in addSModDetails.
	 */
	protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize,
			ShipAPI ship) {
        Color h = Global.getSettings().getColor("tooltipTitleAndLightHighlightColor");
        Color g = Global.getSettings().getColor("buttonBgDark");
        tooltip.addSectionHeading("Effect Details", h, g, Alignment.TMID, PARA_PAD);   
        
		// Bullet mode stays on until it is cleared at the end, so every paragraph in between is
		// drawn as a bullet.
		tooltip.setBulletedListMode("    \u2022 ");
		tooltip.addPara("Armor damage resistance: %s", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(),
                "+" + Math.round(toughness_bonus) + "%");
		tooltip.addPara("High Explosive Resistance: %s ", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(),
                "+" + Math.round(-explosive) + "%");
		tooltip.addPara("Energy Resistance: %s ", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(),
                "+" + Math.round(-energy) + "%");		
		tooltip.addPara("Kinetic Resistance: %s ", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(),
                "-" + Math.round(kinetic) + "%");
		tooltip.addPara("Fragmentation Resistance: %s ", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(),
				"-" + Math.round(frag) + "%");	

		tooltip.setBulletedListMode(null);
	}

	/**
	 * The incompatible mod is named by a fixed string, not read from BLOCKED_HULLMODS, so the two
	 * must be kept in step by hand.
	 */
	protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize,
			ShipAPI ship) {
        Color h = Global.getSettings().getColor("tooltipTitleAndLightHighlightColor");
        Color g = Global.getSettings().getColor("buttonBgDark");
        tooltip.addSectionHeading("Compatibility Notes", h, g, Alignment.TMID, PARA_PAD);         
		tooltip.setBulletedListMode("    \u2022 ");	
		tooltip.addPara("Incompatible with %s", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(),
				"Ceramic-Composite Construction");	
		tooltip.setBulletedListMode(null);		
	}

	protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize,
			ShipAPI ship) {

	}

	/**
	 * Uses the same s-mod id check as applyEffectsBeforeShipCreation. A null ship falls through to
	 * the greyed-out branch, so the bonus is still listed but drawn inactive.
	 */
	protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize,
			ShipAPI ship) {
        
		if ((ship != null) && (ship.getMutableStats().getVariant().getSMods().contains("yrxp_CeramicArmor"))) {
			tooltip.addSectionHeading("S-mod Bonus", Misc.getStoryOptionColor(), Misc.getStoryDarkColor(), Alignment.TMID, 10f);
			tooltip.setBulletedListMode("    \u2022 ");
			tooltip.addPara("High Explosive Resistance: %s ", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(),
                "+" + Math.round(-explosive_smod) + "%");
			tooltip.addPara("Energy Resistance: %s ", BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(),
                "+" + Math.round(-energy_smod) + "%");

		} else {			
			// The heading background is the grey colour darkened to 40% and given alpha 175, which
			// marks the s-mod bonus as not active.
			tooltip.addSectionHeading("S-mod Bonus", Misc.getGrayColor(), Misc.setAlpha(Misc.scaleColorOnly(Misc.getGrayColor(), .4f), 175), Alignment.TMID, 10f);
			tooltip.setBulletedListMode("    \u2022 ");
			tooltip.addPara("High Explosive Resistance: %s ", BULLET_PAD,
                Misc.getGrayColor(),
                Misc.getGrayColor(),
                "+" + Math.round(-explosive_smod) + "%");
			tooltip.addPara("Energy Resistance: %s ", BULLET_PAD,
                Misc.getGrayColor(),
                Misc.getGrayColor(),
                "+" + Math.round(-energy_smod) + "%");			
			}
		
	}

}
