/*
 * Turns a weapon into a one-shot boarding charge that is checked every frame. While the weapon has
 * ammo, it targets the ship's selected target, or else the nearest enemy, and skips fighters. Once
 * the carrying ship is within 0.6 of the target's collision radius, it starts a landing animation
 * on the target. In that same frame it registers a boarding with yrutl_BoardingPlugin, zeroes the
 * ammo, bursts explosion particles, removes the carrying ship from combat and plays a sound. The
 * doOnce flag and the zeroed ammo together keep the boarding from being registered twice.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.everyframe.yrutl_BoardingPlugin;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

import particleengine.Emitter;
import particleengine.Particles;

public class yrxp_BoardingChargeMeleeAttack implements EveryFrameWeaponEffectPlugin
{
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();
    static
    {
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255));
    }
    
    /**
     * Shared zero vector, passed as the velocity for the particles and the sound.
     */
    private static final Vector2f ZERO = new Vector2f();
    
    private float delay = 0.1f;
    private float timer = 0f;
    private float SPINUP = 0.02f;
    private float SPINDOWN = 10f;
    
    private boolean doOnce = false;
    
    private boolean hidden = false;
    
    private AnimationAPI theAnim;
    private int maxFrame, frame;
    
    private float refireCount = 0;
    private float refireInterval = 1;
    private float ammoCount = 8;
    private float ammoMax = 8;
    private float ammoReloadCount = 0;
    private float ammoReloadInterval = 10;
    private float hardpointNumber = 1;

    /**
     * The engine calls this every frame, and each early return below leaves the charge armed for a
     * later frame.
     */
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon)
    {
        //If game is paused, do nothing
        if (engine.isPaused())
        {
            return;
        }
        
        // After a boarding the ammo is set to 0, so this return keeps later frames from boarding
        // again.
        if(weapon.getAmmo()<=0)
        {
            return;
        }

        //Get firing ship
        ShipAPI ship = weapon.getShip();
        
        //Get target
        ShipAPI target = ship.getShipTarget();
        
        if(target==null)
        {
            // With no selected target the nearest enemy is used, so the charge goes off on
            // whichever enemy the ship gets close to.
            target = AIUtils.getNearestEnemy(ship);
        }
        
        if(target==null)
        {
            return;
        }
        
        // Fighters are never boarded; the check runs every frame, so a fighter target is skipped
        // until another target is picked.
        if(target.getHullSize()==ShipAPI.HullSize.FIGHTER)
        {
            return;
        }
        
        //Get distance to target
        float distance = MathUtils.getDistanceSquared(ship.getLocation(), target.getLocation());
        
        //Check if target is close enough to board - 0.6 x radius of target
        float attackDistance = target.getCollisionRadius()*0.6f;
        // Both sides of the comparison are squared, so no square root is needed: a target of
        // collision radius 200 gives a reach of 120 units, compared as 14400 against the squared
        // distance.
        attackDistance *= attackDistance;
        
        //If close enough, board
        if(distance < attackDistance && !doOnce)
        {
            //Only board once
            doOnce = true;
            
            //Land on target
            ship.beginLandingAnimation(target);
        }
        
        //If target is no longer alive..stop landing
        if(doOnce && !target.isAlive())
        {
            //Remove from landing animation
            ship.abortLanding();
        }

        //Boarding time
        if(doOnce)
        {
            
            //Boarding
            yrutl_BoardingPlugin.addBoarding(target.getLocation(), target, ship, 50f, weapon.getMaxAmmo(), 10f);
            
            //Remove ammo
            weapon.setAmmo(0);
            
            //Self destruct
            //Particle emitter
            
            final Emitter emitterIris = Particles.initialize(
                    ship.getLocation(),
                    "graphics/fx/explosion1.png"
            );

            // Particle lifetime 1 - 2
            emitterIris.circleOffset(0f, 10f);
            emitterIris.life(1f, 2f);
            emitterIris.fadeTime(.1f, .1f, 1f, 1f);
            // Facing is random over the full circle and velocity is zero, so the five sprites pile
            // up on the ship's location as rotated copies spinning either way.
            emitterIris.facing(0f, 360f);
            emitterIris.velocity(ZERO, ZERO);
            emitterIris.turnRate(-50, 50);
            emitterIris.turnAcceleration(-50,50);
            emitterIris.alphaShift(-0.5f,0f);
            // The burst uses the orange entry; the HSVA calls below vary it per particle and shift
            // it as the particle ages.
            emitterIris.color(
                    EXPLOSION_COLOR.get(2)
            );
            
            emitterIris.randomHSVA(20f,0.2f,0f,0f);
            emitterIris.colorShiftHSVA(0f,-0.3f,-0.3f, -0.05f);

            // Size scales with the ship's collision radius and grows over time
            emitterIris.size(
                    ship.getCollisionRadius()*1.3f,
                    ship.getCollisionRadius()*1.5f
            );
            // Growth scales with the same radius as size: a ship of radius 40 gives sizes of 52 to
            // 60 and growth rates of 40 to 80, and the negative acceleration below slows that
            // growth.
            emitterIris.growthRate(
                    ship.getCollisionRadius(),
                    ship.getCollisionRadius()*2f
            );
            emitterIris.growthAcceleration(-2f,-5f);

            // Emit a burst of 5 particles
            Particles.burst(emitterIris, 5);
            
            //Destroy self
            engine.removeEntity(ship);
            
            //Play sound
            Global.getSoundPlayer().playSound("reaper_fire", 1f, 1f, ship.getLocation(), ZERO);
        }
    }
}
