package data.scripts.shipsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;

/**
 * Ship system that raises ballistic rate of fire and halves ballistic flux cost on the user and on
 * every ally within MAX_RANGE while it runs.
 */
public class yrxp_AmmoFeedStats extends BaseShipSystemScript{
    
    public static final float ROF_BONUS = 1f;
    public static final float FLUX_REDUCTION = 50f;
    public static final float MAX_RANGE = 2000f;
    //VFX
    public static final Color JITTER_COLOR = new Color(255, 155, 50, 25);
    public static final Color JITTER_UNDER_COLOR = new Color(255, 100, 100, 75);
    //Rate of fire bonus % = (BASE + ALLY * allies_nearby) * 100
    public static final float ROF_BONUS_BASE = 0.10f;
    public static final float ROF_BONUS_PER_ALLY = 0.10f;
  
    /**
     * Random 0.5 to 1 second spacing between arc effects. It is advanced once per apply call.
     */
    private final IntervalUtil fxInterval = new IntervalUtil(0.5f,1f);

        @Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
            
            ShipAPI ship = null;
            float mult;
            
            if (stats.getEntity() instanceof ShipAPI) {
                ship = (ShipAPI) stats.getEntity();
                List<ShipAPI> allies = AIUtils.getNearbyAllies(ship, MAX_RANGE);
                float numAllies = allies.size();
                boolean showStats = ship == Global.getCombatEngine().getPlayerShip();
                
                // With 3 allies at full effect, mult = 1 + (0.10 + 0.10 * 3) * 1 = 1.4. At
                // effectLevel 0.5 the same case gives 1.2.
                mult = 1 + (ROF_BONUS_BASE + ROF_BONUS_PER_ALLY * numAllies) * effectLevel;
                
                stats.getBallisticRoFMult().modifyMult(id, mult);
                // The -50 percent modifier halves ballistic flux cost. Modifiers are keyed by id,
                // so repeated apply calls replace the entry instead of stacking.
                stats.getBallisticWeaponFluxCostMod().modifyPercent(id, -FLUX_REDUCTION);
                
                // Advanced before the loop so every ally sees the same intervalElapsed result in
                // this frame, and all arcs fire together.
                fxInterval.advance(Global.getCombatEngine().getElapsedInLastFrame());
                
                for (ShipAPI ally : allies)
                {
                    // The status line shows if the player ship is the user or one of the buffed
                    // allies.
                    if(ally == Global.getCombatEngine().getPlayerShip()) {showStats = true;}
                    // Allies get the same multiplier under the same id, so unapply can remove it
                    // by id.
                    ally.getMutableStats().getBallisticRoFMult().modifyMult(id, mult);
                    ally.getMutableStats().getBallisticWeaponFluxCostMod().modifyPercent(id, -FLUX_REDUCTION);
                    
                    
                    //Special effects
                    if(fxInterval.intervalElapsed())
                    {
                        // Zero damage and zero EMP, so the arc is only sight and sound. The 100000
                        // range keeps the arc from being cut short anywhere inside MAX_RANGE.
                        Global.getCombatEngine().spawnEmpArc(ship, ship.getLocation(), null, new SimpleEntity(ally.getLocation()),
                        DamageType.ENERGY,
                        0f, // damage
                        0f, // emp 
                        100000f, // max range 
                        "tachyon_lance_emp_impact", // impact sound 
                        40f, // thickness of the lightning bolt
                        JITTER_COLOR, // central color
                        JITTER_UNDER_COLOR //fringe color
                        );
                    }
                    
                }
                
                if(showStats)
                {
                    // mult is shown as a percentage of base: 1.4 shows as 140%, and the int cast
                    // truncates. The _TOOLTIP suffix keeps this entry apart from other status
                    // keys.
                    Global.getCombatEngine().maintainStatusForPlayerShip(id + "_TOOLTIP", 
                    Global.getSettings().getSpriteName("ui", "yrxp_commission_safety"), 
                    "Bullet Dance :", "Ballistic rate of fire bonus: " + (int) (mult * 100) + "%" , false);
                }
        
    }
    else
    {
        return;
    }
    
}

	/**
	 * Removes the id-keyed modifiers from the user and from every ally on the map, so no ally that
	 * apply reached keeps them.
	 */
	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
            ShipAPI ship = null;
            if (stats.getEntity() instanceof ShipAPI) {
                ship = (ShipAPI) stats.getEntity();
                
                List<ShipAPI> allies = AIUtils.getAlliesOnMap(ship);




                stats.getBallisticRoFMult().unmodify(id);
                stats.getBallisticWeaponFluxCostMod().unmodify(id);
            for (ShipAPI ally : allies) {
                
                ally.getMutableStats().getBallisticRoFMult().unmodify(id);
                ally.getMutableStats().getBallisticWeaponFluxCostMod().unmodify(id);
            }

            }
            else
            {
                return;
            }
    }
        
        /**
         * Order of preference: a selected allied ship target within range (a selected enemy counts
         * as no selection); then, for the player, the nearest non-fighter ally within range; for
         * the AI, its maneuver target if it is an ally, not a fighter and within range; then the
         * nearest ally if it is not a fighter and is within range; then the first in-range
         * non-fighter ally on the map. A selected ally out of range returns null without trying
         * the fallbacks.
         */
        protected ShipAPI findAlly(ShipAPI ship) {
            float range = getMaxRange(ship);
            ShipAPI target;
            boolean player = ship == Global.getCombatEngine().getPlayerShip();
            
            target = ship.getShipTarget();
            // A selected enemy counts as no selection.
            if (target != null && target.getOwner() != ship.getOwner()) 
            {
                target = null;
            }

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

                // Inside this branch target is always null, so this condition always holds.
                if (target == null || target.getOwner() != ship.getOwner()) 
                {

                    if (player)
                    {
                        // The player case takes the nearest non-fighter ally, if it is within range.
                        target = yrxp_SpellcastUtils.getNearestAllyWithExclusions(
                                ship, exclusions);
                        if (target != null && !MathUtils.isWithinRange(ship, target, range)) 
                        {
                            target = null;
                        }
                    } else 
                    {
                        Object maneuverTarget = ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
                        if (maneuverTarget instanceof ShipAPI && ((ShipAPI) maneuverTarget).getOwner() == ship.getOwner()) 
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
                    // A fighter or out-of-range result is discarded rather than replaced by the
                    // next nearest ally.
                    target = AIUtils.getNearestAlly(ship);
                    if(target != null){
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

            
                if (target == null) 
                {
                    // fall back to the first non-fighter ally on the map within range
                    List<ShipAPI> fallbackList = AIUtils.getAlliesOnMap(ship);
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
        
        /**
         * Fixed at MAX_RANGE. Subclasses can override it.
         */
        protected float getMaxRange(ShipAPI ship) {
		return MAX_RANGE;
	}


        @Override
	public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
            // Returning null shows no info text while the system is out of ammo or not idle.
            if (system.isOutOfAmmo()) return null;
                if (system.getState() != ShipSystemAPI.SystemState.IDLE) return null;
                ShipAPI target = findAlly(ship);
                if (target != null && target != ship) {
                    return "READY";
                }
                // A selected ally that failed the range check reports OUT OF RANGE. No allied
                // selection and no ally found reports NO NEARBY ALLIES.
                if (target == null && ship.getShipTarget() != null && ship.getShipTarget().getOwner() == ship.getOwner()) 
                {
                    return "OUT OF RANGE";
                }
                return "NO NEARBY ALLIES";
	}

        @Override
	public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
            if (ship == null) return false;
            
                ShipAPI ally = findAlly(ship);
                // The user itself never counts as an ally.
                if (ally != null && ally != ship)
                {
                    return true;
                }
                return false;
	}
    
}
