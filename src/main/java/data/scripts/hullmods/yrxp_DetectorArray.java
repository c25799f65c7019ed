/*
 * Raises a ship's sight radius by a flat amount and multiplies both its sensor strength and its
 * sensor profile. After the ship is built, any "hiressensors" hullmod on the variant is removed
 * and replaced by a warning hullmod. getDescriptionParam formats the three constants for the
 * description text.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import java.util.HashSet;
import java.util.Set;

public class yrxp_DetectorArray extends BaseHullMod {
	
	private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
	static {
		BLOCKED_HULLMODS.add("hiressensors");	
	}
	
	private final String ERROR = "yrxp_IncompatibleHullmodWarning";	
	
	public static float VISION_BONUS = 2000f;
	public static float SENSOR_BONUS = 200f;
	public static float PROFILE_MALUS = 50f;
	
	/**
	 * Index 0 is shown as a plain number, and indices 1 and 2 get a percent sign; any other index
	 * gives null.
	 */
	public String getDescriptionParam(int index, HullSize hullSize) {
	    if (index == 0) return "" + Math.round(VISION_BONUS);
	    if (index == 1) return Math.round(SENSOR_BONUS) + "%";
	    if (index == 2) return Math.round(PROFILE_MALUS) + "%";
	    
	    
	    return null;
	    
	}
	
	@Override
	public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {

		stats.getSightRadiusMod().modifyFlat(id, VISION_BONUS);
		// Percent values become multipliers: a PROFILE_MALUS of 50 makes the profile ×1.5, and a
		// SENSOR_BONUS of 200 makes strength ×3.
		stats.getSensorProfile().modifyMult(id, 1f + PROFILE_MALUS * 0.01f);
		stats.getSensorStrength().modifyMult(id, 1f + SENSOR_BONUS * 0.01f);

	}
	
	
	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        for(String hullmodId : BLOCKED_HULLMODS){
			if(ship.getVariant().getHullMods().contains(hullmodId)){
				ship.getVariant().removeMod(hullmodId);
				ship.getVariant().addMod(ERROR);
			}
		}
	}	
	
	
		
}
