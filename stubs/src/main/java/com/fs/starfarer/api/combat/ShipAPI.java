// Stand-in for Starsector's ShipAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import java.awt.Color;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public interface ShipAPI extends CombatEntityAPI {
    enum HullSize { DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP }

    String getId();
    String getFleetMemberId();
    HullSize getHullSize();
    ShipHullSpecAPI getHullSpec();
    ShipVariantAPI getVariant();
    MutableShipStatsAPI getMutableStats();
    boolean isAlive();
    boolean isHulk();
    boolean isAlly();
    boolean isShuttlePod();
    boolean isPhased();
    boolean isRetreating();
    boolean isHoldFire();
    boolean isDefenseDisabled();
    int getOriginalOwner();
    float getHullLevel();
    float getMaxHitpoints();
    float getCurrentCR();
    void setCurrentCR(float cr);
    float getMaxSpeed();
    float getMaxSpeedWithoutBoost();
    float getFluxLevel();
    FluxTrackerAPI getFluxTracker();
    ShieldAPI getShield();
    ShipSystemAPI getSystem();
    ShipSystemAPI getPhaseCloak();
    ArmorGridAPI getArmorGrid();
    ShipEngineControllerAPI getEngineController();
    ShipwideAIFlags getAIFlags();
    ShipAIPlugin getShipAI();
    void setShipAI(ShipAIPlugin ai);
    ShipAPI getShipTarget();
    PersonAPI getCaptain();
    PersonAPI getOriginalCaptain();
    List<WeaponAPI> getAllWeapons();
    List<WeaponAPI> getUsableWeapons();
    List<WeaponGroupAPI> getWeaponGroupsCopy();
    int getNumFighterBays();
    ShipAPI getParentStation();
    List<ShipAPI> getChildModulesCopy();
    WeaponSlotAPI getStationSlot();
    void ensureClonedStationSlotSpec();
    Vector2f getModuleOffset();
    Map<String, Object> getCustomData();
    void setCustomData(String key, Object data);
    void giveCommand(ShipCommand command, Object param, int groupNumber);
    void useSystem();
    void setInvalidTransferCommandTarget(boolean invalid);
    void setMass(float mass);
    void beginLandingAnimation(ShipAPI target);
    void abortLanding();
    boolean isLanding();
    void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range);
    void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range);
    void setWeaponGlow(float glow, Color color, EnumSet<WeaponAPI.WeaponType> types);
    void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter, float in, float dur,
                       float out, boolean additive, boolean combineWithSprite, boolean aboveShip);
}
