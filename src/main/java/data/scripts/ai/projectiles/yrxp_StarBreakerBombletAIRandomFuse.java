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

/**
 * Bomblet AI with a random fuse. It coasts for 1 to 2 seconds, deals its damage once, and flashes
 * for explodeLength seconds. Then it removes itself.
 */
@SuppressWarnings({"unchecked", "unused"})
public class yrxp_StarBreakerBombletAIRandomFuse implements MissileAIPlugin
{
    
    // Keys 0 to 2 pair with the same keys in PARTICLE_COLOR. explodeFX uses one random index for
    // both maps, so core and particle colours always match.
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();
    private static final Map<Integer, Color> PARTICLE_COLOR;

    static
    {
        // Pink-magenta for the core explosion
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255));
        // Red for the core explosion
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255));
        // Yellow for the core explosion
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255));

        // magenta for outer particles
        PARTICLE_COLOR = new HashMap<>();
        PARTICLE_COLOR.put(0, new Color(240, 0, 100, 255));
        //bluish purple for the outer particles
        PARTICLE_COLOR.put(1, new Color(240, 0, 255, 255));
        //weak blue for the outer particles
        PARTICLE_COLOR.put(2, new Color(0, 180, 255, 255));
    }

    // ==========================================================
    // ==========================================================
    // == Weapon-specific constants here                      ===
    // ==========================================================
    // ==========================================================
    
    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    // Each cycle picks a new period between 0.01 and 0.1 seconds, so the flashes come at uneven
    // gaps.
    private final IntervalUtil explodeInterval = new IntervalUtil(0.01f, 0.1f);
    // This default is always replaced in the constructor by a random 1 to 2 seconds.
    private float explodeDelay = 0.5f;
    // The burst window only starts counting after the fuse has run out. Once it drops below zero
    // the bomblet is removed.
    private float explodeLength = 0.5f;
    // Ships are hit out to this radius, and fighters and missiles out to twice it (300).
    private float explosionRadius = 150f;
    // Keeps explodeDamage to a single call, while explodeFX runs on every elapsed interval.
    private boolean doOnce = false;
    private boolean showVFX = false;
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private static final int NUM_PARTICLES = 5;

    
    public yrxp_StarBreakerBombletAIRandomFuse(MissileAPI missile, ShipAPI launchingShip)
    {
        // Set up the missile AI
        if (engine != Global.getCombatEngine())
        {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        this.explodeDelay = MathUtils.getRandomNumberInRange(1f, 2f);
        // The huge arming time keeps the bomblet from arming by itself, so it deals damage only
        // through explodeDamage.
        this.missile.setArmingTime(999999);
        this.showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
    }
    
    @Override
    public void advance(float amount)
    {
    
        if (engine.isPaused())
        {
            return;
        }
        // Remove the bomblet if the missile is fading
        if (missile.isFading())
        {
            engine.removeEntity(missile);
            return;
        }
        
        // Fuse countdown. No thrust command is given, so the bomblet keeps its drift.
        if (this.explodeDelay > 0)
        {
            this.explodeDelay -= amount;
            return;
        }
        
        if (this.explodeLength < 0)
        {
            engine.removeEntity(missile);
            return;
        }
        
        this.explodeLength -= amount;
        this.explodeInterval.advance(amount);
        // The first elapsed interval after the fuse deals the damage, and every elapsed interval
        // adds a flash.
        if (this.explodeInterval.intervalElapsed())
        {
            if (!doOnce)
            {
                doOnce = true;
                explodeDamage();
            }
            explodeFX();
        }
    }
    
    // Ships within the radius and fighters within twice the radius each take one hit at a random
    // point on their hull. Enemy missiles within twice the radius take full damage as
    // fragmentation.
    private void explodeDamage()
    {
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        // Fighters from the wider search are added only if not already listed, so no fighter is
        // hit twice.
        List<ShipAPI> farawayFighters = AIUtils.getNearbyEnemies(missile, explosionRadius * 2);
        for (ShipAPI ff : farawayFighters)
        {
            if (ff.getHullSize() == ShipAPI.HullSize.FIGHTER && !closeEnemies.contains(ff))
            {
                closeEnemies.add(ff);
            }
        }
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius * 2);
        Global.getSoundPlayer().playSound("explosion_from_damage", 1, 1, missile.getLocation(), missile.getVelocity());
        for (ShipAPI ce : closeEnemies)
        {
            // randomize damage based on distance
            int k = 0;
            float explosionRadiusSquared = explosionRadius * explosionRadius;
            // Random points are drawn in a square of side 2R centred on the bomblet (4R for a
            // fighter beyond R), and the first point inside the ship's bounds takes the hit. After
            // 1000 misses the ship gets no damage, as happens when no part of it lies in the square.
            float reach = MathUtils.isWithinRange(ce, missile, explosionRadius) ? explosionRadius : explosionRadius * 2f;
            do
            {
                k++;
                Vector2f point = new Vector2f(missile.getLocation()); // Gets the missiles current location.
                point.x += reach * (((float) Math.random() * 2f) - 1f); // x coordinate shifted by  up to the reach, and down by the reach (value of rand range -1.0 to 1.0)
                point.y += reach * (((float) Math.random() * 2f) - 1f); // y coordinate shifted by  up to the reach, and down by the reach (value of rand range -1.0 to 1.0)
                if (CollisionUtils.isPointWithinBounds(point, ce))
                { // if that new point is actually on the ship, continue.
                    // do a rough AI calculation for damage based on range
                    float minimumDamage = 0.4f * missile.getDamageAmount();
                    // Damage is a 40% base plus up to 10% scaled by (R² − d²) / R². Example:
                    // damage 1000, R 150, d 75: (22500 − 5625) / 22500 = 0.75, so 400 + 75 = 475.
                    // At d 0 it is 500.
                    float scalingDamage = 0.1f * missile.getDamageAmount() * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared;
                    // When d exceeds R the scaled part goes negative, as for a far fighter. Damage
                    // is then held at the 40% base.
                    float damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                    // High explosive with no EMP, not bypassing shields, and counted as soft flux.
                    // It is credited to the launching ship.
                    engine.applyDamage(ce, point, damageDealt, DamageType.HIGH_EXPLOSIVE, 0f, false, true, missile.getSource());
                    break; // but don't keep applying damage for however much ist left of the for loop
                }
            }
            while (k < 1000); // give up after 1000 tries
        }
        for (MissileAPI cm : closeMissiles)
        {
            // Each missile takes the bomblet's full damage at its own centre, with no range
            // falloff.
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }
    }
    
    private void explodeFX()
    {
        // Effects are drawn only when the bomblet is on or near the screen.
        if (MagicRender.screenCheck(0.1f, missile.getLocation()))
        {
            int explosionColor = MathUtils.getRandomNumberInRange(0, 2);
            // Central flash with a size of twice the radius (300), shown for 1 second.
            engine.addHitParticle(missile.getLocation(), new Vector2f(), explosionRadius * 2f, 1, 1, EXPLOSION_COLOR.get(explosionColor));
            if (showVFX)
            {
                for (int i = 0; i < NUM_PARTICLES; i++)
                {
                    float axis = (float) Math.random() * 360f;
                    float range = (float) Math.random() * 500f;
                    // Each particle starts range/5 out along a random axis and moves outward at
                    // speed range, with range between 0 and 500. It is 10 to 32 in size and lasts
                    // 1 to 2 seconds.
                    engine.addHitParticle(MathUtils.getPointOnCircumference(missile.getLocation(), range / 5f, axis), MathUtils.getPointOnCircumference(new Vector2f(), range, axis), 10f + (float) Math.random() * 22, 1, 1f + (float) Math.random(), PARTICLE_COLOR.get(explosionColor));
                }
            }
        }
    }
}
