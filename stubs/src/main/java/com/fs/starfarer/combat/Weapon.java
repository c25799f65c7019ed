// Stand-in for the game's weapon: plain, keeps its spec, slot, ammo, cooldown, charge and angle.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.*;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.loading.Sprite;
import com.fs.starfarer.loading.WeaponSlot;
import com.fs.starfarer.loading.WeaponSpec;
import java.util.EnumSet;
import org.lwjgl.util.vector.Vector2f;

public class Weapon implements WeaponAPI {
    public String id;
    public WeaponSpec spec;
    public boolean specCloned;
    public WeaponType type = WeaponType.BALLISTIC;
    public WeaponSize size = WeaponSize.SMALL;
    public final EnumSet<AIHints> hints = EnumSet.noneOf(AIHints.class);
    public ShipAPI ship;
    public WeaponSlot slot;
    public final Vector2f location = new Vector2f();
    public float currAngle, range = 600f, chargeLevel, cooldown = 1f, cooldownRemaining, damage = 100f;
    public int ammo = 10, maxAmmo = 10;
    public boolean firing, disabled, permanentlyDisabled;
    public final Animation animation = new Animation(1);
    public final Sprite sprite = new Sprite(), underSprite = new Sprite();
    public EveryFrameWeaponEffectPlugin effectPlugin;

    public Weapon(String id) {
        this.id = id;
        this.spec = new WeaponSpec(id);
        this.slot = new WeaponSlot(id + "_slot", 0f);
    }

    public String getId() { return id; }
    public WeaponSpecAPI getSpec() { return spec; }
    public void ensureClonedSpec() {
        if (!specCloned) {
            spec = spec.copy();
            specCloned = true;
        }
    }
    public WeaponType getType() { return type; }
    public WeaponSize getSize() { return size; }
    public boolean hasAIHint(AIHints hint) { return hints.contains(hint); }
    public ShipAPI getShip() { return ship; }
    public WeaponSlotAPI getSlot() { return slot; }
    public Vector2f getLocation() { return location; }
    public float getCurrAngle() { return currAngle; }
    public void setCurrAngle(float angle) { currAngle = angle; }
    public float getRange() { return range; }
    public float getChargeLevel() { return chargeLevel; }
    public float getCooldown() { return cooldown; }
    public float getCooldownRemaining() { return cooldownRemaining; }
    public void setRemainingCooldownTo(float cooldown) { cooldownRemaining = cooldown; }
    public int getAmmo() { return ammo; }
    public void setAmmo(int ammo) { this.ammo = ammo; }
    public int getMaxAmmo() { return maxAmmo; }
    public void setMaxAmmo(int maxAmmo) { this.maxAmmo = maxAmmo; }
    public boolean isFiring() { return firing; }
    public boolean isDisabled() { return disabled || permanentlyDisabled; }
    public boolean isPermanentlyDisabled() { return permanentlyDisabled; }
    public void disable() { disabled = true; }
    public DamageAPI getDamage() {
        return new DamageAPI() {
            public float getDamage() { return damage; }
            public float computeDamageDealt(float elapsed) { return damage * Math.max(0f, elapsed); }
        };
    }
    public AnimationAPI getAnimation() { return animation; }
    public SpriteAPI getSprite() { return sprite; }
    public SpriteAPI getUnderSpriteAPI() { return underSprite; }
    public EveryFrameWeaponEffectPlugin getEffectPlugin() { return effectPlugin; }
}
