/*
 * Runs lingering damage zones in combat. Other code registers zones through the static addHaze,
 * which appends to a list shared by every instance. Each frame, advance ticks one 0.1 s interval.
 * On frames where it elapses, every zone picks a random point within its size of its origin,
 * damages each enemy within that size of the zone's projectile, and may spawn a particle at the
 * point. Every zone also loses the frame's time from its duration and is removed once that drops
 * below zero.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_LaserArtilleryHazePlugin extends BaseEveryFrameCombatPlugin {

    /**
     * Three particle colors keyed 0 to 2, one picked uniformly at random per tick.
     */
    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();
    static {
        PARTICLE_COLOR.put(0, new Color(100,100,200,255));
        PARTICLE_COLOR.put(1, new Color(0,0,255,255));
        PARTICLE_COLOR.put(2, new Color(255,255,255,255));
    }

    private static final Vector2f ZERO = new Vector2f();
    private final IntervalUtil fxInterval = new IntervalUtil(.1f, .1f);
    private CombatEngineAPI engine;


    public static class HazePointData {

        public float duration;
        public float size;
        public CombatEntityAPI projectile;
        public ShipAPI ship;
        public WeaponAPI weapon;
        /**
         * Center of the random hit points. Enemies are searched for around the projectile, not
         * around this point.
         */
        private Vector2f origin;

        public HazePointData(Vector2f origin, CombatEntityAPI projectile, WeaponAPI weapon, ShipAPI ship, float size, float duration) {
            this.origin = origin;
            this.weapon = weapon;
            this.projectile = projectile;
            this.ship = ship;
            this.size = size;
            this.duration = duration;

        }
    }

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
    }

    /**
     * Static, so the list is shared by all plugin instances, and entries leave only through
     * removeHaze.
     */
    private static List<HazePointData> entityList = new ArrayList<>();

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // init may not have run yet, so fall back to the global engine.
        if (engine == null) engine = Global.getCombatEngine();
        if (engine == null) return;

        if (engine.isPaused()) return;

        // With no zones the interval is not advanced either, so its timer pauses.
        if (entityList.isEmpty()) return;

        // Advanced once before the loop, so every zone ticks on the same frame.
        fxInterval.advance(amount);

        // Iterating over a copy lets removeHaze drop entries during the loop without a
        // ConcurrentModificationException.
        for (HazePointData haze : new ArrayList<>(entityList)) {

            if (fxInterval.intervalElapsed()) {
                Vector2f origin = MathUtils.getRandomPointInCircle(haze.origin, haze.size);

                List<ShipAPI> enemies = AIUtils.getNearbyEnemies(haze.projectile, haze.size);
                if (!enemies.isEmpty()) {
                    // Each tick deals 10% of the weapon's damage computed for one tick's length.
                    // That value is applied as both energy damage and EMP, without bypassing
                    // shields, as soft flux.
                    float damage = (haze.weapon.getDamage().computeDamageDealt(fxInterval.getIntervalDuration()) * 0.10f);
                    for (ShipAPI enemy : enemies) {

                        engine.applyDamage(enemy, origin,
                                damage, DamageType.ENERGY,
                                damage, false, true, haze.ship);
                    }


                }
                if (yrxp_SpellcastUtils.SHOW_VFX) {
                    // Particle size is 1 to 4 times the zone size, and it lasts 0.3 to 1.3 s.
                    int explosionColor = MathUtils.getRandomNumberInRange(0, 2);
                    engine.addHitParticle(origin, ZERO, haze.size * (1f + (float) Math.random() * 3f),
                            1f, 0.3f + (float) Math.random(), PARTICLE_COLOR.get(explosionColor));
                }
            }

            // Duration counts down every frame, not only on ticks. Example: a duration of 2 gives
            // about 20 damage ticks at the 0.1 s interval.
            haze.duration -= amount;

            if (haze.duration < 0f) removeHaze(haze);
        }
    }

    /**
     * size serves as the radius for both the enemy search and the spread of hit points.
     */
    public static void addHaze(Vector2f origin, CombatEntityAPI projectile, WeaponAPI weapon, ShipAPI ship, float size, float duration) {
        entityList.add(new HazePointData(origin,projectile,weapon,ship,size,duration));
    }

    public static void removeHaze(HazePointData haze) {
        entityList.remove(haze);
    }

}
