// Stand-in for Starsector's WeaponAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public interface WeaponAPI {
    /**
     * This enum lacks Starsector's mixed mount types such as HYBRID, UNIVERSAL and SYNERGY.
     */
    enum WeaponType { BALLISTIC, ENERGY, MISSILE, DECORATIVE, BUILT_IN, SYSTEM }
    enum WeaponSize { SMALL, MEDIUM, LARGE }
    enum AIHints { PD, PD_ONLY, ANTI_FTR, STRIKE }

    String getId();
    WeaponSpecAPI getSpec();
    void ensureClonedSpec();
    WeaponType getType();
    WeaponSize getSize();
    boolean hasAIHint(AIHints hint);
    ShipAPI getShip();
    WeaponSlotAPI getSlot();
    Vector2f getLocation();
    float getCurrAngle();
    void setCurrAngle(float angle);
    float getRange();
    float getChargeLevel();
    float getCooldown();
    float getCooldownRemaining();
    void setRemainingCooldownTo(float cooldown);
    int getAmmo();
    void setAmmo(int ammo);
    int getMaxAmmo();
    void setMaxAmmo(int maxAmmo);
    boolean isFiring();
    boolean isDisabled();
    boolean isPermanentlyDisabled();
    void disable();
    DamageAPI getDamage();
    AnimationAPI getAnimation();
    SpriteAPI getSprite();
    SpriteAPI getUnderSpriteAPI();
    EveryFrameWeaponEffectPlugin getEffectPlugin();
}
