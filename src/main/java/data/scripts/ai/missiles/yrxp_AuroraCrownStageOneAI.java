package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.GuidedMissileAI;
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
 * Stage 0 turns the missile toward its target. Once it is within 12 degrees, the facing snaps onto
 * the target and stage becomes 1. The first stage 1 frame with a valid target spawns
 * "yrxp_lrbm_10k_sub" in its place and removes this missile.
 */
public class yrxp_AuroraCrownStageOneAI extends yrxp_TwoStageMissileAI {

    // How intensely the missile damps its turn rate when close to the aim angle
    protected final float DAMPING = 0.5f;

    // How far from the target angle will the missile attempt to seek a target (degrees)
    protected final int SEARCH_CONE = 360;

    // Angle tolerance for overshooting the target
    protected final float OVERSHOT_RANGE = 12f;

    // Squared distance scale used to space out target location updates
    protected float PRECISION_RANGE = 500f;

    // Distance fraction for the final stage
    protected float FINAL_STAGE_DISTANCE = 0.10f;

    // Maximum speed of the missile, read on creation
    protected final float MAX_SPEED;

    // ECCM factor; set to 1 when the launching ship has the eccm hullmod
    protected float ECCM = 1.5f;

    // SMOKE TRAIL COLOUR SETTINGS

    private static final Color MIRV_SMOKE = new Color(225, 200, 180, 125);
    private static final Color EXPLOSION_COLOR = new Color(167, 30, 177, 125);

    protected CombatEngineAPI engine;

    protected final MissileAPI missile;

    protected CombatEntityAPI target = null;

    ///////  don't touch these values  \\\\\\\
    protected Vector2f lead = new Vector2f();
    protected boolean launch = true;
    protected float timer = 0f;
    protected float check = 0f;
    protected float delay = 0.5f;

    protected float thirdStageLength = 3f;
    protected float correctAngle;
    protected float closestDist = 10000000000000000f;

    // tracks which stage the missile is in
    protected int stage = 0;

    // maximum number of smoke clouds
    private final int SMOKE_MAX = 5;

    // particle count for each smoke/flash burst
    private final int FX_MAX = 12;
    ///////  end don't touch  \\\\\\\

    public yrxp_AuroraCrownStageOneAI(MissileAPI missile, ShipAPI launchingShip) {

        super(missile, launchingShip);

        //get the combat engine once here instead of on every advance() update
        if (engine != Global.getCombatEngine()) {
            // advance() uses this cached engine and never fetches it again.
            this.engine = Global.getCombatEngine();
        }

        this.missile = missile;

        // The launching ship must be non-null, since its variant is read here.
        if (this.missile.getSource().getVariant().getHullMods().contains("eccm")) {
            ECCM = 1f;
        }

        //square the doubled precision range so it can be compared against squared distances
        PRECISION_RANGE = (float) Math.pow(2 * PRECISION_RANGE, 2);

        //max speed of this missile
        this.MAX_SPEED = missile.getMaxSpeed();
    }

    @Override
    public void advance(float amount) {
        //make sure we don't advance stupidly
        if (engine.isPaused()) {
            return;
        }

        // If the missile is fading out or fizzling, destroy it by damaging itself
        if (missile.isFizzling() || missile.isFading()) {
            // Damage is twice the remaining hitpoints; nothing else runs for a dying missile.
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0, true, false, missile.getSource());
            return;
        }

