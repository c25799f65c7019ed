/*
 * Runs a ship system that, while on, makes the user's missile weapons glow, cuts their remaining
 * cooldown to one second, and triggers the system of a station module found in the slot named by
 * GLACIS_ID. apply does the station search once, on its first call in an IN, ACTIVE or OUT state,
 * and keeps the result in glacisStation for later calls; unapply only turns the glow off. apply
 * advances fxInterval by the frame time on each call, and that interval paces the jitter effect.
 * findAlly picks a ship through a chain of fallbacks. getInfoText reports READY whenever the
 * system is idle and has ammo, and isUsable returns true for any ship.
 */
package data.scripts.shipsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;

public class yrxp_CrystalRainStats extends BaseShipSystemScript{
    
    public static final float ROF_BONUS = 1f;
    public static final float FLUX_REDUCTION = 50f;
    public static final float MAX_RANGE = 1000f;
    //VFX
    public static final Color JITTER_COLOR = new Color(50, 50, 200, 25);
    public static final Color JITTER_UNDER_COLOR = new Color(200, 100, 200, 30);
    public static final Color GLOW_COLOR = new Color(155, 155, 250, 155);
    
    //Rate of fire bonus % = (BASE + ALLY * allies_nearby) * 100
    public static final float ROF_SELF_BONUS_BASE = 0.5f;
    public static final float ROF_BONUS_BASE = 0.10f;
    public static final float ROF_BONUS_PER_ALLY = 0.10f;
  
    /**
     * Both bounds are 0.1 seconds, so the jitter is refreshed about ten times per second of frame
     * time.
     */
    private final IntervalUtil fxInterval = new IntervalUtil(0.1f,0.1f);
    /**
     * Never set back to false, not even in unapply, so the station search runs once for this
     * object and a station placed in the slot later is not picked up.
     */
    private boolean runOnce = false;
    public static final String GLACIS_ID = "FRONT";
    /**
     * Stays null if no alive module sat in the GLACIS_ID slot when the search ran.
     */
    private ShipAPI glacisStation;

        @Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
            
