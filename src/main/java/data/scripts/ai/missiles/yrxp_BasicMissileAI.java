package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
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
 * Pursues a lead point, re-solved at distance-scaled intervals. Subclasses change thrust behaviour
 * by overriding handleOvershot.
 */
public class yrxp_BasicMissileAI implements MissileAIPlugin, GuidedMissileAI {

    /**
     * How intensely the missile damps its turn rate when close to the aim angle.
     */
    protected final float DAMPING = 0.5f;

    /**
     * How far from the target angle will the missile attempt to seek a target 
     * (degrees)
     */
    protected final int SEARCH_CONE = 90;

    /**
     * Angle tolerance for overshooting the target.
     */
    protected final float OVERSHOT_RANGE = 50f;

    /**
     * Squared distance scale used to space out target location updates.
     */
    protected float PRECISION_RANGE = 500f;

    /** Maximum speed (obtained from missile). Do not set this yourself. */
    protected final float MAX_SPEED;

    /** Multiplier on max speed for the lead calculation; set to 1 if the launching ship has ECCM. */
    protected float ECCM = 1.5f;
    /*   Variables */
    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target = null;
    protected Vector2f lead = new Vector2f();
    protected boolean launch = true;
    protected float timer = 0f;
    protected float check = 0f;
    protected float correctAngle;

    /**
     * The launching ship must be non-null, since its variant is read for the eccm check.
     */
    public yrxp_BasicMissileAI(MissileAPI missile, ShipAPI launchingShip) {

        // Init combat engine
        if (this.engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        this.missile = missile;

        if (this.missile.getSource().getVariant().getHullMods().contains("eccm")) {
            this.ECCM = 1f;
        }

        //square the doubled precision range so it can be compared against squared distances
        this.PRECISION_RANGE = (float) Math.pow(2 * PRECISION_RANGE, 2);
        //max speed of this missile
        this.MAX_SPEED = missile.getMaxSpeed();
    }

    /**
     * Retargeting reads missile.getWeapon().getRange() directly, so this AI expects a missile with
     * a launching weapon.
     */
    @Override
    public void advance(float amount) {
        // Fizzling is not checked here, so a fizzling missile that is not fading keeps steering.
        if (engine.isPaused() || missile.isFading()) {
            return;
        }

        // If the missile has no target or its target is no longer valid, find a new one
        if ((target == null)
                || (target instanceof ShipAPI && ((ShipAPI) target).isHulk())
                || !engine.isEntityInPlay(target)
                || (target.getCollisionClass() == CollisionClass.NONE)
                || (target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            //orient around the nearest target:
            setTarget(MagicTargeting.pickTarget(missile,
                    MagicTargeting.targetSeeking.IGNORE_SOURCE,
                    (int) missile.getWeapon().getRange(),
                    SEARCH_CONE,
                    0,
                    1,
                    1,
                    1,
                    1,
                    true));

            // The nearest-enemy fallback may also return null. Either way the missile only
            // accelerates this frame and steers from the next valid frame.
            if (target == null) {
                setTarget(AIUtils.getNearestEnemy(missile));
            }
            missile.giveCommand(ShipCommand.ACCELERATE);
            return;
        }

        // PRECISION_RANGE is 1,000,000 here. A target 400 away gives a 0.16 s interval, always
        // clamped to 0.05–0.5 s.
        timer += amount;
        //If we haven't locked on to a target yet OR it is time to re-check our target: find our target!
        if (launch || timer >= check) {
            //no longer being launched
            launch = false;
            //roll the timer over
            timer -= check;
            ///reset the delay
            check = Math.min(0.5f, Math.max(0.05f, MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation()) / PRECISION_RANGE));
            //where to intercept?
            lead = AIUtils.getBestInterceptPoint(missile.getLocation(), MAX_SPEED * ECCM, target.getLocation(), target.getVelocity());
            // The lead is solved for MAX_SPEED * ECCM. That is 1.5 times real speed without eccm,
            // which shortens the predicted flight time and so the lead. A null lead means no
            // solution, so the missile aims at the target itself.
            if (lead == null) {
                lead = target.getLocation();
            }
        }

        //aim towards the lead point
        float correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);

        //correct our trajectory, while applying damping
        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        if (aimAngle < 0) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        //determine if our facing alone will take us to the target
        if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity() * DAMPING)) {
            // Caps the spin so the remaining angle is covered in 0.5 s. With aimAngle 6 and spin
            // 20, 6 < 10, so the spin becomes 12.
            missile.setAngularVelocity(aimAngle / DAMPING);
        }

        // Hook for subclasses to handle acceleration and overshoot;
        // the default always accelerates.
        handleOvershot(aimAngle);

    }

    /**
     * A member function that extends advance() to indicate how
     * the missile should handle being over its aimAngle.
     *
     * @param aimAngle remaining rotation towards the lead point, in degrees
     */
    protected void handleOvershot(float aimAngle) {

        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    /**
     * GuidedMissile methods
     */
    @Override
    public CombatEntityAPI getTarget() {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }

}
