/*
 * Raises the armor of part of a ship's armor grid above the grid's per-cell maximum, once the ship
 * exists, by an amount that depends on hull size. It also supplies fixed percentages and
 * per-hull-size armor totals to the description and tooltip. The before-creation hook is empty, so
 * the private resistance, toughness and engine fields reach the player only as text through
 * getDescriptionParam. isApplicableToShip and getUnapplicableReason check the variant against the
 * same blocked set that applyEffectsAfterShipCreation strips out and replaces with a warning
 * hullmod.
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

public class yrxp_ArmorHullBlock extends yrxp_ComplexHullMod {
	
	/**
	 * Percent figures used only for the description. Each is rounded to a whole number, so
	 * explosive prints as -33%.
	 */
	private final float explosive = -33;
	private final float energy = -15f;
	private final float emp = -15f;
	
	/**
	 * Per-cell armor added on top of the grid maximum. Every hull size this can go on needs an
	 * entry, because the lookup is unboxed and a missing key throws
	 * NullPointerException.
	 */
	private static final Map<ShipAPI.HullSize, Float> armor_bonus = new HashMap<>();
	/**
	 * Totals shown to the player, five times the per-cell amounts in armor_bonus; for example, a
	 * frigate gets 100 per cell and the tooltip shows 500. This map is also read with unboxing, so
	 * a hull size without a key fails in the tooltip as well.
	 */
	private static final Map<ShipAPI.HullSize, Float> tooltip_armor_bonus;
	static {
		armor_bonus.put(ShipAPI.HullSize.DEFAULT, 100F);
		armor_bonus.put(ShipAPI.HullSize.CAPITAL_SHIP, 400F);
		armor_bonus.put(ShipAPI.HullSize.CRUISER, 300F);
		armor_bonus.put(ShipAPI.HullSize.DESTROYER, 200F);
		armor_bonus.put(ShipAPI.HullSize.FRIGATE, 100F);
	}
	static {
		tooltip_armor_bonus = new HashMap<>();
		tooltip_armor_bonus.put(ShipAPI.HullSize.DEFAULT, 500F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.CAPITAL_SHIP, 2000F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.CRUISER, 1500F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.DESTROYER, 1000F);
		tooltip_armor_bonus.put(ShipAPI.HullSize.FRIGATE, 500F);
	}
    private final float toughness_bonus =  30f;
	private final float engine_malus =  -15f;
 
    
    //set of hullmods we can't coexist with
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    
    
    //warning hullmod added in place of a removed incompatible one
    private String ERROR = "yrxp_IncompatibleHullmodWarning";

 
    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
    }
    
    
  public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
	  
	  //error checking for incompatible hullmods
	  for (String hullmodId : BLOCKED_HULLMODS) {
		  // The loop runs over the blocked set, not over the variant's list, so the variant can be
		  // changed inside it. Each match loses its hullmod and gains the warning mod.
		  if(ship.getVariant().getHullMods().contains(hullmodId)) {
			  ship.getVariant().removeMod(hullmodId);
			  ship.getVariant().addMod(ERROR);
		  }
	  }
	  
	  
	  //modify armor grid: raise the front half of the grid above max armor
	  
	  ArmorGridAPI armorGrid = ship.getArmorGrid();
	  int xLimit = (armorGrid.getRightOf() * 2) + 1;
	  int yLimit = (armorGrid.getAbove() * 2) + 1;
	  
	  
	  // x runs from 2*getRightOf() down to 0, every column of the grid. y runs from getAbove()
	  // to 2*getAbove(). With getRightOf() 3 and getAbove() 2, x covers 6..0 and y covers 2..4.
	  for (int x = (armorGrid.getRightOf() * 2); x >= 0; x--) {
		  for (int y = armorGrid.getAbove(); y < yLimit; y++) {
			  
			  // Writes an absolute value, the cell maximum plus the hull-size bonus, so calling
			  // this again sets the same cells to the same value instead of stacking. A frigate
			  // cell with a maximum of 50 becomes 150.
			  armorGrid.setArmorValue(x, y, armorGrid.getMaxArmorInCell() + armor_bonus.get(ship.getHullSize()) );
		  }
		  
	  }
		  
  }
    
    
    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
    	
    	if (index == 0) return Math.round(explosive) + "%";
    	if (index == 1) return Math.round(energy) + "%";
    	if (index == 2) return Math.round(emp) + "%";
    	// Lists the display totals in frigate, destroyer, cruiser, capital order, giving
    	// 500/1000/1500/2000 whatever hullSize is passed in.
    	if (index == 3) return Math.round(tooltip_armor_bonus.get( ShipAPI.HullSize.FRIGATE ) ) + "/" +
    			Math.round(tooltip_armor_bonus.get( ShipAPI.HullSize.DESTROYER ) ) + "/" +
    			Math.round(tooltip_armor_bonus.get( ShipAPI.HullSize.CRUISER ) ) + "/" +
    			Math.round(tooltip_armor_bonus.get( ShipAPI.HullSize.CAPITAL_SHIP ) );
    	
    	if (index == 4) return Math.round(toughness_bonus) + "%";
		if (index == 5) return Math.round(engine_malus) + "%";
  
        // Any index outside 0..5 gets null.
        return null;
    }
    
    
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
    	// One blocked hullmod on the variant is enough to refuse this mod; getUnapplicableReason
    	// returns non-null in exactly the same cases.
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
				  // Names only the first blocked hullmod met in HashSet iteration order, which is
				  // unspecified, and looks up its display name from the settings spec.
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
       
        // Shows the display total for the given hull size, not the per-cell amount written into
        // the grid.
        tooltip.addPara("Frontal Armor Bonus: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(),  "+" + Math.round(tooltip_armor_bonus.get(hullSize)) );
 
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
