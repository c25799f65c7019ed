/*
 * Each unpaused frame, fires one coaxial missile whenever the weapon is enabled and fully charged,
 * the ship is not defense-disabled, holding fire or phased, and a per-instance refire countdown
 * has run out. The countdown is reset on every shot, so shots come at least six seconds apart. The
 * spawn point is a fixed offset from the mount, rotated by the weapon's angle and moved into world
 * space, then pushed 4.5 units along a facing jittered by up to 3 degrees either way. A smoke puff
 * and a firing sound go with each missile.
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

public class yrxp_GunMissileSmallFX implements EveryFrameWeaponEffectPlugin {

    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private float delay = 0.1f;
    private float timer = 0f;
    private float SPINUP = 0.02f;
    private float SPINDOWN = 10f;
    private boolean runOnce = false;
    private boolean hidden = false;
    private AnimationAPI theAnim;
    private int maxFrame;
    private int frame;

    /**
     * Seconds left before the next shot may fire; zero lets the first ready frame fire at once.
     */
    private float refireCount = 0f;
    private float refireInterval = 6f;

    private float ammoCount = 8;
    private float ammoMax = 8;
    private float ammoReloadCount = 0;
    private float ammoReloadInterval = 10f;

    private float hardpointNumber = 1f;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        // Returning here also keeps the refire countdown from ticking while paused.
        if (engine.isPaused()) {
            return;
        }

        resolveMissileLaunch(amount, engine, weapon);
    }

    private void resolveMissileLaunch(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        //dont fire while overloaded, Time Flow
        if (weapon.isDisabled()) {
            return;
        }

        //Firing Delay
        if (refireCount > 0) {
            // Counts down by frame time and fires on a later frame, so the real gap is six seconds
            // plus up to one frame, and any negative leftover is overwritten by the reset below.
            refireCount -= amount;
            return;
        }

        //AI Failsafe
        if (weapon.getShip().isDefenseDisabled()) {
            return;
        }

        //AI Failsafe #2
        if (weapon.getShip().isHoldFire()) {
            return;
        }

        //Time Flow
        if (weapon.getShip().isPhased()) {
            return;
        }

        //dont fire when recharging, or our charge value fluxes
        if (weapon.getChargeLevel() < 1.0f) {
            // Anything under full charge, such as while the weapon is still charging up, skips the
            // frame without touching the countdown.
            return;
        }

        ShipAPI ship = weapon.getShip();

        //Reset Firing Delay
        refireCount = refireInterval;

        //Randomize Angle
        float angleOffset = MathUtils.getRandomNumberInRange(-3, 3);

        //Find Tip Location
        Vector2f missileSpawnPoint = new Vector2f(0, 0);
        // Offsets are in weapon-local space: 12 units forward and 8 to starboard.
        missileSpawnPoint.x += 12f; //Forward offset, +forward -aft
        missileSpawnPoint.y -= 8f; //Lateral offset +port -starboard

        // Rotates the local offset about the origin by the weapon's facing; at 90 degrees, (12,
        // -8) becomes (8, 12).
        missileSpawnPoint = VectorUtils.rotate(missileSpawnPoint, weapon.getCurrAngle(), new Vector2f(0, 0));
        // Adds the mount's world position, turning the offset into a world point.
        missileSpawnPoint = Vector2f.add(missileSpawnPoint, weapon.getLocation(), new Vector2f(0, 0));

        //Set Facing, Adjusted by Offset
        float angle = weapon.getCurrAngle() + angleOffset;

        // Scoot The Angle To A Safe Number
        if (angle < 0) {
            // less than 0
            angle += 360;
        } else if (angle >= 360) {
            // is 360 or more
            angle -= 360;
        }

        //Smoke So Gothy
        Vector2f location = MathUtils.getPointOnCircumference(missileSpawnPoint, 4.5f, angle);
        // Smoke is placed at the offset point, not at the pushed-out launch point, and drifts with
        // the ship.
        Global.getCombatEngine().addSmokeParticle(missileSpawnPoint, ship.getVelocity(), 20f, 0.4f, 0.5f, MIRV_SMOKE);

        // Create the missile object
        Global.getSoundPlayer().playSound("atropos_fire", 1f, 1f, location, ship.getVelocity());

        // The missile inherits the ship's velocity and uses the jittered, wrapped angle; for
        // example, a facing of 358 plus a jitter of 3 gives 361, which wraps to 1.
        MissileAPI newMissile = (MissileAPI) engine.spawnProjectile(ship, weapon, "yrxp_SPECIAL_coax_atgm", location, angle, ship.getVelocity());
    }
}
