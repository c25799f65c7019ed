// Stand-in for the game's projectile: plain, a spec id, a source and damage.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public class Projectile extends Entity implements DamagingProjectileAPI {
    public String specId;
    public ShipAPI source;
    public WeaponAPI weapon;
    public float damageAmount = 100f, empAmount, elapsed;
    /** The base speed: the speed it is spawned with. */
    public float moveSpeed = 1000f;
    public boolean fading, expired;

    public Projectile(String specId) {
        this.specId = specId;
        collisionRadius = 5f;
        collisionClass = CollisionClass.PROJECTILE_FF;
    }

    public String getProjectileSpecId() { return specId; }
    public ShipAPI getSource() { return source; }
    public void setSource(ShipAPI source) { this.source = source; }
    public WeaponAPI getWeapon() { return weapon; }
    public float getDamageAmount() { return damageAmount; }
    public float getEmpAmount() { return empAmount; }
    public float getElapsed() { return elapsed; }
    public float getMoveSpeed() { return moveSpeed; }
    public boolean isFading() { return fading; }
    public boolean isExpired() { return expired; }

    @Override
    public void move(float amount) {
        // Elapsed time only grows: nothing here fades or expires a projectile at the end of its
        // range, as the game does.
        elapsed += amount;
        super.move(amount);
    }
}
