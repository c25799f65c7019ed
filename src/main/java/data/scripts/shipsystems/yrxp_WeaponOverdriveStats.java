/*
 * Ship-system effect that acts while the system is in the IN or ACTIVE state. In those states it
 * cuts the remaining cooldown of weapons that have ammo down to one second, and it pulses a
 * jitter-under glow scaled by the effect level. In the OUT state it applies nothing, and in all
 * other states it refreshes a fixed jitter. Both glow updates fire only when the 0.1 s interval
 * elapses, and that interval advances on every apply call. The class also offers an ally search
 * bounded by getMaxRange, reports READY only while the system is idle with ammo, and never blocks
 * use.
 */
package data.scripts.shipsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;

public class yrxp_WeaponOverdriveStats extends BaseShipSystemScript {

    public static final float ROF_BONUS = 1f;
    public static final float FLUX_REDUCTION = 50f;
    public static final float MAX_RANGE = 1000f;

    public static final Color JITTER_COLOR = new Color(50, 50, 200, 25);
    public static final Color JITTER_UNDER_COLOR = new Color(200, 100, 200, 30);
    public static final Color GLOW_COLOR = new Color(155, 155, 250, 155);
    
    public static final float ROF_SELF_BONUS_BASE = 0.5f;
    public static final float ROF_BONUS_BASE = 0.1f;
    public static final float ROF_BONUS_PER_ALLY = 0.1f;
   
    private final IntervalUtil fxInterval = new IntervalUtil(0.1f, 0.1f);
    
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        
        ShipAPI ship = null;
        if (stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI) stats.getEntity();
        } else {
            return;
        }
        
        float underIntensity = 1.5f;

        // The interval is advanced before the state checks so it keeps ticking in every state.
        fxInterval.advance(Global.getCombatEngine().getElapsedInLastFrame());
        
        if (state == ShipSystemStatsScript.State.IN || state == ShipSystemStatsScript.State.ACTIVE
                || state == ShipSystemStatsScript.State.OUT) {
            if (state == ShipSystemStatsScript.State.IN || state == ShipSystemStatsScript.State.ACTIVE) {
				// With underIntensity 1.5 and full effect this is 1.125. The glow alpha becomes
				// round(30 × 1.125) = 34, the copy count is round(37.5) = 38, and the range is 30
				// × √1.125 ≈ 31.8.
				float jitterUnderIntensity = (0.75f * underIntensity) * effectLevel;


				for (WeaponAPI wep : ship.getAllWeapons()) {
                    if (wep.getAmmo() > 0) {
                        // Only a cooldown that is already under way and has more than one second
                        // left is trimmed, so the weapon is ready again within a second. The
                        // strict < leaves a weapon untouched when its remaining cooldown equals
                        // its full cooldown.
                        if (wep.getCooldownRemaining() < wep.getCooldown() &&  wep.getCooldownRemaining() > 1) {
                            wep.setRemainingCooldownTo(1);
                        } 
                    }
                }

				if (fxInterval.intervalElapsed()){
                    ship.setJitterUnder(
							this, new Color(
									JITTER_UNDER_COLOR.getRed(),
									JITTER_UNDER_COLOR.getGreen(),
									JITTER_UNDER_COLOR.getBlue(),
									clamp255(Math.round(JITTER_UNDER_COLOR.getAlpha() * jitterUnderIntensity))
							), 1f, Math.round(25f * underIntensity), 0f, 20f * underIntensity * (float)Math.sqrt(jitterUnderIntensity)
					);
                }
            }
        } else {
            if (fxInterval.intervalElapsed()) {
                ship.setJitterUnder(this, JITTER_UNDER_COLOR, 0f, 25, 0f, 20f * underIntensity);
            }
        }
    }
	/**
	 * Caps only the upper bound, so the Color alpha passed in never exceeds 255.
	 */
	private int clamp255(int x) {
		if (x > 255) x = 255;
		return x;
	}
    
    /**
     * Picks an ally outside getMaxRange. A locked ship target is kept only if it lies beyond
     * range; otherwise null is returned. With no lock, the player's ship asks for the nearest ally
     * that is not a fighter, while an AI ship tries its maneuver-target flag and drops fighters
     * and ships already in range. Failing those, it takes the nearest ally unless that ally is a
     * fighter, then the first ally on the map that is neither in range nor a fighter. Null means
     * no ship qualified.
     */
    protected ShipAPI findAlly(ShipAPI ship) {
        
        float range = getMaxRange(ship);
        boolean player = ship == Global.getCombatEngine().getPlayerShip();
        
        ShipAPI target = ship.getShipTarget();
        ShipAPI.HullSize[] exclusions = {
            ShipAPI.HullSize.FIGHTER
        };
        
        // A locked target is only kept while it is out of range
        if (target != null) {
            if (MathUtils.isWithinRange(ship, target, range)) {
                target = null;
            }
        } else {
            if (target == null || target.getOwner() != ship.getOwner()) {
                if (player) {
                    target = yrxp_SpellcastUtils.getNearestAllyWithExclusions(ship, exclusions);
                } else {
                    Object maneuverTarget = ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
                    if (maneuverTarget instanceof ShipAPI) {
                        target = (ShipAPI) maneuverTarget;
                        if (target != null) {
                            for (ShipAPI.HullSize exclusion : exclusions) {
                                if (target.getHullSize().compareTo(exclusion) == 0) {
                                    target = null;
                                }
                            }
                        }
                        if (target != null && MathUtils.isWithinRange(ship, target, range)) {
                            target = null;
                        }
                    }
                }
            }
            
            // If there's still no target then we find the nearest one
            if (target == null) {
                target = AIUtils.getNearestAlly(ship);
                if (target != null) {
                    for (ShipAPI.HullSize exclusion : exclusions) {
                        if (target.getHullSize().compareTo(exclusion) == 0) {
                            target = null;
                        }
                    }
                }
                if (target == null) {
                    List<ShipAPI> fallbackList = AIUtils.getAlliesOnMap(ship);
                    for (ShipAPI fallback : fallbackList) {
                        target = fallback;
                        if (MathUtils.isWithinRange(ship, target, range)) {
                            target = null;
                        }
                        if (target != null) {
                            for (ShipAPI.HullSize exclusion : exclusions) {
                                if (target.getHullSize().compareTo(exclusion) == 0) {
                                    target = null;
                                }
                            }
                        }
                        if (target != null) {
                            break;
                        }
                    }
                }
            }
        }
        
        return target;
    }
    
    protected float getMaxRange(ShipAPI ship) {
        // Subclasses can override this to change the search radius; here it is a fixed 1000.
        return MAX_RANGE;
    }
    
    /**
     * Returning null hides the status text when the system is out of ammo or in any state other
     * than idle.
     */
    public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
        if (system.isOutOfAmmo()) {
            return null;
        }

        if (system.getState() != ShipSystemAPI.SystemState.IDLE) {
            return null;
        }
        
        return "READY";
    }

    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
        return true;
    }
}
