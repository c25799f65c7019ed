/*
 * JUnit tests that drive each hull mod the way the game would and check the ship it leaves behind.
 * Each test builds ships with Host.ship on the engine that Host.start returns. It then calls the
 * mod's hooks in the game's order: applyEffectsBeforeShipCreation, then
 * applyEffectsAfterShipCreation, then advanceInCombat once per frame. Tests assert on modified
 * stats, armor cells, variant hull mods, spawned missiles and the tooltip text. Shared helpers
 * handle the frame loop, tooltip rendering, fighter cost pricing, station modules and
 * missile-armed ships, and every helper works through that one engine.
 */
package data.scripts.hullmods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.combat.listeners.FighterOPCostModifier;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.combat.ArmorGrid;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.Missile;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.Weapon;
import com.fs.starfarer.combat.WeaponGroup;
import com.fs.starfarer.loading.WeaponSlot;
import com.fs.starfarer.settings.Settings;
import com.fs.starfarer.settings.Tooltip;
import data.scripts.Host;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HullModJobsTest {
    /**
     * One frame at 60 frames per second; 60 of these make one second of combat time, which is how
     * the per-second rates below are checked.
     */
    static final float FRAME = 1f / 60f;
    /**
     * Hull mod id that mods add to a variant when they strip an incompatible mod.
     */
    static final String WARNING = "yrxp_IncompatibleHullmodWarning";
    CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        // Re-run before every test, so each test builds its ships, missiles and player ship on the
        // engine returned here.
        engine = Host.start();
    }

    /** Runs combat frames as the game does: the engine, then the hull mod's per-frame hook for the ship. */
    void frames(int n, Runnable hook) {
        for (int i = 0; i < n; i++) {
            engine.advance(FRAME);
            hook.run();
        }
    }

    /**
     * Renders the mod's post-description section into a fresh Tooltip at width 400 and returns its
     * plain text. Tests match on that text, including indent bullets and trailing spaces. A null
     * ship is allowed and yields the size-independent variant.
     */
    static String tooltip(com.fs.starfarer.api.combat.BaseHullMod mod, HullSize size, ShipAPI ship) {
        Tooltip t = new Tooltip();
        mod.addPostDescriptionSection(t, size, ship, 400f, false);
        return t.getText();
    }

    /** A wing's OP cost as the game prices it: each FighterOPCostModifier on the ship's stats adjusts it in turn. */
    static int wingCost(Ship ship, String wingId, int baseCost) {
        // A minimal wing spec carrying just the id and base cost that a cost modifier can key on.
        FighterWingSpecAPI wing = new FighterWingSpecAPI() {
            public String getId() { return wingId; }
            public int getOpCost() { return baseCost; }
        };
        int cost = baseCost;
        for (Object l : ship.stats.getListeners()) {
            if (l instanceof FighterOPCostModifier) cost = ((FighterOPCostModifier) l).getFighterOPCost(ship.stats, wing, cost);
        }
        return cost;
    }

    /**
     * The parent is a capital owned by side 0 at the origin, and the module is a frigate at the
     * same point. The slot angle is the starting direction that Active Anchor turns and checks
     * against its firing envelope.
     */
    static Ship module(float slotAngle) {
        Ship parent = Host.ship("yrxp_station", HullSize.CAPITAL_SHIP, 0, 0, 0);
        Ship module = Host.ship("yrxp_module", HullSize.FRIGATE, 0, 0, 0);
        module.parentStation = parent;
        module.stationSlot = new WeaponSlot("anchor", slotAngle);
        return module;
    }

    @Test
    void activeAnchorTurnsModuleSlotTowardEnemyAtTenDegreesPerSecond() {
        // The slot starts at 180 and the only enemy sits at 90 degrees. Turning for one second at
        // ten degrees per second gives 180 - 10 = 170.
        Ship module = module(180f);
        Host.ship("enemy", HullSize.FRIGATE, 1, 0, 1000); // 90 degrees from the parent facing 0
        yrxp_ActiveAnchor mod = new yrxp_ActiveAnchor();
        frames(61, () -> mod.advanceInCombat(module, FRAME)); // first frame picks the target, 60 frames turn
        assertEquals(170f, module.stationSlot.getAngle(), 0.01f);
        // The mod must work on its own copy of the slot, not the shared one from the hull spec,
        // and this flag records that the slot was cloned.
        assertTrue(module.stationSlotCloned);
    }

    @Test
    void activeAnchorPrefersEnemyInsideEnvelopeAndClampsToIt() {
        Ship turning = module(100f);
        // The closer enemy lies outside the envelope, so distance alone must not decide the
        // target.
        Host.ship("near_outside", HullSize.FRIGATE, 1, 500, 0); // 0 degrees: outside 70..250
        Host.ship("far_inside", HullSize.FRIGATE, 1, -2000, 0); // 180 degrees: inside
        yrxp_ActiveAnchor a = new yrxp_ActiveAnchor();
        frames(61, () -> a.advanceInCombat(turning, FRAME));
        // From 100 toward the inside enemy at 180, one second of turning gives 110, which shows
        // the far but inside target was chosen over the near one.
        assertEquals(110f, turning.stationSlot.getAngle(), 0.01f);

        // Only the far enemy at x = -2000 matches, so just the one at 0 degrees remains.
        engine.ships.removeIf(s -> s.getOwner() == 1 && s.getLocation().x < 0); // only the enemy at 0 degrees is left
        Ship parked = module(71f);
        yrxp_ActiveAnchor b = new yrxp_ActiveAnchor();
        frames(61, () -> b.advanceInCombat(parked, FRAME));
        // The slot starts at 71 and turns toward 0. Ten degrees would reach 61, but the envelope
        // edge at 70 stops it there, which is why the result is exactly 70.
        assertEquals(70f, parked.stationSlot.getAngle(), 0.001f);
    }

    @Test
    void activeAnchorKeepsATargetPerModuleWhenOneInstanceServesTwoModules() {
        Ship a = module(180f), b = module(200f);
        // Module b and its parent are moved far away so that each enemy clearly belongs to one
        // module, and bearings are measured from b's own position.
        b.location.set(10000, 0);
        b.parentStation.getLocation().set(10000, 0);
        Host.ship("enemy_of_a", HullSize.FRIGATE, 1, 0, 1000); // 90 degrees from a
        // Relative to b at (10000, 0), this enemy is at (-1000, -1000), which is 225 degrees.
        Host.ship("enemy_of_b", HullSize.FRIGATE, 1, 9000, -1000); // 225 degrees from b
        yrxp_ActiveAnchor mod = new yrxp_ActiveAnchor(); // the game shares one instance across ships
        // Both modules advance in the same frame through one instance. If the mod kept a single
        // target field, one module would turn toward the other's enemy.
        frames(61, () -> {
            mod.advanceInCombat(a, FRAME);
            mod.advanceInCombat(b, FRAME);
        });
        assertEquals(170f, a.stationSlot.getAngle(), 0.01f);
        // Module a goes 180 toward 90, ending at 170; module b goes 200 toward 225, ending at 210.
        // Each moves ten degrees toward its own enemy.
        assertEquals(210f, b.stationSlot.getAngle(), 0.01f);
    }

    @Test
    void aetherShawlHalvesDissipationAndDescribesWingBoost() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_AetherShawl mod = new yrxp_AetherShawl();
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "as");
        // The frigate's flux dissipation is halved to 50 after only the before-creation hook has
        // run.
        assertEquals(50f, ship.stats.getFluxDissipation().getModifiedValue(), 0.01f);
        String text = tooltip(mod, HullSize.FRIGATE, ship);
        assertTrue(text.contains("When the wings are retracted (0-flux boost):"), text);
        assertTrue(text.contains("    • Top speed: +100su\n    • Hull and armor damage taken: -20%\n    • Flux Dissipation: -50%"), text);
        // The closing sentence is checked with endsWith, so nothing may follow it in the tooltip.
        assertTrue(text.endsWith("\nEach wing contributes half of the total bonus and penalty, and are respectively lost when the wings are destroyed."), text);
    }

    /** Over its hull's ordnance points, a registered ship gets the mod back from the background watcher within a bound. */
    static boolean watcherPutsBack(com.fs.starfarer.api.combat.BaseHullMod mod, String modId) throws InterruptedException {
        Ship ship = Host.ship("yrxp_bays", HullSize.DESTROYER, 0, 0, 0);
        // Puts the fitted OP 20 points above the hull's budget, the case the watcher reacts to.
        ship.variant.fittedOP = ship.hullSpec.ordnancePoints + 20;
        mod.applyEffectsBeforeShipCreation(HullSize.DESTROYER, ship.getMutableStats(), "w");
        for (int i = 0; i < 60 && !ship.variant.hasHullMod(modId); i++) Thread.sleep(50);
        return ship.variant.hasHullMod(modId);
    }

    @Test
    void weaponBayWatchersPutTheModBackOnAnOverBudgetShip() throws InterruptedException {
        assertTrue(watcherPutsBack(new yrxp_AmenitiesToWeaponBays(), "yrxp_amenities_to_ordinance"));
        assertTrue(watcherPutsBack(new yrxp_ExpandedWeaponBays(), "yrxp_ordinance_bays"));
    }

    /** While another thread holds the variant for an edit, the watcher waits for it and then adds the mod. */
    static void watcherWaitsForTheVariant(com.fs.starfarer.api.combat.BaseHullMod mod, String modId) throws InterruptedException {
        Ship ship = Host.ship("yrxp_bays", HullSize.DESTROYER, 0, 0, 0);
        ship.variant.fittedOP = ship.hullSpec.ordnancePoints + 20;
        synchronized (ship.variant) {
            mod.applyEffectsBeforeShipCreation(HullSize.DESTROYER, ship.getMutableStats(), "w");
            Thread.sleep(600);
            assertFalse(ship.variant.hasHullMod(modId));
        }
        for (int i = 0; i < 60 && !ship.variant.hasHullMod(modId); i++) Thread.sleep(50);
        assertTrue(ship.variant.hasHullMod(modId));
    }

    @Test
    void weaponBayWatchersWaitForAnEditInProgressOnTheVariant() throws InterruptedException {
        watcherWaitsForTheVariant(new yrxp_AmenitiesToWeaponBays(), "yrxp_amenities_to_ordinance");
        watcherWaitsForTheVariant(new yrxp_ExpandedWeaponBays(), "yrxp_ordinance_bays");
    }

    @Test
    void amenitiesToWeaponBaysCutsCrAndStripsShipborneSpa() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        ship.stats.getPeakCRDuration().setBaseValue(100f);
        ship.stats.getCRLossPerSecondPercent().setBaseValue(1f);
        // Registers a display name so that the refusal reason and the tooltip can name the
        // conflicting mod.
        Settings.HULLMOD_NAMES.put("yrxp_ship_spa", "Shipborne Spa");
        ship.variant.addMod("yrxp_ship_spa");
        yrxp_AmenitiesToWeaponBays mod = new yrxp_AmenitiesToWeaponBays();
        // The spa is already installed, so the mod reports itself inapplicable. It is then applied
        // anyway, to check how it cleans up.
        assertFalse(mod.isApplicableToShip(ship));
        assertEquals("Can not be installed in conjunction with Shipborne Spa", mod.getUnapplicableReason(ship));
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "am");
        mod.applyEffectsAfterShipCreation(ship, "am");
        assertEquals(0.55f, ship.stats.getMaxCombatReadiness().getModifiedValue(), 0.001f);
        // Peak time 100 drops 20% to 80, and CR loss 1 rises 25% to 1.25, matching the tooltip's
        // -20% and -25% lines.
        assertEquals(80f, ship.stats.getPeakCRDuration().getModifiedValue(), 0.01f);
        assertEquals(1.25f, ship.stats.getCRLossPerSecondPercent().getModifiedValue(), 0.001f);
        // The after-creation hook removes the conflicting spa and adds the warning mod in its
        // place.
        assertFalse(ship.variant.hasHullMod("yrxp_ship_spa"));
        assertTrue(ship.variant.hasHullMod(WARNING));
        assertTrue(tooltip(mod, HullSize.FRIGATE, ship).contains(
                "    • Maximum CR: -15% (based on hull size)\n    • Peak Performance Duration: -20% \n    • CR Decay: -25% \n"
                        + "Compatibility Notes\n    • Incompatible with Shipborne Spa"));
    }

    @Test
    void antiBeamCloakCutsEnergyAndEmpTakenToATenth() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_AntiBeamCloak mod = new yrxp_AntiBeamCloak();
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "ab");
        mod.applyEffectsAfterShipCreation(ship, "ab");
        // A 0.1 multiplier means energy and EMP damage are cut by 90%. Description parameter 0
        // reports that same "-90%".
        assertEquals(0.1f, ship.stats.getEnergyDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.1f, ship.stats.getEmpDamageTakenMult().getModifiedValue(), 0.0001f);
        assertTrue(mod.isApplicableToShip(ship));
        assertNull(mod.getUnapplicableReason(ship));
        assertEquals("-90%", mod.getDescriptionParam(0, HullSize.FRIGATE));
    }

    @Test
    void armorHullBlockRaisesFrontHalfOfArmorGrid() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        // A 5 by 5 grid with every cell at 100; the centre sits at column 2 and row 2.
        ship.armorGrid = new ArmorGrid(5, 5, 100f); // rightOf 2, above 2
        yrxp_ArmorHullBlock mod = new yrxp_ArmorHullBlock();
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "ah");
        mod.applyEffectsAfterShipCreation(ship, "ah");
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                // Rows from the centre row forward (y >= 2) double to 200, and the rows behind
                // stay at 100. The tooltip counts this as +500 armor for a frigate.
                float expected = y >= 2 ? 200f : 100f;
                assertEquals(expected, ship.armorGrid.getArmorValue(x, y), 0.01f, "cell " + x + "," + y);
            }
        }
        assertTrue(mod.isApplicableToShip(ship));
        assertTrue(tooltip(mod, HullSize.FRIGATE, ship).contains("    • Frontal Armor Bonus: +500 (based on hull size)"));
    }

    @Test
    void ballisticComputerAddsRangeAndFluxCostAndRangefinderAccuracy() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_BallisticComputer mod = new yrxp_BallisticComputer();
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "bc");
        mod.applyEffectsAfterShipCreation(ship, "bc");
        // A flat +200 on range takes a 500 base to 700, and a +20% flux cost takes 10 to 12.
        assertEquals(700f, ship.stats.getBallisticWeaponRangeBonus().computeEffective(500f), 0.01f);
        assertEquals(12f, ship.stats.getBallisticWeaponFluxCostMod().computeEffective(10f), 0.001f);
        // Without Ballistic Rangefinder, autofire accuracy stays at 1. The tooltip then only
        // advertises the pairing.
        assertEquals(1f, ship.stats.getAutofireAimAccuracy().getModifiedValue(), 0.0001f);
        assertTrue(tooltip(mod, HullSize.FRIGATE, ship).contains(
                "Ballistic Rangefinder\nThese hullmods have an additional accuracy effect if paired together."));

        ship.variant.addMod("ballistic_rangefinder");
        // Running the after-creation hook again once the rangefinder is present lifts accuracy to
        // 1.5, the +50.0% shown under Hullmod Interactions.
        mod.applyEffectsAfterShipCreation(ship, "bc");
        assertEquals(1.5f, ship.stats.getAutofireAimAccuracy().getModifiedValue(), 0.0001f);
        String text = tooltip(mod, HullSize.FRIGATE, ship);
        assertTrue(text.startsWith("Effect Details\n    • Ballistic range: +200su\n    • Ballistic flux consumption: +20%\n"
                + "Hullmod Interactions\nBallistic Rangefinder\nAutofire accuracy: +50.0%\n"), text);
        assertTrue(text.endsWith("Compatibility Notes\n    • Cumulative with other hullmods that increase weapon range."), text);
    }

    @Test
    void ballisticShieldArmorsCruiserFrontOutsideCentrelineAndSlowsShip() {
        Ship ship = Host.ship("yrxp_cruiser", HullSize.CRUISER, 0, 0, 0);
        // A 9 by 11 grid at 100 per cell; the centre sits at column 4 and row 5.
        ship.armorGrid = new ArmorGrid(9, 11, 100f); // rightOf 4, above 5
        ship.variant.addMod("yrxp_light_armor");
        yrxp_BallisticShield mod = new yrxp_BallisticShield();
        Settings.HULLMOD_NAMES.put("yrxp_light_armor", "Minimal Armor Package");
        // The display name is registered above, so the reason can quote it. Applicability is
        // refused because Minimal Armor Package is fitted.
        assertEquals("Can not be installed in conjunction with Minimal Armor Package", mod.getUnapplicableReason(ship));
        assertFalse(mod.isApplicableToShip(ship));
        mod.applyEffectsBeforeShipCreation(HullSize.CRUISER, ship.getMutableStats(), "bs");
        mod.applyEffectsAfterShipCreation(ship, "bs");
        assertEquals(0.5f, ship.stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.75f, ship.stats.getEnergyDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(75f, ship.stats.getMaxSpeed().getModifiedValue(), 0.01f);
        // Besides the resistances (HE taken ×0.5, energy ×0.75), the ship ends up with a top speed
        // of 75 and a turn rate of 45.
        assertEquals(45f, ship.stats.getMaxTurnRate().getModifiedValue(), 0.01f);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 11; y++) {
                // Columns 2 to 4 in rows 5 to 7 form the excluded centreline strip. For example,
                // cell (3, 6) stays 100 while (5, 6) and (3, 8) become 500.
                boolean centreline = y < 8 && x > 1 && x <= 4;
                // Only front rows (y >= 5) outside that strip are raised to 500; every other cell
                // keeps 100.
                float expected = y >= 5 && !centreline ? 500f : 100f;
                assertEquals(expected, ship.armorGrid.getArmorValue(x, y), 0.01f, "cell " + x + "," + y);
            }
        }
        assertFalse(ship.variant.hasHullMod("yrxp_light_armor"));
        assertTrue(ship.variant.hasHullMod(WARNING));
        assertTrue(tooltip(mod, HullSize.CRUISER, ship).contains("    • Frontal Armor Bonus: +2000 (based on hull size)\n"
                + "    • High Explosive Resistance: -50% "));
    }

    @Test
    void ceramicPlatingTradesResistancesAndSModDeepensThem() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_CeramicPlating mod = new yrxp_CeramicPlating();
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "cp");
        // Without the S-mod, HE and energy damage taken are ×0.8, kinetic and fragmentation ×1.2,
        // and armor damage ×1.1.
        assertEquals(0.8f, ship.stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.8f, ship.stats.getEnergyDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(1.2f, ship.stats.getKineticDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(1.2f, ship.stats.getFragmentationDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(1.1f, ship.stats.getArmorDamageTakenMult().getModifiedValue(), 0.0001f);

        // The S-mod entry uses the id yrxp_CeramicArmor. The mod checks for that id, not for the
        // "cp" passed to the hook.
        ship.variant.sMods.add("yrxp_CeramicArmor");
        // Applying again under the same "cp" id replaces the earlier modifiers rather than
        // stacking them, so HE goes to 0.7 and not 0.8 × 0.7.
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "cp");
        assertEquals(0.7f, ship.stats.getHighExplosiveDamageTakenMult().getModifiedValue(), 0.0001f);
        assertEquals(0.7f, ship.stats.getEnergyDamageTakenMult().getModifiedValue(), 0.0001f);

        ship.variant.addMod("yrxp_CeramicHull");
        assertFalse(mod.isApplicableToShip(ship));
        // Ceramic-Composite Construction is removed after ship creation and the warning mod takes
        // its place.
        mod.applyEffectsAfterShipCreation(ship, "cp");
        assertFalse(ship.variant.hasHullMod("yrxp_CeramicHull"));
        assertTrue(ship.variant.hasHullMod(WARNING));
        assertTrue(tooltip(mod, HullSize.FRIGATE, ship).contains("    • Kinetic Resistance: -20% \n    • Fragmentation Resistance: -20% \n"
                + "S-mod Bonus\n    • High Explosive Resistance: +10% \n    • Energy Resistance: +10% \n"
                + "Compatibility Notes\n    • Incompatible with Ceramic-Composite Construction"));
    }

    @Test
    void detectorArrayRaisesSightAndSensorsAndProfile() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        new yrxp_DetectorArray().applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "da");
        // Sight radius goes from a 500 base to 2500; sensor profile ends at 1.5 and strength at 3.
        assertEquals(2500f, ship.getMutableStats().getSightRadiusMod().computeEffective(500f), 0.01f);
        assertEquals(1.5f, ship.getMutableStats().getSensorProfile().getModifiedValue(), 0.001f);
        assertEquals(3f, ship.getMutableStats().getSensorStrength().getModifiedValue(), 0.001f);
    }

    @Test
    void droneAuxiliaryAddsADroneBayForCrewAndCargo() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_DroneAuxiliary mod = new yrxp_DroneAuxiliary();
        assertTrue(mod.isApplicableToShip(ship));
        ship.variant.addMod("yrxp_DroneAuxiliary");
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "dr");
        mod.applyEffectsAfterShipCreation(ship, "dr");
        // The frigate gains one fighter bay, and the variant ends up with three yrxp_drone_aux
        // entries in its wing list.
        assertEquals(1, ship.getNumFighterBays());
        assertEquals(20f, ship.stats.getMinCrewMod().computeEffective(0f), 0.01f);
        // The minimum crew goes up by 20 from a base of 0. Cargo falls from 100 to 20, the flat
        // -80 named in the tooltip.
        assertEquals(20f, ship.stats.getCargoMod().computeEffective(100f), 0.01f);
        assertEquals(List.of("yrxp_drone_aux", "yrxp_drone_aux", "yrxp_drone_aux"), ship.variant.wings);
        assertTrue(mod.isApplicableToShip(ship)); // its own bay does not count
        String text = tooltip(mod, HullSize.FRIGATE, ship);
        assertTrue(text.contains("    • Crew Requirement: +20 (based on hull size)\n    • Cargo Space: -80 (based on hull size)\nWing Details\n"
                + "Pixie Interceptor Drone\nA small remote-controlled drone"), text);
        assertTrue(text.endsWith("    • Incompatible with Expanded Ordinance Bays"), text);
    }

    @Test
    void droneAuxiliaryRefusalReasonsInOrder() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_DroneAuxiliary mod = new yrxp_DroneAuxiliary();
        ship.variant.addMod("phasefield");
        // Conditions are added one at a time and each newly added one changes the reason, so the
        // later ones take precedence. Cargo is reported over existing fighter bays, which is
        // reported over Expanded Ordinance Bays, which is reported over a phase ship.
        assertFalse(mod.isApplicableToShip(ship));
        assertEquals("Can not be installed on a phase ship", mod.getUnapplicableReason(ship));
        ship.variant.addMod("yrxp_ordinance_bays");
        assertEquals("Incompatible with Expanded Ordinance Bays", mod.getUnapplicableReason(ship));
        ship.stats.getNumFighterBays().setBaseValue(1f);
        assertEquals("Ship has fighter bays", mod.getUnapplicableReason(ship));
        // Below the 80 cargo that the drone bay removes, the mod refuses the hull.
        ship.hullSpec.cargo = 79f;
        assertEquals("Ship does not have enough cargo space.", mod.getUnapplicableReason(ship));
    }

    @Test
    void expandedWeaponBaysTradesArmorHullAndCargoAndStripsHeavyArmor() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        ship.variant.addMod("heavyarmor");
        yrxp_ExpandedWeaponBays mod = new yrxp_ExpandedWeaponBays();
        assertFalse(mod.isApplicableToShip(ship));
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "eb");
        mod.applyEffectsAfterShipCreation(ship, "eb");
        // Armor 1000 becomes 500 and hull 1000 becomes 750. Cargo 100 becomes 50, and weapon
        // damage taken doubles to ×2.
        assertEquals(500f, ship.stats.getArmorBonus().computeEffective(1000f), 0.01f);
        assertEquals(750f, ship.stats.getHullBonus().computeEffective(1000f), 0.01f);
        assertEquals(50f, ship.stats.getCargoMod().computeEffective(100f), 0.01f);
        assertEquals(2f, ship.stats.getWeaponDamageTakenMult().getModifiedValue(), 0.0001f);
        // Heavy Armor is stripped and the warning mod added, even though isApplicableToShip
        // refused the hull at the start.
        assertFalse(ship.variant.hasHullMod("heavyarmor"));
        assertTrue(ship.variant.hasHullMod(WARNING));
        assertTrue(tooltip(mod, HullSize.FRIGATE, ship).contains("    • Armor: -50%\n    • Hull Points: -25% \n    • Cargo Size: -50% \n"
                + "    • Damage taken by weapons: +100% \nS-mod Bonus\n    • Missile Ammo: +100% \nCompatibility Notes\n"
                + "    • Incompatible with Heavy Armor\n    • Incompatible with Minimal Armor Package"));
    }

    /**
     * A frigate with one missile weapon pointing at 90 degrees. Its charge level of 1 makes it
     * count as firing, which is the condition the extension pods key on.
     */
    static Ship missileShip() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        Weapon pod = new Weapon("yrxp_pod");
        pod.type = WeaponType.MISSILE;
        pod.chargeLevel = 1f;
        pod.currAngle = 90f;
        ship.addWeapon(pod);
        return ship;
    }

    List<String> spawned() {
        // Lists each missile in spawn order as "specId@facing", with facing rounded to whole
        // degrees.
        return engine.missiles.stream().map(m -> ((Missile) m).specId + "@" + Math.round(m.getFacing())).toList();
    }

    @Test
    void extensionPodsLaunchASpreadSparklerEveryHalfSecondWhileAMissileMountFires() {
        Ship ship = missileShip();
        Ship enemy = Host.ship("enemy", HullSize.FRIGATE, 1, 1000, 0);
        // The ship's own target becomes the target handed to each pod missile's guided AI.
        ship.shipTarget = enemy;
        yrxp_ExtensionPods mod = new yrxp_ExtensionPods();
        // The first call fires at once, with no wind-up, so a missile already exists after a
        // single frame.
        mod.advanceInCombat(ship, FRAME);
        Missile first = (Missile) engine.missiles.get(0);
        assertTrue(first.fromMissile);
        assertSame(enemy, ((GuidedMissileAI) first.getMissileAI()).getTarget());
        // Adding 44 more calls makes 45 frames, or 0.75 s. Launches fall at 0 and 0.5 s, giving
        // two missiles 15 degrees either side of the mount's 90.
        for (int i = 0; i < 44; i++) mod.advanceInCombat(ship, FRAME); // 0.75 s in all: one more after 0.5 s
        assertEquals(List.of("yrxp_srm_33@75", "yrxp_srm_33@105"), spawned());
        String text = tooltip(mod, HullSize.FRIGATE, ship);
        assertTrue(text.contains("Weapon Details\n    • AW-33 Sparkler Missile \n    • Damage Type: High Explosive \n    • Damage: 50 "), text);
        assertTrue(text.contains("Expanded Missile Racks\nFiring rate increases if these hullmods are paired together."), text);
    }

    @Test
    void extensionPodsFireTwiceAsOftenWithMissileRacksAndSwitchMissileWhenSModded() {
        Ship ship = missileShip();
        ship.variant.addMod("missleracks");
        ship.variant.sMods.add("yrxp_ExtensionPods");
        yrxp_ExtensionPods mod = new yrxp_ExtensionPods();
        // With Missile Racks the interval is halved, so 45 frames give three launches. The third
        // comes out at 60, 30 degrees off the mount.
        for (int i = 0; i < 45; i++) mod.advanceInCombat(ship, FRAME); // ready at 0, ~0.27 s and ~0.53 s
        // The S-mod switches the spawned missile from yrxp_srm_33 to yrxp_srm_34, and the
        // tooltip's weapon details change to match.
        assertEquals(List.of("yrxp_srm_34@75", "yrxp_srm_34@105", "yrxp_srm_34@60"), spawned());
        String text = tooltip(mod, HullSize.FRIGATE, ship);
        assertTrue(text.contains("Expanded Missile Racks\nFiring rate is doubled"), text);
        assertTrue(text.contains("    • AW-34 Sticker HV-Missile \n    • Damage Type: Kinetic \n    • Damage: 75 "), text);
    }

    @Test
    void flakJacketCutsHullDamageTakenByFortyPercent() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        yrxp_FlakJacket mod = new yrxp_FlakJacket();
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "fj");
        mod.applyEffectsAfterShipCreation(ship, "fj");
        // Deals 100 kinetic damage at the ship's own location through the engine's normal damage
        // path.
        engine.applyDamage(ship, ship.getLocation(), 100f, com.fs.starfarer.api.combat.DamageType.KINETIC, 0f, true, false, null);
        // The 40% cut turns 100 damage into 60, which takes hitpoints from 1000 to 940.
        assertEquals(940f, ship.getHitpoints(), 0.01f);
        assertTrue(mod.isApplicableToShip(ship));
        assertEquals("-40%", mod.getDescriptionParam(0, HullSize.FRIGATE));
    }

    @Test
    void fullAttackAIKeepsAIShipsGroupsOnAutofireButNotThePlayers() {
        Ship ai = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        Ship player = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 200, 0);
        // The mod tells the player's ship apart through the engine's player ship.
        engine.playerShip = player;
        WeaponGroup aiGroup = new WeaponGroup(), playerGroup = new WeaponGroup();
        ai.weaponGroups.add(aiGroup);
        player.weaponGroups.add(playerGroup);
        yrxp_FullAttackAI mod = new yrxp_FullAttackAI();
        // Twelve frames, with the mod run on both ships in the same frame.
        frames(12, () -> {
            mod.advanceInCombat(ai, FRAME);
            mod.advanceInCombat(player, FRAME);
        });
        assertTrue(aiGroup.isAutofiring());
        // Only the AI ship's group is forced onto autofire; the player's group is left as it was.
        assertFalse(playerGroup.isAutofiring());
    }

    @Test
    void hideBaysRemovesOneFighterBay() {
        Ship ship = Host.ship("yrxp_carrier", HullSize.CRUISER, 0, 0, 0);
        ship.stats.getNumFighterBays().setBaseValue(2f);
        new yrxp_HideBays().applyEffectsBeforeShipCreation(HullSize.CRUISER, ship.getMutableStats(), "hb");
        // A base of two fighter bays becomes one.
        assertEquals(1, ship.getNumFighterBays());
    }

    @Test
    void massiveArmoryTriplesMissileAmmoAndStripsMissileRacks() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        ship.variant.addMod("missleracks");
        yrxp_MassiveArmory mod = new yrxp_MassiveArmory();
        mod.applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "ma");
        mod.applyEffectsAfterShipCreation(ship, "ma");
        // An ammo base of 10 becomes 30, the +200% shown in the tooltip. The whole tooltip is
        // compared, so any extra line would fail the test.
        assertEquals(30f, ship.stats.getMissileAmmoBonus().computeEffective(10f), 0.01f);
        assertFalse(ship.variant.hasHullMod("missleracks"));
        assertTrue(ship.variant.hasHullMod(WARNING));
        assertEquals("Effect Details\n    • Missile Ammo: 200%\nCompatibility Notes\n    • Incompatible with Expanded Missile Racks\n"
                + "    • Incompatible with Expanded Ordinance Bays", tooltip(mod, HullSize.FRIGATE, ship));
    }

    @Test
    void mechBayMakesMechWingsNearlyFreeAndCostsCrewAndSupplies() {
        Ship ship = Host.ship("yrxp_carrier", HullSize.DESTROYER, 0, 0, 0);
        ship.stats.getSuppliesPerMonth().setBaseValue(10f);
        ship.stats.getSuppliesToRecover().setBaseValue(5f);
        new yrxp_MechBay().applyEffectsBeforeShipCreation(HullSize.DESTROYER, ship.getMutableStats(), "mb");
        assertEquals(60f, ship.stats.getMinCrewMod().computeEffective(0f), 0.01f);
        // Supplies per month go from 10 to 12 and supplies to recover from 5 to 6, both +20%. Crew
        // rises by 60 for a destroyer.
        assertEquals(12f, ship.stats.getSuppliesPerMonth().getModifiedValue(), 0.001f);
        assertEquals(6f, ship.stats.getSuppliesToRecover().getModifiedValue(), 0.001f);
        // The tooltip's -10000 OP reduction brings a 12-OP mech wing to 0. The drone wing keeps
        // its 12, since only the mech wing is discounted.
        assertEquals(0, wingCost(ship, "yrxp_mobile_sapper_wing", 12));
        assertEquals(12, wingCost(ship, "yrxp_drone_aux", 12));
    }

    @Test
    void mechBayNeedsAHullBayAndListsCrewBySize() {
        Ship ship = Host.ship("yrxp_carrier", HullSize.DESTROYER, 0, 0, 0);
        yrxp_MechBay mod = new yrxp_MechBay();
        // The check reads the hull spec's fighter bays. Setting them to 1 clears the refusal, and
        // the reason becomes null.
        assertEquals("Ship must have at least 1 fighter bay.", mod.getUnapplicableReason(ship));
        ship.hullSpec.fighterBays = 1;
        assertNull(mod.getUnapplicableReason(ship));
        assertTrue(tooltip(mod, HullSize.DESTROYER, ship).endsWith("    • Crew Requirement: +60 (based on hull size)"));
        // With a null ship, the tooltip lists the crew cost for every hull size as +30+60+120+250
        // in place of the single +60.
        assertTrue(tooltip(mod, HullSize.DESTROYER, null).startsWith("Effect Details\n    • Yuri Mechanized Infantry OP Cost: -10000\n"
                + "    • Supplies per month: +20%\n    • Supplies to recover: +20%\n    • Crew Requirement: +30+60+120+250 "));
    }
}
