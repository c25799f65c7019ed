/*
 * Uses the same per-spec arc settings as the plain arc effect, but each arc ends at the mount
 * location of a weapon on the struck ship. Candidates are the ship's weapons that are firing. If
 * none are firing, the candidates are all small weapons, then all medium, then all large, and the
 * first tier that is not empty wins. A ship with no candidates gets no arcs. For every successful
 * roll, createArc draws an arc to a random candidate and also calls applyDamage at that mount with
 * the same damage and EMP.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import java.awt.Color;
import java.util.ArrayList;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_ArcToPDOnHit implements OnHitEffectPlugin {

    private static final String SEAD_ID = "yrxp_sead_58";

    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        float empAmount = 0;
        float onHitShieldArcPercentage = 0;
        int onHitShieldArcMaxTimes = 0;
        float onHitArmorArcPercentage = 0;
        int onHitArmorArcMaxTimes = 0;
        boolean canPierceShields = false;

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

        if (!(target instanceof ShipAPI)) {
            return;
        }

        // Holds whichever candidate tier is chosen below, not only point-defense weapons.
        ArrayList<WeaponAPI> pdWeapons = new ArrayList<WeaponAPI>();
        if (target instanceof ShipAPI) {
            ShipAPI targetShip = (ShipAPI) target;

            // Firing weapons are preferred over any size-based choice.
            for (WeaponAPI weapon : targetShip.getAllWeapons()) {
                if (weapon.isFiring()) {
                    pdWeapons.add(weapon);
                }
            }
            // Each fallback runs only when every earlier step found nothing, so sizes are never
            // mixed in the list.
            if (pdWeapons.size() <= 0) {
                for (WeaponAPI weapon : targetShip.getAllWeapons()) {
                    if (weapon.getSize() == WeaponAPI.WeaponSize.SMALL) {
                        pdWeapons.add(weapon);
                    }
                }
            }
            if (pdWeapons.size() <= 0) {
                for (WeaponAPI weapon : targetShip.getAllWeapons()) {
                    if (weapon.getSize() == WeaponAPI.WeaponSize.MEDIUM) {
                        pdWeapons.add(weapon);
                    }
                }
            }
            if (pdWeapons.size() <= 0) {
                for (WeaponAPI weapon : targetShip.getAllWeapons()) {
                    if (weapon.getSize() == WeaponAPI.WeaponSize.LARGE) {
                        pdWeapons.add(weapon);
                    }
                }
            }

        }

        // Only reached with an empty list when the ship has no weapons at all.
        if (pdWeapons.size() <= 0) {
            return;
        }

        WeaponAPI targetWeapon;

        if (shieldHit) {
            for (int i = onHitShieldArcMaxTimes; i > 0; i--) {
                if ((float) Math.random() < onHitShieldArcPercentage) {
                    // The int overload of getRandomNumberInRange includes both ends, so size() - 1
                    // is the last valid index. The same weapon can be picked more than once.
                    targetWeapon = pdWeapons.get(MathUtils.getRandomNumberInRange(0, pdWeapons.size() - 1));
                    // A new SimpleEntity wraps the mount location as the arc's end point.
                    createArc(projectile, target, point, new SimpleEntity(targetWeapon.getLocation()), engine, empAmount, damage, canPierceShields);
                }
            }
        } else {
            for (int i = onHitArmorArcMaxTimes; i > 0; i--) {
                if ((float) Math.random() < onHitArmorArcPercentage) {
                    targetWeapon = pdWeapons.get(MathUtils.getRandomNumberInRange(0, pdWeapons.size() - 1));
                    createArc(projectile, target, point, new SimpleEntity(targetWeapon.getLocation()), engine, empAmount, damage, canPierceShields);
                }
            }
        }
    }

    /**
     * Draws an arc anchored on the target from the impact point to vfxPoint, then applies damage
     * there directly. The SEAD spec uses the piercing arc, and other specs use the normal arc.
     */
    private void createArc(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, CombatEntityAPI vfxPoint, CombatEngineAPI engine, float emp, float dam, boolean canPierceShields) {

        if (canPierceShields) {
            engine.spawnEmpArcPierceShields(projectile.getSource(), point, target, vfxPoint, DamageType.OTHER,
                    dam, // damage
                    emp, // emp 
                    100000f, // max range 
                    "tachyon_lance_emp_impact",
                    20f, // thickness
                    new Color(25, 100, 155, 255),
                    new Color(255, 255, 255, 255)
            );
            // Damage lands at the weapon mount with bypassShields and dealsSoftFlux both true. For
            // SEAD, dam is 0, so each arc adds only 750 EMP here.
            engine.applyDamage(target, vfxPoint.getLocation(), dam, DamageType.ENERGY, emp, true, true, projectile.getSource());
        } else { // spawn weak arcs
            engine.spawnEmpArc(projectile.getSource(), point, target, vfxPoint, DamageType.ENERGY,
                    dam, // damage
                    emp, // emp 
                    100000f, // max range 
                    "tachyon_lance_emp_impact",
                    20f, // thickness
                    new Color(25, 100, 155, 255),
                    new Color(255, 255, 255, 255)
            );
            // Each arc passes the same dam and emp values to both spawnEmpArc and applyDamage.
            engine.applyDamage(target, vfxPoint.getLocation(), dam, DamageType.ENERGY, emp, true, true, projectile.getSource());
        }
    }
}
