// Stand-in for the game's ship: plain, keeps the parts and state the mod reads and writes.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.*;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.loading.HullSpec;
import com.fs.starfarer.loading.Variant;
import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class Ship extends Entity implements ShipAPI {
    private static int nextId;

    public String id = "ship_" + (nextId++), fleetMemberId;
    public HullSize hullSize;
    public HullSpec hullSpec;
    public Variant variant;
    public final ShipStats stats = new ShipStats();
    public boolean hulk, ally, shuttlePod, phased, retreating, holdFire, defenseDisabled, landing;
    public int originalOwner;
    public float currentCR = 0.7f;
    public final FluxTracker fluxTracker = new FluxTracker();
    public Shield shield;
    public ShipSystem system, phaseCloak;
    /** Replaceable so a host can give the ship a grid of its hull's size (odd widths have a centre column). */
    public ArmorGrid armorGrid = new ArmorGrid(4, 4, 100f);
    public final EngineController engineController = new EngineController();
    public final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
    public ShipAIPlugin shipAI;
    public ShipAPI shipTarget, parentStation, landingTarget;
    public PersonAPI captain, originalCaptain;
    public final List<WeaponAPI> weapons = new ArrayList<>();
    public final List<WeaponGroupAPI> weaponGroups = new ArrayList<>();
    public final List<ShipAPI> childModules = new ArrayList<>();
    public WeaponSlotAPI stationSlot;
    public boolean stationSlotCloned;
    public final Vector2f moduleOffset = new Vector2f();
    public final Map<String, Object> customData = new HashMap<>();
    public int systemUses;
    /** Commands of the current frame (applied when the ship moves) and every command ever given. */
    public final List<ShipCommand> commands = new ArrayList<>(), commandLog = new ArrayList<>();
    /** Visual state set by the mod: jitter, weapon glow, afterimages (kept, never drawn). */
    public final List<String> visuals = new ArrayList<>();

    public Ship(String hullId, HullSize hullSize) {
        this.hullSize = hullSize;
        this.hullSpec = new HullSpec(hullId, hullSize);
        this.variant = new Variant(hullId + "_stand_in", hullSpec);
        stats.entity = this;
        stats.variant = variant;
        collisionRadius = switch (hullSize) {
            case FIGHTER -> 20f;
            case FRIGATE -> 50f;
            case DESTROYER -> 80f;
            case CRUISER -> 120f;
            case CAPITAL_SHIP -> 180f;
            default -> 10f;
        };
        collisionClass = hullSize == HullSize.FIGHTER ? CollisionClass.FIGHTER : CollisionClass.SHIP;
        hitpoints = maxHitpoints = 1000f;
        stats.getMaxSpeed().setBaseValue(100f);
        stats.getAcceleration().setBaseValue(100f);
        stats.getDeceleration().setBaseValue(100f);
        stats.getMaxTurnRate().setBaseValue(60f);
        stats.getTurnAcceleration().setBaseValue(60f);
        stats.getFluxDissipation().setBaseValue(100f);
    }

    public void addWeapon(Weapon weapon) {
        weapon.ship = this;
        weapons.add(weapon);
    }

    public String getId() { return id; }
    public String getFleetMemberId() { return fleetMemberId; }
    public HullSize getHullSize() { return hullSize; }
    public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    public ShipVariantAPI getVariant() { return variant; }
    public MutableShipStatsAPI getMutableStats() { return stats; }
    public boolean isAlive() { return !hulk && hitpoints > 0f; }
    public boolean isHulk() { return hulk; }
    public boolean isAlly() { return ally; }
    public boolean isShuttlePod() { return shuttlePod; }
    public boolean isPhased() { return phased; }
    public boolean isRetreating() { return retreating; }
    public boolean isHoldFire() { return holdFire; }
    public boolean isDefenseDisabled() { return defenseDisabled; }
    public int getOriginalOwner() { return originalOwner; }
    public float getHullLevel() { return maxHitpoints <= 0f ? 0f : hitpoints / maxHitpoints; }
    public float getCurrentCR() { return currentCR; }
    public void setCurrentCR(float cr) { currentCR = cr; }
    public float getMaxSpeed() {
        return stats.getMaxSpeed().getModifiedValue() + (fluxTracker.isEngineBoostActive() ? 50f : 0f);
    }
    public float getMaxSpeedWithoutBoost() { return stats.getMaxSpeed().getModifiedValue(); }
    public float getFluxLevel() { return fluxTracker.getFluxLevel(); }
    public FluxTrackerAPI getFluxTracker() { return fluxTracker; }
    public ShieldAPI getShield() { return shield; }
    public ShipSystemAPI getSystem() { return system; }
    public ShipSystemAPI getPhaseCloak() { return phaseCloak; }
    public ArmorGridAPI getArmorGrid() { return armorGrid; }
    public ShipEngineControllerAPI getEngineController() { return engineController; }
    public ShipwideAIFlags getAIFlags() { return aiFlags; }
    public ShipAIPlugin getShipAI() { return shipAI; }
    public void setShipAI(ShipAIPlugin ai) { shipAI = ai; }
    public ShipAPI getShipTarget() { return shipTarget; }
    public PersonAPI getCaptain() { return captain; }
    public PersonAPI getOriginalCaptain() { return originalCaptain != null ? originalCaptain : captain; }
    public List<WeaponAPI> getAllWeapons() { return weapons; }
    public List<WeaponAPI> getUsableWeapons() {
        List<WeaponAPI> usable = new ArrayList<>();
        for (WeaponAPI w : weapons) if (!w.isDisabled() && !w.isPermanentlyDisabled()) usable.add(w);
        return usable;
    }
    public List<WeaponGroupAPI> getWeaponGroupsCopy() { return new ArrayList<>(weaponGroups); }
    public int getNumFighterBays() { return Math.round(stats.getNumFighterBays().getModifiedValue()); }
    public ShipAPI getParentStation() { return parentStation; }
    public List<ShipAPI> getChildModulesCopy() { return new ArrayList<>(childModules); }
    public WeaponSlotAPI getStationSlot() { return stationSlot; }
    public void ensureClonedStationSlotSpec() { stationSlotCloned = true; }
    public Vector2f getModuleOffset() { return moduleOffset; }
    public Map<String, Object> getCustomData() { return customData; }
    public void setCustomData(String key, Object data) { customData.put(key, data); }
    /**
     * param and groupNumber are dropped, so commands that depend on them, such as selecting a
     * weapon group, have no effect here.
     */
    public void giveCommand(ShipCommand command, Object param, int groupNumber) {
        commands.add(command);
        commandLog.add(command);
    }
    public void useSystem() {
        if (system != null) {
            systemUses++;
            system.activate();
        }
    }
    public void setInvalidTransferCommandTarget(boolean invalid) { customData.put("invalidTransferCommandTarget", invalid); }
    public void beginLandingAnimation(ShipAPI target) {
        landing = true;
        landingTarget = target;
    }
    public void abortLanding() {
        landing = false;
        landingTarget = null;
    }
    public boolean isLanding() { return landing; }
    public void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range) {
        visuals.add("jitter " + intensity);
    }
    public void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range) {
        visuals.add("jitterUnder " + intensity);
    }
    public void setWeaponGlow(float glow, Color color, EnumSet<WeaponAPI.WeaponType> types) {
        visuals.add("weaponGlow " + glow + " " + types);
    }
    public void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter, float in,
                              float dur, float out, boolean additive, boolean combineWithSprite, boolean aboveShip) {
        visuals.add("afterimage");
    }

    @Override
    public void move(float amount) {
        if (system != null) system.advance(amount);
        if (phaseCloak != null) phaseCloak.advance(amount);
        fluxTracker.advance(amount, stats.getFluxDissipation().getModifiedValue());
        // Braking uses the acceleration stat and turn acceleration is not used, while the game
        // brakes by the deceleration stat.
        Motion.apply(this, commands, stats.getAcceleration().getModifiedValue(), getMaxSpeed(),
                stats.getMaxTurnRate().getModifiedValue(), amount);
        commands.clear();
        super.move(amount);
    }
}
