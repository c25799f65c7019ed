/*
 * Drives a gatling-style weapon that also launches missiles by itself. On each unpaused frame it
 * first advances a spin animation and firing loop from the weapon's charge level. It then runs a
 * separate launcher with its own ammo, reload and refire timers, which fires at the nearest enemy
 * missile or ship in range. Animation state is set up on the first frame. The launcher alternates
 * between two side offsets from one launch to the next.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_GunMissileFX implements EveryFrameWeaponEffectPlugin{
private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private float delay =0.1f;
    private float timer = 0f;
    private float SPINUP = 0.02f;
    private float SPINDOWN = 10f;
    private boolean runOnce = false;
    private boolean hidden = false;
    private AnimationAPI theAnim;
    private int maxFrame;
    private int frame;


    private float refireCount = 0f;
    private float refireInterval = 1f;
    private float ammoCount = 8f;
    private float ammoMax = 8f;
    private float ammoReloadCount = 0f;
    private float ammoReloadInterval = 10f;
    private float hardpointNumber = 1;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon){
    
        if (engine.isPaused()) {return;}

        resolveSoundAndAnim(amount, engine, weapon);
        resolveMissileLaunch(amount, engine, weapon);

    }

    //Gatling-type sound and spinning anims
    private void resolveSoundAndAnim(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

// One-time setup of the animation state
   if (!runOnce) {
            // The first call caches the animation and picks a random start frame, so several such
            // weapons need not show the same frame. Hidden slots skip animation and only run the
            // timers.
            runOnce = true;

            if (weapon.getSlot().isHidden()) {
                hidden = true;
            } else {

                theAnim = weapon.getAnimation();
                maxFrame = theAnim.getNumFrames();
                frame = MathUtils.getRandomNumberInRange(0, maxFrame-1);
            }

            // These override the field defaults. Each spin-up step cuts the frame delay by 0.03,
            // and each spin-down step grows it by delay/7.5.
            SPINUP = 0.03f;
            SPINDOWN = 7.5f;

        }


        // Stop spinning if weapon is disabled, defences disabled/venting, hold fire, phased.
        if (weapon.isDisabled()) {return;}
        if (weapon.getShip().isDefenseDisabled()){return;}
        if (weapon.getShip().isHoldFire()){return;}
        if (weapon.getShip().isPhased()){return;}
        if (weapon.getShip().getFluxTracker().isOverloadedOrVenting()){return;}


        // Spin up/spindown accumulator
        timer += amount;
        if (timer >= delay) {
            // Subtracting instead of zeroing keeps leftover time for the next step. At most one
            // frame step happens per call.
            timer -= delay;

            //Spin-up code
            if (weapon.getChargeLevel() > 0.0F) {
                // While charged, the delay falls 0.1, 0.07, 0.04, 0.02, reaching the floor after
                // three steps.
                this.delay = Math.max(this.delay - this.SPINUP, 0.02F);
            } else {
                // Spin-down is gradual: 0.02 becomes about 0.0227, and so on up to the 0.1 cap.
                this.delay = Math.min(this.delay + this.delay / this.SPINDOWN, 0.1F);
            }

            // Math.min returns the 0.1F cap exactly, so at rest the equality holds and the frame
            // is held. Wrapping at maxFrame keeps frame inside the animation.
            if (!hidden && delay != 0.1f) {
                    frame += 1;
                    if (frame == maxFrame){
                    frame = 0;
                    };
                }
            }

        //VOLUME AMPLIFICATION CODE 
        //plays a sound only if it has been spinning up for a while (mimics oil pressure)
        if (weapon.getChargeLevel() > 0.0F) {
            // Volume is 10*charge - 9, clamped at 0. It is silent below 0.9 charge, and charge
            // 0.95 gives 0.5.
            Global.getSoundPlayer().playLoop("yrxp_gatling_firing", weapon, 1, Math.max(0, (10 * weapon.getChargeLevel()) - 9),
                    weapon.getLocation(), weapon.getShip().getVelocity());
        }

        //Keep the animations Running!
        if (!hidden) {theAnim.setFrame(frame);}

        return;
    }


    private void resolveMissileLaunch(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        // No launches while the weapon is disabled
        if (weapon.isDisabled()) {return;}

        //Reload one missile per reload interval
        if (ammoCount < ammoMax){
            // The reload timer runs only below max ammo and ignores the later state checks.
            // Because it starts at 0, the first missing round returns on the next frame, and each
            // later round every 10 seconds.
            ammoReloadCount -= amount;
            if (ammoReloadCount <= 0.0f){
                ammoReloadCount = ammoReloadInterval;
                ammoCount = ammoCount + 1;
            } 
        }

        // Track when weapon can fire again
            if (refireCount > 0) {
                // The refire wait counts down only here and ends the frame, so launches are at
                // least one second apart.
                refireCount -= amount;
                return;
            }
        if (weapon.getShip().isDefenseDisabled()){
            return;
        }
        if (weapon.getShip().isHoldFire()){
            return;
        }
        if (weapon.getShip().isPhased()){
            return;
        }
        if (weapon.getCooldownRemaining() > 0) {
            return;
        }
        if (ammoCount <=0) {
            return;
        }

        ShipAPI ship = weapon.getShip();
        

        //Prefer the nearest enemy missile in range, otherwise the nearest enemy
            CombatEntityAPI target = AIUtils.getNearestEnemyMissile(ship);
        // 1500000 is a squared distance, about 1225 units. A missing or farther missile is
        // replaced by the nearest enemy of any kind.
        if (target == null || MathUtils.getDistanceSquared(ship.getLocation(), target.getLocation()) > 1500000) {
            target = AIUtils.getNearestEnemy(ship);
        }

        if (target == null) return;

		float dist = MathUtils.getDistanceSquared(ship.getLocation(), target.getLocation());

		// The fallback target must also be within the same squared range.
		if (dist > 1500000) return;

		// Refire time and ammo are spent only after a target passes the range check.
		refireCount = refireInterval;
        ammoCount = ammoCount - 1;

        float angleOffset = MathUtils.getRandomNumberInRange(-15, 15);

        Vector2f missileSpawnPoint = new Vector2f(0,0);
        // The offset flips between +11 and -11 on local y on each launch, which is sideways once
        // rotated by the weapon's facing.
        missileSpawnPoint.y += (11 * hardpointNumber);
        hardpointNumber = -hardpointNumber;

        missileSpawnPoint = VectorUtils.rotate(missileSpawnPoint, weapon.getCurrAngle(), new Vector2f(0,0));
        // Rotation turns the local offset into world space, and adding the weapon location places
        // it on the ship.
        missileSpawnPoint = Vector2f.add(missileSpawnPoint, weapon.getLocation(), new Vector2f(0,0));

        float angle = weapon.getCurrAngle() + angleOffset;
        // One wrap brings facing plus the ±15 spread back into 0 to 360 when it crosses either
        // end.
        if (angle < 0) {
            angle += 360;
        } else if (angle >= 360) {
            angle -= 360;
        }

        // The missile starts 4.5 units along its launch angle, ahead of the smoke point.
        Vector2f location = MathUtils.getPointOnCircumference(missileSpawnPoint, 4.5f, angle); // should prevent collision

        //Spawn smoke at the launch point
        Global.getCombatEngine().addSmokeParticle(missileSpawnPoint, ship.getVelocity(), 20.0f, 0.4f, 0.5f,MIRV_SMOKE);
        Global.getSoundPlayer().playSound("sabot_srm_split", 1, 1, location, ship.getVelocity());



        // The missile inherits the ship's velocity, with the ship and weapon as its source.
        MissileAPI newMissile = (MissileAPI)engine.spawnProjectile(ship, weapon, "yrxp_aam_3", location, angle, ship.getVelocity());

    }


}
