/*
 * On any hit, applies the rocket's damage amount as fragmentation to the target, adds falling-off
 * fragmentation damage to other enemies within 500 units, and plays an explosion sound. It then
 * picks one of three fragment weapon ids at random and, through mirv, spawns twelve fragments
 * evenly around the rocket, each with a smoke puff. The same id keys both EXPLOSION_COLOR and
 * PARTICLE_COLOR, so the flash and sparks match the fragments. Last, when MagicRender.screenCheck
 * passes, the effects are drawn and the rocket destroys itself with self-damage; otherwise it is
 * simply removed.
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

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * On hit effect for the bottle rocket
 *
 * Fragmentation damage and explosion, with MIRVs
 */
public class yrxp_BottleRocketOnHit implements OnHitEffectPlugin 
{
    /**
     * Keys must equal the weapon ids picked in onHit, or get returns null for the colour.
     */
    private static final Map<String, Color> EXPLOSION_COLOR = new HashMap<>();
    
    static
    {
        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_pink", new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_red", new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_orange", new Color(255, 180, 0, 255));
    }
    
    private static final Map<String, Color> PARTICLE_COLOR = new HashMap<>();
    
    static
    {
        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_pink", new Color(240, 0, 100, 255));
        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_red", new Color(240, 0, 255, 255));
        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_orange", new Color(0, 180, 255, 255));
    }
    
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);

    /**
     * mirv spawns fragments through this field, so onHit must store the engine before it calls
     * mirv.
     */
    private CombatEngineAPI engine;

    /**
     * Fragment count per hit, and also the angle step in mirv: 360 / 12 = 30 degrees.
     */
    private final int FRAG_MAX = 12;
    private final int NUM_PARTICLES = 20;

    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) 
    {
        this.engine = engine;
        
        //Deal damage to main target
        engine.applyDamage(
                target, 
                projectile.getLocation(), 
                projectile.getDamageAmount(), 
                DamageType.FRAGMENTATION, 
                0f, 
                false, 
                false, 
                projectile.getSource()
        );

        //Deal damage to nearby targets
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(projectile,500f);
        // The main target is skipped because it already took the full amount above.
        for (ShipAPI enemy : closeEnemies) 
        {
            if (enemy != target) 
            {
                float dist = MathUtils.getDistanceSquared(projectile.getLocation(), enemy.getLocation());
                // dist is the squared distance. At 0, cos(3) is about -0.99, so the damage is
                // about 0.66 of the rocket's. At 2000 (about 45 units), cos(1) is about 0.54,
                // giving about 0.15. At 500 units (250000) the cosine is nearly 1, so the damage
                // is near 0. The last true makes this damage count as soft flux on shields.
                engine.applyDamage(
                        enemy, 
                        enemy.getLocation(), 
                        2f*projectile.getDamageAmount() / 3f - projectile.getDamageAmount() / 3f * ((float) FastTrig.cos(3000f / (dist + 1000f)) + 1f), 
                        DamageType.FRAGMENTATION,
                        0f,
                        false,
                        true,
                        projectile.getSource()
                );
            }
        }

        // The high velocity boom
        Global.getSoundPlayer().playSound(
                "yrxp_fireworks_explode", 
                1f, 
                1f, 
                projectile.getLocation(), 
                projectile.getVelocity()
        );

        //Create MIRVs
        int j = 0;
        int numMirvs = FRAG_MAX;
        
        // One draw per hit, so all twelve fragments share one id and one colour; any value outside
        // 0 to 2 would fall through to pink.
        int randomWeapon = MathUtils.getRandomNumberInRange(0, 2);
        String weaponID;
        
        switch(randomWeapon)
        {
            case 0:
                weaponID = "yrxp_bottle_rocket_frag_red";
                break;
            case 1:
                weaponID = "yrxp_bottle_rocket_frag_orange";
                break;
            case 2:
            default:
                weaponID = "yrxp_bottle_rocket_frag_pink";
                break;
        }
        
        for (; j < numMirvs; j++) 
        {
            mirv(projectile, j, weaponID);
        }

        // Particles and explosion
        if (MagicRender.screenCheck(0.1f, projectile.getLocation())) 
        {
            // Central flash, tinted to match the chosen fragment id.
            engine.addHitParticle(
                    projectile.getLocation(), 
                    new Vector2f(), 
                    200f, 
                    1f, 
                    0.25f, 
                    EXPLOSION_COLOR.get(weaponID)
            );

            // Fire plasma
            for (int i = 0; i < NUM_PARTICLES; i++) 
            {
                // Random direction and speed of 0 to 100; each spark starts a fifth of its speed
                // out from the centre along that same direction, so faster sparks start farther
                // out.
                float axis = (float) Math.random() * 360f;
                float range = (float) Math.random() * 100f;
                engine.addHitParticle(
                        MathUtils.getPointOnCircumference(projectile.getLocation(), range/5f, axis),
                        MathUtils.getPointOnCircumference(new Vector2f(), range, axis),
                        2f + (float) Math.random() * 2f,
                        1f, 1f + (float) Math.random(), PARTICLE_COLOR.get(weaponID)
                );
            }

            // just to blow up if it hits another missile, dies almost immediately
            engine.applyDamage(
                    projectile, 
                    projectile.getLocation(), 
                    projectile.getHitpoints() * 2f, 
                    DamageType.FRAGMENTATION, 
                    0f, 
                    false, 
                    false, 
                    projectile
            );
        } 
        else 
        {
            // When the check fails, none of the particles are drawn and the rocket is removed
            // without self-damage.
            engine.removeEntity(projectile);
        }
    }


    /**
     * MIRVs - or the little bomblets that split off the rockets and explode
     *
     * @param projectile the rocket that splits
     * @param index to determine angle of projectile
     * @param weaponID weapon spawned as the bomblet
     */
    public void mirv(DamagingProjectileAPI projectile, int index, String weaponID) 
    {
        // Indexes 0 to 11 give 0, 30, ..., 330 degrees; the checks below keep any angle within 0
        // to 360.
        float angle = index * 360f / FRAG_MAX;

        if (angle < 0f) 
        {
            angle += 360f;
        } 
        else if (angle >= 360f) 
        {
            angle -= 360f;
        }

        // Each fragment starts 4.5 units from the rocket in its own direction and is fired along
        // that same angle.
        Vector2f location = MathUtils.getPointOnCircumference(
                projectile.getLocation(),
                4.5f + 0f,
                angle
        );

        // The smoke drifts with the parent rocket's velocity, so the puffs trail the spot where
        // the rocket split.
        Global.getCombatEngine().addSmokeParticle(
                location,
                projectile.getVelocity(),
                20f,
                0.4f,
                .5f,
                MIRV_SMOKE
        );

        // Fragments are fired from the rocket's source ship and weapon, so their hits count for
        // that same ship.
        DamagingProjectileAPI subProj = (DamagingProjectileAPI) engine.spawnProjectile(
                projectile.getSource(), 
                projectile.getWeapon(), 
                weaponID, 
                location, 
                angle, 
                null
        );
    }

}
