package data.scripts.shipsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;

/**
 * While active, the ship and every ally within range get the same missile rate-of-fire multiplier.
 * Arcs are drawn to allies as visual feedback.
 */
public class yrxp_MissileFeedStats extends BaseShipSystemScript {

	private static final Map<HullSize, Float> shipSpeed = new HashMap<>();
	public static final Object KEY_SHIP = new Object();
	public static final Object KEY_TARGET = new Object();
	static {    	
		shipSpeed.put(HullSize.DEFAULT, 1f);
		shipSpeed.put(HullSize.CAPITAL_SHIP, 16f);
		shipSpeed.put(HullSize.CRUISER, 8f);
	    shipSpeed.put(HullSize.DESTROYER, 4f);
	    shipSpeed.put(HullSize.FRIGATE, 2f);
	    shipSpeed.put(HullSize.FIGHTER, 1f);
	}
		
	public static final Color JITTER_COLOR = new Color(255,255,50,25);
    public static final Color JITTER_UNDER_COLOR = new Color(255,100,100,75);
	public static final float MAX_RANGE = 2000.0f;		
	public static final float ROF_BONUS_BASE = 0.1f;
	public static final float ROF_BONUS_PER_ALLY = 0.1f;
    
	private boolean runOnce = false;
	/**
	 * Arcs fire every 0.5-1 s. The randomize on first apply staggers ships that use this system
	 * together.
	 */
	private final IntervalUtil fxInterval = new IntervalUtil(0.5f, 1f);
	   	
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {        
    	if (!runOnce)
    	{    	    
    		//RUNNING ONCE
    		this.runOnce = true;
    		
        	//Randomize the effect interval
    	    this.fxInterval.randomize();
    	}
    	    	
    	ShipAPI ship = null;
        
    	if (stats.getEntity() instanceof ShipAPI) 
        {
    		ship = (ShipAPI) stats.getEntity();
    		
    		//Get the allies
    		List<ShipAPI> allies = AIUtils.getNearbyAllies(ship, MAX_RANGE);
    		float numAllies = allies.size();
    		// Status is shown if the player is the user or any boosted ally.
    		boolean showStats = ship == Global.getCombatEngine().getPlayerShip();
    		// It grows 0.1 per ally and scales with effectLevel. Three allies at full effect give
    		// 1 + (0.1 + 0.3) = 1.4; no allies give 1.1.
    		float mult = 1f + (ROF_BONUS_BASE + numAllies * ROF_BONUS_PER_ALLY) * effectLevel;
    		
    		//Set rate of fire
    		stats.getMissileRoFMult().modifyMult(id, mult);
    		
    		//Advance the arc effect timer
    		fxInterval.advance(Global.getCombatEngine().getElapsedInLastFrame());
    		
    		for (ShipAPI ally : allies)
    		{
    			//Is that player ship ?
    			if (ally == Global.getCombatEngine().getPlayerShip())
    				showStats = true;
    			
    			//Set rate of fire
    			ally.getMutableStats().getMissileRoFMult().modifyMult(id, mult);
    			
    			// intervalElapsed stays true for the whole frame, so each ally gets one arc
    			// whenever the timer fires.
    			if (fxInterval.intervalElapsed())
        			//EMP arc effect toward the boosted ally
    				Global.getCombatEngine().spawnEmpArc(ship, ship.getLocation(), null, new SimpleEntity(ally.getLocation()), DamageType.ENERGY, 0f, 0f, 100000f, "tachyon_lance_emp_impact", 40f, JITTER_COLOR, JITTER_UNDER_COLOR);
    		}
    		
    		//Turn on all weapon groups
            for (WeaponGroupAPI group: ship.getWeaponGroupsCopy()){
                    // Runs every frame while active, so groups are kept toggled on.
                    group.toggleOn();
            }
    		
    		//Set the jitters
            ship.setJitter(KEY_SHIP, JITTER_COLOR, effectLevel, 4, 0f, 0f);
            ship.setJitterUnder(KEY_SHIP, JITTER_UNDER_COLOR, effectLevel, 25, 0f, 0f);    		
    		
    		//Player ship ?
    		if(showStats) {            
        		//Display stats on the player
                Global.getCombatEngine().maintainStatusForPlayerShip(id + "_TOOLTIP", 
                	Global.getSettings().getSpriteName("ui", "yrxp_commission_safety"), "Missile Dance :", 
                	("Missile rate of fire bonus: " + ((int) (mult * 100f)) + "%"), false);
    		}                
        }
    }

    public void unapply(MutableShipStatsAPI stats, String id) {
        ShipAPI ship = null;
        
        if (stats.getEntity() instanceof ShipAPI) 
        {
        	ship = (ShipAPI) stats.getEntity();
        	        	
        	//Get the allies
            List<ShipAPI> allies = AIUtils.getAlliesOnMap(ship);
            
            
            stats.getMissileRoFMult().unmodify(id);
                    		
    		//Remove any bonus
    		for (ShipAPI ally : allies)
    		{    			
    			ally.getMutableStats().getMissileRoFMult().unmodify(id);
    		}
        }
    }
    
