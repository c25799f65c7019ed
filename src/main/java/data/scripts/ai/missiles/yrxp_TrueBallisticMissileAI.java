package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.util.MagicRender;
import data.scripts.util.MagicTargeting;

import java.awt.Color;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Turns in place toward the target, then snaps to the exact heading and fires the motor. These
 * fields hide the parent's fields of the same name, so the parent's methods keep using their own
 * copies.
 */
public class yrxp_TrueBallisticMissileAI extends yrxp_TwoStageMissileAI {

    //CONSTANTS
    //the ship's turning friction
    protected final float DAMPING = 0.5f;
    //the search radius for new targets
    protected final int SEARCH_CONE = 360;
    //the angle from the target within which the missile counts as lined up
    protected final float OVERSHOT_RANGE = 10f;
    //the range at which the AI increases its update frequency
    protected float PRECISION_RANGE = 500f;
    protected float FINAL_STAGE_DISTANCE = 0.1f;

    //maximum velocity
    protected final float MAX_SPEED;
    //load the ECCM plug-in status
    protected float ECCM = 1.5f;

    //stores the combat engine
    protected CombatEngineAPI engine;
    //stores the missile to be controlled
    protected final MissileAPI missile;
    //the entity that this missile is targeting
    protected CombatEntityAPI target = null;
    //lead to hit the target
    protected Vector2f lead = new Vector2f();

    //flag for the launch
    protected boolean launch = true;
    //timer for evaluation timing
    protected float timer = 0f;
    //time between evaluations
    protected float check = 0f;
    /**
     * Seconds a valid target must be held before guidance starts. It only counts down on frames
     * with a valid target.
     */
    protected float delay = 0.5f;
    /**
     * Seconds counted down by the third stage.
     */
    protected float thirdStageLength = 3f;

    //the correct facing of the missile
    protected float correctAngle;
    // used to set and reset the closest distance observed.
    protected float closestDist = 1e16f;

    private static final Color MIRV_SMOKE = new Color(225, 200, 180, 125);
    private static final Color EXPLOSION_COLOR = new Color(30, 30, 177, 125);

    /**
     * 0 turns in place, 1 flies powered lead pursuit, and any other value runs the third stage.
     */
    protected int stage = 0;
    private final int SMOKE_MAX = 5;
    /**
     * Particle count for each smoke or flash burst.
     */
    private final int FX_MAX = 12;

    //constructs the missile
    public yrxp_TrueBallisticMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        // The parent constructor also fills in its own hidden engine, missile and speed fields.
        super(missile, launchingShip);

        //initializes the combatEngine
        if (engine != Global.getCombatEngine()) {
            engine = Global.getCombatEngine();
        }
        //initializes the missile
        this.missile = missile;

        //gets the ECCMStats
        if (missile.getSource().getVariant().getHullMods().contains("eccm")) {
            ECCM = 1f;
        }
        
        // Squared so it can be compared with squared distances: (2 * 500)^2 = 1,000,000. So check
        // is 0.1 s inside about 316 units and reaches 0.5 s at about 707 units.
        PRECISION_RANGE = (float) Math.pow(2 * PRECISION_RANGE, 2);

