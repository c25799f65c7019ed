// Stand-in for Starsector's combat engine: plain lists, plugins and missile AIs run each frame, simple motion,
// damage and EMP arcs applied; visuals and sounds are kept in a log, nothing is drawn or played.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.combat.*;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.settings.Settings;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class CombatEngine implements CombatEngineAPI, ViewportAPI, CombatUIAPI {
    /** The loaded mod plugin, asked for each spawned missile's AI as the game does. */
    public static BaseModPlugin modPlugin;
    /** The host's own weapon ids that are missiles (the mod's weapons say so in their data/weapons files). */
    public static final Set<String> MISSILE_WEAPON_IDS = new HashSet<>(Set.of("flarelauncher1"));

    public final List<ShipAPI> ships = new ArrayList<>();
    public final List<MissileAPI> missiles = new ArrayList<>();
    public final List<DamagingProjectileAPI> projectiles = new ArrayList<>();
    public final List<CombatEntityAPI> asteroids = new ArrayList<>();
    public final List<EveryFrameCombatPlugin> plugins = new ArrayList<>();
    private final List<EveryFrameCombatPlugin> initialised = new ArrayList<>();
    public final Map<String, Object> customData = new HashMap<>();
    public final CombatFleetManager[] fleetManagers = {new CombatFleetManager(this, 0), new CombatFleetManager(this, 1)};
    public final List<String> log = new ArrayList<>(), messages = new ArrayList<>(), statusLines = new ArrayList<>();
    public final List<CombatEntityAPI> removed = new ArrayList<>();
    public ShipAPI playerShip;
    public boolean paused;
    public float elapsedInLastFrame, totalElapsed;
    public final Vector2f viewCenter = new Vector2f();
    public float viewWidth = 4000f, viewHeight = 3000f;

    public List<ShipAPI> getShips() { return ships; }
    public List<MissileAPI> getMissiles() { return missiles; }
    public List<DamagingProjectileAPI> getProjectiles() { return projectiles; }
    public ShipAPI getPlayerShip() { return playerShip; }
    public CombatFleetManagerAPI getFleetManager(int owner) { return fleetManagers[owner == 1 ? 1 : 0]; }
    public CombatFleetManagerAPI getFleetManager(FleetSide side) { return fleetManagers[side == FleetSide.ENEMY ? 1 : 0]; }
    public CombatUIAPI getCombatUI() { return this; }
    public ViewportAPI getViewport() { return this; }
    public Map<String, Object> getCustomData() { return customData; }
    public float getElapsedInLastFrame() { return elapsedInLastFrame; }
    public boolean isPaused() { return paused; }

    public Vector2f getCenter() { return viewCenter; }
    public float getVisibleWidth() { return viewWidth; }
    public float getVisibleHeight() { return viewHeight; }

    /**
     * Colour arguments are dropped and the rest is joined as plain text, while the game uses them
     * to colour the message.
     */
    public void addMessage(int priority, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) if (!(p instanceof Color)) sb.append(p);
        messages.add(sb.toString());
    }

    public void addPlugin(EveryFrameCombatPlugin plugin) { plugins.add(plugin); }

    public void addShip(ShipAPI ship) { if (!ships.contains(ship)) ships.add(ship); }

    public boolean isEntityInPlay(CombatEntityAPI entity) {
        return ships.contains(entity) || missiles.contains(entity) || projectiles.contains(entity) || asteroids.contains(entity);
    }

    public void removeEntity(CombatEntityAPI entity) {
        boolean was = ships.remove(entity) | missiles.remove(entity) | projectiles.remove(entity) | asteroids.remove(entity);
        if (was) removed.add(entity);
        if (entity instanceof Projectile) ((Projectile) entity).expired = true;
    }

    /**
     * Spawns the weapon's projectile (its data file's `projectileSpecId`, else the weapon id), placed first; a missile
     * when the mod plugin picks an AI for it or the weapon's type is MISSILE.
     */
    public CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle,
                                           Vector2f shipVelocity) {
        JSONObject data = Settings.WEAPONS.get(weaponId);
        String specId = data == null ? weaponId : data.optString("projectileSpecId", weaponId);
        boolean missileType = MISSILE_WEAPON_IDS.contains(weaponId) || data != null && "MISSILE".equals(data.optString("type"));
        Missile missile = new Missile(specId);
        Projectile proj = place(missile, ship, weapon, point, angle, shipVelocity);
        PluginPick<MissileAIPlugin> pick = modPlugin == null ? null : modPlugin.pickMissileAI(missile, ship);
        if (pick == null && !missileType) proj = place(new Projectile(specId), ship, weapon, point, angle, shipVelocity);
        projectiles.add(proj);
        if (proj == missile) {
            missiles.add(missile);
            if (pick != null) {
                missile.ai = pick.plugin;
                missile.ai.init(this);
            }
        }
        log.add("projectile " + weaponId);
        return proj;
    }

    private static Projectile place(Projectile proj, ShipAPI ship, WeaponAPI weapon, Vector2f point, float angle,
                                    Vector2f shipVelocity) {
        proj.source = ship;
        proj.weapon = weapon;
        proj.owner = ship != null ? ship.getOwner() : 100;
        proj.location.set(point);
        proj.facing = angle;
        float speed = proj instanceof Missile ? 0f : proj.moveSpeed;
        proj.velocity.set((float) Math.cos(Math.toRadians(angle)) * speed, (float) Math.sin(Math.toRadians(angle)) * speed);
        if (shipVelocity != null) Vector2f.add(proj.velocity, shipVelocity, proj.velocity);
        return proj;
    }

    public void applyDamage(CombatEntityAPI target, Vector2f point, float damage, DamageType type, float emp,
                            boolean bypassShields, boolean dealsSoftFlux, Object source) {
        if (target instanceof Ship) {
            Ship ship = (Ship) target;
            // Simpler than the game: damage type, EMP and soft flux are ignored here, shields take
            // the raw damage as flux, and hull hits take hitpoints straight off, while the game
            // scales shield flux by damage type and shield efficiency and lets armour reduce hull
            // damage.
            if (!bypassShields && ship.shield != null && ship.shield.isOn() && ship.shield.isWithinArc(point)) {
                ship.fluxTracker.setCurrFlux(ship.fluxTracker.currFlux + damage);
                if (ship.fluxTracker.currFlux >= ship.fluxTracker.maxFlux) ship.fluxTracker.beginOverloadWithTotalBaseDuration(3f);
                log.add("damage shield " + damage);
                return;
            }
            float mult = ship.stats.getHullDamageTakenMult().getModifiedValue();
            ship.hitpoints = Math.max(0f, ship.hitpoints - damage * mult);
            if (ship.hitpoints <= 0f) ship.hulk = true;
        } else if (target instanceof Entity) {
            Entity e = (Entity) target;
            e.hitpoints = Math.max(0f, e.hitpoints - damage);
            if (e.hitpoints <= 0f && !(target instanceof Ship)) removeEntity(target);
        }
        log.add("damage " + damage + " " + type);
    }

    public void spawnEmpArc(ShipAPI source, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI target, DamageType type,
                            float damage, float emp, float maxRange, String impactSoundId, float thickness, Color fringe,
                            Color core) {
        log.add("arc " + damage);
        if (target instanceof ShipAPI && damage > 0f) applyDamage(target, target.getLocation(), damage, type, emp, false, false, source);
    }

    public void spawnEmpArcPierceShields(ShipAPI source, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI target,
                                         DamageType type, float damage, float emp, float maxRange, String impactSoundId,
                                         float thickness, Color fringe, Color core) {
        log.add("arcPierce " + damage);
        if (target instanceof ShipAPI && damage > 0f) applyDamage(target, target.getLocation(), damage, type, emp, true, false, source);
    }

    public void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float duration) { log.add("explosion " + size); }
    public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { log.add("hitParticle"); }
    public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float rampUp, float duration, Color color) { log.add("hitParticle"); }
    public void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { log.add("smoothParticle"); }
    public void addSmokeParticle(Vector2f loc, Vector2f vel, float size, float opacity, float duration, Color color) { log.add("smokeParticle"); }
    public void addNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                  float fullBrightnessFraction, float totalDuration, Color color) { log.add("nebulaParticle"); }
    public void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff) {
        statusLines.add(title + ": " + data);
    }
    public void addVisualLog(String entry) { log.add(entry); }

    public int count(String prefix) {
        int n = 0;
        for (String s : log) if (s.startsWith(prefix)) n++;
        return n;
    }

    /** One frame: plugins (init first), missile AIs, ship AIs, then motion. Paused: plugins only. */
    public void advance(float amount) {
        // No collisions are checked, so projectiles and missiles never hit anything on their own,
        // unlike the game, which finds hits each frame and applies their damage.
        elapsedInLastFrame = amount;
        List<InputEventAPI> events = new ArrayList<>();
        for (EveryFrameCombatPlugin p : new ArrayList<>(plugins)) {
            if (!initialised.contains(p)) {
                initialised.add(p);
                p.init(this);
            }
            p.advance(amount, events);
        }
        if (paused) return;
        totalElapsed += amount;
        for (MissileAPI m : new ArrayList<>(missiles)) {
            if (m.getMissileAI() != null && missiles.contains(m)) m.getMissileAI().advance(amount);
        }
        for (ShipAPI s : new ArrayList<>(ships)) {
            if (s.getShipAI() != null && s.isAlive()) s.getShipAI().advance(amount);
        }
        for (ShipAPI s : ships) ((Entity) s).move(amount);
        for (DamagingProjectileAPI p : projectiles) ((Entity) p).move(amount);
        for (CombatEntityAPI a : asteroids) if (a instanceof Entity) ((Entity) a).move(amount);
    }
}
