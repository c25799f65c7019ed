/*
 * Runs a bomblet that stays unarmed, waits half a second, then on its first elapsed interval deals
 * damage once. On that interval and every later one it draws a flash with a particle spray, until
 * it starts fading and is removed. explodeDamage collects enemy ships within the radius plus
 * fighters within twice it, and hits each once with high-explosive damage scaled from the
 * missile's own damage amount. It also hits every enemy missile within twice the radius. doOnce is
 * the only state that limits damage to one pass while the visuals repeat.
 */
package data.scripts.ai.projectiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_StarBreakerBombletAI implements MissileAIPlugin {

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    /**
     * A short 0.01 to 0.1 second interval, so after the delay the flashes follow each other
     * rapidly.
     */
    private final IntervalUtil explodeInterval = new IntervalUtil(0.01f, 0.1f);
    private float explodeDelay = 0.5f;
    private float explosionRadius = 100f;
    /**
     * Set on the first pulse, so explodeDamage runs exactly once per bomblet while explodeFX keeps
     * running.
     */
    private boolean doOnce = false;

    public yrxp_StarBreakerBombletAI(MissileAPI missile, ShipAPI launchingShip) {
        if (engine != Global.getCombatEngine()) {
            // engine is still null at this point, so the current combat engine is always stored.
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        // Keeps the missile unarmed for any practical flight time, so its damage comes only from
        // the single explodeDamage pass.
        missile.setArmingTime(999999f);
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }
        //remove the bomblet if fading
        if (missile.isFading()) {
            // Removing the bomblet once it starts fading stops any further flashes.
            engine.removeEntity(missile);
            return;
        }
        //initial delay before exploding
        if (explodeDelay > 0f) {
            explodeDelay -= amount;
            return;
        }
        explodeInterval.advance(amount);
        if (explodeInterval.intervalElapsed()) {
            if (!doOnce) {
                // The flag is set before the call, so later pulses never repeat the damage pass.
                doOnce = true;
                explodeDamage();
            }
            explodeFX();
        }
    }

    private void explodeDamage() {
        //AOE
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        // This wider search keeps only fighters. The contains check stops a fighter already within
        // the radius from being added twice.
        List<ShipAPI> farawayFighters = AIUtils.getNearbyEnemies(missile, explosionRadius * 2f);
        for (ShipAPI ff : farawayFighters) {
            if (ff.getHullSize() == ShipAPI.HullSize.FIGHTER && !closeEnemies.contains(ff)) {
                closeEnemies.add(ff);
            }
        }
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius * 2f);
        //hit ships
        Vector2f point;
        float minimumDamage;
        float scalingDamage;
        float damageDealt;
        float explosionRadiusSquared;
        int k = 0;
        for (ShipAPI ce : closeEnemies) {
            //damage is based on distance from explosion center
            explosionRadiusSquared = explosionRadius * explosionRadius;
            //hit a random point near the explosion that lies within the enemy's bounds
            k = 0;
            // Up to 1000 random points in the square are tried; a fighter beyond the radius widens
            // it to twice the radius. A ship with no hit point inside its bounds takes no damage.
            float reach = MathUtils.isWithinRange(ce, missile, explosionRadius) ? explosionRadius : explosionRadius * 2f;
            do {
                k++;
                // Each try starts from a fresh copy of the missile location, so random offsets
                // never build up across tries.
                point = new Vector2f(missile.getLocation());
                point.x += reach * (((float) Math.random() * 2f) - 1f);
                point.y += reach * (((float) Math.random() * 2f) - 1f);

                if (CollisionUtils.isPointWithinBounds(point, ce)) {
                    // Damage ranges from 40% to 50% of the missile's damage amount. For example,
                    // with 1000 damage and a squared distance of 2500, the ship takes 400 + 0.1 ×
                    // 1000 × 7500 / 10000 = 475. A fighter beyond the radius gets a negative
                    // scaling value and takes just 400.
                    minimumDamage = 0.4f * missile.getDamageAmount();
                    scalingDamage = 0.1f * missile.getDamageAmount() * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (explosionRadiusSquared);
                    damageDealt = (scalingDamage < 0f) ? minimumDamage : minimumDamage + scalingDamage;
                    // High-explosive damage lands at the sampled point, with no EMP, shields not
                    // bypassed and soft flux dealt, attributed to the missile's source ship.
                    engine.applyDamage(ce, point, damageDealt, DamageType.HIGH_EXPLOSIVE, 0.0f, false, true, missile.getSource());
                    // Leaving at the first point inside the ship means each ship takes at most one
                    // hit.
                    break;
                }
            } while (k < 1000);
        }
        //hit missiles
        for (MissileAPI cm : closeMissiles) {
            // Each enemy missile within twice the radius takes the bomblet's full damage amount as
            // fragmentation damage, once, since this method runs once.
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }
    }
    /**
     * Keyed 0 to 2 to match the random index chosen in explodeFX. The same index selects the
     * matching entry in PARTICLE_COLOR.
     */
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();

    static {
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255));
    }
    //particle-specific data
    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put(0, new Color(240, 0, 100, 255));
        PARTICLE_COLOR.put(1, new Color(240, 0, 255, 255));
        PARTICLE_COLOR.put(2, new Color(0, 180, 255, 255));
    }
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private static final int NUM_PARTICLES = 5;

    /**
     * Runs on every pulse, including those after the damage pass. It draws nothing off screen, but
     * when on screen it always draws both the flash and the particles.
     */
    private void explodeFX() {
        //check if on-screen
        if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
            //choose explosion color
            int explosionColor = MathUtils.getRandomNumberInRange(0, 2);
            //main explosion
            engine.addHitParticle(
                    missile.getLocation(),
                    new Vector2f(),
                    explosionRadius * 2f,
                    1f,
                    1f,
                    EXPLOSION_COLOR.get(explosionColor));
            //particles
            float dir;
            float dist;
            for (int i = 0; i < NUM_PARTICLES; i++) {
                dir = (float) Math.random() * 360f;
                dist = (float) Math.random() * 100f;
                // Each particle starts dist / 5 from the center and moves outward along that
                // heading at speed dist. For example, dist 80 spawns a particle 16 units out
                // moving at 80 units per second.
                engine.addHitParticle(
                        MathUtils.getPointOnCircumference(missile.getLocation(), dist / 5f, dir),
                        MathUtils.getPointOnCircumference(new Vector2f(), dist, dir),
                        2f + ((float) Math.random() * 2f),
                        1f,
                        1f + (float) Math.random(),
                        PARTICLE_COLOR.get(explosionColor));
            }
        }
    }
}
