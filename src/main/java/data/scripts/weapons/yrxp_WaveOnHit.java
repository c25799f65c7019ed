/*
 * Adds a screen-distortion ripple where certain missiles hit, chosen by the id of the weapon that
 * fired the projectile. One id gets a smaller, weaker wave, and the other gets a larger, stronger
 * one with arc attenuation. Any other id adds nothing.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_WaveOnHit implements OnHitEffectPlugin {

    private static final String LRBM_MISSILE_ID = "yrxp_lrbm_10k";
    private static final String LCM_MISSILE_ID = "yrxp_lcm_3000";
    private final static Vector2f ZERO = new Vector2f();

    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // The switch keys on the launching weapon's spec id, not on the projectile's own id.
        switch (projectile.getWeapon().getSpec().getWeaponId()) {
            case LRBM_MISSILE_ID:
                // The wave sits at the projectile's location with zero velocity, sharing the
                // single ZERO vector; it grows to full size over one second while its intensity
                // fades out over the same second.
                WaveDistortion wave = new WaveDistortion(projectile.getLocation(), ZERO);
                wave.setSize(200);
                wave.setIntensity(50);
                wave.fadeInSize(1f);
                wave.fadeOutIntensity(1f);
                DistortionShader.addDistortion(wave);
                break;
            case LCM_MISSILE_ID:
                wave = new WaveDistortion(projectile.getLocation(), ZERO);
                wave.setArcAttenuationWidth(100f);
                wave.setSize(300f);
                wave.setIntensity(100f);
                wave.fadeInSize(1f);
                wave.fadeOutIntensity(1f);
                DistortionShader.addDistortion(wave);
        }
    }
}
