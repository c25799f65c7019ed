/*
 * On a hit against a ship's hull, deals extra fragmentation damage drawn at random from a range
 * chosen by projectile spec id, then plays a hit sound. When the VFX setting is on, it also adds
 * one hit particle in a randomly chosen color. Projectile ids with no configured range deal zero
 * extra damage and get a zero-size particle.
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

public class yrxp_HollowPointOnHit implements OnHitEffectPlugin {

    private static final String ALTE_ID = "yrxp_ma_witch_alte_hefrag";
    private static final int ALTE_DAMAGE_MIN = 10;
    private static final int ALTE_DAMAGE_MAX = 30;
    private static final float ALTE_FX_SIZE = 20f;

    /**
     * Hit particle colors, keyed 0 to 2 so a random index can select one.
     */
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();

    private static final String SFX = "yrxp_alte_mg_hit";

    private static final Vector2f ZERO = new Vector2f();

    private static Random rng = new Random();

    /**
     * Returns a uniform integer from min to max inclusive; for the configured id, nextInt(21) + 10
     * gives 10 to 30. For any other id both bounds stay 0, so nextInt(1) always returns 0.
     */
    private static float damageAmount(DamagingProjectileAPI projectile) {
        int damageMin = 0;
        int damageMax = 0;

        switch (projectile.getProjectileSpecId()) {
            case ALTE_ID:
                damageMin = ALTE_DAMAGE_MIN;
                damageMax = ALTE_DAMAGE_MAX;
                break;

            default:
                break;
        }

        return rng.nextInt(damageMax - damageMin + 1) + damageMin;
    }

    static {
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255));
    }

    private boolean showVFX = false;

    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // The setting is read again on every hit rather than cached.
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");

        // Missiles, asteroids and other non-ship targets are skipped, as are shield hits.
        if (!(target instanceof ShipAPI) || shieldHit) {
            return;
        }

        // A copy of the target's velocity, so the particle and sound drift with the target.
        Vector2f v_target = new Vector2f(target.getVelocity());
        float fxSize = 0f;

        switch (projectile.getProjectileSpecId()) {
            case ALTE_ID:
                fxSize = ALTE_FX_SIZE;
                break;

            default:
                break;
        }

        // Uses no EMP, does not bypass shields and deals no soft flux; damage is credited to the
        // projectile's source ship.
        engine.applyDamage(target, point, damageAmount(projectile), DamageType.FRAGMENTATION, 0f, false, false, projectile.getSource());

        if (showVFX) {
            engine.addHitParticle(
                    point,
                    v_target,
                    fxSize,
                    1f,
                    1f + (float) Math.random(),
                    EXPLOSION_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
        }

        Global.getSoundPlayer().playSound(SFX, 1f, 1f, point, v_target);


    }
}