        // if we don't have a target, try to find one
        if ((target == null)
                || (target instanceof ShipAPI && ((ShipAPI) target).isHulk())
                || !engine.isEntityInPlay(target)
                || (target.getCollisionClass() == CollisionClass.NONE)
                || (target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            ///orient around the nearest target if no valid target is found
            if (stage == 0) {
                // Stage 0 searches the full circle. Range is cast to int before halving, so a 1501
                // weapon range gives 750, and no weapon gives 1250.
                setTarget(MagicTargeting.pickTarget(missile,
                        MagicTargeting.targetSeeking.NO_RANDOM,
                        (int) (missile.getWeapon() == null ? 2500f : missile.getWeapon().getRange()) / 2,
                        SEARCH_CONE,
                        0,
                        1,
                        2,
                        3,
                        4,
                        true));
            } else {
                // After stage 0 the search narrows to a 45 degree cone. A stage 1 missile that
                // loses its target keeps searching here and never spawns its replacement until one
                // is found.
                setTarget(MagicTargeting.pickTarget(missile,
                        MagicTargeting.targetSeeking.NO_RANDOM,
                        (int) (missile.getWeapon() == null ? 2500f : missile.getWeapon().getRange()) / 2,
                        45,
                        0,
                        1,
                        2,
                        3,
                        4,
                        true));
            }
        } else {

            //wait out the initial delay before acting on the target
            delay -= amount;
            // The delay only counts down on frames with a valid target, so time spent searching
            // does not use up the 0.5 seconds.
            if (delay > 0f) {
                return;
            }

            //run the current stage
            if (stage == 0) {
                this.doFirstStageBehavior(amount);

            } else if (stage == 1) {
                // The replacement inherits the current target, which the check above has just
                // confirmed is valid.
                createReplacementMissile();
            } else {
                // Any other stage does nothing.
                return;
            }
        }
    }

