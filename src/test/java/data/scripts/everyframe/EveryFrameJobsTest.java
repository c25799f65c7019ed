/*
 * Tests that drive the mod's combat effects, decorative-weapon plugins, campaign scripts and
 * missions through Host. Before each test Host starts a combat engine and loads the mod plugin.
 * Each test builds its ships, weapons, modules or markets by hand, runs engine frames, plugin
 * frames or sector seconds, and then reads back state. That state includes projectile velocities,
 * weapon cooldowns, hitpoints, stat modifiers, module offsets, played sounds and engine messages.
 * The helpers at the top create slots and modules the way the plugins look them up, and count
 * shots, sounds and ships for the assertions.
 */
package data.scripts.everyframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.impl.campaign.ids.Stats;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.campaign.Market;
import com.fs.starfarer.campaign.Sector;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.Token;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.EngineController;
import com.fs.starfarer.combat.Projectile;
import com.fs.starfarer.combat.Shield;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.ShipSystem;
import com.fs.starfarer.combat.Weapon;
import com.fs.starfarer.loading.WeaponSlot;
import com.fs.starfarer.settings.Mission;
import com.fs.starfarer.settings.Settings;
import com.fs.starfarer.settings.SoundPlayer;
import com.fs.starfarer.settings.Tooltip;
import data.scripts.Host;
import data.scripts.YRXPModPlugin;
import data.scripts.campaign.econ.yrxp_orbital_defense;
import data.scripts.weapons.yrxp_LaserArtilleryOnHit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

/**
 * Holds the engine for the current test; every test gets a new one from start(), so nothing placed
 * in one engine carries into the next.
 */
