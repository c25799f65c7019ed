/*
 * Times the detonation of a chainmine bomblet: it waits, bursts once for damage, then keeps
 * flashing effects until it fades. advance first counts down explodeDelay, then ticks
 * explodeInterval. On each elapse it resets the interval to 0.3–0.5 seconds, calls explodeDamage
 * only on the first elapse, guarded by doOnce, and calls explodeFX every time. A bomblet that
 * starts fading is removed without bursting.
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
import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_ChainmineBombletAI implements MissileAIPlugin {

    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();

    static {
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255));
    }


    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put(0, new Color(240, 0, 100, 255));
        PARTICLE_COLOR.put(1, new Color(240, 0, 255, 255));
        PARTICLE_COLOR.put(2, new Color(0, 180, 255, 255));
    }


    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;

    private final IntervalUtil explodeInterval = new IntervalUtil(0.3f, 0.5f);
    /**
     * The first burst comes 0.8 to 1.0 seconds after spawn: this 0.5-second delay plus one 0.3–0.5
     * second interval.
     */
    private float explodeDelay = 0.5f;

    private float explosionRadius = 100f;

    /**
     * Set on the first burst, so damage lands once while the effects repeat.
     */
    private boolean doOnce = false;

    private boolean showVFX = false;

    private static final Vector2f ZERO = new Vector2f();

    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);

    private static final int NUM_PARTICLES = 5;

    public yrxp_ChainmineBombletAI(MissileAPI missile, ShipAPI launchingShip) {
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        missile.setArmingTime(999999f);

        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }

        if (missile.isFading()) {
            // Fading bomblets vanish with no damage and no effects.
            engine.removeEntity(missile);
            return;
        }

        if (explodeDelay > 0f) {
            // The frame's time goes to the delay alone; the interval does not advance until the
            // delay is used up.
            explodeDelay -= amount;
            return;
        }

        explodeInterval.advance(amount);

        if (explodeInterval.intervalElapsed()) {
            explodeInterval.setInterval(
                    0.3f,
                    0.5f
            );

            if (!doOnce) {
                doOnce = true;
                explodeDamage();
            }
            explodeFX();
        }
    }

    private void explodeDamage() {
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);

        // Enemies within twice the radius are fetched so that fighters there can be added; larger
        // ships that far out stay excluded.
        List<ShipAPI> farawayFighters = AIUtils.getNearbyEnemies(missile, explosionRadius * 2);

        //also captures enemy fighters within double the explosion radius
        for (ShipAPI ff : farawayFighters) {
            if (ff.getHullSize() == ShipAPI.HullSize.FIGHTER) {
                // Keeps a fighter already inside the radius from being listed, and hit, twice.
                if (!closeEnemies.contains(ff)) {
                    closeEnemies.add(ff);
                }
            }
        }

        // Enemy missiles are gathered out to twice the radius, and each one takes the bomblet's
        // full damage amount below.
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius * 2);
        Global.getSoundPlayer().playSound("yrxp_explode_clean", 1f, 1f, missile.getLocation(), missile.getVelocity());

        for (ShipAPI ce : closeEnemies) {
            int k = 0;
            // fighters beyond the radius are sampled out to twice it
            float reach = MathUtils.isWithinRange(ce, missile, explosionRadius) ? explosionRadius : explosionRadius * 2f;
            do {
                k++;
                // pick random points around the missile until one lands within the ship's bounds
                Vector2f point = new Vector2f(missile.getLocation());
                point.x += reach * ((float) Math.random() * 2f - 1f);
                point.y += reach * ((float) Math.random() * 2f - 1f);

                float explosionRadiusSquared = explosionRadius * explosionRadius;

                if (CollisionUtils.isPointWithinBounds(point, ce)) {
                    float minimumDamage = 0.4f * missile.getDamageAmount();
                    // The hit is a 40% minimum plus up to 10% more near the center. At 50 units
                    // the scaling part is 0.1 × 0.75 = 7.5%, for 47.5% in total. A fighter at 150
                    // units gets (10000 − 22500) / 10000 = −1.25, a negative scaling part, so it
                    // takes the 40% minimum only.
                    float scalingDamage = 0.1f * missile.getDamageAmount() * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared;
                    float damageDealt = scalingDamage < 0 ? minimumDamage : minimumDamage + scalingDamage;
                    // The damage is high explosive, does not bypass shields and is credited to the
                    // launching ship. The loop then breaks, so each enemy is hit at most once, and
                    // an enemy that no sampled point lands on takes nothing.
                    engine.applyDamage(ce, point, damageDealt, DamageType.HIGH_EXPLOSIVE, 0f, false, true, missile.getSource());
                    break;
                }
            } while (k < 1000);
        }

        for (MissileAPI cm : closeMissiles) {
            // Each enemy missile is hit at its own center with fragmentation damage equal to the
            // bomblet's damage amount.
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }
    }

    private void explodeFX() {
        // Runs on every interval elapse and draws the hit spray and glow only when the bomblet is
        // on screen; one roll picks matching colors for both.
        if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
            int explosionColor = MathUtils.getRandomNumberInRange(0, 2);
            yrxp_SpellcastUtils.spawnPEHitSpray(missile.getLocation(), 300f, 50f, 0.5f, 5f, 0.25f, PARTICLE_COLOR.get(explosionColor), 10);

            yrxp_SpellcastUtils.spawnPEExplosionGlow(missile.getLocation(), ZERO, 25f, 1f, 100f, 0.5f, EXPLOSION_COLOR.get(explosionColor), 10);
        }
    }

}
