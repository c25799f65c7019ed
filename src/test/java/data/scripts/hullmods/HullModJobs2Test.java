/*
 * Checks the hull mods in this package by driving them through the hooks the game calls and
 * reading back what they change: ship stats, variant mod lists, tooltip text, combat engine
 * records and campaign state. Each test builds fresh ships through Host and the small helpers
 * below. Where both hooks matter, a test calls applyEffectsBeforeShipCreation before
 * applyEffectsAfterShipCreation, then steps advanceInCombat or advanceInCampaign in fixed time
 * slices. Incompatibility tests first register display names in Settings.HULLMOD_NAMES, because
 * the expected reason strings embed those names. The armour module and ship mall groups have their
 * own helpers that set up modules or markets before time is advanced.
 */
package data.scripts.hullmods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignFleet;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.FleetMember;
import com.fs.starfarer.campaign.Market;
import com.fs.starfarer.campaign.Person;
import com.fs.starfarer.campaign.Sector;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.Token;
import com.fs.starfarer.combat.ArmorGrid;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.ShipStats;
import com.fs.starfarer.combat.ShipSystem;
import com.fs.starfarer.combat.Weapon;
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.settings.Settings;
import com.fs.starfarer.settings.SoundPlayer;
import com.fs.starfarer.settings.Tooltip;
import data.scripts.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HullModJobs2Test {
    /**
     * Set before every test from Host.start; tests read its arc count, pause flag, player ship,
     * status lines and fleet managers through it.
     */
    private CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        // Runs before each test, so every test begins from whatever Host.start sets up rather than
        // from state left by an earlier test.
        engine = Host.start();
    }

    /**
     * Every test ship uses the same hull id at the origin, so the hull size is the only input that
     * varies, and it is what the size-based bonuses key on.
     */
    private static Ship ship(HullSize size) {
        return Host.ship("yrxp_test_hull", size, 0, 0, 0);
    }

    /**
     * Applies the mod to ship.getMutableStats() but returns ship.stats, so the assertions that
     * follow count on both being the same object.
     */
    private static ShipStats before(BaseHullMod mod, Ship ship, String id) {
        mod.applyEffectsBeforeShipCreation(ship.getHullSize(), ship.getMutableStats(), id);
        return ship.stats;
    }

    /**
     * Renders the post-description section at a width of 400 with the spec-only flag false and
     * returns the collected text; a null ship gives the generic text that lists every hull size,
     * which some tests check.
     */
    private static String tooltip(BaseHullMod mod, HullSize size, Ship ship) {
        Tooltip tooltip = new Tooltip();
        mod.addPostDescriptionSection(tooltip, size, ship, 400f, false);
        return tooltip.getText();
    }

    private static void frames(BaseHullMod mod, Ship ship, float seconds) {
        // Steps at 60 frames a second; the float counter makes the frame count approximate (2.1 s
        // is about 126 frames), so checks built on it use lower bounds.
        for (float t = 0f; t < seconds; t += 1f / 60f) mod.advanceInCombat(ship, 1f / 60f);
    }

    // ---------------------------------------------------------------- stat and tooltip jobs

    @Test
    void mechGroundSupportAddsGroundStrength() {
        yrxp_MechGroundSupport mod = new yrxp_MechGroundSupport();
        Ship ship = ship(HullSize.CRUISER);
        // A cruiser gets a flat 175 on the ground_support dynamic mod, read from a base of 0, and
        // the tooltip shows the same figure.
        assertEquals(175f, before(mod, ship, "mgs").getDynamic().getMod("ground_support").computeEffective(0f), 0.001f);
        assertTrue(tooltip(mod, HullSize.CRUISER, ship).contains("Ground combat strength: +175 (up to the number of marines)"));
    }

    @Test
    void overcapacityMissileRacksZeroesMissileAmmoAndRateOfFire() {
        yrxp_OvercapacityMissileRacks mod = new yrxp_OvercapacityMissileRacks();
        Ship ship = ship(HullSize.DESTROYER);
        ShipStats stats = before(mod, ship, "omr");
        // The ammo bonus turns a base of 20 into 0 and the rate-of-fire multiplier reads 0,
        // matching the two -100% lines the tooltip is checked for below.
        assertEquals(0f, stats.getMissileAmmoBonus().computeEffective(20f), 0.001f);
        assertEquals(0f, stats.getMissileRoFMult().getModifiedValue(), 0.001f);
        String text = tooltip(mod, HullSize.DESTROYER, ship);
        assertTrue(text.contains("If mounting a missile weapon not manufactured by Caparice Trade Company:"));
        assertTrue(text.contains("Missile Ammo: -100%") && text.contains("Missile Rate of Fire: -100%"));
    }

    @Test
    void overcomplicatedSubsystemsAddsMalfunctionChances() {
        ShipStats stats = before(new yrxp_OvercomplicatedSubsystems(), ship(HullSize.FRIGATE), "ocs");
        assertEquals(0.02f, stats.getWeaponMalfunctionChance().getModifiedValue(), 0.0001f);
        assertEquals(0.02f, stats.getEngineMalfunctionChance().getModifiedValue(), 0.0001f);
    }

    @Test
    void scrambleCommanderAddsBayAndStaysWithSkilledCaptain() {
        yrxp_ScrambleCommander mod = new yrxp_ScrambleCommander();
        Ship ship = ship(HullSize.CRUISER);
        // Gives the hull one bay of its own; without it, a level-1 captain would have the mod
        // removed, as the next test shows.
        ship.stats.getNumFighterBays().setBaseValue(1f); // a bay of the hull's own
        ship.variant.addPermaMod("yrxp_scramble_commander");
        Person captain = new Person();
        captain.stats.setSkillLevel("yrxp_scramble_commander", 1f);
        ship.captain = captain;
        // The before-effects add the extra bay, so the count of 2 checked below is the hull's bay
        // plus the mod's; the after-effects then decide whether the perma-mod stays.
        before(mod, ship, "yrxp_scramble_commander");
        mod.applyEffectsAfterShipCreation(ship, "yrxp_scramble_commander");
        assertEquals(2, ship.getNumFighterBays());
        assertTrue(ship.variant.permaMods.contains("yrxp_scramble_commander"));
        String text = tooltip(mod, HullSize.CRUISER, ship);
        assertTrue(text.contains("Fighter bays: +1 ") && text.contains("Refit time: +25% (based on hull size)"));
    }

    @Test
    void scrambleCommanderRemovesItselfWithoutCaptainSkillOrBays() {
        yrxp_ScrambleCommander mod = new yrxp_ScrambleCommander();
        Ship noCaptain = ship(HullSize.CRUISER);
        noCaptain.variant.addPermaMod("yrxp_scramble_commander");
        // With no captain set at all, the after hook removes the perma-mod.
        mod.applyEffectsAfterShipCreation(noCaptain, "sc");
        assertFalse(noCaptain.variant.hasHullMod("yrxp_scramble_commander"));

        // level 1 with no bays (no before-effects applied) is removed; level 2 with no bays stays
        for (float level : new float[] {1f, 2f}) {
            Ship ship = ship(HullSize.CRUISER);
            ship.variant.addPermaMod("yrxp_scramble_commander");
            Person captain = new Person();
            captain.stats.setSkillLevel("yrxp_scramble_commander", level);
            ship.captain = captain;
            mod.applyEffectsAfterShipCreation(ship, "sc");
            assertEquals(level == 2f, ship.variant.hasHullMod("yrxp_scramble_commander"), "level " + level);
            before(mod, ship, "sc"); // the mod's own bay does not count as one
            // Re-adds the perma-mod because the first pass may have removed it, so the second
            // check starts from the same installed state.
            ship.variant.addPermaMod("yrxp_scramble_commander");
            // The stats now carry the mod's own bay, yet each level must give the same result as
            // with no bays at all.
            mod.applyEffectsAfterShipCreation(ship, "sc");
            assertEquals(level == 2f, ship.variant.hasHullMod("yrxp_scramble_commander"), "own bay, level " + level);
        }
    }

    @Test
    void shipSpaRaisesCrAndCrewAndBlocksSafetyOverrides() {
        Settings.HULLMOD_NAMES.put("safetyoverrides", "Safety Overrides");
        yrxp_ShipSpa mod = new yrxp_ShipSpa();
        Ship ship = ship(HullSize.CRUISER);
        ShipStats stats = before(mod, ship, "spa");
        assertEquals(0.8f, stats.getMaxCombatReadiness().getModifiedValue(), 0.0001f);
        assertEquals(20f, stats.getMinCrewMod().computeEffective(0f), 0.001f);
        assertTrue(tooltip(mod, HullSize.CRUISER, ship).contains("Crew Requirement: +20 (based on hull size)"));
        // With a null ship, the tooltip lists the crew figure for all four hull sizes, 5+10+20+50,
        // instead of only the cruiser's 20.
        assertTrue(tooltip(mod, HullSize.CRUISER, null).contains("Crew Requirement: +5+10+20+50 "));

        ship.variant.addMod("safetyoverrides");
        assertFalse(mod.isApplicableToShip(ship));
        assertEquals("Can not be installed in conjunction with Safety Overrides", mod.getUnapplicableReason(ship));
        // The after hook strips the conflicting Safety Overrides and adds the warning mod; once
        // the conflict is gone, the mod is applicable again and the reason is null.
        mod.applyEffectsAfterShipCreation(ship, "spa");
        assertFalse(ship.variant.hasHullMod("safetyoverrides"));
        assertTrue(ship.variant.hasHullMod("yrxp_IncompatibleHullmodWarning"));
        assertTrue(mod.isApplicableToShip(ship));
        assertNull(mod.getUnapplicableReason(ship));
    }

    @Test
    void signalShipTradesRangeForFireRateAndDamageTaken() {
        Ship ship = ship(HullSize.DESTROYER);
        new yrxp_SignalShip().applyEffectsAfterShipCreation(ship, "sig");
        // A range of 600 comes out at 1500, a factor of 2.5; damage taken doubles, and ballistic
        // and energy fire rates drop to 70%.
        assertEquals(1500f, ship.stats.getBallisticWeaponRangeBonus().computeEffective(600f), 0.01f);
        assertEquals(2f, ship.stats.getWeaponDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.7f, ship.stats.getBallisticRoFMult().getModifiedValue(), 0.0001f);
        assertEquals(0.7f, ship.stats.getEnergyRoFMult().getModifiedValue(), 0.0001f);
    }

    @Test
    void smallFighterBaysShortensWingsDoublesBomberCostAndBlocksMechBay() {
        Settings.HULLMOD_NAMES.put("yrxp_MechBay", "Mech Bay");
        yrxp_SmallFighterBays mod = new yrxp_SmallFighterBays();
        Ship ship = ship(HullSize.CRUISER);
        ShipStats stats = before(mod, ship, "sfb");
        // Wing range halves from 4000 to 2000, refit time rises by 20%, and bomber and support
        // costs double from 10 to 20; affectsOPCosts must report true alongside those cost
        // changes.
        assertEquals(2000f, stats.getFighterWingRange().computeEffective(4000f), 0.01f);
        assertEquals(1.2f, stats.getFighterRefitTimeMult().getModifiedValue(), 0.0001f);
        assertEquals(20f, stats.getDynamic().getMod("bomber_cost_mod").computeEffective(10f), 0.001f);
        assertEquals(20f, stats.getDynamic().getMod("support_cost_mod").computeEffective(10f), 0.001f);
        assertTrue(mod.affectsOPCosts());

        ship.variant.addMod("yrxp_MechBay");
        assertFalse(mod.isApplicableToShip(ship));
        assertEquals("Can not be installed in conjunction with Mech Bay", mod.getUnapplicableReason(ship));
        mod.applyEffectsAfterShipCreation(ship, "sfb");
        assertFalse(ship.variant.hasHullMod("yrxp_MechBay"));
        assertTrue(ship.variant.hasHullMod("yrxp_IncompatibleHullmodWarning"));
    }

    @Test
    void specializedMissileBayAddsPenaltyForUnapprovedMissileAndBlocksRacks() {
        yrxp_SpecializedMissileBay mod = new yrxp_SpecializedMissileBay();
        Ship ship = ship(HullSize.CRUISER);
        ship.variant.addMod("missleracks");
        Weapon approved = new Weapon("yrxp_good_missile");
        approved.type = WeaponType.MISSILE;
        // The approved missile's maker is written in lower case, so the check must accept that
        // form of the name.
        approved.spec.manufacturer = "caparice shipworks";
        Weapon gun = new Weapon("other_gun");
        gun.spec.manufacturer = "Somebody Else";
        ship.addWeapon(approved);
        ship.addWeapon(gun);
        // On the first pass, the racks conflict is removed and flagged; neither the approved
        // missile nor the non-missile gun brings in the ammo penalty mod.
        mod.applyEffectsAfterShipCreation(ship, "smb");
        assertFalse(ship.variant.hasHullMod("missleracks"));
        assertTrue(ship.variant.hasHullMod("yrxp_IncompatibleHullmodWarning"));
        assertFalse(ship.variant.hasHullMod("yrxp_OvercapacityMissileRacks"), "approved missiles and non-missiles pass");

        Weapon other = new Weapon("other_missile");
        other.type = WeaponType.MISSILE;
        other.spec.manufacturer = "Somebody Else";
        ship.addWeapon(other);
        // A missile from another maker is enough to make the second pass install
        // yrxp_OvercapacityMissileRacks.
        mod.applyEffectsAfterShipCreation(ship, "smb");
        assertTrue(ship.variant.hasHullMod("yrxp_OvercapacityMissileRacks"));
        assertTrue(tooltip(mod, HullSize.CRUISER, ship).contains("Incompatible with Expanded Missile Racks"));
    }

    @Test
    void specializedMissileBayWatcherWaitsForAnEditInProgressOnTheVariant() throws InterruptedException {
        Ship ship = ship(HullSize.CRUISER);
        ship.variant.addMod("yrxp_full_missile_racks");
        Weapon other = new Weapon("other_missile");
        other.type = WeaponType.MISSILE;
        other.spec.manufacturer = "Somebody Else";
        ship.addWeapon(other);
        synchronized (ship.variant) { // another thread is part-way through editing this variant
            // addShip hands the ship to work that runs on another thread. Holding the variant's
            // monitor keeps that work from editing the variant, so the penalty mod must not appear
            // during the 600 ms wait.
            yrxp_SpecializedMissileBay.addShip(ship);
            Thread.sleep(600);
            assertFalse(ship.variant.hasHullMod("yrxp_OvercapacityMissileRacks"));
        }
        // After the monitor is released, polls every 50 ms for up to about 3 s until the penalty
        // mod shows up.
        for (int i = 0; i < 60 && !ship.variant.hasHullMod("yrxp_OvercapacityMissileRacks"); i++) Thread.sleep(50);
        assertTrue(ship.variant.hasHullMod("yrxp_OvercapacityMissileRacks"));
    }

    @Test
    void splitBallisticShieldResistsSlowsAndArmoursTheFront() {
        Settings.HULLMOD_NAMES.put("yrxp_light_armor", "Minimal Armor Package");
        yrxp_SplitBallisticShield mod = new yrxp_SplitBallisticShield();
        Ship ship = ship(HullSize.DESTROYER);
        ship.armorGrid = new ArmorGrid(5, 5, 100f); // a centre cell with 2 cells right of and above it
        ShipStats stats = before(mod, ship, "sbs");
        assertEquals(0.67f, stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.85f, stats.getEnergyDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.85f, stats.getEmpDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(85f, stats.getMaxSpeed().getModifiedValue(), 0.001f);
        assertEquals(51f, stats.getMaxTurnRate().getModifiedValue(), 0.001f);

        ship.variant.addMod("yrxp_light_armor");
        assertEquals("Can not be installed in conjunction with Minimal Armor Package", mod.getUnapplicableReason(ship));
        // The after hook removes the conflicting armour package and raises the frontal block to
        // 300.
        mod.applyEffectsAfterShipCreation(ship, "sbs");
        assertFalse(ship.variant.hasHullMod("yrxp_light_armor"));
        // The block runs over columns 1 to 2·rightOf and rows above to 2·above; cell (0, above) is
        // also raised, while cell (1, above-1) just below the block keeps its 100.
        int r = ship.armorGrid.getRightOf(), a = ship.armorGrid.getAbove();
        for (int x = 1; x <= 2 * r; x++) {
            for (int y = a; y <= 2 * a; y++) assertEquals(300f, ship.armorGrid.getArmorValue(x, y), 0.001f, x + "," + y);
        }
        assertEquals(300f, ship.armorGrid.getArmorValue(0, a), 0.001f);
        assertEquals(100f, ship.armorGrid.getArmorValue(1, a - 1), 0.001f);
        assertTrue(tooltip(mod, HullSize.DESTROYER, ship).contains("Frontal Armor Bonus: +1000 (based on hull size)"));
    }

    @Test
    void superEcmGivesEcmAndArcsWhileSystemIdleAndDropsItWhileActive() {
        yrxp_SuperECM mod = new yrxp_SuperECM();
        Ship ship = ship(HullSize.CRUISER);
        ship.system = new ShipSystem("yrxp_test_system");
        ship.variant.addMod("ecm");
        // Both hooks run with the mod's own id; the after hook removes the plain ecm mod, and the
        // flat electronic warfare bonus of 10 is in place before any combat frame.
        before(mod, ship, "yrxp_super_ecm");
        mod.applyEffectsAfterShipCreation(ship, "yrxp_super_ecm");
        assertFalse(ship.variant.hasHullMod("ecm"));
        assertEquals(10f, ship.stats.getDynamic().getMod("electronic_warfare_flat").computeEffective(0f), 0.001f);

        frames(mod, ship, 2.1f);
        assertEquals(10f, ship.stats.getDynamic().getMod("electronic_warfare_flat").computeEffective(0f), 0.001f);
        // After 2.1 s with the system idle, at least one arc with damage 0.0 has been spawned and
        // the tachyon lance impact sound has played; hitpoints stay at the hull's 1000.
        assertTrue(engine.count("arc 0.0") >= 1);
        assertTrue(((SoundPlayer) Global.getSoundPlayer()).played.contains("tachyon_lance_emp_impact"));
        assertEquals(1000f, ship.hitpoints, 0.001f, "arcs are harmless");

        // Switching the system to ACTIVE drops the bonus to 0 and raises the arc rate: at one arc
        // every 0.05 to 0.2 s, 1.2 s yields at least 6 arcs, checked loosely as 5.
        ship.system.state = SystemState.ACTIVE;
        int arcs = engine.count("arc");
        frames(mod, ship, 1.2f);
        assertEquals(0f, ship.stats.getDynamic().getMod("electronic_warfare_flat").computeEffective(0f), 0.001f);
        assertTrue(engine.count("arc") - arcs >= 5, "an arc every 0.05-0.2 s");
    }

    @Test
    void superEcmOnAShipWithoutASystemKeepsTheBonusAndIdleArcs() {
        // No system is assigned here, so a missing system must be handled like an idle one: the
        // bonus stays and idle arcs still appear.
        yrxp_SuperECM mod = new yrxp_SuperECM();
        Ship ship = ship(HullSize.CRUISER);
        before(mod, ship, "yrxp_super_ecm");
        frames(mod, ship, 2.1f);
        assertEquals(10f, ship.stats.getDynamic().getMod("electronic_warfare_flat").computeEffective(0f), 0.001f);
        assertTrue(engine.count("arc 0.0") >= 1);
    }

    @Test
    void sylphDroneAuxiliaryAddsSylphBayAndNeedsCargoAndNoBays() {
        yrxp_SylphDroneAuxiliary mod = new yrxp_SylphDroneAuxiliary();
        Ship ship = ship(HullSize.DESTROYER);
        assertTrue(mod.isApplicableToShip(ship));
        ShipStats stats = before(mod, ship, "sylph");
        mod.applyEffectsAfterShipCreation(ship, "sylph");
        assertEquals(1, ship.getNumFighterBays());
        assertEquals(20f, stats.getMinCrewMod().computeEffective(0f), 0.001f);
        assertEquals(20f, stats.getCargoMod().computeEffective(100f), 0.001f);
        assertEquals("yrxp_ecm_drone_wing", ship.variant.getWingId(0));
        assertTrue(tooltip(mod, HullSize.DESTROYER, ship).contains("Sylph ECM Drone\nA small remote-controlled drone carrying a folding"));

        assertFalse(mod.isApplicableToShip(ship), "one bay, not from this mod");
        ship.variant.addMod("yrxp_SylphDroneAuxiliary");
        assertTrue(mod.isApplicableToShip(ship), "its own bay");
        ship.hullSpec.cargo = 79f;
        assertFalse(mod.isApplicableToShip(ship));
        assertEquals("Ship does not have enough cargo space.", mod.getUnapplicableReason(ship));
    }

    // ---------------------------------------------------------------- applique armour modules

    private static Ship withModules(int alive, int dead) {
        // Builds a capital ship whose child modules are DEFAULT-size ships; the first alive of
        // them are live and the rest are hulks, so withModules(1, 1) gives one of each.
        Ship ship = ship(HullSize.CAPITAL_SHIP);
        for (int i = 0; i < alive + dead; i++) {
            Ship module = ship(HullSize.DEFAULT);
            module.hulk = i >= alive;
            ship.childModules.add(module);
        }
        return ship;
    }

    @Test
    void armorTradesResistanceForMobilityAsModulesDie() {
        yrxp_armor mod = new yrxp_armor();
        Ship ship = withModules(1, 1);
        mod.advanceInCombat(ship, 0.6f);
        assertEquals(100f, ship.stats.getMaxSpeed().getModifiedValue(), 0.001f, "nothing before a second has passed");
        // The second 0.6 s brings the timer to 1.2 s, past the one-second interval, and the update
        // applies. With one of two modules dead, speed and flux dissipation rise 12.5% to 112.5,
        // high explosive damage taken falls to 0.85 and energy to 0.9.
        mod.advanceInCombat(ship, 0.6f);
        assertEquals(112.5f, ship.stats.getMaxSpeed().getModifiedValue(), 0.001f);
        assertEquals(112.5f, ship.stats.getFluxDissipation().getModifiedValue(), 0.001f);
        assertEquals(0.85f, ship.stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.9f, ship.stats.getEnergyDamageTakenMult().getModifiedValue(), 0.0001f);
        assertTrue(tooltip(mod, HullSize.CAPITAL_SHIP, ship).contains("High Explosive Resistance: +30%"));

        // Once the ship itself is a hulk, even a 0.1 s step removes the mobility bonus without
        // waiting for the next one-second update.
        ship.hulk = true;
        mod.advanceInCombat(ship, 0.1f);
        assertEquals(100f, ship.stats.getMaxSpeed().getModifiedValue(), 0.001f, "a dead ship loses the mobility bonus");
    }

    @Test
    void armorKeepsItsTimerPerShipWhenOneInstanceServesTwoShips() {
        yrxp_armor mod = new yrxp_armor();
        Ship a = withModules(1, 1), b = withModules(1, 1);
        // One mod instance serves both ships with interleaved calls; each ship must get the bonus
        // after its own 1.2 s, so the timer is kept per ship.
        for (int i = 0; i < 2; i++) {
            mod.advanceInCombat(a, 0.6f);
            mod.advanceInCombat(b, 0.6f);
        }
        assertEquals(112.5f, a.stats.getMaxSpeed().getModifiedValue(), 0.001f);
        assertEquals(112.5f, b.stats.getMaxSpeed().getModifiedValue(), 0.001f);
    }

    @Test
    void armorSkipsPausedOwnerlessAndModulelessShips() {
        yrxp_armor mod = new yrxp_armor();
        // Three cases where nothing may change after 1.5 s: no modules, an owner of -1, and a
        // paused engine; all keep speed 100.
        Ship bare = withModules(0, 0);
        Ship ownerless = withModules(0, 2);
        ownerless.originalOwner = -1;
        Ship paused = withModules(0, 2);
        mod.advanceInCombat(bare, 1.5f);
        mod.advanceInCombat(ownerless, 1.5f);
        engine.paused = true;
        mod.advanceInCombat(paused, 1.5f);
        for (Ship s : new Ship[] {bare, ownerless, paused}) {
            assertEquals(100f, s.stats.getMaxSpeed().getModifiedValue(), 0.001f);
        }
    }

    @Test
    void armor75ScalesTheWholeEffect() {
        yrxp_armor_75 mod = new yrxp_armor_75();
        // init is given the yrxp_armor_75 spec before the first frame; the same one-alive,
        // one-dead ship then gets speed 137.5, high explosive damage taken 0.7 and energy 0.8.
        mod.init(Global.getSettings().getHullModSpec("yrxp_armor_75"));
        Ship ship = withModules(1, 1);
        mod.advanceInCombat(ship, 1.2f);
        assertEquals(137.5f, ship.stats.getMaxSpeed().getModifiedValue(), 0.001f);
        assertEquals(0.7f, ship.stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.8f, ship.stats.getEnergyDamageTakenMult().getModifiedValue(), 0.0001f);
        String text = tooltip(mod, HullSize.CAPITAL_SHIP, ship);
        assertTrue(text.contains("High Explosive Resistance: +60%") && text.contains("Top Speed: +75%"));
    }

    // ---------------------------------------------------------------- commission safety

    @Test
    void commissionSafetyCapsCrByHullAndSpeedsTimeForThePlayer() {
        yrxp_commission_safety mod = new yrxp_commission_safety();
        Ship ship = ship(HullSize.CRUISER);
        // CHM_commission conflicts with this mod and is gone after the after hook; the cruiser's
        // maximum CR is capped at 0.8.
        ship.variant.addMod("CHM_commission");
        assertEquals(0.8f, before(mod, ship, "cs").getMaxCombatReadiness().getModifiedValue(), 0.0001f);
        mod.applyEffectsAfterShipCreation(ship, "cs");
        assertFalse(ship.variant.hasHullMod("CHM_commission"));

        // Setting this as the player ship turns on the status line. With hull at 800 of 1000 and
        // CR 0.9 above the cap, one frame clamps CR to 0.8 and sets the time multiplier to 1.1,
        // reported as a 10.0% bonus.
        engine.playerShip = ship;
        ship.hitpoints = 800f;
        ship.currentCR = 0.9f;
        mod.advanceInCombat(ship, 1f / 60f);
        assertEquals(0.8f, ship.currentCR, 0.0001f);
        assertEquals(1.1f, ship.stats.getTimeMult().getModifiedValue(), 0.0001f);
        assertEquals("Yuri Crew Status : Motivated: Combat Ability Bonus: 10.0%", engine.statusLines.get(0));
        assertTrue(tooltip(mod, HullSize.CRUISER, ship).contains("Ship automatically retreats at 30% CR (cannot be cancelled)"));
    }

    @Test
    void commissionSafetyGivesNoPenaltyWhenCrIsBelowSixtyPercent() {
        yrxp_commission_safety mod = new yrxp_commission_safety();
        yrxp_commission_safety_boss boss = new yrxp_commission_safety_boss();
        Ship ship = ship(HullSize.CRUISER), bossShip = ship(HullSize.CAPITAL_SHIP);
        // Both ships sit at 90% hull but only 50% CR; neither gets the time bonus, and the boss's
        // autofire accuracy also stays at 1.
        for (Ship s : new Ship[] {ship, bossShip}) {
            s.hitpoints = 900f;
            s.currentCR = 0.5f;
        }
        mod.advanceInCombat(ship, 1f / 60f);
        boss.advanceInCombat(bossShip, 1f / 60f);
        assertEquals(1f, ship.stats.getTimeMult().getModifiedValue(), 0.0001f);
        assertEquals(1f, bossShip.stats.getTimeMult().getModifiedValue(), 0.0001f);
        assertEquals(1f, bossShip.stats.getAutofireAimAccuracy().getModifiedValue(), 0.0001f);
    }

    @Test
    void commissionSafetyOrdersRetreatOnceBelowThirtyPercentHull() {
        yrxp_commission_safety mod = new yrxp_commission_safety();
        // Spawning through the fleet manager ties the ship to a fleet member, so the retreat order
        // can be matched to that member.
        FleetMember member = (FleetMember) Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_test_hull_std");
        CombatFleetManager manager = (CombatFleetManager) engine.getFleetManager(0);
        Ship ship = (Ship) manager.spawnFleetMember(member, new org.lwjgl.util.vector.Vector2f(), 90f, 0f);
        // Hull at 200 of 1000 is below 30%. Two frames set CR to 0.3 and leave a single retreat
        // order, so the second frame must not add another.
        ship.hitpoints = 200f;
        ship.currentCR = 0.7f;
        mod.advanceInCombat(ship, 1f / 60f);
        mod.advanceInCombat(ship, 1f / 60f);
        assertEquals(0.3f, ship.currentCR, 0.0001f);
        assertEquals(1, manager.retreatOrders.size());
        assertEquals(member, manager.retreatOrders.get(0).getMember());

        // The player's ship at the same 20% hull gets no retreat order.
        Ship player = ship(HullSize.CRUISER);
        engine.playerShip = player;
        player.hitpoints = 200f;
        mod.advanceInCombat(player, 1f / 60f);
        assertEquals(1, manager.retreatOrders.size(), "the player's ship is never sent home");
    }

    @Test
    void commissionSafetyBossHoldsCrAtSeventyPercentAndBoostsAboveSixtyPercentHull() {
        yrxp_commission_safety_boss mod = new yrxp_commission_safety_boss();
        Ship ship = ship(HullSize.CAPITAL_SHIP);
        // The boss's maximum CR is 1; one frame at 50% hull with CR 0.9 brings CR down to 0.7 and
        // gives no time bonus.
        assertEquals(1f, before(mod, ship, "csb").getMaxCombatReadiness().getModifiedValue(), 0.0001f);
        ship.hitpoints = 500f;
        ship.currentCR = 0.9f;
        mod.advanceInCombat(ship, 1f / 60f);
        assertEquals(0.7f, ship.currentCR, 0.0001f);
        assertEquals(1f, ship.stats.getTimeMult().getModifiedValue(), 0.0001f, "no bonus at half hull");

        // At 90% hull, the time, sensor strength and autofire accuracy multipliers reach 1.1, and
        // the boss never orders a retreat.
        ship.hitpoints = 900f;
        ship.currentCR = 0.8f;
        mod.advanceInCombat(ship, 1f / 60f);
        assertEquals(1.1f, ship.stats.getTimeMult().getModifiedValue(), 0.0001f);
        assertEquals(1.1f, ship.stats.getSensorStrength().getModifiedValue(), 0.0001f);
        assertEquals(1.1f, ship.stats.getAutofireAimAccuracy().getModifiedValue(), 0.0001f);
        assertTrue(((CombatFleetManager) engine.getFleetManager(0)).retreatOrders.isEmpty());

        // With both commission mods present, the after hook removes the boss mod itself.
        ship.variant.addMod("yrxp_commission_safety");
        ship.variant.addMod("yrxp_commission_safety_boss");
        mod.applyEffectsAfterShipCreation(ship, "csb");
        assertFalse(ship.variant.hasHullMod("yrxp_commission_safety_boss"));
    }

    // ---------------------------------------------------------------- armour and range

    @Test
    void lightArmorHalvesArmourForMobilityAndBlocksHeavyArmor() {
        Settings.HULLMOD_NAMES.put("heavyarmor", "Heavy Armor");
        yrxp_light_armor mod = new yrxp_light_armor();
        Ship ship = ship(HullSize.DESTROYER);
        ShipStats stats = before(mod, ship, "la");
        // Armour halves from 1000 to 500; speed and acceleration reach 125, the +25% shown for a
        // destroyer, and flux dissipation reads 105.
        assertEquals(500f, stats.getArmorBonus().computeEffective(1000f), 0.01f);
        assertEquals(125f, stats.getMaxSpeed().getModifiedValue(), 0.001f);
        assertEquals(125f, stats.getAcceleration().getModifiedValue(), 0.001f);
        assertEquals(75f, stats.getMaxTurnRate().getModifiedValue(), 0.001f);
        assertEquals(105f, stats.getFluxDissipation().getModifiedValue(), 0.001f);
        assertTrue(tooltip(mod, HullSize.DESTROYER, ship).contains("Top Speed: +25% (based on hull size)"));
        // The generic tooltip lists the per-size speed figures 15/25/20/15 and leaves out the
        // Imperial Armor Package text.
        String generic = tooltip(mod, HullSize.DESTROYER, null);
        assertTrue(generic.contains("Top Speed: +15/25/20/15% (based on hull size)"));
        assertFalse(generic.contains("Imperial Armor Package"));

        ship.variant.addMod("heavyarmor");
        assertFalse(mod.isApplicableToShip(ship));
        assertEquals("Can not be installed in conjunction with Heavy Armor", mod.getUnapplicableReason(ship));
        mod.applyEffectsAfterShipCreation(ship, "la");
        assertFalse(ship.variant.hasHullMod("heavyarmor"));
        assertTrue(ship.variant.hasHullMod("yrxp_IncompatibleHullmodWarning"));
    }

    @Test
    void targetingMultipliesBallisticRange() {
        yrxp_targeting mod = new yrxp_targeting();
        Ship ship = ship(HullSize.CRUISER);
        mod.applyEffectsAfterShipCreation(ship, "tg");
        // 600 becomes 1500 while the ballistic fire rate stays at 1, unlike the signal ship's 0.7.
        assertEquals(1500f, ship.stats.getBallisticWeaponRangeBonus().computeEffective(600f), 0.01f);
        assertEquals(1f, ship.stats.getBallisticRoFMult().getModifiedValue(), 0.0001f);
        assertTrue(tooltip(mod, HullSize.CRUISER, ship).contains("Ballistic weapon range: +250%"));
    }

    @Test
    void targetingFirebaseMultipliesRangeFiftyTimes() {
        Ship ship = ship(HullSize.CAPITAL_SHIP);
        new yrxp_targeting_firebase().applyEffectsAfterShipCreation(ship, "tf");
        // 600 becomes 30000 for both ballistic and missile range, a factor of 50; damage taken
        // doubles, fire rates fall to 90% and projectile speed rises by 2%.
        assertEquals(30000f, ship.stats.getBallisticWeaponRangeBonus().computeEffective(600f), 0.1f);
        assertEquals(30000f, ship.stats.getMissileWeaponRangeBonus().computeEffective(600f), 0.1f);
        assertEquals(2f, ship.stats.getWeaponDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.9f, ship.stats.getBallisticRoFMult().getModifiedValue(), 0.0001f);
        assertEquals(0.9f, ship.stats.getEnergyRoFMult().getModifiedValue(), 0.0001f);
        assertEquals(1.02f, ship.stats.getProjectileSpeedMult().getModifiedValue(), 0.0001f);
    }

    // ---------------------------------------------------------------- ship mall (campaign)

    private static Market market(Sector sector, StarSystem system, String id, float x) {
        // Places a size-6 market of yrxp_traders on a station token at (x, 0) in the given system
        // and registers it with the sector; x sets the distance the mall uses to pick the nearest
        // market.
        Market market = new Market(id, id + " Market", 6);
        market.factionId = "yrxp_traders";
        Token token = new Token(id, id, "station", system);
        token.location.set(x, 0f);
        token.market = market;
        market.primaryEntity = token;
        system.add(token);
        sector.addMarket(market, false);
        return market;
    }

    @Test
    void shipMallSellsDomesticGoodsToTheNearestMarketOncePerDay() {
        Sector sector = (Sector) Global.getSector();
        StarSystem system = (StarSystem) sector.createStarSystem("Yuri");
        ((Faction) sector.getFaction("yrxp_traders")).setRelationship("player", 1f);
        Market near = market(sector, system, "near", 100f);
        // A second market at x 5000 is farther away, so the closing message must name the near
        // one.
        market(sector, system, "far", 5000f);
        ((Market.Commodity) near.getCommodityData("domestic_goods")).maxDemand = 3;
        ((Market.Commodity) near.getCommodityData("domestic_goods")).maxSupply = 1;
        CampaignFleet fleet = sector.playerFleet;
        fleet.currentSystem = system;
        fleet.addCommodity("domestic_goods", 1000f);
        FleetMember member = (FleetMember) Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_mall_std");
        member.setCR(1f);
        fleet.addFleetMember(member);
        yrxp_ShipMall mall = new yrxp_ShipMall();

        mall.advanceInCampaign(member, 0.1f);
        assertEquals(1000f, fleet.getCommodityQuantity("domestic_goods"), 0.001f, "first sighting only records the day");

        // customers = ceil((min(6, 6) + 3 * 1.0) * 2 * 1.0) = 18, so at most 36 goods a day; a day can roll under one sale
        float sold = 0f;
        // A day's roll can sell nothing, so up to 20 days are tried until a sale happens; two
        // calls on the same day let the 36-per-day ceiling catch a second sale that day.
        for (int day = 0; day < 20 && sold == 0f; day++) {
            sector.days += 1f;
            mall.advanceInCampaign(member, 0.1f);
            mall.advanceInCampaign(member, 0.1f);
            sold = 1000f - fleet.getCommodityQuantity("domestic_goods");
        }
        assertTrue(sold >= 2f && sold <= 36f, "sold " + sold);
        // per good: 120 * (1 + 0.1 * (3 - 1)) / 2 sale + 10 * 1.0 service
        assertEquals(82f * sold, fleet.getCredits().get(), 0.05f);
        // The first message starts with the sold count, compared with sold within 1; the last
        // message names the near market where the sale was made.
        String soldLine = sector.messages.get(0);
        assertTrue(soldLine.endsWith(" domestic goods were sold."), soldLine);
        assertEquals(sold, Integer.parseInt(soldLine.substring(0, soldLine.indexOf(' '))), 1f);
        assertTrue(sector.messages.get(sector.messages.size() - 1).startsWith("Opened ship mall at near Market. Earned "));
        // A sale day costs the mall ship 0.02 CR, taking it from 1.0 to 0.98.
        assertEquals(0.98f, member.getCR(), 0.0001f);
        assertEquals("Sold Goods", fleet.floatingTexts.get(0));
        assertTrue(((SoundPlayer) Global.getSoundPlayer()).played.contains("yrxp_ui_income_report_positive_light"));
    }

    @Test
    void shipMallNamesLobstersInTheLobsterSaleMessage() {
        Sector sector = (Sector) Global.getSector();
        StarSystem system = (StarSystem) sector.createStarSystem("Yuri");
        market(sector, system, "near", 100f);
        CampaignFleet fleet = sector.playerFleet;
        fleet.currentSystem = system;
        fleet.addCommodity("lobster", 1000f);
        FleetMember member = (FleetMember) Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_mall_std");
        member.setCR(1f);
        fleet.addFleetMember(member);
        yrxp_ShipMall mall = new yrxp_ShipMall();
        mall.advanceInCampaign(member, 0.1f);
        // Runs until any lobster leaves the cargo; even without a relationship or commodity data
        // set, the message must name lobsters rather than domestic goods.
        for (int day = 0; day < 20 && fleet.getCommodityQuantity("lobster") == 1000f; day++) {
            sector.days += 1f;
            mall.advanceInCampaign(member, 0.1f);
        }
        assertTrue(sector.messages.get(0).endsWith(" lobsters were sold."), sector.messages.get(0));
    }

    @Test
    void shipMallSellsNothingInHyperspaceOrOutsideThePlayerFleet() {
        Sector sector = (Sector) Global.getSector();
        StarSystem system = (StarSystem) sector.createStarSystem("Yuri");
        market(sector, system, "near", 100f);
        yrxp_ShipMall mall = new yrxp_ShipMall();
        CampaignFleet other = new CampaignFleet("pirates", "pirates", false);
        CampaignFleet[] fleets = {sector.playerFleet, other};
        for (CampaignFleet fleet : fleets) {
            fleet.currentSystem = system;
            fleet.addCommodity("domestic_goods", 1000f);
        }
        // Two blocks at once: the player fleet is in hyperspace and the other fleet is not the
        // player's, so over five days neither fleet loses goods and no message is posted.
        sector.playerFleet.inHyperspace = true;
        FleetMember mine = (FleetMember) sector.playerFleet.addFleetMember("yrxp_mall_std");
        FleetMember theirs = (FleetMember) other.addFleetMember("yrxp_mall_std");
        for (int day = 0; day < 5; day++) {
            mall.advanceInCampaign(mine, 0.1f);
            mall.advanceInCampaign(theirs, 0.1f);
            sector.days += 1f;
        }
        for (CampaignFleet fleet : fleets) assertEquals(1000f, fleet.getCommodityQuantity("domestic_goods"), 0.001f);
        assertTrue(sector.messages.isEmpty());
    }

    @Test
    void shipMallNeedsAFreeForgeSlotOnANonFrigate() {
        yrxp_ShipMall mall = new yrxp_ShipMall();
        Ship frigate = ship(HullSize.FRIGATE);
        // A frigate is refused with its own reason before the forge check. A cruiser needs
        // yrex_ForgeShip, and adding yrex_LobsterPot then leaves no forge space.
        assertEquals("Cannot be installed on a frigate", mall.getUnapplicableReason(frigate));
        Ship ship = ship(HullSize.CRUISER);
        assertFalse(mall.isApplicableToShip(ship));
        assertEquals("Must be installed on a common Forge Ship", mall.getUnapplicableReason(ship));
        ship.variant.addMod("yrex_ForgeShip");
        assertTrue(mall.isApplicableToShip(ship));
        assertNull(mall.getUnapplicableReason(ship));
        ship.variant.addMod("yrex_LobsterPot");
        assertFalse(mall.isApplicableToShip(ship));
        assertEquals("This ship has no more space for new forges.", mall.getUnapplicableReason(ship));

        // CR recovery scales by 1.5, read as the effective value for a base of 10 divided by 10.
        assertEquals(1.5f, before(mall, ship, "mall").getBaseCRRecoveryRatePercentPerDay().computeEffective(10f) / 10f, 0.0001f);
        // Description parameter 6 on a cruiser gives the four per-size values 6/12/24/48.
        assertEquals("6/12/24/48", mall.getDescriptionParam(6, HullSize.CRUISER));
        assertTrue(tooltip(mall, HullSize.CRUISER, ship).contains("Requires Forge Ship hullmod"));
    }
}
