/*
 * Ship system script that, while the system applies, trades top speed and max turn rate for a flat
 * armor bonus and zero high-explosive damage taken, removing all four modifiers in unapply.
 * getInfoText also tracks a shield module: its first call only stores the ship, later calls search
 * the ship's child modules for one on the station slot with id SHIELD, and once it is found each
 * call reports whether it was destroyed, deployed or ready.
 */
package data.scripts.shipsystems;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class yrxp_LineFrigateShieldStats extends BaseShipSystemScript {

    /**
     * Stats are multiplied by 1 plus these values, giving 0.67 top speed and 0.8 max turn rate.
     */
    public static final float SPEED_MALUS = -0.33f;
    public static final float TURN_MALUS = -0.2f;
    public static final float ARMOR_FLAT_BONUS = 500f;
    public static final float HE_RESIST_BONUS = -1f;
	
	/**
	 * Set by the first getInfoText call, which captures the ship into SHIP for later calls.
	 */
	private boolean runOnce = false;
	private ShipAPI SHIP;
	
    private static final Vector2f ZERO = new Vector2f();    
    private ShipAPI SHIELD_MODULE;
    /**
     * Stays true until the module is seen dead, so the destroyed message is reported once.
     */
    private boolean isShieldModuleExist = false;

	
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // Applied at full strength regardless of effectLevel.
        stats.getMaxSpeed().modifyMult(id, 1f + SPEED_MALUS);
        stats.getMaxTurnRate().modifyMult(id, 1f + TURN_MALUS);
        		
        stats.getArmorBonus().modifyFlat(id, ARMOR_FLAT_BONUS);
        // A multiplier of 0 cancels all high-explosive damage taken.
        stats.getHighExplosiveDamageTakenMult().modifyMult(id, 0f);
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getMaxSpeed().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
        stats.getArmorBonus().unmodify(id);
        stats.getHighExplosiveDamageTakenMult().unmodify(id);
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        if (index == 0) {
            return new StatusData("Reduced speed and maneuverability", true);
            
        } else if (index == 1) {
            return new StatusData("Increased armor and HE resistance", false);
        }
        
        return null;
    }
    
    @Override
	public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
    	
    	if (!this.runOnce)
    	{
    		this.runOnce = true;
    		this.SHIP = ship;
    		return "";
    	}
    	
    	//Get the shield module if it is not captured yet
    	if (SHIELD_MODULE == null)
    	{
    		List<ShipAPI> children = SHIP.getChildModulesCopy();
    		
    		if (!children.isEmpty())
    		{
    			//Find the shields
    			for (ShipAPI m : SHIP.getChildModulesCopy())
    			{
    				// Child modules not attached to a station slot are skipped.
    				if (m.getStationSlot() == null)
    					continue;
    				switch (m.getStationSlot().getId())
    				{
    					case "SHIELD": this.SHIELD_MODULE = m; isShieldModuleExist = true; break;
    				}
    			}
    			// Returns blank even after a match; the shield status appears from the next call.
    			return "";
    		}
    		else
    			return "";
    	}
    	//Check each shields instead
    	else if (this.isShieldModuleExist)
    	{
    		// After the destroyed message, the flag is false, so later calls fall through to the
    		// deployed or ready text.
    		if (!SHIELD_MODULE.isAlive())
    		{
    			this.isShieldModuleExist = false;
    			return "SHIELD DESTROYED";
    		}
    	}

        if (system.isOn())
        	return "SHIELD DEPLOYED";
        
        return "SHIELD AT THE READY";
    }
}
