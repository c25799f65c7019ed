package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.util.MagicTargeting;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Stage 0 turns toward the target's current position until within 50 degrees. Stage 1 then chases
 * the intercept point under thrust. GuidedMissileAI lets the engine read and set the target.
 */
public class yrxp_TwoStageMissileAI implements MissileAIPlugin, GuidedMissileAI {

    //CONSTANTS
    //the ship's turning friction
    protected final float DAMPING = 0.5f;
    //the search radius for new targets
    protected final int SEARCH_CONE = 90;
    //the angle from the target within which the first stage ends
    protected final float OVERSHOT_RANGE = 50f;
    //the range at which the AI increases its update frequency
    protected float PRECISION_RANGE = 500f;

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

    //the correct facing of the missile
    protected float correctAngle;

    protected int stage = 0;

    //constructs the missile
    public yrxp_TwoStageMissileAI(MissileAPI missile, ShipAPI launchingShip) {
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
        // Squared to match squared distances: (2 * 500)^2 = 1,000,000.
        PRECISION_RANGE = (float) Math.pow(2 * PRECISION_RANGE, 2);

        MAX_SPEED = missile.getMaxSpeed();
    }

    public void advance(float amount) {
        //break if paused
        if (engine.isPaused()) {
            return;
        }

        //explode if fizzling or fading
        if (missile.isFizzling() || missile.isFading()) {
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0, true, false, missile.getSource());
            return;
        }

        //if it has a target, rotate towards the target
        if (target != null && (!(target instanceof ShipAPI) || !((ShipAPI) target).isHulk()) && engine.isEntityInPlay(target)
                && (target.getCollisionClass() != CollisionClass.NONE) && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            if (stage == 0) {
                doFirstStageBehavior(amount);
            } else {
                doSecondStageBehavior(amount);
            }

            return;
        }

        //otherwise, look for a target
        if (Math.random() < 0.5) {
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM, (int) ((missile.getWeapon() == null) ? 2500f
                    : (missile.getWeapon().getRange())), SEARCH_CONE, 1, 1, 1, 1, 1, true));
        } else {
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.LOCAL_RANDOM, (int) ((missile.getWeapon() == null) ? 2500f
                    : missile.getWeapon().getRange()) / 2, SEARCH_CONE, 0, 1, 2, 3, 4, true));
        }

        // Fall back to the nearest enemy. The missile still thrusts if that is null too.
        if (target == null) {
            setTarget(AIUtils.getNearestEnemy(missile));
        }

        //otherwise just float and maybe accelerate to nowhere
        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    /**
     * Turns toward the target's current position, with no lead and no thrust.
     */
    public void doFirstStageBehavior(float amount) {
        //advance the evaluation timer
        timer += amount;

        //check the target's position
        if (launch || timer >= check) {
            launch = false;
            timer -= check;
            check = 0.1f;

            //get the angle to the target
            correctAngle = VectorUtils.getAngle(missile.getLocation(), target.getLocation());
        }

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);
        //turn towards the enemy
        if (aimAngle < 0) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        //once roughly lined up, switch to the second stage
        if (Math.abs(aimAngle) < OVERSHOT_RANGE) {
            stage = 1;
            // Makes timer reach check, so the second stage re-evaluates on its first frame.
            timer += check;

        }
    }

    /**
     * Re-checks pause and target validity itself, because it is also entered right after a stage
     * switch.
     */
    public void doSecondStageBehavior(float amount) {
        //break if paused
        if (engine.isPaused()) {
            return;
        }

        //nothing to do while fading
        if (missile.isFading()) {
            // A fading missile gets no commands at all here.
            return;
        }

        //if it has a target, rotate towards the target
        if (target != null && (!(target instanceof ShipAPI) || !((ShipAPI) target).isHulk()) && engine.isEntityInPlay(target)
                && (target.getCollisionClass() != CollisionClass.NONE) && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {
            //advance the evaluation timer
            timer += amount;

            //check the target's position
            if (launch || timer >= check) {
                launch = false;
                timer -= check;
                //scale the time between evaluations with the distance from the target
                float dist = MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation()) / PRECISION_RANGE;
                // Clamped to 0.05 to 0.5 s. At 200 units, 40,000 / 1,000,000 = 0.04, which rounds
                // up to 0.05.
                check = Math.min(0.5f, Math.max(0.05f, dist));

                //get the lead point required to hit the target
                lead = AIUtils.getBestInterceptPoint(missile.getLocation(), MAX_SPEED * ECCM, target.getLocation(), target.getVelocity());
                if (lead == null) {
                    lead = target.getLocation();
                }
            }

            //get the angle to the lead point
            float correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);

            float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

            //turn towards the enemy
            if (aimAngle < 0) {
                missile.giveCommand(ShipCommand.TURN_RIGHT);
            } else {
                missile.giveCommand(ShipCommand.TURN_LEFT);
            }

            //if it's lined up, set the rotation to line up exactly
            if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity()) * (DAMPING)) {
                missile.setAngularVelocity(aimAngle / (DAMPING));
            }

            // Hook for subclasses to decide thrust. The default always accelerates.
            handleOvershot(aimAngle);
            return;
        }

        // Retargets at full weapon range, skipping the source ship.
        setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.IGNORE_SOURCE, (int) missile.getWeapon().getRange(), SEARCH_CONE, 0, 1, 1, 1, 1, true));

        if (target == null) {
            setTarget(AIUtils.getNearestEnemy(missile));
        }

        //otherwise just float and maybe accelerate to nowhere
        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    /**
     * Called every guided second-stage frame with the remaining aim error.
     */
    protected void handleOvershot(float aimAngle) {
        //simply accelerate towards the target
        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    public CombatEntityAPI getTarget() {
        return target;
    }

    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }

}
