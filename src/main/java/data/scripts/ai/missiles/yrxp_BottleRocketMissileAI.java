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
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicTargeting;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Firework rocket. It thrusts every frame and finds its own target, since the festival rocket fires
 * it without one. While its facing is within WEAVE_CONE degrees of the intercept point it weaves,
 * turning left or right at random and re-rolling every 0.01 to 0.03 s as yrxp_ChainmineAI does;
 * further off it turns back toward the intercept point.
 */
public class yrxp_BottleRocketMissileAI implements MissileAIPlugin, GuidedMissileAI {

    private static final float WEAVE_CONE = 15f;
    private static final float DAMPING = 0.5f;
    // search radius when the rocket has no launching weapon
    private static final int DEFAULT_RANGE = 2500;

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;

    private final float MAX_SPEED;
    // multiplier on max speed for the lead; 1 if the launching ship has the eccm hullmod
    private float ECCM = 1.5f;
    private Vector2f lead = new Vector2f();
    private final IntervalUtil changeOrderInterval = new IntervalUtil(0.01f, 0.03f);
    // 1 turns left, 2 turns right
    private int currentOrder;

    public yrxp_BottleRocketMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        MAX_SPEED = missile.getMaxSpeed();
        // Requires a source ship with a variant, as the sibling missile AIs do.
        if (missile.getSource().getVariant().getHullMods().contains("eccm")) {
            ECCM = 1f;
        }
        currentOrder = MathUtils.getRandomNumberInRange(1, 2);
        changeOrderInterval.randomize();
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused() || missile.isFading()) {
            return;
        }

        missile.giveCommand(ShipCommand.ACCELERATE);

        changeOrderInterval.advance(amount);
        if (changeOrderInterval.intervalElapsed()) {
            currentOrder = MathUtils.getRandomNumberInRange(1, 2);
        }

        if (target == null
                || (target instanceof ShipAPI && ((ShipAPI) target).isHulk())
                || !engine.isEntityInPlay(target)
                || target.getCollisionClass() == CollisionClass.NONE
                || (target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {
            int range = (missile.getWeapon() == null) ? DEFAULT_RANGE : (int) missile.getWeapon().getRange();
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.LOCAL_RANDOM,
                    range, 360, 0, 1, 1, 1, 1, true));
            if (target == null) {
                setTarget(AIUtils.getNearestEnemy(missile));
            }
            weave();
            return;
        }

        lead = AIUtils.getBestInterceptPoint(missile.getLocation(), MAX_SPEED * ECCM, target.getLocation(), target.getVelocity());
        if (lead == null) {
            lead = target.getLocation();
        }

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), VectorUtils.getAngle(missile.getLocation(), lead));

        if (Math.abs(aimAngle) < WEAVE_CONE) {
            weave();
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

    private void weave() {
        if (currentOrder == 1) {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        } else {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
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