        // Read once at construction; later speed changes are not picked up.
        MAX_SPEED = missile.getMaxSpeed();
    }

    @Override
    public void advance(float amount) {
        //break if paused
        if (engine.isPaused()) {
            return;
        }

        //explode if fizzling or fading
        if (missile.isFizzling() || missile.isFading()) {
            // Twice its remaining hitpoints, credited to the launching ship. There is no return,
            // so guidance still runs this frame.
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0, true, false, missile.getSource());
        }

        //if it has a target, rotate towards the target
        if (target != null && (!(target instanceof ShipAPI) || !((ShipAPI) target).isHulk()) && engine.isEntityInPlay(target)
                && (target.getCollisionClass() != CollisionClass.NONE) && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            //wait a moment after launch before guiding
            delay -= amount;
            // The search below is skipped while waiting, since the target is already valid.
            if (delay > 0) {
                return;
            }

            if (stage == 0) {
                doFirstStageBehavior(amount);
            } else if (stage == 1) {
                doSecondStageBehavior(amount);
            } else {
                doThirdStageBehavior(amount);
            }

            // Skip the target search while a valid target is held.
            return;
        }

        //otherwise, look for a target
        if (stage == 0) {
            // Before launch, search the full circle at half weapon range: a 1000 range weapon
            // searches 500 units, and a missile with no weapon searches 1250. No thrust is given
            // while searching.
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM, (int) ((missile.getWeapon() == null) ? 2500f
                    : missile.getWeapon().getRange()) / 2, SEARCH_CONE, 0, 1, 2, 3, 4, true));
        } else {
            // After the first stage, only a 45 degree cone ahead is searched.
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM, (int) ((missile.getWeapon() == null) ? 2500f
                    : missile.getWeapon().getRange()) / 2, 45, 0, 1, 2, 3, 4, true));
        }
    }

    /**
     * Spins in place toward the target's current position, with no thrust, until within
     * OVERSHOT_RANGE degrees.
     */
    public void doFirstStageBehavior(float amount) {
        //advance the evaluation timer
        timer += amount;

        //check the target's position
        if (launch || timer >= check) {
            // On the first call check is 0, so the timer keeps its value.
            timer -= check;
            check = 0.1f;

            //get the angle to the target
            correctAngle = VectorUtils.getAngle(missile.getLocation(), target.getLocation());
        }

        // In the range -180 to 180. Positive means the target lies counterclockwise and a left
        // turn is needed.
        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        // Only true on the first call after the delay, so the launch puff plays once.
        if (launch) {
            // Effects and sound are skipped when the missile is off screen.
            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                Global.getSoundPlayer().playSound("yrxp_gas_launch_quick", 1f, 1f, (missile.getLocation()), missile.getVelocity());
                float facing;
                // Smoke vents on the side opposite the turn.
                if (aimAngle > 0) {
                    facing = missile.getFacing() - 90;
                    for (int x = 0; x < FX_MAX; x++) {
                        Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10, facing),
                                MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing),
                                8f, 0.4f, 0.4f, MIRV_SMOKE);
                    }
                } else {
                    facing = missile.getFacing() + 90;
                    for (int x = 0; x < FX_MAX; x++) {
                        Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10, facing),
                                MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing),
                                8f, 0.4f, 0.4f, MIRV_SMOKE);
                    }
                }
            }
        }

        // Cleared after the first call so the launch puff never repeats and re-aiming follows the
        // 0.1 s timer.
        launch = false;
        float extraVel = 0;

        //turn towards the enemy
        if (aimAngle < 0) {
            extraVel = -10f;
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            extraVel = 10f;
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }
        missile.setAngularVelocity(missile.getAngularVelocity() + extraVel);

        //once lined up with the target, ignite the motor
        if (Math.abs(aimAngle) < OVERSHOT_RANGE) {
            //do stage change effects
            playStageChangeSFX();

            float facing;
            // Vent side follows the actual spin direction rather than the aim sign.
            if (missile.getAngularVelocity() < 0) {
                facing = missile.getFacing() - 90;
                for (int x = 0; x < FX_MAX; x++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing),
                            8f, 0.4f, 0.4f, MIRV_SMOKE);
                }
            } else {
                facing = missile.getFacing() + 90;
                for (int x = 0; x < FX_MAX; x++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing),
                            8f, 0.4f, 0.4f, MIRV_SMOKE);
                }
            }

            //stop the spinning and fire in the right direction
            missile.setFacing(correctAngle);
            missile.setAngularVelocity(0);
            // Restarts the flight clock, so time spent turning in place does not count toward its
            // flight time.
            missile.setFlightTime(0);

            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                Global.getSoundPlayer().playSound("yrxp_missile_large_firing", 1f, 1f, (missile.getLocation()), missile.getVelocity());

                // Exhaust burst is placed 30 units behind the nose.
                facing = missile.getFacing() + 180;
                for (int x = 0; x < FX_MAX; x++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 30, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(0f, 80f), facing), 12f, 0.4f, 0.4f, MIRV_SMOKE);
                    Global.getCombatEngine().addHitParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 30, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(0f, 40f), facing), 24f, 0.4f, 0.2f, EXPLOSION_COLOR);
                }
            }

            //update the stage and force a recheck next frame
            stage = 1;
            timer += check;
        }
    }


    /**
     * Powered flight toward a lead point, with a correction that steers against sideways drift.
     */
    public void doSecondStageBehavior(float amount) {
        //advance the evaluation timer
        timer += amount;

        //check the target's position
        if (timer >= check) {
            launch = false;
            timer -= check;
            //scale the time between evaluations with the distance from the target
            float dist = MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation()) / PRECISION_RANGE;
            // Clamped to 0.1 to 0.5 s. At 500 units, 250,000 / 1,000,000 gives a re-aim every 0.25
            // s.
            check = Math.min(0.5f, Math.max(0.1f, dist));

            //get the lead point required to hit the target
            lead = AIUtils.getBestInterceptPoint(missile.getLocation(), MAX_SPEED, target.getLocation(), target.getVelocity());
            // No intercept exists, so aim at the target's current position.
            if (lead == null) {
                lead = target.getLocation();
            }

            //get the angle to the lead point
            correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);

            // Angle between where the missile is moving and where it should be heading.
            float offCourseAngle = MathUtils.getShortestRotation(VectorUtils.getFacing(missile.getVelocity()), correctAngle);
            //counter drift: sine of twice the off-course angle, in radians
            float correction = (MathUtils.getShortestRotation(correctAngle, VectorUtils.getFacing(missile.getVelocity()) + 180))
                    * (0.2f) * (float) FastTrig.sin(0.034906585f * Math.min(Math.abs(offCourseAngle), 45));
            // For example, with velocity heading 0 and correctAngle 30: the rotation to the
            // reversed velocity is 150, sin(60 deg) is 0.866, so the correction is 150 * 0.2 *
            // 0.866, about 26, giving a final aim of 56. The constant converts degrees to radians
            // and doubles them, and the cap at 45 keeps the sine at or below 1.
            correctAngle += correction;
        }

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        //if the target is far off the nose, look for a new one
        if (Math.abs(aimAngle) > 100) {
            // Picks randomly among nearby targets in a 90 degree cone, keeps thrusting and skips
            // turning this frame.
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.LOCAL_RANDOM, (int) ((missile.getWeapon() == null) ? 2500f
                    : missile.getWeapon().getRange()) / 2, 90, 0, 1, 2, 3, 4, true));
            missile.giveCommand(ShipCommand.ACCELERATE);
            return;
        }
        //turn towards the enemy
        if (aimAngle < 0) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        //if it's lined up, set the rotation to line up exactly
        if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity()) * (DAMPING)) {
            // The spin would cover the remaining angle within DAMPING seconds, so set it to cover
            // exactly that. With aim 5 and spin 20, 5 < 10, so spin becomes 10 deg/s.
            missile.setAngularVelocity(aimAngle / (DAMPING));
        }

        missile.giveCommand(ShipCommand.ACCELERATE);

    }

    /**
     * Thrusts every frame while thirdStageLength runs down from 3 s.
     */
    public void doThirdStageBehavior(float amount){
        thirdStageLength -= amount;
        if (thirdStageLength <= 0){
            missile.giveCommand(ShipCommand.ACCELERATE);
            return;
        }

        missile.giveCommand(ShipCommand.ACCELERATE);

    }

    private void playStageChangeSFX() {

    }

    public CombatEntityAPI getTarget() {
        return target;
    }

    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }

}
