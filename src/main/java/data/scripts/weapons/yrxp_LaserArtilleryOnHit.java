/*
 * On any hit, plays an explosion sound where the projectile is. When the global VFX flag is set,
 * it also streams one burst of shrinking, spinning arc particles there. Last, it registers a haze
 * with the haze plugin at the impact point, passing along the projectile, its weapon and its
 * source ship. The haze is added whether or not VFX is on.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.everyframe.yrxp_LaserArtilleryHazePlugin;
import data.scripts.utils.yrxp_SpellcastUtils;

import org.lwjgl.util.vector.Vector2f;

import particleengine.Emitter;
import particleengine.Particles;

public class yrxp_LaserArtilleryOnHit implements OnHitEffectPlugin {

    /**
     * Arc particles are drawn at twice this size, 240 units.
     */
    private float explosionSize = 120f;


    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI result, CombatEngineAPI engine) {

        Global.getSoundPlayer().playSound("yrxp_laser_rain_explosion", 1f, 1f, projectile.getLocation(), projectile.getVelocity());

        if (yrxp_SpellcastUtils.SHOW_VFX) {
            Emitter arcEmitter = Particles.initialize(projectile.getLocation(), "graphics/fx/emp_arcs.png");
            // Each arc particle lives from 0.5 to 1 second.
            arcEmitter.life(0.5f, 1f);
            arcEmitter.fadeTime(0f, 0f, .15f, 0.25f);
            arcEmitter.size(explosionSize * 2f, explosionSize * 2f, explosionSize * 2f, explosionSize * 2f);
            // Negative growth makes the arcs shrink by 40 to 80 units per second.
            arcEmitter.growthRate(-40f, -80f);
            arcEmitter.turnRate(-10f, 10f);
            // A random start facing from 0 to 360 and a turn rate of up to 10 either way make each
            // burst look different.
            arcEmitter.facing(0f, 360f);
            arcEmitter.color(0.7f, 1f, 1f, 0.7f);
            arcEmitter.facing(0f, 360f);
            arcEmitter.alphaShift(-0.5f, -0.5f);
            Particles.stream(arcEmitter, 1, 5f, 1f);
        }

        // The haze is placed at the impact point, not at the projectile's location used for the
        // sound and arcs.
        yrxp_LaserArtilleryHazePlugin.addHaze(
                point,
                projectile,
                projectile.getWeapon(),
                projectile.getSource(),
                120f,
                1.5f
        );
    }
}
