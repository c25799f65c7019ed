/*
 * Adds bonus kinetic damage to ship hits that shrinks the longer the projectile has been flying,
 * then optionally sprays hit particles. onHit returns early for non-ship targets and reads the VFX
 * setting. It then calls applyKineticDamageBonus and picks an effect size by projectile spec. If
 * VFX is on, it spawns PARTICLE_COUNT particles, all in one randomly chosen color. The bonus decay
 * rate is scaled by the weapon's base range over its range after the source ship's ballistic range
 * bonus, so range bonuses slow the decay. rng and the color map are static and shared by every
 * instance.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_ATGunOnHit implements OnHitEffectPlugin {

    /**
     * Each projectile kind has a block of constants: the damage roll bounds, the largest kinetic
     * bonus, the bonus lost per second of flight, and an effect size. Each ID must equal the
     * projectile spec id exactly for a switch case to match it.
     */
    private static final String MYSTIC_LRG_ID = "yrxp_danmaku_kinetic_lrg";
    private static final int MYSTIC_LRG_DAMAGE_MIN = 2;
    private static final int MYSTIC_LRG_DAMAGE_MAX = 30;
    private static final int MYSTIC_LRG_KINETIC_DAMAGE_BONUS_MAX = 30;
    private static final int MYSTIC_LRG_BONUS_FALLOFF_PER_SECOND = 1;
    private static final float MYSTIC_LRG_FX_SIZE = 160;

    private static final String MYSTIC_ID = "yrxp_danmaku_kinetic";
    private static final int MYSTIC_DAMAGE_MIN = 1;
    private static final int MYSTIC_DAMAGE_MAX = 15;
    private static final int MYSTIC_KINETIC_DAMAGE_BONUS_MAX = 15;
    private static final int MYSTIC_BONUS_FALLOFF_PER_SECOND = 3;
    private static final float MYSTIC_FX_SIZE = 100;

    private static final String ONSOKU_ID = "yrxp_at_shot";
    private static final int ONSOKU_DAMAGE_MIN = 50;
    private static final int ONSOKU_DAMAGE_MAX = 150;
    private static final int ONSOKU_KINETIC_DAMAGE_BONUS_MAX = 200;
    private static final int ONSOKU_BONUS_FALLOFF_PER_SECOND = 10;
    private static final float ONSOKU_FX_SIZE = 100;

    private static final String MOMO_ID = "yrxp_at_shot_sml";
    private static final int MOMO_DAMAGE_MIN = 30;
    private static final int MOMO_DAMAGE_MAX = 90;
    private static final int MOMO_KINETIC_DAMAGE_BONUS_MAX = 120;
    private static final int MOMO_BONUS_FALLOFF_PER_SECOND = 6;
    private static final float MOMO_FX_SIZE = 60;

    private static final String ENMA_ID = "yrxp_arty_41_shot";
    private static final int ENMA_DAMAGE_MIN = 150;
    private static final int ENMA_DAMAGE_MAX = 450;
    private static final int ENMA_KINETIC_DAMAGE_BONUS_MAX = 400;
    private static final int ENMA_BONUS_FALLOFF_PER_SECOND = 20;
    private static final float ENMA_FX_SIZE = 150;

    private static final String MURASAME_ID = "yrxp_murasame_shot";
    private static final int MURASAME_DAMAGE_MIN = 400;
    private static final int MURASAME_DAMAGE_MAX = 800;
    private static final int MURASAME_KINETIC_DAMAGE_BONUS_MAX = 2000;
    private static final int MURASAME_BONUS_FALLOFF_PER_SECOND = 100;
    private static final float MURASAME_FX_SIZE = 300;

    private static final String CLARION_ID = "yrxp_ma_sniper_shot";
    private static final int CLARION_DAMAGE_MIN = 120;
    private static final int CLARION_DAMAGE_MAX = 240;
    private static final int CLARION_KINETIC_DAMAGE_BONUS_MAX = 300;
    private static final int CLARION_BONUS_FALLOFF_PER_SECOND = 15;
    private static final float CLARION_FX_SIZE = 120;

    /**
     * Origin for particle velocities: getPointOnCircumference around it gives a vector of length
     * range pointing along axis. It is shared and static, so it is only read.
     */
    private static final Vector2f ZERO = new Vector2f();
    private static final Integer PARTICLE_COUNT = 8;
    /**
     * Keys 0 to 2 match getRandomNumberInRange(0, 2) in onHit; adding a color means widening that
     * range too.
     */
    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();
    private static final String SFX = "yrxp_on_hit";

    private static Random rng = new Random();

    static {

        PARTICLE_COLOR.put(0, new Color(0, 200, 100, 255));
        PARTICLE_COLOR.put(1, new Color(0, 0, 255, 255));
        PARTICLE_COLOR.put(2, new Color(0, 180, 255, 255));
    }

    /**
     * Picks bounds by spec and returns a uniform integer in [min, max], both ends included. For
     * example, MOMO gives nextInt(61) + 30, so 30 to 90. For an unlisted spec both bounds stay 0,
     * and nextInt(1) + 0 returns 0.
     */
    private static float damageAmount(DamagingProjectileAPI projectile) {
        int damageMin = 0;
        int damageMax = 0;
        switch (projectile.getProjectileSpecId()) {
            case MYSTIC_ID:
                damageMin = MYSTIC_DAMAGE_MIN;
                damageMax = MYSTIC_DAMAGE_MAX;
                break;
            case MYSTIC_LRG_ID:
                damageMin = MYSTIC_LRG_DAMAGE_MIN;
                damageMax = MYSTIC_LRG_DAMAGE_MAX;
                break;
            case MOMO_ID:
                damageMin = MOMO_DAMAGE_MIN;
                damageMax = MOMO_DAMAGE_MAX;
                break;
            case ONSOKU_ID:
                damageMin = ONSOKU_DAMAGE_MIN;
                damageMax = ONSOKU_DAMAGE_MAX;
                break;
            case ENMA_ID:
                damageMin = ENMA_DAMAGE_MIN;
                damageMax = ENMA_DAMAGE_MAX;
                break;
            case CLARION_ID:
                damageMin = CLARION_DAMAGE_MIN;
                damageMax = CLARION_DAMAGE_MAX;
                break;
            case MURASAME_ID:
                damageMin = MURASAME_DAMAGE_MIN;
                damageMax = MURASAME_DAMAGE_MAX;
                break;
        }
        return rng.nextInt(damageMax - damageMin + 1) + damageMin;
    }

    /**
     * Overwritten from settings on every ship hit before it is read.
     */
    private boolean showVFX = false;

    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        

        // Missiles, asteroids and other non-ship entities get neither the bonus nor particles.
        if (!(target instanceof ShipAPI)) {
            return;
        }

        // Read from settings on each hit rather than once, so the current value of the setting
        // always applies.
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");

        // The bonus damage is applied before any visual work, whether or not VFX is enabled.
        applyKineticDamageBonus(projectile, target, point, shieldHit, engine);

        // Stays 0 for any projectile spec not listed below.
        float fxSize = 0;
        switch (projectile.getProjectileSpecId()) {
            case MYSTIC_ID:
                fxSize = MYSTIC_FX_SIZE;
                break;
            case MYSTIC_LRG_ID:
                fxSize = MYSTIC_LRG_FX_SIZE;
                break;
            case MOMO_ID:
                fxSize = MOMO_FX_SIZE;
                break;
            case ONSOKU_ID:
                fxSize = ONSOKU_FX_SIZE;
                break;
            case ENMA_ID:
                fxSize = ENMA_FX_SIZE;
                break;
            case CLARION_ID:
                fxSize = CLARION_FX_SIZE;
                break;
            case MURASAME_ID:
                fxSize = MURASAME_FX_SIZE;
                break;
        }

        if (showVFX) {
            float axis = (float) Math.random() * 360;
            float range = (float) Math.random() * 100;

            // One color is rolled per hit and used by all of its particles.
            int explosionColor = MathUtils.getRandomNumberInRange(0, 2);

            // Each particle gets a fresh angle and a fresh range of 0 to 100. It starts within
            // range/5 (0 to 20 units) of the impact and moves outward along the same angle at
            // speed range. Size is 4 to 9, brightness 1 and duration 0 to 0.5 s.
            for (int i = PARTICLE_COUNT; i > 0; i--) {
                axis = (float) Math.random() * 360;
                range = (float) Math.random() * 100;
                engine.addHitParticle(
                        MathUtils.getPointOnCircumference(point, range / 5, axis),
                        MathUtils.getPointOnCircumference(ZERO, range, axis),
                        4 + (float) Math.random() * 5,
                        1,
                        (float) Math.random() * 0.5f,
                        PARTICLE_COLOR.get(explosionColor)
                );
            }
        }

    }

    /**
     * Looks up the bonus maximum and decay for the spec, derives the current bonus from flight
     * time, and applies it as a separate kinetic hit at the impact point.
     */
    private void applyKineticDamageBonus(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, CombatEngineAPI engine) {
        // An unlisted spec keeps a maximum of 0, so the bonus is never positive and nothing is
        // applied.
        int damageMax = 0;
        int damageFalloff = 0;

        switch (projectile.getProjectileSpecId()) {
            case MYSTIC_ID:
                damageMax = MYSTIC_KINETIC_DAMAGE_BONUS_MAX;
                damageFalloff = MYSTIC_BONUS_FALLOFF_PER_SECOND;
                break;
            case MYSTIC_LRG_ID:
                damageMax = MYSTIC_LRG_KINETIC_DAMAGE_BONUS_MAX;
                damageFalloff = MYSTIC_LRG_BONUS_FALLOFF_PER_SECOND;
                break;
            case MOMO_ID:
                damageMax = MOMO_KINETIC_DAMAGE_BONUS_MAX;
                damageFalloff = MOMO_BONUS_FALLOFF_PER_SECOND;
                break;
            case ONSOKU_ID:
                damageMax = ONSOKU_KINETIC_DAMAGE_BONUS_MAX;
                damageFalloff = ONSOKU_BONUS_FALLOFF_PER_SECOND;
                break;
            case ENMA_ID:
                damageMax = ENMA_KINETIC_DAMAGE_BONUS_MAX;
                damageFalloff = ENMA_BONUS_FALLOFF_PER_SECOND;
                break;
            case CLARION_ID:
                damageMax = CLARION_KINETIC_DAMAGE_BONUS_MAX;
                damageFalloff = CLARION_BONUS_FALLOFF_PER_SECOND;
                break;
            case MURASAME_ID:
                damageMax = MURASAME_KINETIC_DAMAGE_BONUS_MAX;
                damageFalloff = MURASAME_BONUS_FALLOFF_PER_SECOND;
                break;
        }

        float baseRange = projectile.getWeapon().getRange();
        float effectiveRange = projectile.getSource().getMutableStats().getBallisticWeaponRangeBonus().computeEffective(projectile.getWeapon().getRange());
        // The ratio is below 1 when the source has a positive range bonus. For example, ENMA with
        // base range 1000 and effective 1250 gives 0.8, so the decay is 16 per second. After 5 s
        // the bonus is 400 - 5 * 16 = 320.
        float falloffMultiplierFromRangeBonus = baseRange / effectiveRange;
        float damageBonus = damageMax - (projectile.getElapsed() * (damageFalloff * falloffMultiplierFromRangeBonus));

        // There is no lower floor: once decay reaches the maximum, the projectile gets no bonus at
        // all.
        if (damageBonus <= 0) {
            return;
        }
        // This is a second damage instance with 0 EMP. bypassShields and dealsSoftFlux are both
        // false, and it is credited to the firing ship.
        engine.applyDamage(
                target, point, damageBonus, DamageType.KINETIC, 0, false, false,
                projectile.getSource()
        );
    }
}
