// Stand-in for Starsector's CombatEngineAPI: the members the mod calls, plus the lists the libraries read.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.mission.FleetSide;
import java.awt.Color;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public interface CombatEngineAPI {
    List<ShipAPI> getShips();
    List<MissileAPI> getMissiles();
    List<DamagingProjectileAPI> getProjectiles();
    ShipAPI getPlayerShip();
    CombatFleetManagerAPI getFleetManager(int owner);
    CombatFleetManagerAPI getFleetManager(FleetSide side);
    CombatUIAPI getCombatUI();
    ViewportAPI getViewport();
    Map<String, Object> getCustomData();
    float getElapsedInLastFrame();
    boolean isPaused();
    boolean isEntityInPlay(CombatEntityAPI entity);
    void removeEntity(CombatEntityAPI entity);
    CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle,
                                    Vector2f shipVelocity);
    void applyDamage(CombatEntityAPI target, Vector2f point, float damage, DamageType type, float emp,
                     boolean bypassShields, boolean dealsSoftFlux, Object source);
    void spawnEmpArc(ShipAPI source, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI target, DamageType type,
                     float damage, float emp, float maxRange, String impactSoundId, float thickness, Color fringe,
                     Color core);
    void spawnEmpArcPierceShields(ShipAPI source, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI target,
                                  DamageType type, float damage, float emp, float maxRange, String impactSoundId,
                                  float thickness, Color fringe, Color core);
    void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float duration);
    void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color);
    void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float rampUp, float duration, Color color);
    void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color);
    void addSmokeParticle(Vector2f loc, Vector2f vel, float size, float opacity, float duration, Color color);
    void addNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                           float fullBrightnessFraction, float totalDuration, Color color);
    void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff);
    void addVisualLog(String entry);
}
