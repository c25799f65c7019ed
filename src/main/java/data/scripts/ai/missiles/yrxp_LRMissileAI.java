package data.scripts.ai.missiles;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.util.MagicTargeting;

import org.lazywizard.lazylib.combat.AIUtils;

/**
 * Long-range homing missile: the lead pursuit of yrxp_BasicMissileAI, but it searches all round
 * (LR_SEARCH_CONE) out to twice the weapon range (6000 without a weapon) instead of a 90 degree
 * cone within weapon range.
 */
public class yrxp_LRMissileAI extends yrxp_BasicMissileAI {

    private static final int LR_SEARCH_CONE = 360;
    private static final int DEFAULT_SEARCH_RANGE = 6000;

    public yrxp_LRMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused() || missile.isFading()) {
            return;
        }

        // The parent steers whenever the target is valid; only the search differs.
        if ((target == null)
                || (target instanceof ShipAPI && ((ShipAPI) target).isHulk())
                || !engine.isEntityInPlay(target)
                || (target.getCollisionClass() == CollisionClass.NONE)
                || (target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            int range = (missile.getWeapon() == null) ? DEFAULT_SEARCH_RANGE : (int) (2f * missile.getWeapon().getRange());
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM,
                    range, LR_SEARCH_CONE, 0, 1, 1, 1, 1, true));

            if (target == null) {
                setTarget(AIUtils.getNearestEnemy(missile));
            }
            missile.giveCommand(ShipCommand.ACCELERATE);
            return;
        }

        super.advance(amount);
    }
}
