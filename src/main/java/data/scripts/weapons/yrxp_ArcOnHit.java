/*
 * On a ship hit, fires EMP arcs from the impact point onto the target itself. The arc count
 * depends on whether a shield or the hull was hit. For the SEAD spec, every roll succeeds: 4
 * shield-piercing arcs on a shield hit and 10 on a hull hit, each with 750 EMP and 0 damage. Any
 * other projectile gets one arc with a 25% chance on shields, or 3 arcs on the hull. These copy
 * the projectile's own damage and EMP and do not pierce shields.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class yrxp_ArcOnHit implements OnHitEffectPlugin {

    private static final String SEAD_ID = "yrxp_sead_58";

    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        float empAmount = 0;
        float onHitShieldArcPercentage = 0;
        int onHitShieldArcMaxTimes = 0;
        float onHitArmorArcPercentage = 0;
        int onHitArmorArcMaxTimes = 0;
        boolean canPierceShields = false;

        // Stays 0 for the SEAD spec, so its arcs carry EMP only.
        float damage = 0;

        switch (projectile.getProjectileSpecId()) {
            case SEAD_ID:
                onHitShieldArcPercentage = 1f;
                onHitShieldArcMaxTimes = 4;
                onHitArmorArcPercentage = 1f;
                onHitArmorArcMaxTimes = 10;
                canPierceShields = true;
                empAmount = 750;
                break;
            default:
                onHitShieldArcPercentage = 0.25f;
                onHitShieldArcMaxTimes = 1;
                onHitArmorArcPercentage = 1f;
                onHitArmorArcMaxTimes = 3;
                canPierceShields = false;
                empAmount = projectile.getEmpAmount();
                damage = projectile.getDamageAmount();
        }

        // Settings are resolved before this check; non-ship targets get no arcs.
        if (!(target instanceof ShipAPI)) {
            return;
        }
        
        if (shieldHit) {
            // Each pass rolls on its own. Math.random() is below 1, so a chance of 1f always
            // spawns the full count, while 0.25f with one pass yields an arc a quarter of the
            // time.
            for (int i = onHitShieldArcMaxTimes; i > 0; i--) {
                if ((float) Math.random() < onHitShieldArcPercentage) {
                    createArc(projectile, target, point, engine, empAmount, damage, canPierceShields);
                }
            }
        } else {
            for (int i = onHitArmorArcMaxTimes; i > 0; i--) {
                if ((float) Math.random() < onHitArmorArcPercentage) {
                    createArc(projectile, target, point, engine, empAmount, damage, canPierceShields);
                }
            }
        }
    }

    /**
     * The target is both the anchor and the arc's end entity, so the arc runs from the impact
     * point onto the target. The maximum range of 100000 keeps range from ever cutting the arc
     * short. Blue is the fringe color and white the core.
     */
    private void createArc(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, CombatEngineAPI engine, float emp, float dam, boolean canPierceShields) {

        // The piercing variant lets the arc reach the hull even when the shield was hit.
        if (canPierceShields) {
            engine.spawnEmpArcPierceShields(projectile.getSource(), point, target, target, DamageType.ENERGY,
                    dam, // damage
                    emp, // emp 
                    100000f, // max range 
                    "tachyon_lance_emp_impact",
                    20f, // thickness
                    new Color(25, 100, 155, 255),
                    new Color(255, 255, 255, 255)
            );
        } else { // spawn weak arcs
            engine.spawnEmpArc(projectile.getSource(), point, target, target, DamageType.ENERGY,
                    dam, // damage
                    emp, // emp 
                    100000f, // max range 
                    "tachyon_lance_emp_impact",
                    20f, // thickness
                    new Color(25, 100, 155, 255),
                    new Color(255, 255, 255, 255)
            );
        }
    }
}
