/*
 * Flies a missile in two stages and adds flares and interceptors in the second. In the first stage
 * it waits one second, then rotates toward the target, adding 5 degrees per second of spin each
 * frame; within 5 degrees it snaps to the target heading, emits smoke and sets stage to 1. In the
 * second stage the parent's behaviour runs. Near the target it drops flares one per cooldown up to
 * a fixed count, and every 0.2 s it launches a side missile if enemy missiles are within 1000
 * units. Timers, flare index and flare count are per-instance fields shared by these methods.
 */
package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

import particleengine.Emitter;
import particleengine.Particles;

public class yrxp_ICBMMissileFlaresAI extends yrxp_TwoStageMissileAI {

    // Sub munition detach range
    private static final Color MIRV_SMOKE = new Color(90, 100, 80, 125);
    private static final Color EXPLOSION_COLOR = new Color(140, 200, 230, 125);
    /**
     * Squared 1000 units, compared in doSecondStageBehavior against the squared centre distance
     * minus the squared targeting radius.
     */
    private static final float MIRV_DISTANCE = 1000f * 1000f;
    private static final float VELOCITY_DAMPING_FACTOR = 0.45f;

    protected final float OVERSHOT_RANGE = 5f;

    private static final Vector2f ZERO = new Vector2f();

    private boolean aspectLocked = true;
    private float retargetTimer = 1f;

    private float startDelay = 1f;

    private float timeLive = 0f;
    private final float minTimeToMirv; // min time before it can explode
    /**
     * Decreases every second-stage frame and may go negative. Any value at or below zero lets the
     * next flare drop.
     */
    private float mirvCooldown = 0f; // cooldown between MIRVs
    /**
     * Selects the spread angle in mirv. It is separate from mirvCount, which alone caps the total.
     */
    private int mirvIndex = 0;
    private int mirvCount = 0;
    private int MAX_MIRVS = 8;
    private float TIME_BETWEEN_MIRVS = 0.05f;
    private final int SEARCH_RANGE = 3000;
    private final int FX_MAX = 12;
    private final IntervalUtil interceptMissileInterval = new IntervalUtil(0.2f, 0.2f);

    /**
     * maxFlares caps how many flares mirv may drop over the missile's life. flareInterval is the
     * cooldown in seconds between them.
     */
    public yrxp_ICBMMissileFlaresAI(MissileAPI missile, ShipAPI launchingShip, int maxFlares, float flareInterval) {
        super(missile, launchingShip);
        MAX_MIRVS = maxFlares;
        TIME_BETWEEN_MIRVS = flareInterval;
        this.ECCM = 1;

        // Each missile draws its own minimum delay between 0.3 and 0.4 seconds before flares may
        // drop.
        minTimeToMirv = MathUtils.getRandomNumberInRange(0.3f, 0.4f);

        this.startDelay = 1f;

        // Randomising the interval's starting point staggers interceptor checks between missiles
        // fired together.
        interceptMissileInterval.randomize();
    }

    @Override
    public void doFirstStageBehavior(float amount) {
        // Do delay timer
        startDelay -= amount;
        // The countdown is checked before anything else, so for the first second there is no
        // turning and no launch effect.
        if (startDelay > 0f) {return;}

        timer += amount;
        float aimAngle;
        // The target heading is refreshed on the launch frame and then every 0.1 seconds, and
        // turns in between use the last correctAngle. Subtracting check instead of zeroing timer
        // keeps the leftover time.
        if (launch || (timer >= check)) {
            timer -= check;
            check = 0.1f;
            correctAngle = VectorUtils.getAngle(missile.getLocation(), target.getLocation());
        }

        aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        // Launch effects happen only once: launch is cleared below whether or not the sound and
        // smoke were shown. The smoke goes on the side the missile turns toward, facing+90 when
        // aimAngle is positive, the same sign that gives TURN_LEFT below.
        if (launch) {
            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                Global.getSoundPlayer().playSound("yrxp_gas_launch_quick", 1f, 1f, missile.getLocation(), missile.getVelocity());

                if (aimAngle > 0f) {
                    float facing = missile.getFacing() + 90f;

                    Emitter emitter = Particles.initialize(missile.getLocation(),
                            "graphics/fx/smoke32.png");
                    emitter.offset(ZERO, MathUtils.getPointOnCircumference(ZERO, 40f, facing));
                    emitter.life(0.75f, 1.25f);
                    emitter.fadeTime(0.1f, 0.1f, 0.3f, 0.5f);
                    emitter.facing(0.0f, 360.0f);
                    emitter.velocity(ZERO, missile.getVelocity());
                    emitter.color(MIRV_SMOKE);
                    emitter.size(5.0f, 25.0f);
                    emitter.growthRate(10.0f, 50.0f);
                    emitter.growthAcceleration(-5.0f, -25.0f);


                    Particles.burst(emitter, 30);

                } else {
                    float facing = missile.getFacing() - 90f;

                    Emitter emitter = Particles.initialize(missile.getLocation(),
                            "graphics/fx/smoke32.png");
                    emitter.offset(ZERO, MathUtils.getPointOnCircumference(ZERO, 40f, facing));
                    emitter.life(0.75f, 1.25f);
                    emitter.fadeTime(0.1f, 0.1f, 0.3f, 0.5f);
                    emitter.facing(0.0f, 360.0f);
                    emitter.velocity(ZERO, missile.getVelocity());
                    emitter.color(MIRV_SMOKE);
                    emitter.size(5.0f, 25.0f);
                    emitter.growthRate(10.0f, 50.0f);
                    emitter.growthAcceleration(-5.0f, -25.0f);

                    Particles.burst(emitter, 30);
                }
            }

            launch = false;
        }

