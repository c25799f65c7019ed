/*
 * Steers a two-stage anti-ship missile and bursts it into fragments near its target. advance
 * refreshes the engine handle and skips paused, fading or fizzling missiles. While the target is
 * live, hostile and unphased, advance waits out a 0.5 s delay and then runs doFirstStageBehavior
 * or doSecondStageBehavior according to the inherited stage field; otherwise it picks a new ship
 * target. Stage one turns the missile in place until it faces the target, then sets stage to 1.
 * Stage two flies at a lead point, and inside the fuse range proximityFuse spawns FRAG_MAX
 * fragments through mirv and removes the missile.
 */
package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.Misc;

import data.scripts.util.MagicRender;
import data.scripts.util.MagicTargeting;

import java.awt.Color;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_AntiFighterSteelGrapeAI extends yrxp_TwoStageMissileAI {

    private static final String STEEL_GRAPE_WEAPON_ID = "yrxp_aam_10";
    private static final String SMALL_GRAPE_WEAPON_ID = "yrxp_aam_10_fighter";
    private static final Vector2f ZERO = new Vector2f();
    /**
     * Compared against squared distances. 160000 is 400 squared, so the fuse fires once the
     * squared distance minus the squared targeting radius reaches it; at 400 units with radius 50,
     * 160000 - 2500 = 157500 passes.
     */
    private static final float MIRV_DISTANCE = 160000f;
    private float timeLive = 0f;
    private final float minTimeToMirv = 0.3f;

    protected final float OVERSHOT_RANGE = 12f;

    private static final Color MIRV_SMOKE = new Color(225, 200, 180, 125);
    private static final Color EXPLOSION_COLOR = new Color(180, 100, 230, 125);
    /**
     * Set by advance from Global; proximityFuse and mirv use it, and both are reached only through
     * advance.
     */
    private CombatEngineAPI engine;

    private final MissileAPI missile;
    private CombatEntityAPI target;
    /**
     * Intercept point from the last second-stage update; mirv falls back to the target location
     * while it is still null.
     */
    private Vector2f lead;


    /**
     * Collects frame time against the inherited check interval, so stage updates run at that rate
     * rather than every frame.
     */
    private float timer = 0f;
    /**
     * Counts down only while a usable target is held; no stage behaviour runs until it goes below
     * zero.
     */
    private float delay = 0.5f;
    private float count = 0f;
    private float interval = 1f;

    /**
     * True until the first first-stage update; it widens the target search to a full circle and
     * allows the one-time launch sound and side smoke.
     */
    private boolean launch = true;
    private boolean boost = true;

    private final float MAX_SPEED;

    private final int SEARCH_RANGE = 2500;//searching for enemy
    private final float DAMPING = 0.05F;
    private final int FRAG_MAX;
    private final int SMOKE_MAX = 5;
    private final int FX_MAX = 12;

    public yrxp_AntiFighterSteelGrapeAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        this.missile = missile;


        MAX_SPEED = missile.getMaxSpeed();

        // Fragment count comes from the launching weapon: 10 for the full weapon, 4 for the
        // fighter one and 10 for any other id. missile.getWeapon() must be non-null here.
        switch (missile.getWeapon().getSpec().getWeaponId()) {
            case STEEL_GRAPE_WEAPON_ID:
                FRAG_MAX = 10;
                break;

            case SMALL_GRAPE_WEAPON_ID:
                FRAG_MAX = 4;
                break;
            default:
                FRAG_MAX = 10;
                break;
        }


    }

    @Override
    public void advance(float amount) {

        // Refreshes the handle whenever the global engine differs, so later calls use the current
        // combat.
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        if (Global.getCombatEngine().isPaused() || missile.isFading() || missile.isFizzling()) {
            return;
        }

        // A target is usable only while in play, on another side and not a phased ship; anything
        // else falls through to retargeting, so the stage methods can assume target is non-null.
        if (target != null && Global.getCombatEngine().isEntityInPlay(target) && target.getOwner() != missile.getOwner()
                && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            delay -= amount;

            // After 0.5 s of held-target time delay stays negative, so every later frame with a
            // target runs a stage.
            if (delay < 0) {
                if (stage == 0) {
                    doFirstStageBehavior(amount);
                } else {
                    doSecondStageBehavior(amount);
                }

            }
            return;
        }
        // need a new target?
        if (launch) {
            target = MagicTargeting.pickShipTarget(missile.getSource(), MagicTargeting.targetSeeking.LOCAL_RANDOM,
                    SEARCH_RANGE, 360, 100, 60, 30, 10, 1);
        } else {
            target = MagicTargeting.pickShipTarget(missile.getSource(), MagicTargeting.targetSeeking.LOCAL_RANDOM,
                    SEARCH_RANGE, 40, 100, 60, 30, 10, 1);
        }

        // If the ship search finds nothing, the nearest enemy is taken; that may also be null,
        // which leaves the missile searching again next frame.
        if (target == null) {
            setTarget(AIUtils.getNearestEnemy(missile));
        }
    }//advance ends here


    //first stage behaviour
    @Override
    public void doFirstStageBehavior(float amount) {
        // Stays 0 unless this call refreshes the bearing; in that case aimAngle reuses it instead
        // of recomputing.
        float checkAngle = 0f;
        timer += amount;
        // Runs on the first call and then every check seconds; check is forced to 0.1 after the
        // first refresh.
        if (launch || timer >= check) {
            timer -= check;
            check = 0.1f;

            correctAngle = VectorUtils.getAngle(missile.getLocation(), target.getLocation());
            checkAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);
            // Launch effects play once and only on screen; the smoke goes out on the side opposite
            // the turn: right of the facing for a positive (left) turn, left for a right one.
            if (launch && MagicRender.screenCheck(0.1f, missile.getLocation())) {
                Global.getSoundPlayer().playSound("yrxp_gas_launch_quick", 1f, 1f, missile.getLocation(), missile.getVelocity());

                if (checkAngle > 0f) {
                    float facing = missile.getFacing() - 90f;
                    for (int i = 0; i < FX_MAX; i++) {
                        Global.getCombatEngine().addSmokeParticle(
                                MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                                MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing),
                                8f, 0.4f, .4f, MIRV_SMOKE);
                    }
                } else {
                    float facing = missile.getFacing() + 90f;
                    for (int i = 0; i < FX_MAX; i++) {
                        Global.getCombatEngine().addSmokeParticle(
                                MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                                MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing),
                                8f, 0.4f, .4f, MIRV_SMOKE);
                    }
                }
            }
            // Cleared even off screen, so the launch effects and the wide search never repeat.
            launch = false;
        }


        float aimAngle;
        if (checkAngle != 0) {
            aimAngle = checkAngle;
        } else {
            aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);
        }

        float extraVel = 0;

        // Each frame adds 12 deg/s of spin toward the target on top of the turn command, so the
        // turn speeds up the longer it lasts; an aimAngle of exactly 0 turns left.
        if (aimAngle < 0f) {
            extraVel = -12f;
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            extraVel = 12f;
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }
        missile.setAngularVelocity(missile.getAngularVelocity() + extraVel); //give it's own turn

        // If stage one is completely pointed into the target, return things to the way they were
        if (Math.abs(aimAngle) < OVERSHOT_RANGE) {
            missile.setFacing(correctAngle); //just to make sure that the missile will be pointed in right direction
            missile.setAngularVelocity(0f);
            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                Global.getSoundPlayer().playSound("yrxp_missile_large_firing", 1f, 1f, missile.getLocation(), missile.getVelocity());
                float facing = missile.getFacing() + 180f;
                for (int i = 0; i < FX_MAX; i++) {
                    Global.getCombatEngine().addSmokeParticle(
                            MathUtils.getPointOnCircumference(missile.getLocation(), 30f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(0f, 80f), facing),
                            12f, 0.4f, .4f, MIRV_SMOKE);

                    Global.getCombatEngine().addHitParticle(
                            MathUtils.getPointOnCircumference(missile.getLocation(), 30f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(0f, 40f), facing),
                            24f, 0.4f, .2f, EXPLOSION_COLOR);

                }
            }
            missile.setFlightTime(0f);
            stage = 1;
            // Raises timer by check so the first second-stage call passes its timer test and
            // computes lead at once.
            timer += check;
        }
    }

    @Override
    public void doSecondStageBehavior(float amount) {
        timer += amount;
        // The fuse test, lead and bearing update only every check seconds; between updates the
        // missile keeps steering toward the last correctAngle.
        if (timer >= check) {
            timeLive += amount;

            float distance = MathUtils.getDistanceSquared(target.getLocation(), missile.getLocation());
            float targetingRadius = Misc.getTargetingRadius(missile.getLocation(), target, true);
            // Subtracting the squared targeting radius lets larger targets trigger the fuse from
            // farther out.
            float targetingDistance = distance - (targetingRadius * targetingRadius);
            if (targetingDistance <= MIRV_DISTANCE) {
                proximityFuse();
                // Returns at once because proximityFuse has removed the missile.
                return;

            }

            timer -= check;

            float dist = MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation()) / PRECISION_RANGE;
            // Update interval is the squared distance over the inherited PRECISION_RANGE, clamped
            // to 0.1–0.5 s, so closer targets get fresher bearings.
            check = Math.min(0.5f, Math.max(0.1f, dist));

            lead = AIUtils.getBestInterceptPoint(
                    missile.getLocation(),
                    MAX_SPEED,
                    target.getLocation(),
                    target.getVelocity()
            );

            // When getBestInterceptPoint finds no intercept at max speed, the missile aims at the
            // target itself.
            if (lead == null) {
                lead = target.getLocation();
            }

            correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);
            //Fudging AI to try to let the missiles converge
            float offCourseAngle = MathUtils.getShortestRotation(VectorUtils.getFacing(missile.getVelocity()), correctAngle);
            // Pulls the bearing toward the reverse of the velocity heading. 0.034906585 is 2π/180,
            // so the sine term is sin(2 × off-course angle), capped at 45 degrees where it reaches
            // 1; at 15 degrees off course sin 30° = 0.5, so the bearing moves by 0.05 of that
            // rotation.
            float correction = MathUtils.getShortestRotation(correctAngle, VectorUtils.getFacing(missile.getVelocity()) + 180)
                    * 0.1f * (float) FastTrig.sin(0.034906585f * Math.min(Math.abs(offCourseAngle), 45f));

            correctAngle += correction;
        }

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        if (aimAngle < 0f) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        // When the remaining angle is less than 0.05 s of current spin, spin is set to close
        // exactly that angle in 0.05 s; with aim 2° and spin 60°/s, 2 < 3, so spin becomes 40°/s.
        if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity()) * DAMPING) {
            missile.setAngularVelocity(aimAngle / DAMPING);
        }

        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    /**
     * Plays the split sound once, spawns FRAG_MAX fragments and then removes the carrier.
     */
    void proximityFuse() {
        Global.getSoundPlayer().playSound("sabot_srm_split", 1f, 1f, missile.getLocation(), missile.getVelocity());
        for (int i = 0; i < FRAG_MAX; i++) {
            mirv(missile);
        }
        engine.removeEntity(missile);
    }


    public void mirv(MissileAPI missile) {
        // Each fragment gets its own random offset of up to 10 degrees either side of the lead
        // bearing.
        float angleOffset = MathUtils.getRandomNumberInRange(-10f, 10f);


        if (lead == null) {
            lead = target.getLocation();
        }
        float angle = VectorUtils.getAngle(missile.getLocation(), lead);
        angle = angle + angleOffset;

        // A single wrap returns the angle to [0,360) because the offset is at most 10 degrees.
        if (angle < 0) {
            angle += 360;
        } else if (angle >= 360) {
            angle -= 360;
        }

        // Fragments start 4.5 units out along their own heading with zero velocity, and their
        // smoke bursts outward along that heading.
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);
        for (int i = 0; i < SMOKE_MAX; i++) {
            Global.getCombatEngine().addSmokeParticle(location,
                    MathUtils.getPointOnCircumference(ZERO, MathUtils.getRandomNumberInRange(0f, 300f), angle),
                    20f, 0.4f, .5f, MIRV_SMOKE);

        }
        // Here, we spawn the actual submissiles
        engine.spawnProjectile(missile.getSource(), missile.getWeapon(), "yrxp_aam_10_frag", location, angle, ZERO);
    }

    public void init(CombatEngineAPI engine) {
    }

    @Override
    public CombatEntityAPI getTarget() {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }
}
