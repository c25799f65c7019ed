package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.util.MagicRender;
import data.scripts.util.MagicTargeting;

import java.awt.Color;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Anti-fighter missile. It picks ships with the fighter-first weights of
 * yrxp_AntiFighterSteelGrapeAI, turns and pursues with the yrxp_TwoStageMissileAI stages, and
 * detonates once its target is within explosionRadius. The blast deals the missile's damage to
 * every enemy ship and missile within that radius, then removes the missile.
 */
public class yrxp_AntiFighterAoEAI extends yrxp_TwoStageMissileAI {

    private static final Color EXPLOSION_COLOR = new Color(255, 180, 0, 255);
    private static final Vector2f ZERO = new Vector2f();
    private static final int SEARCH_RANGE = 2500;

    private final float explosionRadius;

    public yrxp_AntiFighterAoEAI(MissileAPI missile, ShipAPI launchingShip, float explosionRadius) {
        super(missile, launchingShip);
        this.explosionRadius = explosionRadius;
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }

        // Same self-kill as the parent when the missile runs out of flight time.
        if (missile.isFizzling() || missile.isFading()) {
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0, true, false, missile.getSource());
            return;
        }

        if (target != null && !(target instanceof ShipAPI && ((ShipAPI) target).isHulk()) && engine.isEntityInPlay(target)
                && target.getCollisionClass() != CollisionClass.NONE && !(target instanceof ShipAPI && ((ShipAPI) target).isPhased())) {

            // Distance from the target's collision circle to the missile.
            if (MathUtils.isWithinRange(target, missile.getLocation(), explosionRadius)) {
                detonate();
                return;
            }

            if (stage == 0) {
                doFirstStageBehavior(amount);
            } else {
                doSecondStageBehavior(amount);
            }
            return;
        }

        // Weights run from 100 for fighters down to 1 for capitals, searched around the source ship.
        setTarget(MagicTargeting.pickShipTarget(missile.getSource(), MagicTargeting.targetSeeking.LOCAL_RANDOM,
                SEARCH_RANGE, 360, 100, 60, 30, 10, 1));

        if (target == null) {
            setTarget(AIUtils.getNearestEnemy(missile));
        }

        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    private void detonate() {
        Vector2f loc = missile.getLocation();
        Global.getSoundPlayer().playSound("yrxp_explode_clean", 1f, 1f, loc, missile.getVelocity());

        if (MagicRender.screenCheck(0.1f, loc)) {
            engine.spawnExplosion(loc, ZERO, EXPLOSION_COLOR, explosionRadius, 0.6f);
        }

        for (ShipAPI ship : AIUtils.getNearbyEnemies(missile, explosionRadius)) {
            // Hit where the line to the ship's centre meets its bounds; inside them, at the missile.
            Vector2f point = CollisionUtils.getCollisionPoint(loc, ship.getLocation(), ship);
            if (point == null) {
                point = new Vector2f(loc);
            }
            engine.applyDamage(ship, point, missile.getDamageAmount(), DamageType.HIGH_EXPLOSIVE, 0f, false, true, missile.getSource());
        }

        for (MissileAPI cm : AIUtils.getNearbyEnemyMissiles(missile, explosionRadius)) {
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }

        engine.removeEntity(missile);
    }
}