        float extraVel = 0f;
        // Besides the turn command, 5 degrees per second is added to the spin every frame, so
        // while aimAngle keeps its sign the turn speeds up. For example, ten frames add 50 degrees
        // per second.
        if (aimAngle < 0f) {
            extraVel = -5f;
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            extraVel = 5f;
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        missile.setAngularVelocity(missile.getAngularVelocity() + extraVel);

        // Inside 5 degrees the heading is set exactly and the spin cleared, so the speed built up
        // by the added spin is dropped. setFlightTime(0) restarts the missile's flight time from
        // this point.
        if (Math.abs(aimAngle) < OVERSHOT_RANGE)
        {
            missile.setFacing(correctAngle);
            missile.setAngularVelocity(0f);
            missile.setFlightTime(0f);

            float facing;
            Emitter emitter;

            // This burst goes on the opposite side from the launch burst (a positive aimAngle
            // gives facing-90) and is drawn even off screen. Only the sound and the rear burst
            // below check the screen.
            if (aimAngle > 0f) {
                facing = missile.getFacing() - 90f;

                emitter = Particles.initialize(missile.getLocation(),
                        "graphics/fx/smoke32.png");
                emitter.offset(ZERO, MathUtils.getPointOnCircumference(ZERO, 40f, facing));
                emitter.life(0.75f, 1.25f);
                emitter.fadeTime(0.1f, 0.1f, 0.3f, 0.5f);
                emitter.facing(0.0f, 360.0f);
                emitter.velocity(ZERO, missile.getVelocity());
                emitter.color(MIRV_SMOKE);
                emitter.size(5.0f, 25.0f);
                emitter.growthRate(10.0f, 50.0f);
                emitter.growthAcceleration(-5.0f, -25.0f);

                Particles.burst(emitter, 30);
            } else {
                facing = missile.getFacing() + 90f;

                emitter = Particles.initialize(missile.getLocation(),
                        "graphics/fx/smoke32.png");
                emitter.offset(ZERO, MathUtils.getPointOnCircumference(ZERO, 40f, facing));
                emitter.life(0.75f, 1.25f);
                emitter.fadeTime(0.1f, 0.1f, 0.3f, 0.5f);
                emitter.facing(0.0f, 360.0f);
                emitter.velocity(ZERO, missile.getVelocity());
                emitter.color(MIRV_SMOKE);
                emitter.size(5.0f, 25.0f);
                emitter.growthRate(10.0f, 50.0f);
                emitter.growthAcceleration(-5.0f, -25.0f);

                Particles.burst(emitter, 30);
            }

            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                Global.getSoundPlayer().playSound("yrxp_icbm",
                        1f, 1f, missile.getLocation(), missile.getVelocity());

                facing = missile.getFacing() + 180f;
                emitter = Particles.initialize(missile.getLocation(),
                        "graphics/fx/smoke32.png");
                emitter.offset(ZERO, MathUtils.getPointOnCircumference(ZERO, 40f, facing));
                emitter.life(0.75f, 1.25f);
                emitter.fadeTime(0.1f, 0.1f, 0.3f, 0.5f);
                emitter.facing(0.0f, 360.0f);
                emitter.velocity(ZERO, missile.getVelocity());
                emitter.color(MIRV_SMOKE);
                emitter.size(5.0f, 25.0f);
                emitter.growthRate(100.0f, 150.0f);
                emitter.growthRate(10.0f, 50.0f);
                emitter.growthAcceleration(-5.0f, -25.0f);

                Particles.burst(emitter, 30);
            }

            stage = 1;
            timer += check;
        }
    }

    @Override
    public void doSecondStageBehavior(float amount) {
        // The parent's second-stage behaviour runs first. The cooldown and lifetime counters
        // advance before the target check, so a missing target does not freeze them.
        super.doSecondStageBehavior(amount);
        mirvCooldown -= amount;
        timeLive += amount;

        if (target == null) return;

        // Determine distance to target, prox fuse
        float distance = MathUtils.getDistanceSquared(target.getLocation(), missile.getLocation());
        float targetingRadius = Misc.getTargetingRadius(missile.getLocation(), target, true);
        // This is d² − r², not the squared distance to the edge. For example, a centre 1040 units
        // away with radius 300 gives 1,081,600 − 90,000 = 991,600, within 1,000,000, while 1100
        // units gives 1,120,000 and no flare.
        float targetingDistance = distance - targetingRadius * targetingRadius;

        // MIRV submunition only after min time to live
        if (targetingDistance <= MIRV_DISTANCE && timeLive >= minTimeToMirv && mirvCooldown <= 0f && mirvCount < MAX_MIRVS) {
            mirv(missile);
        }

        interceptMissileInterval.advance(amount);
        // Each elapsed check that finds any enemy missile within 1000 units spawns one
        // interceptor. No count limits this in this class.
        if (interceptMissileInterval.intervalElapsed()) {
            List<MissileAPI> interceptors = AIUtils.getNearbyEnemyMissiles(missile, 1000f);
            if ( !( interceptors.size() > 0 ) ) {
                return;
            }

            launchDefenseMissile(missile);
        }
    }

    public void launchDefenseMissile(MissileAPI missile) {
        // The integer range includes both ends, so offsetType is 0 or 1, choosing facing-90 or
        // facing+90.
        int offsetType = MathUtils.getRandomNumberInRange(0,1);

        // Launch the defense missile to a random side
        float angle = missile.getFacing() + (90 * (offsetType == 0 ? -1 : 1));
        if (angle < 0f) {
            angle = angle + 360f;
        } else if (angle >= 360f) {
            angle = angle - 360f;
        }

        // Slightly move the MIRV out
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);

        // MIRV VFX
        Global.getCombatEngine().addSmokeParticle(location,
                missile.getVelocity(), 20f, 0.4f, 0.5f, MIRV_SMOKE);

        // MIRV SFX
        Global.getSoundPlayer().playSound("yrxp_missile_small_firing",
                1f, 1f, location, missile.getVelocity());

        // The spawned projectile is cast to MissileAPI, so the weapon id must spawn a missile or
        // the cast throws ClassCastException.
        MissileAPI newMissile = (MissileAPI) Global.getCombatEngine().spawnProjectile(missile.getSource(),
                missile.getWeapon(), "yrxp_aam_3",
                location, angle, missile.getVelocity());
        newMissile.setFromMissile(true);
    }

    public void mirv(MissileAPI missile) {
        float angleOffset = 0;

        // Offsets alternate sides in shrinking pairs: 140, -140, 100, -100, 60, -60, 20, -20. Case
        // 7 resets the index to 0, but the increment below makes it 1, so later cycles start at
        // -140 and the +140 default is used only on the first call.
        switch (mirvIndex) {
            case 1 -> angleOffset = -140f;
            case 2 -> angleOffset = 100f;
            case 3 -> angleOffset = -100f;
            case 4 -> angleOffset = 60f;
            case 5 -> angleOffset = -60f;
            case 6 -> angleOffset = 20f;
            case 7 -> {
                angleOffset = -20f;
                mirvIndex = 0;
            }
            default -> angleOffset = 140f;
        }

        // Spread the flares around the missile's facing
        float angle = missile.getFacing() + angleOffset;
        if (angle < 0f) {
            angle = angle + 360f;
        } else if (angle >= 360f) {
            angle = angle - 360f;
        }

        // Slightly move the MIRV out
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);

        // MIRV VFX
        Global.getCombatEngine().addSmokeParticle(location,
                missile.getVelocity(), 20f, 0.4f, 0.5f, MIRV_SMOKE);

        // MIRV SFX
        Global.getSoundPlayer().playSound("launch_flare_1",
                1f, 1f, location, missile.getVelocity());

        MissileAPI newMissile = (MissileAPI) Global.getCombatEngine().spawnProjectile(missile.getSource(),
                missile.getWeapon(), "flarelauncher1",
                location, angle, missile.getVelocity());
        // The index, count and cooldown are all updated here, so doSecondStageBehavior sees the
        // new state on its next frame.
        newMissile.setFromMissile(true);

        mirvIndex++;
        mirvCount++;
        mirvCooldown = TIME_BETWEEN_MIRVS;
    }
}