class EveryFrameJobsTest {
    /**
     * One 60 fps frame, so 60 calls make a second of game time, 90 make 1.5 s and 150 make 2.5 s.
     */
    static final float FRAME = 1f / 60f;
    CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        // Host.start returns a fresh engine, and onApplicationLoad runs after it so each test
        // begins with the plugin loaded.
        engine = Host.start();
        Host.plugin.onApplicationLoad();
    }

    // ---- helpers: ships with slots and modules, frames of a weapon plugin, read-backs ----

    static Weapon weapon(Ship ship, String slotId) {
        // The weapon id is the lowercased slot id, while the slot keeps the id as given with angle
        // 0, so plugins that match on slot ids such as "DECO_FR_LEFT" find it; the weapon is then
        // registered on the ship.
        Weapon w = new Weapon(slotId.toLowerCase());
        w.slot = new WeaponSlot(slotId, 0f);
        ship.addWeapon(w);
        return w;
    }

    static Ship module(Ship parent, String slotId, boolean alive) {
        // The module's hull id is the parent's hull id joined to the slot id, for example
        // "yrxp_shawl_RWS_LEFT", and it takes the parent's owner so side checks treat it as the
        // same fleet.
        Ship m = new Ship(parent.hullSpec.hullId + "_" + slotId, HullSize.DESTROYER);
        m.owner = parent.owner;
        m.parentStation = parent;
        m.stationSlot = new WeaponSlot(slotId, 0f);
        // A module made with alive false is a hulk from the start, which is how tests model a
        // destroyed armor piece or panel.
        m.hulk = !alive;
        // Modules are appended in call order, so childModules.get(0) is the first module created
        // (shawlShip relies on this).
        parent.childModules.add(m);
        return m;
    }

    /** n frames of a decorative weapon's every-frame plugin, as the game calls it. */
    void frames(EveryFrameWeaponEffectPlugin plugin, Weapon weapon, int n) {
        // Each call advances the plugin by FRAME with the test's engine, so n = 150 is 2.5 s of
        // game time.
        for (int i = 0; i < n; i++) plugin.advance(FRAME, engine, weapon);
    }

    static float heading(Vector2f v) {
        // Returns degrees in (-180, 180], with 0 along +x and 90 along +y; for example (-200,
        // 1800) gives about 96.3.
        return (float) Math.toDegrees(Math.atan2(v.y, v.x));
    }

    static float angleBetween(float a, float b) {
        // Smallest absolute difference of two headings, from 0 to 180, working for negative inputs
        // as well; a = 10, b = 350 gives (-340 + 540) % 360 = 200, minus 180 is 20.
        return Math.abs(((a - b) % 360f + 540f) % 360f - 180f);
    }

    List<DamagingProjectileAPI> shots(String specPrefix) {
        List<DamagingProjectileAPI> list = new ArrayList<>();
        // Matches by prefix, so one call gathers every color variant of the homing laser.
        for (DamagingProjectileAPI p : engine.getProjectiles()) if (p.getProjectileSpecId().startsWith(specPrefix)) list.add(p);
        return list;
    }

    int sounds(String id) {
        int n = 0;
        // Counts every play of that exact id recorded by the sound player since the test started.
        for (String s : ((SoundPlayer) Global.getSoundPlayer()).played) if (s.equals(id)) n++;
        return n;
    }

    int ships(int owner) {
        int n = 0;
        // Counts ships in play whose owner equals the given side, 0 or 1 as passed to Host.ship.
        for (ShipAPI s : engine.getShips()) if (s.getOwner() == owner) n++;
        return n;
    }

    // ---- combat plugins from settings.json, run by the engine ----

    @Test
    void homingLaserDummyIsReplacedByALaserSteeredAtTheShipTarget() {
        // The source sits at the origin and the target 400 along +y, while the dummy is fired at
        // angle 0; a laser that kept flying along +x would fail the heading check.
        Ship source = Host.ship("yrxp_src", HullSize.DESTROYER, 0, 0, 0);
        Ship target = Host.ship("enemy", HullSize.DESTROYER, 1, 0, 400);
        source.shipTarget = target;
        Weapon gun = weapon(source, "WS0001");
        engine.spawnProjectile(source, gun, "yrxp_homing_laser_dummy", new Vector2f(), 0f, null);

        // 0.35 s of engine frames is long enough for the dummy to be removed and its laser
        // spawned.
        Host.run(0.35f);

        assertTrue(shots("yrxp_homing_laser_dummy").isEmpty());
        List<DamagingProjectileAPI> lasers = shots("yrxp_SYSTEM_homing_laser_");
        assertEquals(1, lasers.size());
        assertTrue(Set.of("yrxp_SYSTEM_homing_laser_orange", "yrxp_SYSTEM_homing_laser_blue",
                "yrxp_SYSTEM_homing_laser_green").contains(lasers.get(0).getProjectileSpecId()));
        // Fired along +x, it now flies toward the target, within its -20..20 aim offset.
        DamagingProjectileAPI laser = lasers.get(0);
        float toTarget = heading(Vector2f.sub(target.getLocation(), laser.getLocation(), null));
        assertTrue(angleBetween(heading(laser.getVelocity()), toTarget) <= 25f);
        // Each correction sets the speed from the base speed (1000 here), boosted by at most 1.45 for a 180° turn.
        for (int i = 0; i < 60; i++) {
            Host.run(1f / 60f);
            // 1450.5 is 1000 x 1.45 plus half a unit of float slack, checked on every one of 60
            // frames.
            assertTrue(laser.getVelocity().length() <= 1450.5f, "speed " + laser.getVelocity().length());
        }
    }

    @Test
    void laserArtilleryIsTurnedOnceTowardTheShipTargetAt1500() {
        Ship source = Host.ship("yrxp_src", HullSize.CRUISER, 0, 0, 0);
        // The target is 2000 along +y, so the turn is easy to see against the +x launch.
        Ship target = Host.ship("enemy", HullSize.DESTROYER, 1, 0, 2000);
        source.shipTarget = target;
        engine.spawnProjectile(source, weapon(source, "WS0001"), "yrxp_laser_artillery", new Vector2f(), 0f, null);

        Host.run(0.5f);

        assertTrue(shots("yrxp_laser_artillery").isEmpty());
        List<DamagingProjectileAPI> shells = shots("yrxp_SYSTEM_laser_artillery");
        assertEquals(1, shells.size());
        Vector2f v = shells.get(0).getVelocity();
        // The replacement shell keeps a fixed speed of 1500, give or take half a unit.
        assertEquals(1500f, v.length(), 0.5f);
        // Turned after 0.2 s, about 200 along +x: the target then lies at ~95.7 degrees, give or take 5.
        assertTrue(heading(v) > 90f && heading(v) < 101.5f, "heading " + heading(v));
    }

    @Test
    void withCommissionedCrewsOnlyShipsWithCommissionSafetySteerHomingLasers() throws Exception {
        try {
            // Restarts the engine with an argument to Host.start and reloads the plugin against
            // it; the finally block clears YRXPModPlugin.commissionedCrewsExists, since that
            // static flag outlives the engine and would change later tests.
            engine = Host.start("timid_commissioned_hull_mods");
            Host.plugin.onApplicationLoad();
            Ship plain = Host.ship("yrxp_plain", HullSize.DESTROYER, 0, 0, 0);
            // The second ship sits 1000 below the first, so a laser it fires and steers at the
            // target at (0, 400) must head close to 90 degrees.
            Ship commissioned = Host.ship("yrxp_commissioned", HullSize.DESTROYER, 0, 0, -1000);
            commissioned.variant.addMod("yrxp_commission_safety");
            Ship target = Host.ship("enemy", HullSize.DESTROYER, 1, 0, 400);
            plain.shipTarget = target;
            commissioned.shipTarget = target;
            engine.spawnProjectile(plain, weapon(plain, "WS0001"), "yrxp_homing_laser_dummy", new Vector2f(0, 0), 0f, null);
            engine.spawnProjectile(commissioned, weapon(commissioned, "WS0001"), "yrxp_homing_laser_dummy",
                    new Vector2f(0, -1000), 0f, null);

            Host.run(0.5f);

            for (DamagingProjectileAPI laser : shots("yrxp_SYSTEM_homing_laser_")) {
                float h = heading(laser.getVelocity());
                // The plain ship's laser stays on its launch heading of 0, so it was replaced but
                // not steered.
                if (laser.getSource() == plain) assertEquals(0f, h, 0.01f);
                else assertTrue(h > 45f, "commissioned laser heading " + h);
            }
            // Both dummies are replaced whichever branch ran, so the loop above checked two
            // lasers.
            assertEquals(2, shots("yrxp_SYSTEM_homing_laser_").size());
        } finally {
            YRXPModPlugin.commissionedCrewsExists = false;
        }
    }

    @Test
    void laserArtilleryHazeDamagesEnemiesWithinItsSizeUntilItExpires() {
        Host.run(2f); // hazes are kept statically: let any left by an earlier combat run out first
        Ship gunship = Host.ship("yrxp_arty", HullSize.CRUISER, 0, -3000, 0);
        Weapon arty = weapon(gunship, "WS0001");
        // Near sits 100 from the hit point at the origin, far sits 400 from it and friend shares
        // the gunship's side; only near should take haze damage.
        Ship near = Host.ship("near", HullSize.FRIGATE, 1, 100, 0);
        Ship far = Host.ship("far", HullSize.FRIGATE, 1, 400, 0);
        Ship friend = Host.ship("friend", HullSize.FRIGATE, 0, -100, 0);
        Projectile shell = new Projectile("yrxp_SYSTEM_laser_artillery");
        shell.source = gunship;
        shell.weapon = arty;
        shell.owner = 0;

        // The hit is delivered straight to the on-hit script at the origin rather than by a real
        // collision, so the haze begins at a known place and time.
        new yrxp_LaserArtilleryOnHit().onHit(shell, near, new Vector2f(), false, null, engine);
        Host.run(2f);

        // One tick per 0.1 s over its 1.5 s, each 10% of the weapon's damage for a tick (100 x 0.1 s).
        float tick = 100f * 0.1f * 0.1f;
        assertTrue(near.getHitpoints() <= 1000f - 14 * tick + 0.01f && near.getHitpoints() >= 1000f - 16 * tick - 0.01f,
                "near hull " + near.getHitpoints());
        assertEquals(1000f, far.getHitpoints());
        assertEquals(1000f, friend.getHitpoints());
        float after = near.getHitpoints();
        Host.run(1f);
        // A further second of frames leaves near's hull unchanged, so the haze has expired and
        // stops ticking.
        assertEquals(after, near.getHitpoints());
    }

    @Test
    void infantryDeployerDummyIsReplacedByItsInfantryThroughTheFleetManager() {
        // Player-side fleet manager (owner 0), the side the infantry is expected to keep.
        CombatFleetManager fleet = (CombatFleetManager) engine.getFleetManager(0);
        var dummy = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_SYSTEM_tank_div1_dummy_std");
        // CR 0.55 is set on the dummy member so the test can see it carried over to the infantry.
        dummy.getRepairTracker().setCR(0.55f);
        // Facing 45 and the velocity set on the next line are both expected to carry over to the
        // infantry.
        Ship deployer = (Ship) fleet.spawnFleetMember(dummy, new Vector2f(100, 200), 45f, 0f);
        deployer.velocity.set(30, 40);
        // Messages are counted before the frame so the test can show the swap posts no deployment
        // message.
        int messages = engine.messages.size();

        // A single engine frame is enough for the deployer to be taken out of play and the
        // infantry spawned.
        engine.advance(FRAME);

        assertFalse(engine.isEntityInPlay(deployer));
        // Only the infantry ship remains, so the deployer is not kept alongside it.
        assertEquals(1, engine.getShips().size());
        Ship infantry = (Ship) engine.getShips().get(0);
        assertEquals("yrxp_mobile_infantry_std", infantry.getHullSpec().getHullId());
        assertEquals(HullSize.FIGHTER, infantry.getHullSize());
        assertEquals(0, infantry.getOwner());
        assertEquals(0.55f, infantry.getCurrentCR());
        assertEquals(CollisionClass.FIGHTER, infantry.getCollisionClass());
        assertEquals(45f, infantry.getFacing(), 0.01f);
        assertEquals(30f, infantry.getVelocity().x, 0.01f);
        assertEquals(40f, infantry.getVelocity().y, 0.01f);
        var ai = (Settings.BasicShipAI) infantry.getShipAI();
        assertEquals("reckless", ai.config.personalityOverride);
        assertTrue(ai.config.alwaysStrafeOffensively);
        assertEquals(Boolean.TRUE, infantry.customData.get("invalidTransferCommandTarget"));
        // The swap leaves the fleet's deployed list empty and message suppression off again
        // afterwards.
        assertTrue(fleet.getDeployed().isEmpty());
        assertEquals(messages, engine.messages.size());
        assertFalse(fleet.isSuppressDeploymentMessages());
    }

    @Test
    void firebaseDeployerBecomesOneOfTheFirebasesDriftingAt100() {
        var dummy = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_SYSTEM_sapper_firebase_dummy_std");
        // Spawned for owner 1 at the origin, facing 0.
        engine.getFleetManager(1).spawnFleetMember(dummy, new Vector2f(0, 0), 0f, 0f);

        engine.advance(FRAME);

        assertEquals(1, engine.getShips().size());
        Ship firebase = (Ship) engine.getShips().get(0);
        // The firebase may be any of three variants, so only membership in the set is checked.
        assertTrue(Set.of("yrxp_sapper_firebase_std", "yrxp_sapper_firebase_rocket", "yrxp_sapper_firebase_raiko")
                .contains(firebase.getVariant().getHullVariantId()));
        assertEquals(HullSize.DESTROYER, firebase.getHullSize());
        assertEquals(1, firebase.getOwner());
        // It drifts at 100 along its own facing, as the angle check below shows.
        assertEquals(100f, firebase.getVelocity().length(), 0.01f);
        assertEquals(0f, angleBetween(firebase.getFacing(), heading(firebase.getVelocity())), 0.01f);
    }

    @Test
    void boardingBypassesShieldsAndEndsWhenTheTargetJoinsTheBoardersSide() {
        Ship boarders = Host.ship("yrxp_boarding_craft", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("target", HullSize.CRUISER, 1, 0, 300);
        // The target has a shield that is switched on, so damage that lands anyway has gone around
        // it.
        target.shield = new Shield(target, 150f);
        target.shield.on = true;

        yrutl_BoardingPlugin.addBoarding(new Vector2f(0, 300), target, boarders, 50f, 2, 10f);
        // Just over 2 s gives two damage ticks of 100 each, 1000 down to 800, with the target's
        // flux still at 0.
        Host.run(2.05f);
        assertEquals(1000f - 2 * 100f, target.getHitpoints(), 0.01f);
        assertEquals(0f, target.fluxTracker.currFlux);

        // Moving the target to the boarders' side (owner 0) should end the boarding; another 3 s
        // then leaves the hull at 800.
        target.owner = 0;
        Host.run(3f);
        assertEquals(800f, target.getHitpoints(), 0.01f);
    }

    // ---- every-frame plugins on decorative weapons ----

    @Test
    void ravenAegisDisablesTheWeaponsItsLiveGuardsCover() {
        Ship ship = Host.ship("yrex_raven", HullSize.CRUISER, 0, 0, 0);
        ship.system = new ShipSystem("yrex_system");
        // The front-left guard is alive, the front-right one is a hulk and the back-left one is
        // alive.
        module(ship, "FR_LEFT", true);
        module(ship, "FR_RIGHT", false);
        module(ship, "BR_LEFT", true);
        Weapon left1 = weapon(ship, "WS0009"), left4 = weapon(ship, "WS0021"), right1 = weapon(ship, "WS0010");
        Weapon turret = weapon(ship, "WS0005");
        Weapon decoLeft = weapon(ship, "DECO_FR_LEFT"), decoRight = weapon(ship, "DECO_FR_RIGHT"), decoBack = weapon(ship, "DECO_BR_LEFT");
        // The dead guard's decoration starts on frame 1, so the test can see the plugin set it
        // back to 0.
        decoRight.animation.frame = 1;

        // Two plugin frames run on the front-left decoration, yet the assertions show the plugin
        // also handles the other guards and their weapons.
        frames(new yrex_AegisArmorEffectRaven(), decoLeft, 2);

        for (Weapon w : List.of(left1, left4, turret)) {
            assertEquals(1f, w.getCooldownRemaining());
            assertTrue(w.isDisabled());
        }
        // Right1 sits behind the dead front-right guard, so it stays enabled with no cooldown.
        assertFalse(right1.isDisabled());
        assertEquals(0f, right1.getCooldownRemaining());
        // Decorations over live guards show frame 1 and the one over the dead guard shows frame 0.
        assertEquals(1, decoLeft.animation.frame);
        assertEquals(0, decoRight.animation.frame);
        assertEquals(1, decoBack.animation.frame);
    }

    @Test
    void aegisHoldsCoveredWeaponsOnCooldownOnceTheShipHasASystem() {
        Ship ship = Host.ship("yrxp_aegis", HullSize.CRUISER, 0, 0, 0);
        module(ship, "FR_LEFT", true);
        module(ship, "FR_RIGHT", true);
        // Only the back-right module is dead, and the decoration driven below belongs to that
        // slot.
        module(ship, "BR_RIGHT", false);
        Weapon left = weapon(ship, "WS0023"), right = weapon(ship, "WS0024"), turret = weapon(ship, "WS0006");
        Weapon deco = weapon(ship, "DECO_BR_RIGHT");
        deco.animation.frame = 1;
        yrxp_AegisArmorEffect plugin = new yrxp_AegisArmorEffect();

        // With no system, a cooldown of 0 on left after three frames shows that nothing is held
        // yet.
        frames(plugin, deco, 3); // no system: setup repeats, nothing is held
        assertEquals(0f, left.getCooldownRemaining());

        ship.system = new ShipSystem("yrxp_system");
        // Once the ship has a system, two frames hold the front weapons at a remaining cooldown of
        // 1.
        frames(plugin, deco, 2);
        assertEquals(1f, left.getCooldownRemaining());
        assertEquals(1f, right.getCooldownRemaining());
        // Here the covered weapon is held on cooldown but not disabled, unlike the Raven variant
        // above.
        assertFalse(left.isDisabled());
        assertEquals(0f, turret.getCooldownRemaining());
        // The dead module's decoration is set back to frame 0.
        assertEquals(0, deco.animation.frame);
    }

    @Test
    void cloakAegisClosesItsGuardsWhileTheSystemIsIdleAndOpensThemWhenItIsOn() {
        Ship ship = Host.ship("yrxp_cloak", HullSize.CRUISER, 0, 0, 0);
        // Facing 30, so the test can check that the covered weapons are turned to the ship's
        // facing.
        ship.facing = 30f;
        ship.system = new ShipSystem("yrxp_system");
        Ship frontLeft = module(ship, "ARMOR_FL", true);
        Ship frontRight = module(ship, "ARMOR_FR", false);
        Weapon left1 = weapon(ship, "WS0006"), left2 = weapon(ship, "WS0003"), right1 = weapon(ship, "WS0004");
        // With cooldowns of 10, a remaining cooldown of exactly 1 shows a fixed hold value rather
        // than a restarted cooldown.
        for (Weapon w : List.of(left1, left2, right1)) w.cooldown = 10f;
        Weapon decoLeft = weapon(ship, "DECO_FL"), decoRight = weapon(ship, "DECO_FR");
        decoRight.animation.frame = 1;
        yrxp_AegisArmorEffectCloak plugin = new yrxp_AegisArmorEffectCloak();

        frames(plugin, decoLeft, 150); // system idle: the doors close over 2 s
        assertEquals(1, sounds("yrxp_transform_on"));
        for (Weapon w : List.of(left1, left2)) {
            assertEquals(1f, w.getCooldownRemaining(), 1e-5f);
            // Weapons behind the closed live guard point along the ship's facing of 30.
            assertEquals(30f, w.getCurrAngle());
        }
        // Right1 sits behind the dead front-right guard and is not held.
        assertEquals(0f, right1.getCooldownRemaining());
        assertEquals(1, decoLeft.animation.frame);
        assertEquals(0, decoRight.animation.frame);
        // Closed, the live front-left guard sits back at zero module offset.
        assertEquals(0f, frontLeft.getModuleOffset().length(), 1e-4f);

        ship.system.state = SystemState.ACTIVE;
        // The hold is cleared by hand, so a 0 after the next 150 frames shows the plugin no longer
        // reapplies it.
        left1.cooldownRemaining = 0f;
        frames(plugin, decoLeft, 150);
        assertEquals(1, sounds("yrxp_transform_off"));
        assertEquals(0f, left1.getCooldownRemaining());
        // Opened, the left guard sits at (-10, -17) and the dead right guard's offset y is
        // mirrored to +17.
        assertEquals(-10f, frontLeft.getModuleOffset().x, 1e-4f);
        assertEquals(-17f, frontLeft.getModuleOffset().y, 1e-4f);
        assertEquals(17f, frontRight.getModuleOffset().y, 1e-4f);
        // The decoration's sprite center moves to (17, -10) as the guard opens.
        assertEquals(17f, decoLeft.sprite.getCenterX(), 1e-4f);
        assertEquals(-10f, decoLeft.sprite.getCenterY(), 1e-4f);
        assertEquals(0, decoLeft.animation.frame);
    }

    @Test
    void crystalFortressLocksSystemAndMissilesWhileTheFrontArmorLives() {
        Ship ship = Host.ship("yrxp_crystal_fortress", HullSize.CAPITAL_SHIP, 0, 0, 0);
        ship.system = new ShipSystem("yrxp_system");
        Ship armor = module(ship, "FRONT", true);
        Weapon rain = weapon(ship, "CRYSTAL_RAIN"), cover = weapon(ship, "MISSILE_COVER");
        // The cover's cooldown is 3, and after two frames the rain weapon's remaining cooldown
        // matches that 3 while the system is held at 1.
        cover.cooldown = 3f;
        cover.animation.frame = 1;
        yrxp_CrystalFortressFX plugin = new yrxp_CrystalFortressFX();

        frames(plugin, cover, 2);
        assertEquals(1f, ship.system.getCooldownRemaining());
        assertEquals(3f, rain.getCooldownRemaining());
        assertEquals(0, cover.animation.frame);

        // Killing the front armor lets one more frame return the cover decoration to frame 1.
        armor.hulk = true;
        frames(plugin, cover, 1);
        assertEquals(1, cover.animation.frame);
    }

    @Test
    void lineFrigateSwingsItsShieldModuleOutDuringPhaseAndSwapsTheHeldMissiles() {
        Ship ship = Host.ship("yrxp_line_frigate", HullSize.FRIGATE, 0, 0, 0);
        // Facing 90, so the shield module's facing of 140 below is 50 degrees off the ship.
        ship.facing = 90f;
        ship.phaseCloak = new ShipSystem("yrxp_phase");
        Ship shield = module(ship, "SHIELD", true);
        Weapon front = weapon(ship, "WS0002"), side = weapon(ship, "WS0005"), deco = weapon(ship, "DECO");
        yrxp_LineFrigateArmorAnimation plugin = new yrxp_LineFrigateArmorAnimation();

        frames(plugin, deco, 2);
        // Out of phase the side weapon is held at 0.5 and the front one is free.
        assertEquals(0.5f, side.getCooldownRemaining());
        assertEquals(0f, front.getCooldownRemaining());

        ship.phaseCloak.state = SystemState.ACTIVE;
        // 2.5 s of phase frames lets the shield module swing fully out.
        frames(plugin, deco, 150);
        side.cooldownRemaining = 0f;
        // The side cooldown is cleared by hand and one frame run, so a 0 shows that phase has
        // moved the hold from the side weapon to the front one.
        frames(plugin, deco, 1);
        assertEquals(-30f, shield.getModuleOffset().x, 1e-4f);
        assertEquals(-20f, shield.getModuleOffset().y, 1e-4f);
        assertEquals(140f, shield.getFacing(), 1e-3f);
        assertEquals(0.5f, front.getCooldownRemaining());
        assertEquals(0f, side.getCooldownRemaining());

        ship.phaseCloak.state = SystemState.IDLE;
        // Back to idle, 2.5 s returns the module to zero offset at the ship's facing of 90 and the
        // side weapon is held again.
        frames(plugin, deco, 150);
        assertEquals(0f, shield.getModuleOffset().length(), 1e-4f);
        assertEquals(90f, shield.getFacing(), 1e-3f);
        assertEquals(0.5f, side.getCooldownRemaining());
        // Two transform sounds, one as the module swings out and one as it swings back.
        assertEquals(2, sounds("yrxp_small_transform"));
    }

    static Ship shawlShip(boolean rightPanelAlive) {
        Ship ship = Host.ship("yrxp_shawl", HullSize.DESTROYER, 0, 0, 0);
        ship.system = new ShipSystem("yrxp_system");
        // The left panel is created first and is always alive, so index 0 is left and index 1 is
        // right in childModules.
        for (Ship panel : List.of(module(ship, "RWS_LEFT", true), module(ship, "RWS_RIGHT", rightPanelAlive))) {
            // Each panel gets one engine entry in its engine controller.
            panel.engineController.engines.add(new EngineController.Engine());
        }
        return ship;
    }

    @Test
    void shawlRetractsForSpeedAndArmorUnderBoostAndDeploysForDissipationAndMissiles() {
        Ship ship = shawlShip(true);
        // Set as the player ship so the plugin's status lines appear in engine.statusLines.
        engine.playerShip = ship;
        // Engine boost on selects the retracted mode.
        ship.fluxTracker.engineBoost = true;
        Ship left = (Ship) ship.childModules.get(0), right = (Ship) ship.childModules.get(1);
        Weapon sideMissile = weapon(ship, "WS0005"), panelMissile = weapon(right, "WS0003"), deco = weapon(ship, "DECO");
        yrxp_ShawlArmorAnimation plugin = new yrxp_ShawlArmorAnimation();

        frames(plugin, deco, 60);
        // With both panels alive, max speed is 100 + 100 = 200.
        assertEquals(200f, ship.stats.getMaxSpeed().getModifiedValue(), 1e-3f); // +50 x (1 + 0.5 per live panel)
        assertEquals(200f, ship.stats.getAcceleration().getModifiedValue(), 1e-3f);
        // Both the hull and the panels take 0.8 damage, while dissipation stays at 100.
        assertEquals(0.8f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals(0.8f, ship.stats.getArmorDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals(0.8f, left.stats.getHullDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals(100f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(0.5f, sideMissile.getCooldownRemaining());
        assertEquals(0.5f, panelMissile.getCooldownRemaining());
        // The retracted left panel's station slot angle is 50.5.
        assertEquals(50.5f, left.getStationSlot().getAngle(), 1e-4f);
        assertEquals("Aether Shawl Retracted: Increased speed and armor", engine.statusLines.get(engine.statusLines.size() - 1));

        ship.fluxTracker.engineBoost = false;
        // 1.5 s without boost deploys the shawl; the missile cooldowns are then cleared and one
        // frame run to show that nothing holds them now.
        frames(plugin, deco, 90);
        sideMissile.cooldownRemaining = 0f;
        panelMissile.cooldownRemaining = 0f;
        frames(plugin, deco, 1);
        // Deployed, speed is back to the base 100, dissipation doubles to 200 and damage-taken
        // returns to 1.
        assertEquals(100f, ship.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(200f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(1f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals(1f, left.stats.getHullDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals(0f, sideMissile.getCooldownRemaining());
        assertEquals(0f, panelMissile.getCooldownRemaining());
        // Deployed panel angles are 0.5 on the left and -0.5 on the right.
        assertEquals(0.5f, left.getStationSlot().getAngle(), 1e-4f);
        assertEquals(-0.5f, right.getStationSlot().getAngle(), 1e-4f);
        assertEquals("Aether Shawl Deployed: Increased flux dissipation", engine.statusLines.get(engine.statusLines.size() - 1));
        // One transform sound in total, so entering the retracted state on the first frames played
        // none.
        assertEquals(1, sounds("yrxp_small_transform"));
    }

    @Test
    void shawlWithOnePanelLeftGivesHalfTheArmorBonusAndSomeDissipation() {
        Ship ship = shawlShip(false);
        ship.fluxTracker.engineBoost = true;
        yrxp_ShawlArmorAnimation plugin = new yrxp_ShawlArmorAnimation();

        frames(plugin, weapon(ship, "DECO"), 60);

        // With the right panel dead and boost on, speed gains 50 x 1.5 = 75 over 100, damage-taken
        // drops half as much to 0.9, and dissipation reads 150 instead of the 100 seen with both
        // panels alive.
        assertEquals(175f, ship.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(0.9f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals(150f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
    }

    @Test
    void variableTransformSwitchesModeWithTheSystem() {
        Ship ship = Host.ship("yrxp_variable", HullSize.FRIGATE, 0, 0, 0);
        ship.system = new ShipSystem("yrxp_transform");
        Weapon head = weapon(ship, "MECH_HEAD"), torso = weapon(ship, "MECH_BODY"), wing = weapon(ship, "LEFTWING");
        Weapon gun = weapon(ship, "FIGHTER_GUN");
        // The gun starts with two muzzle offsets, so the single offset seen in mech mode shows the
        // list being replaced.
        gun.spec.turretFireOffsets.add(new Vector2f(10, 3));
        gun.spec.turretFireOffsets.add(new Vector2f(10, -3));
        Weapon center = weapon(ship, "WS0001"), torpedo = weapon(ship, "TORPEDO"), right = weapon(ship, "WS0003");
        yrxp_VariableTransformFX plugin = new yrxp_VariableTransformFX();

        frames(plugin, torso, 150); // system idle: mech mode
        assertEquals(0.5f, head.getCooldownRemaining());
        assertEquals(0.5f, right.getCooldownRemaining());
        assertEquals(0f, center.getCooldownRemaining());
        // In mech mode the gun's offsets become exactly one muzzle at (26, -0.5).
        assertEquals(List.of(new Vector2f(26f, -0.5f)), gun.getSpec().getTurretFireOffsets());
        assertEquals(0, torso.animation.frame);
        // Arcs are counted before the system turns on, so the flare at the end of the transform
        // shows as an increase.
        int arcs = engine.count("arc");

        ship.system.state = SystemState.ACTIVE;
        // 1.5 s with the system active switches to the other mode; the centre and torpedo weapons
        // are now held instead of the head and right ones.
        frames(plugin, torso, 90);
        assertEquals(0.5f, center.getCooldownRemaining());
        assertEquals(0.5f, torpedo.getCooldownRemaining());
        Vector2f muzzle = gun.getSpec().getTurretFireOffsets().get(0);
        assertEquals(1f, muzzle.x, 1e-4f);
        assertEquals(-18.5f, muzzle.y, 1e-4f);
        // The gun sprite's center moves to (-18, 25) and its muzzle to (1, -18.5).
        assertEquals(-18f, gun.sprite.getCenterX(), 1e-4f);
        assertEquals(25f, gun.sprite.getCenterY(), 1e-4f);
        for (Weapon w : List.of(head, torso, wing)) assertEquals(1, w.animation.frame);
        assertTrue(engine.count("arc") > arcs); // the flare as the transform ends
        // Two transform sounds, one for each mode change in this test.
        assertEquals(2, sounds("yrxp_variable_transform"));
    }

    // ---- campaign: the Sola upgrade script and the orbital defenses industry ----

    Sector newGame() {
        // Runs the plugin's new-game hooks in the order the game calls them, then returns the
        // sector they populated.
        Host.plugin.onNewGame();
        Host.plugin.onNewGameAfterEconomyLoad();
        return (Sector) Global.getSector();
    }

    static List<String> industries(Market market) {
        List<String> ids = new ArrayList<>();
        for (Industry i : market.getIndustries()) ids.add(i.getId());
        return ids;
    }

    static void advanceSeconds(Sector sector, int seconds) {
        // Advances the sector once per second of game time, so the scripts get several chances to
        // check the date.
        for (int i = 0; i < seconds; i++) sector.advance(1f);
    }

    @Test
    void solaUpgradeOnTheSettingsDateUpgradesCapariceAndBuildsTheFortOnce() {
        Sector sector = newGame();
        Market caparice = (Market) sector.getMarket("yrxp_caparice");
        sector.days = 240f; // cycle 206, month 9, day 1

        // Five seconds of sector time at that date are enough for the upgrade to run.
        advanceSeconds(sector, 5);

        // The orbital defenses are inserted after the spaceport, and orbital works and high
        // command follow them.
        assertEquals(List.of("population", "spaceport", "yrxp_OrbitalDefenses", "orbitalworks", "highcommand"), industries(caparice));
        assertTrue(caparice.getIndustry("yrxp_OrbitalDefenses") instanceof yrxp_orbital_defense);
        StarSystem sola = (StarSystem) sector.getStarSystem("Sola");
        List<SectorEntityToken> forts = new ArrayList<>();
        for (SectorEntityToken e : sola.getAllEntities()) if (e.getId().equals("yrxp_caparice_habitat_1")) forts.add(e);
        // Exactly one fort entity exists in Sola after several runs, so the fort is built once.
        assertEquals(1, forts.size());
        Token fort = (Token) forts.get(0);
        Market fortMarket = (Market) sector.getMarket("yrxp_caparice_habitat_1");
        assertSame(fortMarket, fort.getMarket());
        assertSame(fort, fortMarket.getPrimaryEntity());
        assertSame(caparice.getPrimaryEntity(), fort.orbitFocus);
        // The fort orbits Caparice's primary entity at radius 675.
        assertEquals(675f, fort.orbitRadius);
        assertEquals("illustrations:orbital", fort.interactionImage);
        assertEquals("yrxp", fortMarket.getFactionId());
        assertEquals(3, fortMarket.getSize());
        assertEquals(List.of("population_3", "yrxp_orbital_fortress", "closed_immigration"), fortMarket.conditions);
        assertEquals(List.of("population", "spaceport", "militarybase", "heavybatteries", "yrxp_MikinaBase",
                "starfortress_mid", "waystation"), industries(fortMarket));
        assertEquals(List.of("yrxp_submarket_mkn", "generic_military"), fortMarket.submarkets);
        assertTrue(fortMarket.getMemoryWithoutUpdate().getBoolean("$core_noDeciv"));
        assertEquals("Mikina Cypher", fortMarket.getAdmin().getNameString());
        // The admin is the market's only person and the first entry in its comm directory.
        assertEquals(List.of(fortMarket.getAdmin()), fortMarket.getPeopleCopy());
        assertSame(fortMarket.getAdmin(), fortMarket.commDirectory.get(0));
        assertEquals(3f, fortMarket.getAdmin().getStats().getSkillLevel("planetary_operations"));
        // Only Caparice and the new fort market are in the sector.
        assertEquals(2, sector.getMarketsCopy().size());
    }

    @Test
    void solaUpgradeWaitsForTheDateAndForYrxpToHoldTheMarket() {
        Sector sector = newGame();
        Market caparice = (Market) sector.getMarket("yrxp_caparice");
        List<String> before = industries(caparice);

        // One day before the date, five seconds change nothing and no fort market exists.
        sector.days = 239f; // cycle 206, month 8, day 30: one day early
        advanceSeconds(sector, 5);
        assertEquals(before, industries(caparice));
        assertNull(sector.getMarket("yrxp_caparice_habitat_1"));

        // With the market held by another faction, even a later date changes nothing.
        caparice.setFactionId("hegemony");
        sector.days = 300f;
        advanceSeconds(sector, 5);
        assertEquals(before, industries(caparice));
        assertNull(sector.getMarket("yrxp_caparice_habitat_1"));

        caparice.setFactionId("YRXP"); // the faction check ignores case
        sector.days = 360f; // cycle 207, month 1, day 1: a later cycle passes whatever the month
        // Two seconds are enough once both the date and the owner are satisfied.
        advanceSeconds(sector, 2);
        assertTrue(caparice.hasIndustry("yrxp_OrbitalDefenses"));
        assertTrue(sector.getMarket("yrxp_caparice_habitat_1") != null);
    }

    static Market stockedMarket(String faction, int supplies, int marines, int handWeapons) {
        // A size 6 market whose owner and stock of the three demanded commodities each test
        // chooses.
        Market m = (Market) Global.getFactory().createMarket("test_market", "Test", 6);
        m.setFactionId(faction);
        ((Market.Commodity) m.getCommodityData("supplies")).available = supplies;
        ((Market.Commodity) m.getCommodityData("marines")).available = marines;
        ((Market.Commodity) m.getCommodityData("hand_weapons")).available = handWeapons;
        return m;
    }

    static float groundDefenseMult(Market m) {
        // Multiplier part of the ground defenses modifier; 1 means nothing currently scales it.
        return m.getStats().getDynamic().getMod(Stats.GROUND_DEFENSES_MOD).getMult();
    }

    static List<String> tooltip(Industry industry) {
        Tooltip t = new Tooltip();
        ((BaseIndustry) industry).createTooltip(Industry.IndustryTooltipMode.NORMAL, t);
        return t.lines;
    }

    @Test
    void orbitalDefensesGiveDemandStabilityAndTripleGroundDefenseUntilRemoved() {
        Market market = stockedMarket("yrxp", 6, 6, 4);

        market.addIndustry("yrxp_OrbitalDefenses");

        Industry od = market.getIndustry("yrxp_OrbitalDefenses");
        assertTrue(od instanceof yrxp_orbital_defense);
        // With full stock, the demand is 6 supplies, 6 marines and 4 hand weapons.
        assertEquals(Map.of("supplies", 6, "marines", 6, "hand_weapons", 4), ((BaseIndustry) od).getDemand());
        // Stability is 6, the base 5 of this market plus the +1 bonus.
        assertEquals(6f, market.getStability().getModifiedValue());
        assertEquals(3f, groundDefenseMult(market));
        assertEquals(List.of("Demand: 6 supplies", "Demand: 6 marines", "Demand: 4 hand_weapons",
                "Stability bonus: +1", "Ground defense strength: \u00D73.0"), tooltip(od));

        // Removing the industry drops stability back to 5 and the ground defense multiplier back
        // to 1.
        market.removeIndustry("yrxp_OrbitalDefenses", null, false);
        assertEquals(5f, market.getStability().getModifiedValue());
        assertEquals(1f, groundDefenseMult(market));
    }

    @Test
    void orbitalDefensesGiveNothingWhileDisrupted() {
        Market market = stockedMarket("yrxp", 6, 6, 4);
        market.addIndustry("yrxp_OrbitalDefenses");
        BaseIndustry od = (BaseIndustry) market.getIndustry("yrxp_OrbitalDefenses");

        od.disrupted = true;
        // Marking the industry disrupted only takes effect after the market reapplies its
        // industries.
        market.reapplyIndustries();

        assertFalse(od.isFunctional());
        assertEquals(5f, market.getStability().getModifiedValue());
        assertEquals(1f, groundDefenseMult(market));
    }

    @Test
    void orbitalDefenseShortagesAndAlphaCoreScaleTheBonus() {
        Market short_ = stockedMarket("yrxp", 6, 3, 4); // half the marines
        short_.addIndustry("yrxp_OrbitalDefenses");
        // Half the marines halves the extra ground defense from 2 to 1.
        assertEquals(2f, groundDefenseMult(short_)); // 1 + 2 x 0.5
        // Stability is 5 + 1 - 3 = 3 when marines are short.
        assertEquals(5f + 1 - 3, short_.getStability().getModifiedValue());

        Market cored = stockedMarket("yrxp", 6, 6, 4);
        cored.addIndustry("yrxp_OrbitalDefenses");
        Industry od = cored.getIndustry("yrxp_OrbitalDefenses");
        // The core is set and then the industries reapplied, as with disruption above.
        od.setAICoreId("alpha_core");
        cored.reapplyIndustries();
        // The ×3 bonus scaled by the alpha core's ×1.5 gives 4.5.
        assertEquals(4.5f, groundDefenseMult(cored), 1e-5f);
        // The alpha core lowers each demand by one unit.
        assertEquals(Map.of("supplies", 5, "marines", 5, "hand_weapons", 3), ((BaseIndustry) od).getDemand());
        assertTrue(tooltip(od).contains("Alpha-level AI core. Reduces upkeep cost by 25%. Reduces demand by 1 unit. "
                + "Increases ground defenses by \u00D71.5."));
    }

    @Test
    void orbitalDefensesAreHiddenAndInertOnAnotherFactionsMarket() {
        Market market = stockedMarket("hegemony", 6, 6, 4);

        market.addIndustry("yrxp_OrbitalDefenses");

        Industry od = market.getIndustry("yrxp_OrbitalDefenses");
        // On a hegemony market the industry is hidden, cannot be built, does not work, has no
        // demand and shows an empty tooltip.
        assertTrue(od.isHidden());
        assertFalse(od.isAvailableToBuild());
        assertFalse(od.isFunctional());
        assertEquals(5f, market.getStability().getModifiedValue());
        assertEquals(1f, groundDefenseMult(market));
        assertTrue(((BaseIndustry) od).getDemand().isEmpty());
        assertTrue(tooltip(od).isEmpty());
    }

    // ---- missions, found and played as the launcher does ----

    @Test
    void simulationDefinesBothFleetsTheMapAndObjectives() throws Exception {
        // The mission is looked up by id and started against the test's engine, the way the
        // launcher does.
        Mission mission = StarfarerLauncher.defineMission("yrxp_simulation");
        mission.start(engine);

        assertEquals(74, mission.fleets.get(FleetSide.PLAYER).size());
        assertEquals(10, mission.fleets.get(FleetSide.ENEMY).size());
        for (var m : mission.fleets.get(FleetSide.ENEMY)) assertEquals("yrxp_training_drone_std", m.getVariant().getHullVariantId());
        for (var m : mission.fleets.get(FleetSide.PLAYER)) assertTrue(m.getVariant().getHullVariantId().startsWith("yrxp_"));
        assertEquals("Combat simulation", mission.taglines.get(FleetSide.PLAYER));
        assertEquals("Target drones", mission.taglines.get(FleetSide.ENEMY));
        // The map bounds run x from -7500 to 7500 and y from -5500 to 5500.
        assertEquals(List.of(-7500f, 7500f, -5500f, 5500f), List.of(mission.minX, mission.maxX, mission.minY, mission.maxY));
        assertEquals(List.of("sensor_array at 3000.0,-2750.0", "nav_buoy at 4500.0,2750.0", "nav_buoy at -4500.0,-2750.0"),
                mission.objectives);
        assertEquals(7, mission.nebulas.size());
        // Each nebula's first two values lie inside the map bounds and its third is between 100
        // and 900.
        for (float[] n : mission.nebulas) assertTrue(Math.abs(n[0]) <= 7500f && Math.abs(n[1]) <= 5500f && n[2] >= 100f && n[2] < 900f);
        // Every fleet member listed for a side is spawned, 74 for the player and 10 for the enemy.
        assertEquals(74, ships(0));
        assertEquals(10, ships(1));
    }

    @Test
    void pirateHavenSpawnsTheSappersThenThePiratesAt120sAndTheCorpsAt180s() throws Exception {
        StarfarerLauncher.defineMission("yrxp_pirate_haven").start(engine);

        // After one second only the four sappers are in play, all at y = -6800.
        Host.run(1f);
        assertEquals(4, ships(0));
        for (ShipAPI s : engine.getShips()) {
            assertEquals("yrxp_SKIN_sapper_mikina_std", s.getVariant().getHullVariantId());
            assertEquals(-6800f, s.getLocation().y);
        }
        // At 119 s no enemy has arrived yet.
        Host.run(118f);
        assertEquals(0, ships(1));

        // At 121 s fifteen enemies arrive with their message and the corps has not come yet.
        Host.run(2f);
        assertEquals(15, ships(1));
        assertTrue(engine.messages.contains("A large pirate fleet is en-route!"));
        assertFalse(engine.messages.contains("The Yuri Mechanized Corps has arrived!"));
        assertEquals(4, ships(0));

        // At 181 s six more player-side ships have arrived, making 10, and the enemy count is
        // unchanged.
        Host.run(60f);
        assertEquals(10, ships(0));
        assertTrue(engine.messages.contains("The Yuri Mechanized Corps has arrived!"));
        assertEquals(15, ships(1));
    }

    @Test
    void talonSendsEightWavesAMinuteApartEachWithItsMessage() throws Exception {
        StarfarerLauncher.defineMission("yrex_talon").start(engine);

        List<String> waves = List.of("A Pather fast attack group is en-route!",
                "A friendly Mercenary Fleet is en-route from Ilm!",
                "A Persean League patrol fleet is en-route to support you!",
                "A Pather raiding party is en-route!",
                "A large enemy assault force is approaching!",
                "A large fleet of scavengers and local mercs have sortied to aid in the defense!",
                "The Pathers have deployed dedicated fire support ships!",
                "The Pather fleet has deployed all their reserves and are en-route!");

        // Nothing is in play at 59 s.
        Host.run(59f);
        assertTrue(engine.getShips().isEmpty());
        for (int k = 1; k <= 8; k++) {
            Host.run(k == 1 ? 2f : 60f); // just past 60 x k seconds
            List<String> seen = new ArrayList<>(engine.messages);
            // Keeping only the wave messages, in the engine's order, lets the test compare them
            // with the first k entries of the expected list.
            seen.retainAll(waves);
            assertEquals(waves.subList(0, k), seen);
            if (k == 1) assertEquals(4, ships(1));
        }
        // After all eight waves there are 22 enemies and 16 player-side ships.
        assertEquals(22, ships(1));
        assertEquals(16, ships(0));
        // Player-side ships are all allies, and enemy ships never are.
        for (ShipAPI s : engine.getShips()) assertEquals(s.getOwner() == 0, s.isAlly());
    }

    @Test
    void crystalFortressSystemStaysUnusableWhileTheArmorLivesAndKeepsItsCooldownLength() {
        Ship ship = Host.ship("yrxp_crystal_fortress", HullSize.CAPITAL_SHIP, 0, 0, 0);
        ship.system = new ShipSystem("yrxp_system");
        Ship armor = module(ship, "FRONT", true);
        weapon(ship, "CRYSTAL_RAIN");
        Weapon cover = weapon(ship, "MISSILE_COVER");
        yrxp_CrystalFortressFX plugin = new yrxp_CrystalFortressFX();
        frames(plugin, cover, 2);
        // Using the system while the front armor lives has no effect.
        ship.useSystem();
        assertFalse(ship.system.isOn());
        armor.hulk = true;
        frames(plugin, cover, 1);
        // 1.1 s lets the 1 s hold that the plugin set run out.
        Host.run(1.1f);
        ship.useSystem();
        assertTrue(ship.system.isOn());
        // The system's cooldown length is still 5, so the hold only changed the remaining time.
        assertEquals(5f, ship.system.cooldown);
    }

    @Test
    void hazeTickDamageIsTheSameAtThirtyFramesPerSecond() {
        Host.run(2f); // let hazes left by an earlier combat run out
        Ship gunship = Host.ship("yrxp_arty", HullSize.CRUISER, 0, -3000, 0);
        Ship near = Host.ship("near", HullSize.FRIGATE, 1, 100, 0);
        Projectile shell = new Projectile("yrxp_SYSTEM_laser_artillery");
        shell.owner = 0;
        // Adds the haze directly at the origin, with the near ship 100 away.
        yrxp_LaserArtilleryHazePlugin.addHaze(new Vector2f(), shell, weapon(gunship, "WS0001"), gunship, 120f, 0.15f);
        // Six frames of 1/30 s cover 0.2 s, the same span as twelve frames at 60 fps.
        for (int i = 0; i < 6; i++) engine.advance(1f / 30f);
        assertEquals(1000f - 1f, near.getHitpoints(), 0.01f); // one tick: 10% of 100 per second over 0.1 s
    }
}
