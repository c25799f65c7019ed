package data.scripts.ai.rockets;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.util.MagicTargeting;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Rocket that thrusts every frame and, once it holds a valid target, turns toward the intercept
 * point for at most AIM_TIME seconds. When it is within LOCK_ANGLE degrees of that point, or the
 * aiming time is used up, it stops steering for good and flies straight on.
 */
public class yrxp_AimingRocketAI extends yrxp_BasicRocket implements GuidedMissileAI {

    // seconds of steering, counted only on frames with a valid target
    private static final float AIM_TIME = 1f;
    // degrees from the aim point at which the rocket locks its heading
    private static final float LOCK_ANGLE = 2f;
    // spin is cut so the remaining angle takes this many seconds
    private static final float DAMPING = 0.5f;
    // search radius when the rocket has no launching weapon
    private static final int DEFAULT_RANGE = 2500;

    private final float MAX_SPEED;
    // multiplier on max speed for the lead; 1 if the launching ship has the eccm hullmod
    private float ECCM = 1.5f;
    private Vector2f lead = new Vector2f();
    private float aimTimer = AIM_TIME;
    private boolean locked = false;

    public yrxp_AimingRocketAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        MAX_SPEED = missile.getMaxSpeed();
        // Requires a source ship with a variant, as the sibling missile AIs do.
        if (missile.getSource().getVariant().getHullMods().contains("eccm")) {
            ECCM = 1f;
        }
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused() || missile.isFading()) {
            return;
        }

        missile.giveCommand(ShipCommand.ACCELERATE);

        // After locking, the rocket only thrusts along its current heading.
        if (locked) {
            return;
        }

        if (target == null
                || (target instanceof ShipAPI && ((ShipAPI) target).isHulk())
                || !engine.isEntityInPlay(target)
                || target.getCollisionClass() == CollisionClass.NONE) {
            int range = (missile.getWeapon() == null) ? DEFAULT_RANGE : (int) missile.getWeapon().getRange();
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM,
                    range, 360, 0, 1, 1, 1, 1, true));
            if (target == null) {
                setTarget(AIUtils.getNearestEnemy(missile));
            }
            return;
        }

        aimTimer -= amount;

        lead = AIUtils.getBestInterceptPoint(missile.getLocation(), MAX_SPEED * ECCM, target.getLocation(), target.getVelocity());
        if (lead == null) {
            lead = target.getLocation();
        }

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), VectorUtils.getAngle(missile.getLocation(), lead));

        if (Math.abs(aimAngle) < LOCK_ANGLE || aimTimer <= 0f) {
            locked = true;
            missile.setAngularVelocity(0f);
            return;
        }

        if (aimAngle < 0f) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity()) * DAMPING) {
            missile.setAngularVelocity(aimAngle / DAMPING);
        }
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
