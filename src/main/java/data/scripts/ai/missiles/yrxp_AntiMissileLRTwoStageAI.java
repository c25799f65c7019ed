/*
 * Steers a two-stage interceptor at missiles and bursts it into fragments near its target. The
 * engine handle is taken in the constructor. advance skips paused frames and stops early for
 * fading or fizzling missiles. While the target is live, not a hulk and not phased, advance waits
 * out engineDelay and then runs the stage chosen by the inherited stage field; without a usable
 * target it searches for a missile by damage priority. Stage one turns the missile in place toward
 * the target. Stage two chases a lead point, and inside the fuse range proximityFuse fans FRAG_MAX
 * fragments out through mirv and removes the missile.
 */
package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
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

public class yrxp_AntiMissileLRTwoStageAI extends yrxp_TwoStageMissileAI {

    /**
     * These ids pick the fragment count in the constructor.
     */
    public static final String LRSAM_WEAPON_ID = "yrxp_aam_7";
    public static final String LRSAM_SMALL_WEAPON_ID = "yrxp_aam_7_fighter";

    //Micro-tweak constants
    protected final float DAMPING = 0.5f;
    protected final int SEARCH_CONE = 360;
    protected final float OVERSHOT_RANGE = 10f;
    protected float PRECISION_RANGE = 500f;
    protected float FINAL_STAGE_DISTANCE = 0.5f;

    protected final float MAX_SPEED;

    private static final Color MIRV_SMOKE = new Color(225, 200, 180, 125);
    private static final Color EXPLOSION_COLOR = new Color(140, 200, 230, 125);
    private static final Vector2f ZERO = new Vector2f();

    private final int SMOKE_MAX = 5;
    /**
     * 400 squared, compared against squared distance less squared targeting radius; at 420 units
     * with radius 100, 176400 - 10000 = 166400 is still outside.
     */
    private static final float MIRV_DISTANCE = 160000f;
    private float timeLive = 0f;
    private final float minTimeToMirv = 0.3f;
    private final int SEARCH_RANGE = 3000;
    private final int FX_MAX = 12;


    /**
     * 1.5 by default; the constructor lowers it to 1 when the source ship's variant has the eccm
     * hull mod.
     */
    protected float ECCM = 1.5f;

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target = null;
    protected Vector2f lead;

    protected boolean launch = true;
    protected float timer = 0f;
    protected float check = 0f;
    protected float secondStageLength = 3f;
    protected float correctAngle;

    /**
     * Seconds between lead recomputations in stage two.
     */
    protected float delay = 0.05f;
    /**
     * Seconds of held-target time before any stage behaviour runs.
     */
    protected float engineDelay = 0.5f;

    protected float count = 0f;
    protected float interval = 1f;

    private final int FRAG_MAX;

    public yrxp_AntiMissileLRTwoStageAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        // Read only here, so advance and the fuse use the engine that was current when the missile
        // was built.
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        this.missile = missile;

        // missile.getSource() and its variant must be non-null at construction.
        if (missile.getSource().getVariant().getHullMods().contains("eccm")) {
            ECCM = 1f;
        }

        // Turns the 500 base into a squared value, (2 × 500)² = 1,000,000, in the same units as
        // squared distances.
        PRECISION_RANGE = (float) Math.pow(2 * PRECISION_RANGE, 2);
        MAX_SPEED = missile.getMaxSpeed();


