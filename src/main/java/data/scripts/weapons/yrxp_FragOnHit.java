/*
 * On each projectile hit, deals an extra fragmentation damage instance at the impact point. When a
 * settings flag is on, it also draws a particle burst and sometimes a smoke cloud. The projectile
 * spec id picks both the bonus damage and the smoke size. The small and large bolter shots have
 * their own values, and any other id falls back to the small values. Damage is applied whether or
 * not the visual effects are enabled.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_FragOnHit implements OnHitEffectPlugin {

    private static final String BOLTER_SML_ID = "yrxp_autobolter_shot";
    private static final int BOLTER_SML_FRAG_DMG = 20;
    private static final float BOLTER_SML_FX_SIZE = 20;

    private static final String BOLTER_LRG_ID = "yrxp_dual_chaingun_shot";
    private static final int BOLTER_LRG_FRAG_DMG = 25;
    private static final float BOLTER_LRG_FX_SIZE = 40;

    private static final Vector2f ZERO = new Vector2f();
    private static final Integer PARTICLE_COUNT = 8;
    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put(0, new Color(255, 200, 100, 255));
        PARTICLE_COLOR.put(1, new Color(150, 150, 150, 255));
        PARTICLE_COLOR.put(2, new Color(200, 100, 0, 255));

    }

    private static final Color MIRV_SMOKE = new Color (255, 225, 200, 255);
    private static final String SFX = "yrxp_on_hit";

    private static Random rng = new Random();

    private boolean showVFX = false;


    /**
     * Maps the spec id to bonus damage: 20 for the small shot, 25 for the large shot, and 20 for
     * any other id. The int is widened to float on return.
     */
    private static float damageAmount(DamagingProjectileAPI projectile) {
        int damageBonus = 0;
        switch (projectile.getProjectileSpecId()) {
            case BOLTER_SML_ID:
                damageBonus = BOLTER_SML_FRAG_DMG;
                break;
            case BOLTER_LRG_ID:
                damageBonus = BOLTER_LRG_FRAG_DMG;
                break;

            default:
                damageBonus = BOLTER_SML_FRAG_DMG;
                break;
        }

        return damageBonus;

    }


    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // Read from settings again on every hit, so the field only holds the value seen on the
        // latest hit.
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
        float fxSize = 0;
        // Smoke size is 20 for the small shot and unknown ids, and 40 for the large shot.
        switch (projectile.getProjectileSpecId()) {
            case BOLTER_SML_ID:
                fxSize = BOLTER_SML_FX_SIZE;
                break;
            case BOLTER_LRG_ID:
                fxSize = BOLTER_LRG_FX_SIZE;
                break;


            default:
                fxSize = BOLTER_SML_FX_SIZE;
                break;
        }


        //Applies damage before playing the VFX
        engine.applyDamage(
                target,
                point,
                damageAmount(projectile),
                DamageType.FRAGMENTATION,
                0f,
                false,
                false,
                projectile.getSource());

        // With effects off the method ends here, after the bonus damage has already been applied.
        if (showVFX) {
        //hit particle burst
        float axis = (float)Math.random() * 360f;
        float range = (float)Math.random() * 100;
        // One color is chosen per hit, so all particles of a burst share it. The int range is
        // inclusive, giving keys 0 to 2, and each key exists in the color map.
        int explosionColor = MathUtils.getRandomNumberInRange(0, 2);
        //spawn the required amount of particles
        for (int i = PARTICLE_COUNT; i > 0; i--) {
            //get a new random axis and range
            axis = (float)Math.random() * 360f;
            // Each particle spawns range/5 from the hit point and moves outward along the same
            // angle at speed range. For example, range 50 spawns 10 units out moving at 50.
            range = (float)Math.random() * 100;
            //plot the particle spawn then spawn the particle
            engine.addHitParticle(
                    MathUtils.getPointOnCircumference(point, range / 5, axis),
                    MathUtils.getPointOnCircumference(ZERO, range, axis),
                    4f + (float) Math.random() * 5f,
                    1f,
                    (float) Math.random() * 0.5f,
                    PARTICLE_COLOR.get(explosionColor));
        }
        //spawn impact smoke cloud
        if (MathUtils.getRandomNumberInRange(0, 3) == 0){
            // Inclusive bounds 0 to 3 make this about one hit in four. The cloud moves with the
            // target's velocity.
            Global.getCombatEngine().addNebulaParticle(point, target.getVelocity(),
                    fxSize*1f, 2f, 0.4f, 0.6f, 2f, MIRV_SMOKE);
        }
        } else {
            return;
        }

    }
}
