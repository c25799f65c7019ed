// Stand-in for Starsector's ShipSystemAPI.
package com.fs.starfarer.api.combat;

public interface ShipSystemAPI {
    enum SystemState { IDLE, IN, ACTIVE, OUT, COOLDOWN }

    String getId();
    SystemState getState();
    float getEffectLevel();
    boolean isOn();
    boolean isActive();
    boolean isChargeup();
    boolean isOutOfAmmo();
    int getAmmo();
    float getCooldownRemaining();
    void setCooldownRemaining(float remaining);
    void deactivate();
}