    //Find an ally to protect
    protected ShipAPI findAlly(ShipAPI ship) { 
    	        // AI uses its maneuver target; player uses its ship target or the nearest ally
    	        float range = getMaxRange(ship);
    	        boolean player = ship == Global.getCombatEngine().getPlayerShip();
    		             	    	
    	        ShipAPI target = ship.getShipTarget();
    	        
    	        //An enemy target counts as no selection
    	        if (target != null && target.getOwner() != ship.getOwner())
    	            target = null;
    	        
    	        //Hull size class exclusions
    	        HullSize[] exclusions =  {HullSize.FIGHTER};
    	        
    	        if (target != null)
    	        {
    	            // invalid target if they're out of range
    	            if (!MathUtils.isWithinRange(ship, target, range)) {
    	                target = null;
    	            }
    	        }
    	        else if (target == null || target.getOwner() != ship.getOwner()) 
    	        {
        	        if (player)
        	        {        	        
        				//Get the nearest ally that is not excluded
        				target = yrxp_SpellcastUtils.getNearestAllyWithExclusions(ship, exclusions);
        				
        				//Is it out of range ?
        				if (target != null && !MathUtils.isWithinRange(ship, target, range)) 
        					target = null;
        	        } 
        	        //AI
        	        else 
        			{
        	            Object maneuverTarget = ship.getAIFlags().getCustom(AIFlags.MANEUVER_TARGET);
        	            
        	            if (maneuverTarget instanceof ShipAPI && ((ShipAPI) maneuverTarget).getOwner() == ship.getOwner()) 
        	            {
        	            	//Retrieve the ally
        	                target = (ShipAPI) maneuverTarget;
        	                
        	            	//Is it excluded ?
        	                if (target != null) 
        				    	for (HullSize exclusion: exclusions) 
        				    		if (target.getHullSize().compareTo(exclusion) == 0) 
        				    			target = null;
        	                
        	            	//Is it out of range ?
        	                if (target != null && !MathUtils.isWithinRange(ship, target, range)) 
        	                	target = null;
        	            }
        	        }
    	        	
    	        	//Still not have an acceptable target ? Choose the nearest one then
    	        	if (target == null) 
    	        	{
    	            	//Get nearest of them
    	        		target = AIUtils.getNearestAlly(ship);
    	        		
    	        		// A fighter or an ally out of range is dropped here.
    	        		if (target != null)
    	        		{
    	        			//Is it in the exclusion list ?
    				    	for (HullSize exclusion: exclusions) 
    				    		if (target.getHullSize().compareTo(exclusion) == 0) 
    				    			target = null;	 
    	        		}
    	        		
    	        		//Is it out of range ?
    	        		if (target != null && !MathUtils.isWithinRange(ship, target, range)) 
    	        			target = null;
    	        		
    	        		//Still null ? Test all allies on the list
    	        		if (target == null)
    	        		{    	        		
        	        		List<ShipAPI> fallbackList = AIUtils.getAlliesOnMap(ship);
        	        		Iterator<ShipAPI> iterator = fallbackList.iterator();
        	        		
        	        		// Returns the first acceptable ally in list order, or null once the
        	        		// list is exhausted.
        	        		while (true) 
        	        		{
        	                    if (!iterator.hasNext()) return target;
        	                    ShipAPI ally = iterator.next();
        	                    
        	                    //Is it acceptable for use then ?
        	    	            target = ally;
        	    	                
        				    	//Is it out of range ?
        				        if (target != null && !MathUtils.isWithinRange(ship, target, range)) 
        				        	target = null;
        				        
        				    	//Is it in the exclusion list ?
        				        if (target != null)
        					    	for (HullSize exclusion: exclusions) 
        					    		if (target.getHullSize().compareTo(exclusion) == 0) 
        					    			target = null;
        					    
        					    	//Now return as we found one
        					    	if (target != null)
        					    		return target;     	    	         	                
        	        		}
    	        		}
    	        	}            
    	        }
    	        
    	        //Return the chosen ally
    	        return target;		    
    }
    
	/**
	 * Range hook; 2000 unless overridden.
	 */
	protected float getMaxRange(ShipAPI ship) {
		return MAX_RANGE;
	}
    
    @Override
	public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
        // No text while out of charges or while the system is not idle.
        if (system.isOutOfAmmo()) return null;
        if (system.getState() != ShipSystemAPI.SystemState.IDLE) 
        	return null;
        	
        ShipAPI target = findAlly(ship);
        // READY needs an ally other than the user itself.
        if (target != null && target != ship) 
        	return "READY";
        	
        // An allied ship target exists but was dropped for being out of range.
        if (target == null && ship.getShipTarget() != null && ship.getShipTarget().getOwner() == ship.getOwner()) 
        	return "OUT OF RANGE";
        	
        return "NO NEARBY ALLIES";
    }

    @Override
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
        if(ship == null)
            return false;
        	
        ShipAPI target = findAlly(ship);
        if (target != null && target != ship) 
        	return true;
        	
        return false;
    }
}
