/*
 * Cuts high explosive, energy and EMP damage taken and slows every movement stat by a quarter.
 * Once the ship exists, it sets most of one half of its armor grid above the per-cell maximum, but
 * leaves a block of cells near the centerline unchanged. Per-hull-size tables set the per-cell
 * bonus, the size of that unchanged block and the totals shown in the tooltip. Blocked hullmods
 * are refused through isApplicableToShip and getUnapplicableReason. Any that are already on the
 * variant are swapped for a warning hullmod after creation.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class yrxp_BallisticShield extends yrxp_ComplexHullMod {
	
	private final float explosive = -50f;
	private final float energy = -25f;
	private final float emp = -25f;
	
	/**
	 * Read by hull size with unboxing inside the grid loop, so a hull size with no key throws
	 * there.
	 */
	private static final Map<ShipAPI.HullSize, Float> armor_bonus = new HashMap<>();
	/**
	 * Display totals, five times the per-cell values; for example, 800 per cell and 4000 shown for
	 * a capital.
	 */
	private static final Map<ShipAPI.HullSize, Float> tooltip_armor_bonus;
	private static final Map<ShipAPI.HullSize, Integer> centerline_unarmor;
	static {
		armor_bonus.put(ShipAPI.HullSize.DEFAULT, 200F);
		armor_bonus.put(ShipAPI.HullSize.CAPITAL_SHIP, 800F);
		armor_bonus.put(ShipAPI.HullSize.CRUISER, 400F);
		armor_bonus.put(ShipAPI.HullSize.DESTROYER, 200F);
		armor_bonus.put(ShipAPI.HullSize.FRIGATE, 100F);
	}
	static {
		tooltip_armor_bonus = new HashMap<>();
		tooltip_armor_bonus.put(ShipAPI.HullSize.DEFAULT, 1000F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.CAPITAL_SHIP, 4000F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.CRUISER, 2000F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.DESTROYER, 1000F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.FRIGATE, 500F);
	}
	static {
		// cells around the centerline that get no armor bonus
		centerline_unarmor = new HashMap<>();
		centerline_unarmor.put(ShipAPI.HullSize.DEFAULT, 1);
		centerline_unarmor.put(ShipAPI.HullSize.CAPITAL_SHIP, 4);
		centerline_unarmor.put(ShipAPI.HullSize.CRUISER, 3);
		centerline_unarmor.put(ShipAPI.HullSize.DESTROYER, 3);
		// Zero leaves no cell to skip, because x would have to be both above and at most
		// floor(xLimit / 2). Frigates therefore get the bonus on every cell in range.
		centerline_unarmor.put(ShipAPI.HullSize.FRIGATE, 0);
		
	}
    private final float toughness_bonus =  30f;
	private final float engine_malus =  -25f;
 
    
    //set of hullmods we can't coexist with
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    static {
    	// The tooltip's compatibility section names these by hand, so adding or removing an id
    	// here does not change that text.
    	BLOCKED_HULLMODS.add("yrxp_ordinance_bays");
    	BLOCKED_HULLMODS.add("yrxp_light_armor");
    	
    }
    
    
    //warning hullmod added in place of a removed incompatible one
    private String ERROR = "yrxp_IncompatibleHullmodWarning";

 
    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
    // Percent to multiplier: 1 + 0.01 * -50 = 0.5, so high explosive damage taken is halved.
    // Energy and EMP damage become 0.75.
    stats.getHighExplosiveDamageTakenMult().modifyMult(id, 1f +  0.01f * explosive);
    stats.getEnergyDamageTakenMult().modifyMult(id,  1f +  0.01f * energy);
    stats.getEmpDamageTakenMult().modifyMult(id,  1f +  0.01f * emp);
 
    
    
    // All five movement stats share engine_malus, and each is multiplied by 0.75.
    stats.getMaxSpeed().modifyMult(id, 1f +  0.01f * engine_malus);
    stats.getAcceleration().modifyMult(id, 1f +  0.01f * engine_malus);
    stats.getDeceleration().modifyMult(id, 1f +  0.01f * engine_malus);
    stats.getTurnAcceleration().modifyMult(id, 1f +  0.01f * engine_malus);
    stats.getMaxTurnRate().modifyMult(id, 1f +  0.01f * engine_malus);
    	
    }
    
    
  public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
	  
	  //error checking for incompatible hullmods
	  for (String hullmodId : BLOCKED_HULLMODS) {
		  if(ship.getVariant().getHullMods().contains(hullmodId)) {
			  ship.getVariant().removeMod(hullmodId);
			  // Each blocked mod found is removed and one warning mod is added in its place, so a
			  // variant can end up with the warning while this mod stays.
			  ship.getVariant().addMod(ERROR);
		  }
	  }
	  
	  
	  //modify armor grid

	  int adjustForCapital = 0;
	  int adjustGridUp = 0;
	  int gridXAdjust = 0;
	  
	  // compareTo == 0 on an enum is an equality test. For destroyers, the y loop starts one row
	  // higher and the skipped block reaches one column further right.
	  if (ship.getHullSize().compareTo(ShipAPI.HullSize.DESTROYER) == 0) 
	  {
		  adjustGridUp = 1;
		  gridXAdjust = 1;
	  }
	  if (ship.getHullSize().compareTo(ShipAPI.HullSize.CAPITAL_SHIP) == 0) 
		  {
		 // For capitals, both limits grow by two. yLimit then lets the y loop run two rows past 2
		 // * getAbove(), and both midpoints move; the x loop's start ignores this value.
		 adjustForCapital = 2;
		 adjustGridUp = 1;
		  }
	  
	  ArmorGridAPI armorGrid = ship.getArmorGrid();
	  // Capital with getRightOf() 5 and getAbove() 6: xLimit is 13, yLimit is 15, y runs 7..14,
	  // and the skip test (y < 7 + 4, x <= 6, x > 6 - 4) leaves x 3..6 by y 7..10 unchanged.
	  int xLimit = (armorGrid.getRightOf() * 2 )+ 1 + adjustForCapital;
	  int yLimit = (armorGrid.getAbove() * 2) + 1 + adjustForCapital;
	  
	  
	  // Worked example for a cruiser with getRightOf() 4 and getAbove() 5: xLimit is 9, yLimit is
	  // 11, and y runs 5..10. The skip test (y < 5 + 3, 1 < x <= 4) leaves x 2..4 by y 5..7 at
	  // their current value. Every other cell with x in 0..8 is set to max plus 400.
	  for (int x = (armorGrid.getRightOf() * 2); x >= 0; x--) {
		  // Destroyer with getRightOf() 3 and getAbove() 4: xLimit is 7, yLimit is 9, y runs 5..8,
		  // and the skip test (y < 4 + 3, x <= 3 + 1, x > 3 - 3) leaves x 1..4 by y 5..6. The rest
		  // of x 0..6 gets max plus 200.
		  for (int y = (armorGrid.getAbove() + adjustGridUp); y < yLimit; y++) {
			  // cells near the centerline are left as they are, all others get the bonus
			  if ( (y < (Math.floor(yLimit / 2) + centerline_unarmor.get( ship.getHullSize() )))
					  && (x <= (Math.floor(xLimit / 2 + gridXAdjust)))
					  &&  ( x > (Math.floor(xLimit /2) - centerline_unarmor.get( ship.getHullSize() ))) )  
			  {
			  }
			  else
			  armorGrid.setArmorValue(x, y, armorGrid.getMaxArmorInCell() + armor_bonus.get(ship.getHullSize()));
			  
			  
		  }
	  }  
  }
    
    /**
     * Refused while either of the two blocked ids is on the variant; the reason method finds a
     * match in exactly these cases.
     */
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
    	for (String hullmodId : BLOCKED_HULLMODS) {
			  if(ship.getVariant().getHullMods().contains(hullmodId)) {
				  return false;
			  }
		  }
    	return true;
    }
    
    
    @Override
    public String getUnapplicableReason(ShipAPI ship) {	
    	for (String hullmodId : BLOCKED_HULLMODS) {
			  if(ship.getVariant().getHullMods().contains(hullmodId)) {
				  // If both are present, only the first one in HashSet order is named.
				  return ("Can not be installed in conjunction with "+ Global.getSettings().getHullModSpec(hullmodId).getDisplayName());
			  }
		  }
    	return null;
    }
    
    
    //tooltip functions
    

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    \u2022 ");
       
        // Shows the total for hullSize, not the per-cell value the grid receives.
        tooltip.addPara("Frontal Armor Bonus: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(),  "+" + Math.round(tooltip_armor_bonus.get(hullSize)) );
       
        //highlights
        tooltip.addPara("High Explosive Resistance: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(),  Math.round( explosive) + "%" );
        // Resistances print as negative percents, -50% and -25%, in the positive color, because a
        // lower damage-taken multiplier helps the ship.
        tooltip.addPara("Energy Resistance: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), Math.round( energy) + "%" );
		tooltip.addPara("EMP Resistance: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), Math.round(emp) + "%" );
        
        // All four lines print the same engine_malus as -25%. Turn acceleration is also reduced,
        // but it has no line of its own.
        tooltip.addPara("Top Speed: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), Math.round(engine_malus) + "%" );
        tooltip.addPara("Turn Rate: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), Math.round(engine_malus) + "%" );
        tooltip.addPara("Acceleration: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), Math.round(engine_malus) + "%" );
		tooltip.addPara("Deceleration: %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), Math.round(engine_malus) + "%" );
        
        
        tooltip.setBulletedListMode(null);
    }
    
    
    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
    	tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
    	tooltip.setBulletedListMode("    \u2022 ");
    	// Fixed text, independent of the blocked set, whereas getUnapplicableReason reads names
    	// through getHullModSpec.
    	tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Minimal Armor Package");
    	tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Expanded Ordinance Bays");
    	
    	
    	tooltip.setBulletedListMode(null);
    }
    
    
    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
    }
    
    
    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
    }

}
