package data.scripts.ai.missiles;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.util.MagicTargeting;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;

/**
 * Three-stage anti-fighter missile built on yrxp_TrueBallisticMissileAI: stage 0 turns in place,
 * stage 1 flies powered lead pursuit, and stage 2 (the parent's third stage) burns straight on.
 * Stage 2 starts when the missile has come within MISS_RANGE of its target and then starts to pull
 * away, and lasts THIRD_STAGE_LENGTH seconds, after which pursuit resumes. Targets are searched with
 * fighter-first weights (100/60/30/10/1, as yrxp_AntiFighterSteelGrapeAI).
 */
public class yrxp_ThreeStageAntiFighterAI extends yrxp_TrueBallisticMissileAI {

    private static final float MISS_RANGE = 300f;
    private static final float THIRD_STAGE_LENGTH = 3f;

    public yrxp_ThreeStageAntiFighterAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        thirdStageLength = THIRD_STAGE_LENGTH;
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }

        // With a valid target the parent handles the launch delay and the stages.
        if (target != null && (!(target instanceof ShipAPI) || !((ShipAPI) target).isHulk()) && engine.isEntityInPlay(target)
                && (target.getCollisionClass() != CollisionClass.NONE) && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {
            super.advance(amount);
            return;
        }

        // Same self-kill as the parent, which is not called on this path.
        if (missile.isFizzling() || missile.isFading()) {
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0, true, false, missile.getSource());
        }

        // Half the weapon range (1250 without a weapon), all round before ignition, 45 degrees after.
        int range = (int) ((missile.getWeapon() == null) ? 2500f : missile.getWeapon().getRange()) / 2;
        setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM, range,
                (stage == 0) ? SEARCH_CONE : 45, 100, 60, 30, 10, 1, true));

        if (target == null) {
            setTarget(AIUtils.getNearestEnemy(missile));
        }
    }

    @Override
    public void doSecondStageBehavior(float amount) {
        float dist = MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation());
        if (dist < closestDist) {
            closestDist = dist;
        } else if (closestDist < MISS_RANGE * MISS_RANGE) {
            // Passed the target: burn straight through.
            stage = 2;
            doThirdStageBehavior(amount);
            return;
        }
        super.doSecondStageBehavior(amount);
    }

    @Override
    public void doThirdStageBehavior(float amount) {
        super.doThirdStageBehavior(amount);
        if (thirdStageLength <= 0f) {
            // Back to pursuit, with a fresh lead on the next frame.
            stage = 1;
            thirdStageLength = THIRD_STAGE_LENGTH;
            closestDist = 1e16f;
            timer = check;
        }
    }
}