        // 9 fragments for the full weapon, 3 for the fighter one and 9 for any other id.
        switch (missile.getWeapon().getSpec().getWeaponId()) {
            case LRSAM_WEAPON_ID:
                FRAG_MAX = 9;
                break;

            case LRSAM_SMALL_WEAPON_ID:
                FRAG_MAX = 3;
                break;
            default:
                FRAG_MAX = 9;
                break;
        }
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }

        if (missile.isFizzling() || missile.isFading()) {
            // A fading or fizzling missile takes twice its remaining hitpoints as fragmentation
            // damage, and nothing else runs for it.
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0f, true, false, missile.getSource());
            return;
        }

        // A target is usable while it is not a hulk, is still in play and is not phased; the stage
        // methods rely on target being non-null.
        if (target != null && !(target instanceof ShipAPI && ((ShipAPI) target).isHulk()) && engine.isEntityInPlay(target)
                && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            engineDelay -= amount;

            // Once below zero engineDelay stays there, so every later frame with a target runs a
            // stage.
            if (engineDelay < 0) {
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
            setTarget(MagicTargeting.randomMissile(missile, MagicTargeting.missilePriority.DAMAGE_PRIORITY,
                    missile.getLocation(), missile.getFacing(), SEARCH_CONE, SEARCH_RANGE));
        } else {
            setTarget(MagicTargeting.randomMissile(missile, MagicTargeting.missilePriority.DAMAGE_PRIORITY,
                    missile.getLocation(), missile.getFacing(), 30, SEARCH_RANGE));

            if (target == null) {
                setTarget(MagicTargeting.randomMissile(missile, MagicTargeting.missilePriority.DAMAGE_PRIORITY,
                        missile.getLocation(), missile.getFacing(), SEARCH_CONE, SEARCH_RANGE));
            }
        }
    }//advance ends here


    //LRSAM first stage behaviour
    @Override
    public void doFirstStageBehavior(float amount) {

        timer += amount;
        // The bearing refreshes on the first call and then every 0.1 s; aimAngle is recomputed
        // every frame against it.
        if (launch || timer >= check) {
            timer -= check;
            check = 0.1f;
            correctAngle = VectorUtils.getAngle(missile.getLocation(), target.getLocation());
        }

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);


        // Launch effects play once and only on screen, with smoke on the side opposite the turn.
        if (launch) {
            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                Global.getSoundPlayer().playSound("yrxp_gas_launch_quick", 1f, 1f, missile.getLocation(), missile.getVelocity());

                if (aimAngle > 0f) {
                    float facing = missile.getFacing() - 90f;
                    for (int i = 0; i < FX_MAX; i++) {
                        Global.getCombatEngine().addSmokeParticle(
                                MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                                MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 50f), facing),
                                6f, 0.4f, .4f, MIRV_SMOKE);
                    }
                } else {
                    float facing = missile.getFacing() + 90f;
                    for (int i = 0; i < FX_MAX; i++) {
                        Global.getCombatEngine().addSmokeParticle(
                                MathUtils.getPointOnCircumference(missile.getLocation(), 10f, facing),
                                MathUtils.getPointOnCircumference(missile.getVelocity(), MathUtils.getRandomNumberInRange(-10f, 50f), facing),
                                6f, 0.4f, .4f, MIRV_SMOKE);
                    }
                }
            }
            // Cleared even off screen, so the effects and the full-cone search never repeat.
            launch = false;
        }

        float extraVel = 0;

        // Each frame adds 10 deg/s of spin toward the target on top of the turn command; an
        // aimAngle of exactly 0 turns left.
        if (aimAngle < 0f) {
            extraVel = -10f;
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            extraVel = 10f;
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        missile.setAngularVelocity(missile.getAngularVelocity() + extraVel); //give it's own turn

        // If stage one is completely pointed into the target, return things to the way they were
        if (Math.abs(aimAngle) < OVERSHOT_RANGE) {
            missile.setFacing(correctAngle); //just to make sure that the missile will be pointed in right direction
            missile.setAngularVelocity(0f);
            missile.setFlightTime(0f);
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
            stage = 1;
            // Leaves timer at least 0.1, above delay, so the first second-stage call computes lead
            // before steering reads it.
            timer += check;
        }
    }

    @Override
    public void doSecondStageBehavior(float amount) {

        // Counted on every second-stage call, before the null-target guard.
        timeLive += amount;

        // Guards against a target cleared between calls; steering below needs its location.
        if (target == null) {
            return;
        }
        float distance = MathUtils.getDistanceSquared(target.getLocation(), missile.getLocation());
        float targetingRadius = Misc.getTargetingRadius(missile.getLocation(), target, true);
        float targetingDistance = distance - (targetingRadius * targetingRadius);

        // Uses the same squared fuse test as MIRV_DISTANCE describes; larger targets trigger it
        // from farther out.
        if (targetingDistance <= MIRV_DISTANCE) {
            proximityFuse();
        }

        timer += amount;

        // Recomputes lead once more than delay (0.05 s) has built up, subtracting one delay so
        // leftover time carries over; a null intercept falls back to the target location.
        if (timer > delay) {
            timer -= delay;
            lead = AIUtils.getBestInterceptPoint(
                    missile.getLocation(),
                    MAX_SPEED,
                    target.getLocation(),
                    target.getVelocity()
            );

            if (lead == null) {
                lead = target.getLocation();
            }
        }

        // A local variable recomputed every frame from the latest lead; the field of the same name
        // holds only the stage-one bearing.
        float correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);

        //Fudging AI to try and let the missiles converge
        float offCourseAngle = MathUtils.getShortestRotation(VectorUtils.getFacing(missile.getVelocity()), correctAngle);
        // Same drift term as the sine formula in sin(2 × off-course angle), but weighted 0.5; at
        // 15 degrees off course the bearing moves by 0.25 of the rotation toward the reversed
        // velocity heading.
        float correction = MathUtils.getShortestRotation(correctAngle, VectorUtils.getFacing(missile.getVelocity()) + 180)
                * 0.5f * (float) FastTrig.sin(0.034906585f * Math.min(Math.abs(offCourseAngle), 45f));
        correctAngle += correction;

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        if (aimAngle < 0f) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        if (Math.abs(aimAngle) < 270f) {
            missile.giveCommand(ShipCommand.ACCELERATE);
        }

        // When the remaining angle is less than half a second of current spin, spin is set to
        // close it in 0.5 s; with aim 10° and spin 30°/s, 10 < 15, so spin becomes 20°/s.
        if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity()) * DAMPING) {
            missile.setAngularVelocity(aimAngle / DAMPING);
        }
    }

    /**
     * No sound here; each mirv call plays its own split sound.
     */
    void proximityFuse() {
        for (int i = 0; i < FRAG_MAX; i++) {
            mirv(i, missile);
        }
        engine.removeEntity(missile);
    }

    public void mirv(int index, MissileAPI missile) {
        // Each fragment gets a random offset of up to 15 degrees either side of the lead bearing.
        float angleOffset = MathUtils.getRandomNumberInRange(-15, 15);


        if (lead == null) {
            lead = target.getLocation();
        }
        float correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);
        float angle = correctAngle + angleOffset;

        // fan the fragments out alternately to either side
        if (index != 0) {
            if (index % 2 == 1) {
                angle = (float) (angle + 5 * (1 + Math.floor(index / 2)));
            } else {
                angle = (float) (angle - 5 * (1 + Math.floor(index / 2)));
            }

        }

        // Fragments start 4.5 units out along their heading; their smoke starts from ZERO, but the
        // fragments inherit the carrier's velocity.
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);
        for (int i = 0; i < SMOKE_MAX; i++) {
            Global.getCombatEngine().addSmokeParticle(location,
                    MathUtils.getPointOnCircumference(ZERO, MathUtils.getRandomNumberInRange(0f, 300f), angle),
                    20f, 0.4f, .5f, MIRV_SMOKE);

        }
        // One split sound per fragment, played at its spawn point, so a full burst plays it nine
        // times.
        Global.getSoundPlayer().playSound("sabot_srm_split", 1f, 1f, location, missile.getVelocity());

        // Here, we spawn the actual submissiles
        engine.spawnProjectile(missile.getSource(), missile.getWeapon(), "yrxp_aam_7_frag", location, angle, missile.getVelocity());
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
