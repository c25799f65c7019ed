/*
 * On a hit against a ship, rolls for extra energy arcs on the struck target, with settings picked
 * by projectile spec id. The railgun shot uses fixed damage and EMP and arcs that pierce shields;
 * any other projectile uses its own damage and EMP with ordinary arcs. Hits on armour or hull roll
 * several times, while shield hits roll only when the target's flux level is above 0.8. createArc
 * spawns each arc, choosing the piercing or the ordinary engine call.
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

public class yrxp_ElectrorailOnHit implements OnHitEffectPlugin 
{
    /**
     * Must be a compile-time constant to serve as a string switch case.
     */
    private static final String RAILGUN_ID = "yrxp_railgun_shot";
    
    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) 
    {
        float onHitShieldArcPercentage;
        int onHitShieldArcMaxTimes;
        float onHitArmorArcPercentage;
        int onHitArmorArcMaxTimes;
        
        boolean canPierceShields;
        
        float emp;
        float dam;
        
        //Get projectile types and settings
        switch(projectile.getProjectileSpecId())
        {
            // Railgun shot: armour hits roll 3 times at 40%, about 1.2 arcs on average, and shield
            // hits roll 3 times at 10%; each arc deals 200 energy damage and 400 EMP.
            case RAILGUN_ID:
                onHitShieldArcPercentage = 0.1f;
                onHitShieldArcMaxTimes = 3;
                onHitArmorArcPercentage = 0.4f;
                onHitArmorArcMaxTimes = 3;
                canPierceShields = true;
                emp = 400f;
                dam = 200f;
                break;
                
            default:
                // Other projectiles: with a chance of 1, Math.random() is always below it, so an
                // armour hit always makes exactly 3 arcs; a shield hit above the flux threshold
                // rolls once at 25%.
                onHitShieldArcPercentage = 0.25f;
                onHitShieldArcMaxTimes = 1;
                onHitArmorArcPercentage = 1f;
                onHitArmorArcMaxTimes = 3;
                canPierceShields = false;
                emp = projectile.getEmpAmount();
                dam = projectile.getDamageAmount();
                break;
        }
        
        //If not a ship..end
        if(!(target instanceof ShipAPI))
        {
            // Settings are picked before this check, but only ships get arcs.
            return;
        }
        
        ShipAPI targetShip = (ShipAPI)target;
        
        //Roll #1 - RNG for arc
        //If no shield hit
        if(!shieldHit)
        {
            // Each pass is an independent roll, so the arc count ranges from 0 up to the maximum.
            int i = onHitArmorArcMaxTimes;
            while(i>0)
            {
                //Randomize arc
                if((float) Math.random()<onHitArmorArcPercentage)
                {
                    createArc(projectile, target, point, engine, emp, dam, canPierceShields);
                }
                
                //Decrement
                i = i-1;
            }
        }
        
        //Roll #2 - High flux
        //If shield hit
        else
        {
            //If target flux level is above 80%
            if(targetShip.getFluxLevel()>0.8)
            {
                // Reached only above 0.8 flux level; at exactly 0.8 no roll is made.
                int i = onHitShieldArcMaxTimes;
                while(i>0)
                {
                    //Randomize arc
                    if((float) Math.random()<onHitShieldArcPercentage)
                    {
                        createArc(projectile, target, point, engine, emp, dam, canPierceShields);
                    }
                    
                    //Decrement
                    i = i-1;
                }
            }
        }
    }
    
    /**
     * Each arc starts at the impact point, anchored to and aimed at the struck entity, with a
     * reach of 100000 so range never stops it.
     */
    private void createArc(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, CombatEngineAPI engine, float emp, float dam, boolean canPierceShields)
    {
        if(canPierceShields)
        {
            // The piercing variant lets the arc pass through shields, and only the railgun shot
            // uses it.
            engine.spawnEmpArcPierceShields(
                    projectile.getSource(), 
                    point, 
                    target, 
                    target, 
                    DamageType.ENERGY,
                    dam,
                    emp, // empDamage
                    100000f, // maxrange 
                    "tachyon_lance_emp_impact",
                    20f, // thickness
                    new Color(25,100,155,255),
                    new Color(255,255,255,255)           
            );
        }
        else
        {
            engine.spawnEmpArc(
                    projectile.getSource(), 
                    point, 
                    target, 
                    target,
                    DamageType.ENERGY,
                    dam,
                    emp, // empDamage
                    100000f, // maxrange 
                    "tachyon_lance_emp_impact",
                    20f, // thickness
                    new Color(25,100,155,255),
                    new Color(255,255,255,255)
            );
        }
    }
}
