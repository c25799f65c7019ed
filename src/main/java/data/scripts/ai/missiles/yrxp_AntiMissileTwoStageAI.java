package data.scripts.ai.missiles;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.util.MagicTargeting;

import org.lazywizard.lazylib.combat.AIUtils;

/**
 * Point-defence missile: the same turn, ignite, pursue and burst as yrxp_AntiMissileLRTwoStageAI,
 * but it searches for enemy missiles within searchRange (1500 here, 3000 in the parent). It is also
 * launched at ships, so with no enemy missile in range it takes the nearest enemy ship.
 */
public class yrxp_AntiMissileTwoStageAI extends yrxp_AntiMissileLRTwoStageAI {

    // radius of the enemy missile search
    protected int searchRange = 1500;

    public yrxp_AntiMissileTwoStageAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }

        // With a valid target the parent runs the stages as usual.
        if (target != null && !(target instanceof ShipAPI && ((ShipAPI) target).isHulk()) && engine.isEntityInPlay(target)
                && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {
            super.advance(amount);
            return;
        }

        // Same self-kill as the parent, which is not called on this path.
        if (missile.isFizzling() || missile.isFading()) {
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0f, true, false, missile.getSource());
        }

        setTarget(MagicTargeting.randomMissile(missile, MagicTargeting.missilePriority.DAMAGE_PRIORITY,
                missile.getLocation(), missile.getFacing(), SEARCH_CONE, searchRange));

        if (target == null) {
            setTarget(AIUtils.getNearestEnemy(missile));
        }
    }
}
