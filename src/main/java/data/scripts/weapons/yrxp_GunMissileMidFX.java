/*
 * Launches a guided missile beside a weapon's normal fire, but only on frames where the weapon is
 * fully charged. The launcher has its own four-round magazine, reload timer and two-second refire
 * timer. Each launch steps through four fixed offsets beside the barrel and adds a small random
 * angle spread. Reload still runs while the ship holds fire, is phased or has defenses disabled,
 * but not while the weapon is disabled.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_GunMissileMidFX implements EveryFrameWeaponEffectPlugin{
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
    private float refireInterval = 2f;
    private float ammoCount = 4f;
    private float ammoMax = 4f;
    /**
     * Starting at 1 means the first refill comes one second after the magazine drops below four.
     * Each later refill takes four seconds.
     */
    private float ammoReloadCount = 1f;
    private float ammoReloadInterval = 4f;
    private float hardpointNumber = 1;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon){
    
        if (engine.isPaused()) {return;}

        resolveMissileLaunch(amount, engine, weapon);

    }

    private void resolveMissileLaunch(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        // No launches while the weapon is disabled
        if (weapon.isDisabled()) {return;}

        //Reload one missile per reload interval
        if (ammoCount < ammoMax){
            ammoReloadCount -= amount;
            if (ammoReloadCount <= 0.0f){
                ammoReloadCount = ammoReloadInterval;
                ammoCount = ammoCount + 1;
            } 
        }

        // Track when weapon can fire again
            if (refireCount > 0) {
                // A launch blocks further launches for two seconds, during which the frame returns
                // here.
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
       // There is no target search: a launch needs the weapon's own charge at a full 1.0.
       if (weapon.getChargeLevel()  < 1.0f) {
          return;
        }
        if (ammoCount <=0) {
            return;
        }

        ShipAPI ship = weapon.getShip();
        
		// Timers and ammo are spent before the launch point is worked out.
		refireCount = refireInterval;
        ammoCount = ammoCount - 1;

        float angleOffset = MathUtils.getRandomNumberInRange(-3, 3);

        Vector2f missileSpawnPoint = new Vector2f(0,0);

        // Every launch point sits 8 units forward on local x.
        missileSpawnPoint.x += 8;

        // Cycle through four launch positions
        if (hardpointNumber <= 1){
            // For hardpointNumber 0, 1, 2 and 3, y becomes -16, -12, +11 and +15, two offsets on
            // each side.
            missileSpawnPoint.y -= 16;
            missileSpawnPoint.y += (4 * hardpointNumber);
        } else {
            missileSpawnPoint.y += 11;
            missileSpawnPoint.y += (4 * (hardpointNumber - 2));
        }

        hardpointNumber += 1; 
        // The wrap after 3 back to 0, with a start value of 1, gives the order -12, +11, +15, -16,
        // then repeats.
        if (hardpointNumber > 3){hardpointNumber = 0;}

        missileSpawnPoint = VectorUtils.rotate(missileSpawnPoint, weapon.getCurrAngle(), new Vector2f(0,0));
        // Rotation by facing turns x into forward and y into sideways, and the weapon location is
        // then added.
        missileSpawnPoint = Vector2f.add(missileSpawnPoint, weapon.getLocation(), new Vector2f(0,0));

        // The spread is ±3 degrees, and one wrap keeps the angle in 0 to 360.
        float angle = weapon.getCurrAngle() + angleOffset;
        if (angle < 0) {
            angle += 360;
        } else if (angle >= 360) {
            angle -= 360;
        }

        Vector2f location = MathUtils.getPointOnCircumference(missileSpawnPoint, 4.5f, angle); // should prevent collision

        //Spawn smoke at the launch point
        Global.getCombatEngine().addSmokeParticle(missileSpawnPoint, ship.getVelocity(), 20.0f, 0.4f, 0.5f,MIRV_SMOKE);
        Global.getSoundPlayer().playSound("atropos_fire", 1, 1, location, ship.getVelocity());

        MissileAPI newMissile = (MissileAPI)engine.spawnProjectile(ship, weapon, "yrxp_SPECIAL_coax_atgm", location, angle, ship.getVelocity());

    }



}
