/*
 * Runs a bomblet that stays unarmed, waits half a second, then pulses every 0.3 to 0.5 seconds
 * until it starts fading and is removed. Each pulse calls explodeDamage and then explodeFX.
 * explodeDamage collects enemy ships within the radius plus fighters within twice it, hits each
 * once at a sampled point inside its bounds, and hits every enemy missile within twice the radius.
 * explodeFX draws a flash and, only when the VFX setting is on, a spray of particles.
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

public class yrxp_LaserArtilleryBombletAI implements MissileAIPlugin {

    private static final float AOE_DPT = 50f;

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    /**
     * Each elapsed interval is one pulse of damage and flash. Its length is chosen between 0.3 and
     * 0.5 seconds.
     */
    private final IntervalUtil explodeInterval = new IntervalUtil(0.3f, 0.5f);
    /**
     * Seconds counted down before the first pulse. advance returns early until this reaches zero
     * or below.
     */
    private float explodeDelay = 0.5f;
    private float explosionRadius = 100f;
    private boolean doOnce = false;
    /**
     * Read once from settings. When false, explodeFX draws only the main flash and skips the
     * particles.
     */
    private boolean showVFX = false;

    public yrxp_LaserArtilleryBombletAI(MissileAPI missile, ShipAPI launchingShip) {
        // engine is still null at this point, so the current combat engine is always stored.
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        // Keeps the missile unarmed for any practical flight time, so its damage comes from
        // explodeDamage and not from an armed impact.
        missile.setArmingTime(999999f);
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }
        //remove the bomblet if fading
        if (missile.isFading()) {
            // Removing the bomblet once it starts fading ends the pulses at once instead of
            // letting them run through the fade.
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
            // Picks the next interval length again from the same 0.3 to 0.5 second range.
            explodeInterval.setInterval(0.3f, 0.5f);
            //deals damage on every interval
            if (!doOnce) {
                explodeDamage();
            }
            explodeFX();
        }
    }

    private void explodeDamage() {
        //AOE
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        // This wider search keeps only fighters. The contains check stops a fighter already within
        // the radius from being added a second time.
        List<ShipAPI> farawayFighters = AIUtils.getNearbyEnemies(missile, explosionRadius * 2f);
        for (ShipAPI ff : farawayFighters) {
            if (ff.getHullSize() == ShipAPI.HullSize.FIGHTER && !closeEnemies.contains(ff)) {
                closeEnemies.add(ff);
            }
        }
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius * 2f);
        //magic "explosion" sound lol
        Global.getSoundPlayer().playSound("yrxp_explode_clean", 1f, 1f, missile.getLocation(), missile.getVelocity());
        //hit ships
        Vector2f point;
        float minimumDamage;
        float scalingDamage;
        float damageDealt;
        float explosionRadiusSquared;
        int k = 0;
        for (ShipAPI ce : closeEnemies) {
            k = 0;
            // Samples random points in a square of side 2 × reach until one falls inside the ship's
            // bounds; a fighter beyond the radius widens it to 4 × explosionRadius. After 1000
            // misses the ship takes nothing this pulse.
            float reach = MathUtils.isWithinRange(ce, missile, explosionRadius) ? explosionRadius : explosionRadius * 2f;
            do {
                k++;
                // Each try starts from a fresh copy of the missile location, so random offsets
                // never build up across tries.
                point = new Vector2f(missile.getLocation());

                point.x += reach * (((float) Math.random() * 2f) - 1f);
                point.y += reach * (((float) Math.random() * 2f) - 1f);

                explosionRadiusSquared = explosionRadius * explosionRadius;

                if (CollisionUtils.isPointWithinBounds(point, ce)) {
                    minimumDamage = 20f;
                    // Scales linearly with squared distance, from 5 at the center to 0 at the
                    // radius. For example, a squared distance of 3600 gives 5 × 6400 / 10000 =
                    // 3.2, so the ship takes 23.2 damage. A fighter beyond the radius gets a
                    // negative value and takes the flat 20.
                    scalingDamage = 5f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (explosionRadiusSquared);
                    damageDealt = (scalingDamage < 0f) ? minimumDamage : minimumDamage + scalingDamage;
                    // Energy damage lands at the sampled point, with no EMP, shields not bypassed
                    // and soft flux dealt, attributed to the missile's source ship.
                    engine.applyDamage(ce, point, damageDealt, DamageType.ENERGY, 0.0f, false, true, missile.getSource());
                    // Leaving at the first point that lands inside the ship means each ship takes
                    // at most one hit per pulse.
                    break;
                }
            } while (k < 1000);
        }
        //hit missiles
        for (MissileAPI cm : closeMissiles) {
            // Each enemy missile within twice the radius takes the bomblet's full damage amount as
            // fragmentation damage on every pulse.
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }
    }
    /**
     * Keyed 0 to 2 to match the random index chosen in explodeFX. The same index also selects the
     * matching entry in PARTICLE_COLOR.
     */
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();

    static {
        EXPLOSION_COLOR.put(0, new Color(230, 230, 230, 255));
        EXPLOSION_COLOR.put(1, new Color(100, 100, 255, 255));
        EXPLOSION_COLOR.put(2, new Color(0, 180, 255, 255));
    }
    //particle-specific data
    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put(0, new Color(100, 0, 240, 255));
        PARTICLE_COLOR.put(1, new Color(240, 240, 240, 255));
        PARTICLE_COLOR.put(2, new Color(0, 180, 255, 255));
    }
    /**
     * A shared zero vector, used both as the flash's still velocity and as the circle center when
     * building particle velocities.
     */
    private static final Vector2f ZERO = new Vector2f();
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private static final int NUM_PARTICLES = 5;

    /**
     * Purely visual. It draws nothing when MagicRender.screenCheck reports the bomblet's location
     * as off screen.
     */
    private void explodeFX() {
        //check if on-screen
        if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
            //choose explosion color
            int explosionColor = MathUtils.getRandomNumberInRange(0, 2);
            //main explosion
            engine.addHitParticle(
                    missile.getLocation(),
                    ZERO,
                    explosionRadius * 2f,
                    1f,
                    1f,
                    EXPLOSION_COLOR.get(explosionColor));
            // The main flash is already drawn at this point, so only the particle spray depends on
            // the VFX setting.
            if (!showVFX) {
                return;
            }
            //particles
            float dir;
            float dist;
            for (int i = 0; i < NUM_PARTICLES; i++) {
                dir = (float) Math.random() * 360f;
                dist = (float) Math.random() * 100f;
                // Each particle starts dist / 5 from the center and moves outward along the same
                // heading at speed dist. For example, dist 50 spawns a particle 10 units out that
                // moves at 50 units per second.
                engine.addHitParticle(
                        MathUtils.getPointOnCircumference(missile.getLocation(), dist / 5f, dir),
                        MathUtils.getPointOnCircumference(ZERO, dist, dir),
                        2f + ((float) Math.random() * 2f),
                        1f,
                        0.2f,
                        1f + (float) Math.random(),
                        PARTICLE_COLOR.get(explosionColor));
            }
        }
    }
}
