/*
 * Adds extra effects when this projectile hits something. The hit sound plays every time. Visual
 * effects run only when the shared VFX switch is on: a flare, a ripple distortion, a burst of
 * explosion particles and a stream of arc sprites. Next, an EMP arc strikes every enemy missile
 * and every enemy ship within 600 units. Last, more arcs strike the ship that was hit: one
 * shield-piercing arc with a 25% chance on a shield hit, or three arcs on a hull hit. All arcs go
 * through createArc, using the hit point as the origin.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.utils.yrxp_AnamorphicFlare;
import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

import particleengine.Emitter;
import particleengine.Particles;

public class yrxp_ShineRayOnHit implements OnHitEffectPlugin {

    private static final String SEAD_ID = "yrxp_sead_58";
    /**
     * Flare tints keyed 0 to 2, so a random integer in that range selects one; showFX draws two
     * independent picks, one for each of the flare's two colors.
     */
    private static final java.util.Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();
    private static final java.util.Map<String, Color> FRINGE_COLOR;
    private static final java.util.Map<String, Color> CORE_COLOR;
    /**
     * Explosion particle tints keyed 0 to 2 like PARTICLE_COLOR, so each hit picks one at random.
     */
    private static final java.util.Map<Integer, Color> EXPLOSION_COLOR;
    private static final Color SPAWN_SMOKE;
    /**
     * Shared zero velocity passed to the ripple, so the ripple stays at the hit location instead
     * of drifting.
     */
    private static final Vector2f ZERO;

    static {
        PARTICLE_COLOR.put(0, new Color(50, 50, 200, 200));
        PARTICLE_COLOR.put(1, new Color(150, 40, 200, 255));
        PARTICLE_COLOR.put(2, new Color(50, 220, 100, 255));
        FRINGE_COLOR = new HashMap<>();
        FRINGE_COLOR.put("active", new Color(50, 50, 200, 200));
        FRINGE_COLOR.put("inactive", new Color(150, 40, 200, 255));
        CORE_COLOR = new HashMap<>();
        CORE_COLOR.put("active", new Color(250, 100, 100, 200));
        CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));
        EXPLOSION_COLOR = new HashMap<>();
        EXPLOSION_COLOR.put(0, new Color(127, 115, 115, 200));
        EXPLOSION_COLOR.put(1, new Color(115, 200, 115, 200));
        EXPLOSION_COLOR.put(2, new Color(175, 146, 100, 200));
        SPAWN_SMOKE = new Color(211, 211, 211, 255);
        ZERO = new Vector2f();
    }

    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // Chance per iteration and iteration count for arcs on the struck ship, with separate
        // values for shield hits and other hits.
        final float
                onHitShieldArcPercentage = 0.25f,
                onHitArmorArcPercentage = 1f;
        final int
                onHitShieldArcMaxTimes = 1,
                onHitArmorArcMaxTimes = 3;
        final boolean canPierceShields = true;
        // Damage and EMP given to every arc this hit spawns, both the area arcs and the direct
        // arcs.
        final float
                emp = 1000f,
                dam = 500f;
        WeaponAPI weapon = projectile.getWeapon();
        // Effects come first, then the area arcs, then the arcs on the struck ship.
        showFX(projectile, engine, weapon);
        disableNearbyEnemiesAndMissiles(projectile, point, engine, dam, emp);
        causeEMPArcs(projectile, target, point, shieldHit, engine, onHitShieldArcPercentage, onHitArmorArcPercentage, dam, emp, onHitShieldArcMaxTimes, onHitArmorArcMaxTimes, canPierceShields);
    }

    public void showFX(DamagingProjectileAPI projectile, CombatEngineAPI engine, WeaponAPI weapon) {
        // The sound plays even when VFX are off. It is placed at the firing weapon and uses its
        // ship's velocity, so both the weapon and its ship must be non-null.
        Global.getSoundPlayer().playSound("yrxp_shine_ray_hit", 1f, 1f, weapon.getLocation(), weapon.getShip().getVelocity());
        if (yrxp_SpellcastUtils.SHOW_VFX) {
            float angle = 0f;
            // The flare is drawn at a copy of the projectile location with angle 0, so it lies
            // horizontal. Its two colors are picked independently and may differ.
            yrxp_AnamorphicFlare.createFlare(projectile.getSource(), new Vector2f(projectile.getLocation()), engine, 1f, 0.3f, angle, 1f, 1f, PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)), PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0,2)));
            RippleDistortion wave = new RippleDistortion(projectile.getLocation(),ZERO);
            wave.setSize(300f);
            wave.setIntensity(150f);
            // The ripple's size grows in over one second while its intensity fades out over the
            // same second.
            wave.setFrameRate(99.99999f);
            wave.fadeInSize(1f);
            wave.fadeOutIntensity(1f);
            DistortionShader.addDistortion(wave);
            // Thirty explosion sprites start 30 to 50 units from the hit and move outward at 100.
            // Negative radial acceleration slows them and draws them back as they shrink.
            Emitter emitter = Particles.initialize(projectile.getLocation(), "graphics/fx/explosion1.png");
            emitter.circleOffset(30f, 50f);
            emitter.life(0.75f, 1.25f);
            emitter.fadeTime(0.1f, 0.1f, 0.3f, 0.5f);
            emitter.facing(0f, 360f);
            emitter.turnRate(-50f, 50f);
            emitter.turnAcceleration(-50f, 50f);
            emitter.circleVelocity(100f, 100f);
            emitter.radialAcceleration(-50f, -100f);
            emitter.revolutionRate(-20f, 20f);
            emitter.color(EXPLOSION_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
            // Each particle gets a random hue jitter, then drifts toward a less saturated, darker
            // and slightly more transparent color over its life.
            emitter.randomHSVA(20f, 0.1f, 0f, 0f);
            emitter.colorShiftHSVA(0f, -0.3f, -0.3f, -0.05f);
            emitter.size(150f, 200f);
            emitter.growthRate(100f, 150f);
            emitter.growthAcceleration(-50f, -75f);
            Particles.burst(emitter, 30);
            // Arc sprites are emitted as a stream over time rather than in a single burst.
            Emitter arcEmitter = Particles.initialize(projectile.getLocation(), "graphics/fx/emp_arcs.png");
            arcEmitter.life(0.5f, 1f);
            arcEmitter.fadeTime(0f, 0f, 0.15f, 0.25f);
            arcEmitter.size(50f, 50f, 500f, 500f);
            arcEmitter.growthRate(-40f, -80f);
            arcEmitter.turnRate(-10f, 10f);
            arcEmitter.facing(0f, 360f);
            arcEmitter.color(0.7f, 1f, 1f, 0.7f);
            arcEmitter.facing(0f, 360f);
            arcEmitter.alphaShift(-0.5f, -0.5f);
            Particles.stream(arcEmitter, 1, 5f, 1f);
        }
    }

    public void causeEMPArcs(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, CombatEngineAPI engine, float onHitShieldArcPercentage, float onHitArmorArcPercentage, float dam, float emp, int onHitShieldArcMaxTimes, int onHitArmorArcMaxTimes, boolean canPierceShields) {
        // Only ships get direct arcs. Missiles and other entities that are hit can still be arced
        // by the area pass.
        if (!(target instanceof ShipAPI)) return;
        if (shieldHit) {
            // With one iteration at chance 0.25, a shield hit gives one shield-piercing arc about
            // one time in four, and otherwise none.
            for (int i = onHitShieldArcMaxTimes; i > 0; i--) {
                if ((float) Math.random() < onHitShieldArcPercentage) {
                    createArc(projectile, target, point, engine, emp, dam, canPierceShields);
                }
            }
        } else {
            // Math.random() is always below 1, so with chance 1 every check passes and each hull
            // hit gives exactly three arcs.
            for (int i = onHitArmorArcMaxTimes; i > 0; i--) {
                if ((float) Math.random() < onHitArmorArcPercentage) {
                    createArc(projectile, target, point, engine, emp, dam, canPierceShields);
                }
            }
        }
    }

    /**
     * Arcs every enemy missile, then every enemy ship, within 600 units of the projectile. These
     * arcs never pierce shields, and empty lists simply spawn nothing.
     */
    public void disableNearbyEnemiesAndMissiles(DamagingProjectileAPI projectile, Vector2f point, CombatEngineAPI engine, float dam, float emp) {
        List<MissileAPI> nearbyMissiles = AIUtils.getNearbyEnemyMissiles(projectile, 600f);
        for (MissileAPI enemy : nearbyMissiles) {
            createArc(projectile, enemy, point, engine, emp, dam, false);
        }
        List<ShipAPI> nearbyEnemies = AIUtils.getNearbyEnemies(projectile, 600f);
        for (ShipAPI enemy : nearbyEnemies) {
            createArc(projectile, enemy, point, engine, emp, dam, false);
        }
    }

    /**
     * Spawns one energy arc from the hit point, using the target as both anchor and aim. The
     * 100000 range means distance never stops the arc. The flag only chooses the shield-piercing
     * variant; both variants share sound, width 20 and colors.
     */
    private void createArc(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, CombatEngineAPI engine, float emp, float dam, boolean canPierceShields) {
        if (canPierceShields) {
            engine.spawnEmpArcPierceShields(projectile.getSource(), point, target, target, DamageType.ENERGY, dam, emp, 100000f, "tachyon_lance_emp_impact",20f,
                    new Color(25,100,155,255), new Color(255,255,255,255));
        } else {
            engine.spawnEmpArc(projectile.getSource(), point, target, target, DamageType.ENERGY, dam, emp, 100000f, "tachyon_lance_emp_impact",20f,
                    new Color(25,100,155,255), new Color(255,255,255,255));
        }
    }
}
