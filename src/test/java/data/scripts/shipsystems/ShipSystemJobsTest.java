/*
 * Tests for the ship system scripts and the system AIs, run against a stubbed combat engine that
 * is rebuilt before each test. Helpers build ships with a system, a ship AI or the engineering
 * hull mod, and weapons with a type and range. Each test places these by coordinates and either
 * calls a script's apply, unapply, getInfoText and isUsable, or calls an AI's init and then
 * advance. It then checks stat values, system uses and states, issued commands, visuals and status
 * lines. Distances between the placed ships are what the range checks in the scripts and AIs
 * measure, so moving a ship changes the outcome.
 */
package data.scripts.shipsystems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.AssignmentTargetAPI;
import com.fs.starfarer.api.combat.CombatAssignmentType;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI.AssignmentInfo;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.EngineController;
import com.fs.starfarer.combat.Missile;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.ShipSystem;
import com.fs.starfarer.combat.Weapon;
import com.fs.starfarer.combat.WeaponGroup;
import com.fs.starfarer.loading.WeaponSlot;
import com.fs.starfarer.settings.SoundPlayer;
import data.scripts.Host;
import data.scripts.shipsystems.ai.yrxp_CloakShedAI;
import data.scripts.shipsystems.ai.yrxp_CombatDroneMothershipAI;
import data.scripts.shipsystems.ai.yrxp_FrigateShieldAI;
import data.scripts.shipsystems.ai.yrxp_RammingSpeedAI;
import data.scripts.utils.yrxp_SpellcastUtils;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Ships built through Host are registered with the engine held here. This is why later tests find
 * allies without being handed them, and why some tests remove or move ships so they stop counting.
 */
