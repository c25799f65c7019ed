// Stand-in for the game's ship system: plain state machine IDLE -> IN -> ACTIVE -> OUT -> COOLDOWN -> IDLE.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.DroneLauncherShipSystemAPI;

public class ShipSystem implements DroneLauncherShipSystemAPI {
    public String id;
    public SystemState state = SystemState.IDLE;
    public float inTime = 0.5f, activeTime = 2f, outTime = 0.5f, cooldown = 5f, stateTime, cooldownRemaining;
    public int ammo = 1, maxAmmo = 1;

    public ShipSystem(String id) { this.id = id; }

    public String getId() { return id; }
    public SystemState getState() { return state; }
    public boolean isOn() { return state == SystemState.IN || state == SystemState.ACTIVE || state == SystemState.OUT; }
    public boolean isActive() { return isOn(); }
    public boolean isChargeup() { return state == SystemState.IN; }
    public boolean isOutOfAmmo() { return ammo <= 0; }
    public int getAmmo() { return ammo; }
    public float getCooldownRemaining() { return cooldownRemaining; }
    public void setCooldownRemaining(float remaining) {
        cooldownRemaining = remaining;
        if (state == SystemState.IDLE && remaining > 0f) state = SystemState.COOLDOWN;
    }

    public float getEffectLevel() {
        return switch (state) {
            case IN -> inTime <= 0f ? 1f : Math.min(1f, stateTime / inTime);
            case ACTIVE -> 1f;
            case OUT -> outTime <= 0f ? 0f : Math.max(0f, 1f - stateTime / outTime);
            default -> 0f;
        };
    }

    public void activate() {
        if (state != SystemState.IDLE || isOutOfAmmo()) return;
        ammo--;
        state = SystemState.IN;
        stateTime = 0f;
    }

    public void deactivate() {
        if (isOn()) {
            state = SystemState.OUT;
            stateTime = 0f;
        }
    }

    void advance(float amount) {
        stateTime += amount;
        switch (state) {
            case IN -> { if (stateTime >= inTime) { state = SystemState.ACTIVE; stateTime = 0f; } }
            case ACTIVE -> { if (stateTime >= activeTime) { state = SystemState.OUT; stateTime = 0f; } }
            case OUT -> { if (stateTime >= outTime) { state = SystemState.COOLDOWN; cooldownRemaining = cooldown; } }
            case COOLDOWN -> {
                cooldownRemaining -= amount;
                if (cooldownRemaining <= 0f) {
                    cooldownRemaining = 0f;
                    state = SystemState.IDLE;
                    if (ammo < maxAmmo) ammo++;
                }
            }
            default -> { }
        }
    }
}
