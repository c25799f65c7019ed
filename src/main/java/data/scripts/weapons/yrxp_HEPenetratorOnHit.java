/*
 * On a hit, starts a screen distortion wave where the projectile is, then fires a submunition from
 * the missile's location toward the center of whatever it struck. The projectile is cast to a
 * missile, so the effect only works for missile projectiles; any other kind throws a
 * ClassCastException. The engine and the missile's source are stored in fields on every hit, and
 * the submunition spawn reads the engine from that field.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_HEPenetratorOnHit implements OnHitEffectPlugin {

    public static final Color FLARE_FRINGE = new Color(255, 175, 50);
    public static final Color FLARE_CORE = new Color(255, 200, 200);
    private static final Vector2f ZERO = new Vector2f();
    private static final float HE_DAMAGE = 1500;
    protected CombatEngineAPI engine;
    private ShipAPI ship;
    private MissileAPI missile;

    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target,
                      Vector2f point, boolean shieldHit, ApplyDamageResultAPI result, CombatEngineAPI engine) {

        projectile.getWeapon();


        // The wave is 200 across at intensity 50; its size fades in over one second while its
        // intensity fades out over one second.
        WaveDistortion wave = new WaveDistortion(projectile.getLocation(), ZERO);
        wave.setSize(200.0f);
        wave.setIntensity(50.0f);
        wave.fadeInSize(1f);
        wave.fadeOutIntensity(1f);
        DistortionShader.addDistortion(wave);

        // This must be set before the submunition spawn below, since that reads the engine from
        // this field.
        this.engine = engine;
        missile = (MissileAPI) projectile;
        ship = missile.getSource();

        doExplosion(missile, target, shieldHit);
    }

    private void doExplosion(MissileAPI missile, CombatEntityAPI target, boolean shieldHit) {
        mirv(missile, target);
    }


    public void mirv(MissileAPI missile, CombatEntityAPI target) {

        // Aims at the target's center rather than the impact point, so the submunition points
        // through the hull even on a glancing hit.
        float correctAngle = VectorUtils.getAngle(missile.getLocation(), target.getLocation());

        Vector2f location = missile.getLocation();
        // The submunition starts at the missile's position and is given no inherited velocity.
        DamagingProjectileAPI subProj = (DamagingProjectileAPI) engine.spawnProjectile(missile.getSource(), missile.getWeapon(), "yrxp_SPECIAL_hypersonic_submunition", location, correctAngle, ZERO);
    }
}
