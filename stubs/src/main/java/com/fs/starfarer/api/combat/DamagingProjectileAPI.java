// Stand-in for Starsector's DamagingProjectileAPI.
package com.fs.starfarer.api.combat;

public interface DamagingProjectileAPI extends CombatEntityAPI {
    String getProjectileSpecId();
    ShipAPI getSource();
    void setSource(ShipAPI source);
    WeaponAPI getWeapon();
    float getDamageAmount();
    float getEmpAmount();
    float getElapsed();
    float getMoveSpeed();
    boolean isFading();
    boolean isExpired();
}