    /**
     * Only called once target has passed the validity check in advance(). On the first call launch
     * is true and check is 0, so correctAngle is set before it is read.
     */
    @Override
    public void doFirstStageBehavior(float amount) {

        //advance the timer
        timer += amount;

        //If we haven't locked on to a target yet OR it is time to re-check our target: find our target!
        if (launch || timer >= check) {

            //roll the timer over
            timer -= check;

            ///reset the delay
            check = 0.1f;

            //aim towards the target
            correctAngle = VectorUtils.getAngle(missile.getLocation(), target.getLocation());

        }
        //how far we still need to turn
        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        // if it's our first frame as a live missile, generate the launch FX
        if (launch && MagicRender.screenCheck(0.1f, missile.getLocation())) {

            // Launch effects need the missile on screen. launch is cleared below either way, so an
            // off-screen launch never plays them later.
            Global.getSoundPlayer().playSound("yrxp_gas_launch_quick", 1f, 1f, missile.getLocation(), missile.getVelocity());

            //launch puffs
            if (aimAngle > 0) {
                float facing = missile.getFacing() - 90;
                for (int i = 0; i < FX_MAX; i++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing), 8, 0.4f, 0.4f, MIRV_SMOKE);
                }
            } else {
                float facing = missile.getFacing() + 90;
                for (int i = 0; i < FX_MAX; i++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing), 8, 0.4f, 0.4f, MIRV_SMOKE);
                }
            }
        }

        //no longer being launched
        launch = false;

        // Adds 12 to angular velocity every frame on top of the turn command, so the turn keeps
        // speeding up. An aimAngle of exactly 0 counts as a left turn.
        float autoAcc = 0;
        if (aimAngle < 0) {
            autoAcc = -12;
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            autoAcc = 12;
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }
        missile.setAngularVelocity(missile.getAngularVelocity() + autoAcc);

        ///once roughly aligned with the target, snap to the heading and move to the next stage
        if ((Math.abs(aimAngle) < OVERSHOT_RANGE)) {

            playStageChangeSFX();

            ///set our facing
            missile.setFacing(correctAngle);

            ///side puffs in the direction of the turn
            if (missile.getAngularVelocity() < 0) {
                // The side of these puffs follows the sign of the current spin, not aimAngle.
                float facing = missile.getFacing() - 90;
                for (int i = 0; i < FX_MAX; i++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing), 8, 0.4f, 0.4f, MIRV_SMOKE);
                }
            } else {
                float facing = missile.getFacing() + 90;
                for (int i = 0; i < FX_MAX; i++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 70f), facing), 8, 0.4f, 0.4f, MIRV_SMOKE);
                }
            }

            //Stage change FX
            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                // The rear burst is drawn 30 units behind the new facing.
                Global.getSoundPlayer().playSound("yrxp_missile_large_firing", 1f, 1f, missile.getLocation(), missile.getVelocity());
                float facing = missile.getFacing() + 180;
                for (int i = 0; i < FX_MAX; i++) {
                    Global.getCombatEngine().addSmokeParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 30f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(0, 80f), facing), 12, 0.4f, 0.4f, MIRV_SMOKE);
                    Global.getCombatEngine().addHitParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 30f, facing),
                            MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(0, 40f), facing), 24, 0.4f, 0.2f, EXPLOSION_COLOR);
                }
            }

            //enter next stage
            stage = 1;
            //fix our future checks
            timer += check;
        }
    }

    /**
     * The spawned projectile is cast to MissileAPI and its AI to GuidedMissileAI. The sub-missile
     * id must therefore name a guided missile, or these casts throw. Location, facing and velocity
     * carry over unchanged.
     */
    public void createReplacementMissile() {
        //Create a replacement missile
        MissileAPI newMissile = (MissileAPI) Global.getCombatEngine().spawnProjectile(missile.getSource(), missile.getWeapon(), "yrxp_lrbm_10k_sub",
                missile.getLocation(), missile.getFacing(), missile.getVelocity());
        newMissile.setFromMissile(true);

        ///assign it our target
        GuidedMissileAI subAI = (GuidedMissileAI) newMissile.getMissileAI();
        subAI.setTarget(target);

        //remove our original missile
        engine.removeEntity(missile);
    }

    @Override
    public void doSecondStageBehavior(float amount) {

        //on every check interval
        timer += amount;
        // PRECISION_RANGE is 1,000,000 after the constructor. A target 800 away gives dist 0.64,
        // clamped to a 0.5 s interval. At 300 away it gives 0.09, clamped up to 0.1 s.
        if (timer >= check) {

            //set this to false
            launch = false;

            //roll the timer over
            timer -= check;

            // how far away from the target as a fraction of PRECISION_RANGE ^2
            float dist = MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation()) / PRECISION_RANGE;

            // delay between location updates, shorter as we get closer
            check = Math.min(0.5f, Math.max(0.1f, dist));

            //where to intercept?
            lead = AIUtils.getBestInterceptPoint(missile.getLocation(), MAX_SPEED, target.getLocation(), target.getVelocity());
            // A null lead means no intercept was found, so the missile aims at the target's
            // current position.
            if (lead == null) {
                lead = target.getLocation();
            }

            //turn toward the LEAD point, to catch the target
            correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);

            //steer against sideways drift of the current velocity (2 * pi / 180 scaling)
            float offCourseAngle = MathUtils.getShortestRotation(VectorUtils.getFacing(missile.getVelocity()), correctAngle);
            // The sine factor reaches 0.5 at 45 degrees off course and above. At 15 degrees it is
            // sin(0.524) ≈ 0.5, so the factor is 0.25.
            float correction = (MathUtils.getShortestRotation(correctAngle, VectorUtils.getFacing(missile.getVelocity()) + 180)) * 0.5f * (float) FastTrig.sin(0.034906585f * Math.min(Math.abs(offCourseAngle), 45f));
            correctAngle += correction;
        }
        //correct our trajectory
        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        //If the missile has to turn more than 100 degrees left, let it pick a fallback target
        if (aimAngle > 100f) {
            ///orient around the nearest target:
            setTarget(MagicTargeting.pickTarget(missile,
                    MagicTargeting.targetSeeking.LOCAL_RANDOM,
                    (int) (missile.getWeapon() == null ? 2500f : missile.getWeapon().getRange()) / 2,
                    90,
                    0,
                    1,
                    2,
                    3,
                    4,
                    true));
            // Only a positive aimAngle above 100 retargets. Large right turns fall through to
            // normal steering.
            missile.giveCommand(ShipCommand.ACCELERATE);
            return;
        }

        //otherwise we have a target: turn towards it
        if (aimAngle < 0) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        //determine if our facing alone will take us to the target
        if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity() * DAMPING)) {
            // Caps the spin so the remaining angle is covered in 0.5 s. With aimAngle 10 and spin
            // 30, 10 < 15, so the spin becomes 20.
            missile.setAngularVelocity(aimAngle / DAMPING);
        }

        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    /**
     * Accelerates on every call. thirdStageLength only decides which branch issues the command.
     */
    public void doThirdStageBehavior(float amount) {

        //count down the stage timer
        thirdStageLength -= amount;

        //keep accelerating whether or not the timer has run out
        if (thirdStageLength <= 0) {
            missile.giveCommand(ShipCommand.ACCELERATE);
            return;
        } else {
            missile.giveCommand(ShipCommand.ACCELERATE);
        }
    }

    private void playStageChangeSFX() {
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