class ShipSystemJobsTest {
    CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        // A fresh engine per test keeps ships, missiles, status lines and fleet assignments from
        // one test out of the next.
        engine = Host.start();
    }

    /** A ship with a system, as the game builds it. */
    static Ship ship(String hullId, HullSize size, int owner, float x, float y) {
        // The system id is built from the hull id, so "yrxp_user" gets "yrxp_user_system". Ships
        // made by calling Host.ship directly get no system assigned here.
        Ship ship = Host.ship(hullId, size, owner, x, y);
        ship.system = new ShipSystem(hullId + "_system");
        return ship;
    }

    /** An allied Yuri ship (with the Yuri engineering hull mod). */
    static Ship yuriAlly(float x, float y) {
        // Always a frigate on side 0. The added hull mod is the only thing that sets it apart from
        // a plain Host ship.
        Ship ally = Host.ship("yrxp_ally", HullSize.FRIGATE, 0, x, y);
        ally.variant.addMod("yrxp_engineering");
        return ally;
    }

    static Weapon weapon(String id, WeaponType type, float range) {
        // Only type and range are set. Cooldown, ammo, slot and AI hints are left to each test,
        // and range feeds the AIs' weapon-range checks.
        Weapon w = new Weapon(id);
        w.type = type;
        w.range = range;
        return w;
    }

    /** An AI-piloted ship: the system AIs only act when the ship has a ship AI. */
    static Ship aiShip(String hullId, HullSize size, float x, float y) {
        Ship ship = ship(hullId, size, 0, x, y);
        // The AI does nothing when updated; it only has to be present.
        ship.shipAI = amount -> { };
        return ship;
    }

    // ---- system stats scripts ----

    @Test
    void ammoFeedBuffsSelfAndAlliesAndClearsThem() {
        // The user and both allies are on side 0 and the enemy is on side 1. Ally b lacks the hull
        // mod yet is still expected to be buffed, so the aura is not limited to modded hulls.
        Ship user = ship("yrxp_user", HullSize.DESTROYER, 0, 0, 0);
        Ship a = yuriAlly(500, 0), b = Host.ship("plain_ally", HullSize.FRIGATE, 0, 0, 800); // no yrxp_engineering
        Ship enemy = ship("foe", HullSize.FRIGATE, 1, 300, 0);
        // With the player flying ally a, the buff's status line is expected in engine.statusLines.
        engine.playerShip = a;
        engine.elapsedInLastFrame = 1f;
        yrxp_AmmoFeedStats script = new yrxp_AmmoFeedStats();
        script.apply(user.stats, "af", State.ACTIVE, 1f);
        for (Ship s : new Ship[] {user, a, b}) {
            // At effect level 1 the expected buffs are a 1.3 rate-of-fire multiplier and a flux
            // cost of 50 on a base of 100. These hold for the user as well as for each ally.
            assertEquals(1.3f, s.stats.getBallisticRoFMult().getModifiedValue(), 0.001f);
            assertEquals(50f, s.stats.getBallisticWeaponFluxCostMod().computeEffective(100f), 0.001f);
        }
        assertEquals(1f, enemy.stats.getBallisticRoFMult().getModifiedValue(), 0.001f);
        // Two arcs are expected, with two allies in range.
        assertEquals(2, engine.count("arc"));
        assertTrue(engine.statusLines.contains("Bullet Dance :: Ballistic rate of fire bonus: 130%"));
        // Unapply must return every buffed ship, the user included, to 1 and 100.
        script.unapply(user.stats, "af");
        for (Ship s : new Ship[] {user, a, b}) {
            assertEquals(1f, s.stats.getBallisticRoFMult().getModifiedValue(), 0.001f);
            assertEquals(100f, s.stats.getBallisticWeaponFluxCostMod().computeEffective(100f), 0.001f);
        }
    }

    @Test
    void ammoFeedInfoTextAndUsableFollowTheAllyItFinds() {
        Ship user = ship("yrxp_user", HullSize.DESTROYER, 0, 0, 0);
        yrxp_AmmoFeedStats script = new yrxp_AmmoFeedStats();
        // Only the user exists at this point, so there is no ally to name.
        assertEquals("NO NEARBY ALLIES", script.getInfoText(user.system, user));
        assertFalse(script.isUsable(user.system, user));
        // A selected target out of range: no fallback.
        user.shipTarget = yuriAlly(5000, 0);
        assertEquals("OUT OF RANGE", script.getInfoText(user.system, user));
        assertFalse(script.isUsable(user.system, user));
        // No selection: the nearest ally is a fighter, so the in-range frigate behind it is taken.
        user.shipTarget = null;
        Host.ship("wing", HullSize.FIGHTER, 0, 200, 0);
        assertFalse(script.isUsable(user.system, user));
        yuriAlly(1200, 0);
        // The frigate at 1200 is still in range, so both checks now pass once the fighter is
        // passed over.
        assertEquals("READY", script.getInfoText(user.system, user));
        assertTrue(script.isUsable(user.system, user));
        // While the system is active the script gives no info text.
        user.system.activate();
        assertNull(script.getInfoText(user.system, user));
    }

    @Test
    void auraSystemsNeverTakeAnEnemyTargetForAnAlly() {
        // Both aura scripts are tried twice: once as the player with an enemy selected, and once
        // with only an enemy maneuver target set. In neither case may the foe count as an ally.
        Ship user = ship("yrxp_user", HullSize.DESTROYER, 0, 0, 0);
        Ship foe = ship("foe", HullSize.FRIGATE, 1, 500, 0);
        for (BaseShipSystemScript script : new BaseShipSystemScript[] {new yrxp_AmmoFeedStats(), new yrxp_MissileFeedStats()}) {
            engine.playerShip = user;
            user.shipTarget = foe; // the player's selected enemy, no ally on the map
            assertEquals("NO NEARBY ALLIES", script.getInfoText(user.system, user));
            engine.playerShip = null;
            user.shipTarget = null;
            user.aiFlags.setFlag(AIFlags.MANEUVER_TARGET, foe); // the AI's enemy maneuver target
            assertFalse(script.isUsable(user.system, user));
        }
        yuriAlly(900, 0);
        engine.playerShip = user;
        user.shipTarget = foe; // with an enemy selected, the ally in range is still found
        assertEquals("READY", new yrxp_MissileFeedStats().getInfoText(user.system, user));
    }

    @Test
    void alliesInRangeIncludeModulesOnlyWhenAsked() {
        Ship user = ship("yrxp_user", HullSize.CRUISER, 0, 0, 0);
        // The module is a frigate on side 0 at distance 100, with the user as its parent station,
        // well inside the 2000 radius.
        Ship module = Host.ship("yrxp_module", HullSize.FRIGATE, 0, 0, 100);
        module.parentStation = user;
        // Only the last argument differs between the two calls: true returns the module, false
        // leaves the list empty.
        assertEquals(List.of(module), yrxp_SpellcastUtils.getAlliesInRangeWithExclusions(user, null, 2000f, false, true));
        assertTrue(yrxp_SpellcastUtils.getAlliesInRangeWithExclusions(user, null, 2000f, false, false).isEmpty());
    }

    @Test
    void cloakShedScalesDissipationWithEffectLevel() {
        Ship user = ship("yrxp_user", HullSize.FRIGATE, 0, 0, 0);
        yrxp_CloakShedStats script = new yrxp_CloakShedStats();
        script.apply(user.stats, "cs", State.IN, 0.75f);
        assertEquals(175f, user.stats.getFluxDissipation().getModifiedValue(), 0.01f);
        assertEquals("175% flux dissipation", script.getStatusData(0, State.IN, 0.75f).text);
        assertNull(script.getStatusData(1, State.IN, 0.75f));
        script.unapply(user.stats, "cs");
        assertEquals(100f, user.stats.getFluxDissipation().getModifiedValue(), 0.01f);
    }

    @Test
    void crystalRainCutsMissileCooldownsAndFiresTheFrontModule() {
        // The front module sits in the FRONT slot and is both parented to the user and listed
        // among its child modules.
        Ship user = ship("yrxp_user", HullSize.CRUISER, 0, 0, 0);
        Ship front = ship("yrxp_glacis", HullSize.FRIGATE, 0, 0, 100);
        front.stationSlot = new WeaponSlot("FRONT", 0f);
        front.parentStation = user;
        user.childModules.add(front);
        // Three weapons, each with cooldown 5 and 4 remaining: a missile, a ballistic whose id
        // marks it as a missile bay, and a plain gun.
        Weapon missile = weapon("rack", WeaponType.MISSILE, 800), bay = weapon("yrxp_PART_destroyer_missile_bay",
                WeaponType.BALLISTIC, 800), gun = weapon("gun", WeaponType.BALLISTIC, 600);
        for (Weapon w : new Weapon[] {missile, bay, gun}) {
            w.cooldown = 5f;
            w.cooldownRemaining = 4f;
            user.addWeapon(w);
        }
        yrxp_CrystalRainStats script = new yrxp_CrystalRainStats();
        assertEquals("READY", script.getInfoText(user.system, user));
        assertTrue(script.isUsable(user.system, user));
        script.apply(user.stats, "cr", State.ACTIVE, 1f);
        // The missile and the bay both drop from 4 to 1 remaining, a cut of 3. The plain ballistic
        // gun keeps its 4.
        assertEquals(1f, missile.cooldownRemaining);
        assertEquals(1f, bay.cooldownRemaining);
        assertEquals(4f, gun.cooldownRemaining);
        // The front module's system is used once and starts winding in. The user also gets a
        // missile weapon glow at level 1.0.
        assertEquals(1, front.systemUses);
        assertEquals(SystemState.IN, front.system.getState());
        assertTrue(user.visuals.contains("weaponGlow 1.0 [MISSILE]"));
        user.system.activate();
        assertNull(script.getInfoText(user.system, user));
    }

    @Test
    void crystalRainAndOverdriveDoNothingWhileWindingDown() {
        Ship user = ship("yrxp_user", HullSize.CRUISER, 0, 0, 0);
        Ship front = ship("yrxp_glacis", HullSize.FRIGATE, 0, 0, 100);
        front.stationSlot = new WeaponSlot("FRONT", 0f);
        user.childModules.add(front);
        Weapon missile = weapon("rack", WeaponType.MISSILE, 800);
        missile.cooldown = 5f;
        missile.cooldownRemaining = 4f;
        user.addWeapon(missile);
        // At State.OUT with half level, neither script may cut the 4 seconds remaining or fire the
        // front module.
        new yrxp_CrystalRainStats().apply(user.stats, "cr", State.OUT, 0.5f);
        new yrxp_WeaponOverdriveStats().apply(user.stats, "wo", State.OUT, 0.5f);
        assertEquals(4f, missile.cooldownRemaining);
        assertEquals(0, front.systemUses);
    }

    @Test
    void damperFieldCutsDamageTakenForSelfAndAlliesAndClearsThem() {
        // A fighter wing at 300 is included. Unlike ally targeting for the feed systems, which
        // passes over fighters, the field is expected to cover it.
        Ship user = ship("yrxp_user", HullSize.CRUISER, 0, 0, 0);
        Ship a = yuriAlly(600, 0), b = yuriAlly(-600, 0), wing = Host.ship("wing", HullSize.FIGHTER, 0, 0, 300);
        engine.playerShip = user;
        yrxp_DamperFieldStats script = new yrxp_DamperFieldStats();
        // effectLevel is ignored: the field is always at full strength, capped at 60%.
        script.apply(user.stats, "df", State.IN, 0.2f);
        for (Ship s : new Ship[] {user, a, b, wing}) {
            // Hull, armor and EMP damage taken all become 0.6, and the status line quotes 60%.
            assertEquals(0.6f, s.stats.getHullDamageTakenMult().getModifiedValue(), 0.001f);
            assertEquals(0.6f, s.stats.getArmorDamageTakenMult().getModifiedValue(), 0.001f);
            assertEquals(0.6f, s.stats.getEmpDamageTakenMult().getModifiedValue(), 0.001f);
        }
        assertTrue(engine.statusLines.contains("Steel Dance :: Defense bonus: 60%"));
        b.location.set(-5000, 0); // out of range when the field ends
        // Ally b has just been moved out of range but must still be cleared. Unapply therefore has
        // to reach the ships it buffed, not only those in range at that moment.
        script.unapply(user.stats, "df");
        for (Ship s : new Ship[] {user, a, b, wing}) {
            assertEquals(1f, s.stats.getHullDamageTakenMult().getModifiedValue(), 0.001f);
            assertEquals(1f, s.stats.getArmorDamageTakenMult().getModifiedValue(), 0.001f);
            assertEquals(1f, s.stats.getEmpDamageTakenMult().getModifiedValue(), 0.001f);
        }
    }

    @Test
    void fairyJetsBoostsSpeedAndMassThenWindsDown() {
        Ship user = ship("yrxp_fairy", HullSize.FRIGATE, 0, 0, 0);
        // A single engine, so the trail count below comes from one engine on each call.
        user.engineController.engines.add(new EngineController.Engine());
        yrxp_FairyJets script = new yrxp_FairyJets();
        // After IN and then ACTIVE, mass rises from 420 by 1000 to 1420. Top speed goes from 100
        // to 700 (the +600 in the status text), acceleration from 100 to 300, and turn
        // acceleration from 60 to 210.
        script.apply(user.stats, "fj", State.IN, 0.5f);
        script.apply(user.stats, "fj", State.ACTIVE, 0.5f);
        assertEquals(1420f, user.getMass(), 0.01f);
        assertEquals(700f, user.stats.getMaxSpeed().getModifiedValue(), 0.01f);
        assertEquals(360f, user.stats.getMaxTurnRate().getModifiedValue(), 0.01f);
        assertEquals(300f, user.stats.getAcceleration().getModifiedValue(), 0.01f);
        assertEquals(210f, user.stats.getTurnAcceleration().getModifiedValue(), 0.01f);
        // One sound and one 20-particle burst per activation, 2 trail particles per engine per call.
        assertEquals(1, ((SoundPlayer) Global.getSoundPlayer()).played.stream().filter("yrxp_fairy_jets"::equals).count());
        // 20 burst particles plus 2 trail particles from the one engine on each of the two calls
        // gives 24.
        assertEquals(20 + 2 * 2, engine.count("hitParticle"));
        assertEquals("+600 top speed", script.getStatusData(1, State.ACTIVE, 1f).text);
        // Mass and top speed are back at base as soon as OUT is applied. Acceleration and turn
        // acceleration are checked only after unapply.
        script.apply(user.stats, "fj", State.OUT, 0.5f);
        assertEquals(420f, user.getMass(), 0.01f);
        assertEquals(100f, user.stats.getMaxSpeed().getModifiedValue(), 0.01f);
        script.unapply(user.stats, "fj");
        assertEquals(100f, user.stats.getAcceleration().getModifiedValue(), 0.01f);
        assertEquals(60f, user.stats.getTurnAcceleration().getModifiedValue(), 0.01f);
    }

    @Test
    void lineFrigateShieldTradesSpeedForArmorAndHeImmunity() {
        Ship user = ship("yrxp_line_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_LineFrigateShieldStats script = new yrxp_LineFrigateShieldStats();
        script.apply(user.stats, "lf", State.ACTIVE, 1f);
        assertEquals(67f, user.stats.getMaxSpeed().getModifiedValue(), 0.01f);
        assertEquals(48f, user.stats.getMaxTurnRate().getModifiedValue(), 0.01f);
        assertEquals(600f, user.stats.getArmorBonus().computeEffective(100f), 0.01f);
        assertEquals(0f, user.stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
        assertTrue(script.getStatusData(0, State.ACTIVE, 1f).isDebuff);
        assertEquals("Increased armor and HE resistance", script.getStatusData(1, State.ACTIVE, 1f).text);
        script.unapply(user.stats, "lf");
        assertEquals(100f, user.stats.getMaxSpeed().getModifiedValue(), 0.01f);
        assertEquals(60f, user.stats.getMaxTurnRate().getModifiedValue(), 0.01f);
        assertEquals(100f, user.stats.getArmorBonus().computeEffective(100f), 0.01f);
        assertEquals(1f, user.stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
    }

    @Test
    void lineFrigateShieldInfoTextFollowsTheShieldModule() {
        Ship ship = ship("yrxp_line_frigate", HullSize.FRIGATE, 0, 0, 0);
        // The system is replaced with one named yrxp_line_shield, and the shield module sits in
        // the SHIELD slot among the child modules.
        ship.system = new ShipSystem("yrxp_line_shield");
        Ship module = ship("yrxp_line_frigate_shield", HullSize.FRIGATE, 0, 0, 0);
        module.stationSlot = new WeaponSlot("SHIELD", 0f);
        ship.childModules.add(module);
        yrxp_LineFrigateShieldStats script = new yrxp_LineFrigateShieldStats();
        script.getInfoText(ship.system, ship);
        script.getInfoText(ship.system, ship);
        assertEquals("SHIELD AT THE READY", script.getInfoText(ship.system, ship));
        ship.system.activate();
        assertEquals("SHIELD DEPLOYED", script.getInfoText(ship.system, ship));
        // A hulked module reads as destroyed even though the system is still active.
        module.hulk = true;
        assertEquals("SHIELD DESTROYED", script.getInfoText(ship.system, ship));
    }

    @Test
    void missileFeedBuffsMissileRateOfFireAndAutofiresGroups() {
        Ship user = ship("yrxp_user", HullSize.DESTROYER, 0, 0, 0);
        // An empty weapon group lets the test see the script switch autofire on.
        WeaponGroup group = new WeaponGroup();
        user.weaponGroups.add(group);
        Ship ally = yuriAlly(700, 0);
        engine.playerShip = user;
        yrxp_MissileFeedStats script = new yrxp_MissileFeedStats();
        assertEquals("READY", script.getInfoText(user.system, user));
        assertTrue(script.isUsable(user.system, user));
        // At IN with level 0.5, the user and the ally at 700 both get a 1.1 missile rate-of-fire
        // multiplier, shown as 110%.
        script.apply(user.stats, "mf", State.IN, 0.5f);
        assertEquals(1.1f, user.stats.getMissileRoFMult().getModifiedValue(), 0.001f);
        assertEquals(1.1f, ally.stats.getMissileRoFMult().getModifiedValue(), 0.001f);
        assertTrue(group.isAutofiring());
        assertTrue(engine.statusLines.contains("Missile Dance :: Missile rate of fire bonus: 110%"));
        ally.location.set(5000, 0); // out of range when the system ends
        // As with the damper field, the ally moved out of range must still be cleared.
        script.unapply(user.stats, "mf");
        assertEquals(1f, user.stats.getMissileRoFMult().getModifiedValue(), 0.001f);
        assertEquals(1f, ally.stats.getMissileRoFMult().getModifiedValue(), 0.001f);
    }

    @Test
    void sniperTargetingTriplesBallisticRangeAndHalvesItsRateOfFire() {
        Ship user = ship("yrxp_sniper", HullSize.DESTROYER, 0, 0, 0);
        yrxp_SniperTargeting script = new yrxp_SniperTargeting();
        // Range is tripled from 600 to 1800 even at level 0.3. The rate-of-fire cut scales with
        // level: 1 minus 0.5 times 0.3 gives 0.85, and level 1 gives 0.5.
        script.apply(user.stats, "st", State.IN, 0.3f);
        assertEquals(1800f, user.stats.getBallisticWeaponRangeBonus().computeEffective(600f), 0.01f);
        assertEquals(0.85f, user.stats.getBallisticRoFMult().getModifiedValue(), 0.001f);
        assertEquals("ballistic range +200%", script.getStatusData(1, State.IN, 0.3f).text);
        script.apply(user.stats, "st", State.ACTIVE, 1f);
        assertEquals(0.5f, user.stats.getBallisticRoFMult().getModifiedValue(), 0.001f);
        script.unapply(user.stats, "st");
        assertEquals(600f, user.stats.getBallisticWeaponRangeBonus().computeEffective(600f), 0.01f);
        assertEquals(1f, user.stats.getBallisticRoFMult().getModifiedValue(), 0.001f);
    }

    @Test
    void weaponOverdriveCutsCooldownsOfLoadedWeapons() {
        Ship user = ship("yrxp_user", HullSize.DESTROYER, 0, 0, 0);
        // The missile rack has no ammo, so it keeps its 4 seconds remaining while the loaded gun
        // drops to 1.
        Weapon loaded = weapon("gun", WeaponType.ENERGY, 600), empty = weapon("rack", WeaponType.MISSILE, 800);
        empty.ammo = 0;
        for (Weapon w : new Weapon[] {loaded, empty}) {
            w.cooldown = 5f;
            w.cooldownRemaining = 4f;
            user.addWeapon(w);
        }
        yrxp_WeaponOverdriveStats script = new yrxp_WeaponOverdriveStats();
        assertEquals("READY", script.getInfoText(user.system, user));
        assertTrue(script.isUsable(user.system, user));
        script.apply(user.stats, "wo", State.IN, 0.5f);
        assertEquals(1f, loaded.cooldownRemaining);
        assertEquals(4f, empty.cooldownRemaining);
        // With the system out of ammo, the info text becomes null.
        user.system.ammo = 0;
        assertNull(script.getInfoText(user.system, user));
    }

    // ---- system AIs ----

    @Test
    void cloakShedAIUsesSystemOnceTargetIsWithinMeanOffensiveRange() {
        Ship user = aiShip("yrxp_cloak", HullSize.FRIGATE, 0, 0);
        Weapon pd = weapon("pd", WeaponType.ENERGY, 1000);
        pd.hints.add(AIHints.PD);
        for (Weapon w : new Weapon[] {weapon("a", WeaponType.BALLISTIC, 500), weapon("b", WeaponType.ENERGY, 700), pd}) {
            user.addWeapon(w);
        }
        // Mean offensive range 600 (the PD gun is left out); edge distance = 720 - 50 - 50 = 620.
        Ship foe = ship("foe", HullSize.FRIGATE, 1, 720, 0);
        yrxp_CloakShedAI ai = new yrxp_CloakShedAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        // At edge distance 620 the foe is beyond the 600 mean range. At x 650 the edge distance is
        // 550, inside the range, and the system is used once.
        ai.advance(1f, null, null, foe);
        assertEquals(0, user.systemUses);
        foe.location.set(650, 0);
        ai.advance(1f, null, null, foe);
        assertEquals(1, user.systemUses);
        assertEquals(SystemState.IN, user.system.getState());
    }

    @Test
    void cloakShedAIHoldsOffOnHighFluxOrLostWeaponsAndDropsTheCloakWhenRetreating() {
        Ship user = aiShip("yrxp_cloak", HullSize.FRIGATE, 0, 0);
        Weapon a = weapon("a", WeaponType.BALLISTIC, 600);
        user.addWeapon(a);
        user.addWeapon(weapon("b", WeaponType.BALLISTIC, 600));
        Ship foe = ship("foe", HullSize.FRIGATE, 1, 400, 0);
        yrxp_CloakShedAI ai = new yrxp_CloakShedAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        // 600 current flux holds back the first attempt. The second attempt has no flux, but one
        // of the two guns is disabled.
        user.fluxTracker.currFlux = 600f;
        ai.advance(1f, null, null, foe);
        user.fluxTracker.currFlux = 0f;
        a.disabled = true;
        ai.advance(1f, null, null, foe);
        assertEquals(0, user.systemUses);
        // Activating the system directly does not add to systemUses. The one use counted is the AI
        // acting on the active system while the ship retreats.
        user.system.activate();
        user.retreating = true;
        ai.advance(0.01f, null, null, foe);
        assertEquals(1, user.systemUses);
    }

    @Test
    void combatDroneMothershipAILaunchesWithinLongestRangeWhileChargesRemain() {
        Ship user = aiShip("yrxp_mothership", HullSize.CRUISER, 0, 0);
        user.addWeapon(weapon("gun", WeaponType.BALLISTIC, 400));
        Weapon pd = weapon("pd", WeaponType.ENERGY, 900);
        pd.hints.add(AIHints.PD);
        user.addWeapon(pd);
        // Longest range 900 (PD included); edge distance 1100 - 170 = 930, then 1000 - 170 = 830.
        Ship foe = ship("foe", HullSize.FRIGATE, 1, 1100, 0);
        yrxp_CombatDroneMothershipAI ai = new yrxp_CombatDroneMothershipAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        ai.advance(1f, null, null, foe);
        assertEquals(0, user.systemUses);
        foe.location.set(1000, 0);
        ai.advance(1f, null, null, foe);
        assertEquals(1, user.systemUses);
        // The single launch leaves the system with no ammo.
        assertEquals(0, user.system.getAmmo());
    }

    /**
     * The shield is held in the phaseCloak slot, apart from the ship system. The front missile
     * sits in the slot the AI names, with ammo 0 so it starts as not ready.
     */
    static Ship frigateWithShieldSystem() {
        Ship user = aiShip("yrxp_line_frigate", HullSize.FRIGATE, 0, 0);
        user.phaseCloak = new ShipSystem("yrxp_frigate_shield");
        Weapon front = weapon("yrxp_front_missile", WeaponType.MISSILE, 800);
        front.slot = new WeaponSlot(yrxp_FrigateShieldAI.frontMissile, 0f);
        front.ammo = 0;
        user.addWeapon(front);
        return user;
    }

    @Test
    void frigateShieldAITogglesShieldUnderFireAndDropsItWhenCalm() {
        Ship user = frigateWithShieldSystem();
        yrxp_FrigateShieldAI ai = new yrxp_FrigateShieldAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        // Incoming damage alone is enough for the AI to issue one toggle command.
        user.aiFlags.setFlag(AIFlags.HAS_INCOMING_DAMAGE);
        ai.advance(1f, null, null, null);
        assertEquals(1, user.commandLog.stream().filter(c -> c == ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK).count());
        user.aiFlags.unsetFlag(AIFlags.HAS_INCOMING_DAMAGE);
        // With the shield up and no threat, the AI lowers it without a second command: phaseCloak
        // goes to OUT and the ship system stays IDLE.
        user.phaseCloak.activate();
        ai.advance(1f, null, null, null);
        assertEquals(SystemState.OUT, user.phaseCloak.getState());
        assertEquals(SystemState.IDLE, user.system.getState());
        assertEquals(1, user.commandLog.size());
    }

    @Test
    void frigateShieldAIWantsShieldInsideTargetRangeUnlessItsMissileIsReady() {
        Ship user = frigateWithShieldSystem();
        // The foe's only gun reaches 600, so at 1000 the frigate is out of its range and at 400 it
        // is inside.
        Ship foe = ship("foe", HullSize.DESTROYER, 1, 1000, 0);
        foe.addWeapon(weapon("foe_gun", WeaponType.BALLISTIC, 600));
        yrxp_FrigateShieldAI ai = new yrxp_FrigateShieldAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        ai.advance(1f, null, null, foe); // out of the target's range: 0.1
        assertEquals(0, user.commandLog.size());
        foe.location.set(400, 0);
        user.getAllWeapons().get(0).setAmmo(1); // front missile ready: 1.5 - 1
        ai.advance(1f, null, null, foe);
        assertEquals(0, user.commandLog.size());
        user.getAllWeapons().get(0).setAmmo(0); // 1.5 + 0.1
        ai.advance(1f, null, null, foe);
        // Across the three advances the scores are 0.1, then 0.5, then 1.6, and only the last
        // leads to a toggle.
        assertEquals(1, user.commandLog.size());
    }

    @Test
    void frigateShieldAIWantsShieldForAMissileFlyingAtItNotAway() {
        // Each pass builds a fresh frigate and then removes the missile and the ship, because both
        // passes share one engine.
        for (float vx : new float[] {300f, -300f}) {
            Ship user = frigateWithShieldSystem();
            Missile missile = new Missile("foe_missile");
            missile.owner = 1;
            missile.location.set(100, 0);
            // The enemy missile sits at x 100. Moving at -300 it heads toward the ship at the
            // origin; at +300 it moves away.
            missile.velocity.set(vx, 0);
            engine.missiles.add(missile);
            yrxp_FrigateShieldAI ai = new yrxp_FrigateShieldAI();
            ai.init(user, user.getSystem(), user.getAIFlags(), engine);
            ai.advance(1f, null, null, null); // 0.1, plus 1 when the missile flies at the ship
            assertEquals(vx < 0f ? 1 : 0, user.commandLog.size(), "missile velocity " + vx);
            engine.missiles.remove(missile);
            engine.ships.remove(user);
        }
    }

    @Test
    void rammingSpeedAIRamsAWeakTargetAheadOnly() {
        // The foe is at 500 on the +x axis. Facing 180 points away from it and facing 0 points at
        // it, with PURSUING set for both advances.
        Ship user = aiShip("yrxp_destroyer_battlecarrier", HullSize.DESTROYER, 0, 0);
        user.addWeapon(weapon("gun", WeaponType.BALLISTIC, 600));
        user.facing = 180f;
        Ship foe = ship("foe", HullSize.FRIGATE, 1, 500, 0);
        yrxp_RammingSpeedAI ai = new yrxp_RammingSpeedAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        user.aiFlags.setFlag(AIFlags.PURSUING);
        ai.advance(0.5f, null, null, foe);
        assertEquals(0, user.systemUses);
        user.facing = 0f;
        ai.advance(0.5f, null, null, foe);
        assertEquals(1, user.systemUses);
    }

    @Test
    void rammingSpeedAIHoldsBackForAllyAheadStrongEnemiesOrRetreat() {
        // Each hold-back is tried in turn on the same AI and target. The use only comes once the
        // last one, the retreat order, is cleared.
        Ship user = aiShip("yrxp_destroyer_battlecarrier", HullSize.DESTROYER, 0, 0);
        user.addWeapon(weapon("gun", WeaponType.BALLISTIC, 600));
        Ship foe = ship("foe", HullSize.FRIGATE, 1, 500, 0);
        yrxp_RammingSpeedAI ai = new yrxp_RammingSpeedAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        // Facing a weak target with no flags scores 2.5: each case below pulls it under 1.
        Ship ally = ship("friend", HullSize.FRIGATE, 0, 250, 0);
        ai.advance(0.5f, null, null, foe);
        engine.ships.remove(ally);
        // A capital ship and a cruiser on side 1, 600 above and 600 below the user.
        Ship big = ship("big", HullSize.CAPITAL_SHIP, 1, 0, 600), mid = ship("mid", HullSize.CRUISER, 1, 0, -600);
        ai.advance(0.5f, null, null, foe);
        engine.ships.remove(big);
        engine.ships.remove(mid);
        // The retreat order is put into side 0's fleet manager for this ship, and holds the system
        // back even with a weak target ahead.
        engine.fleetManagers[0].assignments.put(user, new AssignmentInfo() {
            public CombatAssignmentType getType() { return CombatAssignmentType.RETREAT; }
            public AssignmentTargetAPI getTarget() { return null; }
        });
        ai.advance(0.5f, null, null, foe);
        assertEquals(0, user.systemUses);
        engine.fleetManagers[0].assignments.clear();
        ai.advance(0.5f, null, null, foe);
        assertEquals(1, user.systemUses);
    }

    @Test
    void rammingSpeedAIUsesTheSystemToEscapeWhenRetreatingTowardTheEscapePoint() {
        // No weapon and no target here, so the use can only come from the retreat path.
        Ship user = aiShip("yrxp_destroyer_battlecarrier", HullSize.DESTROYER, 0, 0);
        user.facing = 270f; // the player side's escape point lies 800 below
        yrxp_RammingSpeedAI ai = new yrxp_RammingSpeedAI();
        ai.init(user, user.getSystem(), user.getAIFlags(), engine);
        // The retreat order, together with facing the escape point, makes the AI use the system
        // even when no target is given.
        engine.fleetManagers[0].assignments.put(user, new AssignmentInfo() {
            public CombatAssignmentType getType() { return CombatAssignmentType.RETREAT; }
            public AssignmentTargetAPI getTarget() { return null; }
        });
        ai.advance(0.5f, null, null, null);
        assertEquals(1, user.systemUses);
    }
}
