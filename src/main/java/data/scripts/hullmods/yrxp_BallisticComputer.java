/*
 * Extends ballistic weapon range by a flat 200 units and raises ballistic flux cost by 20%. On
 * ships whose variant also carries ballistic_rangefinder, it raises autofire aim accuracy by half.
 * The stat changes are applied before ship creation; the pairing bonus is applied after creation,
 * from the ship's variant. The tooltip sections repeat these constants, and the combo section
 * switches between a lit entry and a gray entry using the same pairing check.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class yrxp_BallisticComputer extends yrxp_ComplexHullMod
{
	
	public static final float   BALLISTIC_RANGE_BONUS = 200f;
    public static final float   BALLISTIC_FLUX_PENALTY = 20f;
	
	public static final float BONUS_AUTOFIRE_ACC_BONUS = 50f;
	
    protected boolean hasDetails = true;
    protected boolean hasCompat = true;
	
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id)
    {
        stats.getBallisticWeaponRangeBonus().modifyFlat(id, BALLISTIC_RANGE_BONUS);
		// The percent becomes a multiplier: 1 + 20 * 0.01 = 1.2, so a weapon that costs 100 flux
		// now costs 120.
		stats.getBallisticWeaponFluxCostMod().modifyMult(id, 1.0f + (BALLISTIC_FLUX_PENALTY) * 0.01f );
        
    }
	
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id)
    {
		if( ship.getVariant().hasHullMod( "ballistic_rangefinder" )){
			// Multiplier 1 + 50 * 0.01 = 1.5. Without the rangefinder, the accuracy stat is left
			// alone.
			ship.getMutableStats().getAutofireAimAccuracy().modifyMult(id, 1.0f + BONUS_AUTOFIRE_ACC_BONUS * 0.01f);
		}
		
	}
    
    @Override
	protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
		tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
		tooltip.setBulletedListMode("    \u2022 ");
		

		tooltip.addPara("Ballistic range: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(BALLISTIC_RANGE_BONUS) + "su" );
		// Both constants are rounded for display, so the lines read +200su and +20%.
		tooltip.addPara("Ballistic flux consumption: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "+" + Math.round(BALLISTIC_FLUX_PENALTY) + "%" );
          
		tooltip.setBulletedListMode(null);
	}
    
    @Override
	protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
		tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
		tooltip.setBulletedListMode("    \u2022 ");
		tooltip.addPara("Cumulative with other hullmods that increase weapon range.", 3f, Global.getSettings().getColor("standardTextColor"));
		tooltip.setBulletedListMode(null);
	}
    
    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Hullmod Interactions", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        boolean hasCombo = false;
       
        // A null ship counts as no pairing and falls through to the gray entry.
        if (ship != null && ship.getVariant().hasHullMod("ballistic_rangefinder")) {
            hasCombo = true;
            
        }
       
        if (hasCombo) {
            TooltipMakerAPI text = tooltip.beginImageWithText("graphics/hullmods/ballistic_rangefinder.png", 32);
            // The bonus is joined as a float without rounding, so this line reads +50.0%.
            text.addPara("%s\nAutofire accuracy: %s", 3f, Misc.getHighlightColor(), "Ballistic Rangefinder", "+" + BONUS_AUTOFIRE_ACC_BONUS + "%"  );
            
        } else {
            TooltipMakerAPI text = tooltip.beginImageWithText(Global.getSettings().getSpriteName("hullmods", "ballistic_rangefinder_disabled"), 32);
            text.addPara("%s\nThese hullmods have an additional accuracy effect if paired together.", 3f, Misc.getGrayColor(), "Ballistic Rangefinder");
        }
        // beginImageWithText opens a sub-tooltip next to the icon. Its paragraph has to be added
        // before addImageWithText places it in the parent tooltip.
        tooltip.addImageWithText(3f);
        tooltip.setBulletedListMode(null);
    }

	@Override
	protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize,
			ShipAPI ship) {
		
	}
}