            ShipAPI ship = null;
            float underIntensity = 1.5f;
            if (stats.getEntity() instanceof ShipAPI) 
            {
                ship = (ShipAPI) stats.getEntity();

                // Set at full intensity on every call; only unapply sets it back to 0.
                ship.setWeaponGlow(1f, GLOW_COLOR, EnumSet.of(WeaponType.MISSILE));
                fxInterval.advance(Global.getCombatEngine().getElapsedInLastFrame());
                if (state == State.IN || state == State.ACTIVE || state == State.OUT) 
                {
                    // underIntensity is 1.5, so this is 1.125 times effectLevel, which gives 1.125
                    // at effectLevel 1.
                    float jitterUnderIntensity = 0.75f * underIntensity * effectLevel;  
                    if(!runOnce)
                    {
                        runOnce = true;
                        //attempt getting the glacis station
                        boolean hasFound = false;
                        // Takes the first alive child module whose station slot id equals
                        // GLACIS_ID; hasFound stops later matches from replacing it.
                        if(!ship.getChildModulesCopy().isEmpty()){
                            for(ShipAPI m : ship.getChildModulesCopy())
                            {   
                                if(m.isAlive() && !hasFound)
                                {
                                    if(m != null)
                                    {
                                        if(m.getStationSlot() != null)
                                        {   
                                            if(m.getStationSlot().getId().compareTo(GLACIS_ID) == 0)
                                            {
                                                //If we managed to find a station in the glacis slot -> save it
                                                glacisStation = m;
                                                hasFound = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // In the OUT state only the search above runs, so station triggering, cooldown
                    // trimming and jitter stop while the system winds down.
                    if (state == State.IN || state == State.ACTIVE) 
                    {
                        if(runOnce && glacisStation  != null)
                        {
                            // Called on every IN or ACTIVE call of apply once a station has been
                            // stored.
                            glacisStation.useSystem();
                        }

                        for (WeaponAPI w : ship.getAllWeapons()) 
                        {
                            // Affects every missile-type weapon, plus the one weapon id named here
                            // whatever its type.
                            if (w.getType().compareTo(WeaponType.MISSILE) == 0 || w.getSpec().getWeaponId().compareTo("yrxp_PART_destroyer_missile_bay") == 0) 
                            {
                                // Only a weapon that is already counting down with more than one
                                // second left is cut to one second. With a 5 second cooldown, 3
                                // remaining becomes 1, while 0.5 remaining and a full 5 remaining
                                // stay as they are.
                                if(w.getCooldownRemaining() < w.getCooldown() && w.getCooldownRemaining() > 1f)
                                {
                                    w.setRemainingCooldownTo(1f);
                                }
                            }
                        }

                        if (fxInterval.intervalElapsed()) 
                        {
                            // At effectLevel 1 the alpha is round(30 * 1.125) = 34, the copy count
                            // is round(37.5) = 38 and the range is 30 * sqrt(1.125), about 31.8;
                            // clamp255 keeps the alpha at or below 255.
                            ship.setJitterUnder(this, new Color(JITTER_UNDER_COLOR.getRed(), JITTER_UNDER_COLOR.getGreen(), JITTER_UNDER_COLOR.getBlue(), clamp255(Math.round(
                                    JITTER_UNDER_COLOR.getAlpha() * jitterUnderIntensity))), 1f, Math.round(25f * underIntensity), 0f,
                                    20f * underIntensity * (float) Math.sqrt(jitterUnderIntensity));
                        }
                    }
            }
            else
            {
                // Outside IN, ACTIVE and OUT the jitter uses the base color with intensity 0, 25
                // copies and range 30.
                if (fxInterval.intervalElapsed()) 
                {
                    ship.setJitterUnder(this, JITTER_UNDER_COLOR, 0f, 25, 0f, 20f * underIntensity);
                }
            }
    }
    else
    {
        return;
    }
    
}

        /**
         * Turns off the missile glow that apply sets.
         */
        @Override
	public void unapply(MutableShipStatsAPI stats, String id) {
            if (stats.getEntity() instanceof ShipAPI) 
            {
                ((ShipAPI) stats.getEntity()).setWeaponGlow(0f, GLOW_COLOR, EnumSet.of(WeaponType.MISSILE));
            }
	}
    
        /**
         * Caps only the upper end; a value below 0 is returned as it is.
         */
        private int clamp255(int x)
        {
            if (x > 255)
            {
                return 255;
            }
            else
            {
                return x;
            }
        }
        
        /**
         * Order of preference: the selected ship target, of either side, if it is within
         * MAX_RANGE; with no selection, for the player whatever getNearestAllyWithExclusions
         * returns for the fighter list, with no range check, and for the AI its maneuver target if
         * that is a non-fighter ship within range; then AIUtils' nearest ally if it is not a
         * fighter, with no range check; then the first in-range non-fighter ally on the map. A
         * selected target out of range returns null without trying the fallbacks.
         */
        protected ShipAPI findAlly(ShipAPI ship) {
            float range = getMaxRange(ship);
            ShipAPI target;
            boolean player = ship == Global.getCombatEngine().getPlayerShip();
            
            target = ship.getShipTarget();

            HullSize exclusions[] = new HullSize[] {HullSize.FIGHTER};
            
            if (target != null) 
            {
                //player or auto + valid target selected
                if (!MathUtils.isWithinRange(ship, target, range)) 
                {
                target = null;
                }
            }
            else 
            {

                // Always true here, because target is null in this branch.
                if (target == null || target.getOwner() != ship.getOwner()) 
                {

                    if (player)
                    {
                        target = yrxp_SpellcastUtils.getNearestAllyWithExclusions(
                                ship, exclusions);
                    } else 
                    {
                        Object maneuverTarget = ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
                        if (maneuverTarget instanceof ShipAPI) 
                        {
                            target = (ShipAPI) maneuverTarget;
                            if(target != null)
                            {
                                for (HullSize exclusion : exclusions){
                                if(target.getHullSize().compareTo(exclusion) == 0){
                                    target = null;
                                }
                            }
                            }
                            
                            if (target != null && !MathUtils.isWithinRange(ship, target, range)) 
                            {
                                target = null;
                            }
                        }
                    }
                } 

                if (target == null) 
                {
                    target = AIUtils.getNearestAlly(ship);
                    if(target != null){
                        for (HullSize exclusion : exclusions){
                            if(target.getHullSize().compareTo(exclusion) == 0){
                                target = null;
                            }
                        }
                    }
                }

            
                if (target == null) 
                {
                    // fall back to the first non-fighter ally on the map within range
                    List<ShipAPI> fallbackList = AIUtils.getAlliesOnMap(ship);
                    // Stops at the first ally that is both within range and not a fighter; if no
                    // ally qualifies, the loop ends with target null.
                    for(ShipAPI ally : fallbackList)
                    {
                        target = ally;
                        if (!MathUtils.isWithinRange(ship, target, range)) 
                        {
                            target = null;
                        }
                        if(target != null){
                            for (HullSize exclusion : exclusions){
                                if(target.getHullSize().compareTo(exclusion) == 0){
                                    target = null;
                                }
                            }
                        }
                        if(target != null)
                        {
                            break;
                        }
                    }
                }
            }
            return target;
    }
        
        protected float getMaxRange(ShipAPI ship) {
		return MAX_RANGE;
	}


        @Override
	public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
            // Shows nothing while the system is out of ammo or in any state but IDLE.
            if (system.isOutOfAmmo()) return null;
                if (system.getState() != ShipSystemAPI.SystemState.IDLE) return null;
                return "READY";
	}

        @Override
	public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
            return true;
	}
        
}
