/*
 * Exercises each missile, rocket and projectile AI by spawning its spec through
 * CombatEngine.spawnProjectile from a weapon on a launcher cruiser, so the mod plugin assigns the
 * AI as it would in combat. Each test then steps the engine with Host.run at 60 steps a second and
 * reads back the missile's command log, the projectiles still listed by the engine and the
 * engine's text log. Enemies are owner-1 ships with 100000 hitpoints, so hull loss is read as
 * 100000 minus the logged hits. The helpers firstTurn, longestRunOf, damages and spawned turn that
 * raw evidence into the values the assertions compare. Every test gets a new engine and launcher
 * from the before-each.
 */
package data.scripts.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.Missile;
import com.fs.starfarer.combat.Projectile;
import com.fs.starfarer.combat.Shield;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.Weapon;
import data.scripts.Host;
import data.scripts.ai.missiles.yrxp_SparklerMissileAI;
import data.scripts.ai.missiles.yrxp_ballisticMissileFlaresAI;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/** One test per missile/projectile AI job: each missile is spawned through the engine by its spec id. */
class MissileAIJobsTest {
    CombatEngine engine;
    Ship launcher;

    /** The test's own enemy missile, which no weapon data names. */
    @BeforeAll
    static void registerEnemyMissile() {
        // MISSILE_WEAPON_IDS is static, so the id is added once for the class and removed after it
        // rather than left for later test classes.
        CombatEngine.MISSILE_WEAPON_IDS.add("enemy_missile");
    }

    @AfterAll
    static void unregisterEnemyMissile() {
        CombatEngine.MISSILE_WEAPON_IDS.remove("enemy_missile");
    }

    @BeforeEach
    void start() throws Exception {
        engine = Host.start();
        // The launcher sits at (-3000, 0), away from the targets placed near the origin, and owns
        // every weapon that fire creates.
        launcher = Host.ship("launcher", HullSize.CRUISER, 0, -3000, 0);
    }

    /** Fires a missile from a weapon of the launcher, placed at (x, y), through the engine; `id` is a projectile spec
     *  id, or a weapon id whose data names the projectile. */
    Missile fire(String id, String weaponId, float x, float y, float facing) {
        // Each call adds a fresh weapon; its range of 3000 bounds target searches that use weapon
        // range, and one test lowers it to check a search beyond that range.
        Weapon weapon = new Weapon(weaponId);
        weapon.range = 3000f;
        launcher.addWeapon(weapon);
        // The cast requires the id to resolve to a missile spec; a non-missile spec would fail
        // here.
        return (Missile) engine.spawnProjectile(launcher, weapon, id, new Vector2f(x, y), facing, null);
    }

    Ship enemy(HullSize size, float x, float y) {
        Ship ship = Host.ship("enemy", size, 1, x, y);
        // Raising maxHitpoints with hitpoints keeps every ship alive through the test, so hull
        // loss stays a plain subtraction from 100000.
        ship.hitpoints = ship.maxHitpoints = 100000f;
        return ship;
    }

    Missile enemyMissile(float x, float y) {
        // An owner-1 frigate far off at (4000, 4000) is the source, so the missile belongs to the
        // enemy side; each call adds another such frigate.
        Ship far = Host.ship("enemy_launcher", HullSize.FRIGATE, 1, 4000, 4000);
        return (Missile) engine.spawnProjectile(far, null, "enemy_missile", new Vector2f(x, y), 0f, null);
    }

    static ShipCommand firstTurn(Missile m) {
        // Returns the first turn in the log, or null if the missile never steered. With facing 0
        // and a target at (0, 1500), the bearing is 90, so tests expect TURN_LEFT first.
        for (ShipCommand c : m.commandLog) if (c == ShipCommand.TURN_LEFT || c == ShipCommand.TURN_RIGHT) return c;
        return null;
    }

    static float distance(Missile m, Ship s) {
        return MathUtils.getDistance(m.getLocation(), s.getLocation());
    }

    List<Float> damages(String type) {
        List<Float> out = new ArrayList<>();
        for (String line : engine.log) {
            // Parses lines of the form "damage <amount> <type>"; lines with any other field count
            // are skipped.
            String[] p = line.split(" ");
            if (p[0].equals("damage") && p.length == 3 && p[2].equals(type)) out.add(Float.parseFloat(p[1]));
        }
        return out;
    }

    List<Projectile> spawned(String specId) {
        List<Projectile> out = new ArrayList<>();
        // Matches the spec id exactly, so each fragment or sub-munition id must be asked for in
        // full.
        for (DamagingProjectileAPI p : engine.projectiles) if (p.getProjectileSpecId().equals(specId)) out.add((Projectile) p);
        return out;
    }

    static int longestRunOf(List<ShipCommand> log, ShipCommand command) {
        int best = 0, run = 0;
        for (ShipCommand c : log) {
            // Any other command resets the run. For the log A, A, T, A, A, A with A as the
            // command, the best run is 3; at 60 steps a second a run of 60 is one second.
            run = c == command ? run + 1 : 0;
            best = Math.max(best, run);
        }
        return best;
    }

    // ---------------------------------------------------------------- ai/missiles

    @Test
    void steelGrapeTurnsInPlaceThenIgnitesAndSplitsIntoTenFragmentsTowardItsTarget() {
        Missile m = fire("yrxp_aam_10", "yrxp_aam_10", 0, 0, 0);
        Ship target = enemy(HullSize.FRIGATE, 0, 1500);
        Host.run(0.4f);
        // At 0.4 s the missile is still inside its 0.5 s launch hold, so it has issued no command.
        assertTrue(m.commandLog.isEmpty(), "0.5 s hold once a target is found");
        Host.run(0.4f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        // The turn to bearing 90 must start before any thrust, showing it turns in place.
        assertFalse(m.commandLog.contains(ShipCommand.ACCELERATE), "no thrust before the turn is done");
        Host.run(5f);
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(m.commandLog.contains(ShipCommand.ACCELERATE));
        assertTrue(distance(m, target) < 500f);
        List<Projectile> frags = spawned("yrxp_aam_10_frag");
        assertEquals(10, frags.size());
        float bearing = VectorUtils.getAngle(m.getLocation(), target.getLocation());
        // The bearing is taken from the missile's last location, so all ten fragments must fan
        // within about 10 degrees either side of the line to the target.
        for (Projectile f : frags) assertTrue(Math.abs(MathUtils.getShortestRotation(f.facing, bearing)) <= 10.5f);
    }

    @Test
    void fragmentsFlyAtATargetAlreadyInsideTheFuseWhenTheTurnEnds() {
        // Two setups 2000 apart, each facing 90 with its target 300 straight ahead, already inside
        // the fuse, so there is no turn to make and both must burst at once.
        fire("yrxp_aam_10", "yrxp_aam_10", 1000, 1000, 90);
        enemy(HullSize.FRIGATE, 1000, 1300);
        fire("yrxp_aam_7", "yrxp_aam_7", -1000, 1000, 90);
        enemyMissile(-1000, 1300);
        Host.run(1f);
        assertEquals(10, spawned("yrxp_aam_10_frag").size());
        assertEquals(9, spawned("yrxp_aam_7_frag").size());
        for (Projectile f : spawned("yrxp_aam_10_frag")) assertTrue(Math.abs(MathUtils.getShortestRotation(f.facing, 90f)) <= 10.5f);
        // The nine long-range fragments may spread about 40 degrees either side of 90, the ten
        // steel-grape fragments only about 10.
        for (Projectile f : spawned("yrxp_aam_7_frag")) assertTrue(Math.abs(MathUtils.getShortestRotation(f.facing, 90f)) <= 40.5f);
    }

    @Test
    void longRangeSamTurnsToAnEnemyMissileAndBurstsIntoNineFragments() {
        Missile m = fire("yrxp_aam_7", "yrxp_aam_7", 0, 0, 0);
        // The enemy missile at (0, 1500) is the target, even though its owner-1 launcher frigate
        // is also present.
        Missile threat = enemyMissile(0, 1500);
        Host.run(4f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertTrue(m.commandLog.indexOf(ShipCommand.ACCELERATE) > m.commandLog.indexOf(ShipCommand.TURN_LEFT));
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(MathUtils.getDistance(m.getLocation(), threat.getLocation()) < 500f);
        // A nine-fragment burst, the same count the point-defence missile in a later test
        // produces.
        assertEquals(9, engine.count("projectile yrxp_aam_7_frag"));
    }

    @Test
    void auroraCrownStageOneTurnsThenHandsItsTargetToTheStageTwoMissile() {
        Missile m = fire("yrxp_lrbm_aurora_crown_stageone", "yrxp_lrbm_aurora_crown", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 0, 1000);
        Host.run(2f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        // Stage one only turns and never thrusts; the motion comes from its hand-off.
        assertFalse(m.commandLog.contains(ShipCommand.ACCELERATE));
        assertFalse(engine.isEntityInPlay(m));
        List<Projectile> subs = spawned("yrxp_lrbm_10k");
        assertEquals(1, subs.size());
        Missile sub = (Missile) subs.get(0);
        assertTrue(sub.fromMissile);
        assertTrue(sub.getMissileAI() instanceof yrxp_ballisticMissileFlaresAI, "stage two flies the LRBM's AI");
        // The handed-over target must be the same cruiser object, not a fresh search result.
        assertSame(target, ((GuidedMissileAI) sub.getMissileAI()).getTarget());
        // The target at (0, 1000) lies at bearing 90, so the stage-two missile must launch within
        // 12 degrees of it.
        assertTrue(Math.abs(MathUtils.getShortestRotation(sub.facing, 90f)) < 12f, "launched along the bearing");
    }

    @Test
    void basicMissileTurnsAndThrustsTowardAnEnemyOffItsNose() {
        Missile m = fire("yrxp_tac_missile", "yrxp_tac", 0, 0, 0);
        Ship target = enemy(HullSize.DESTROYER, 0, 1200);
        Host.run(1.5f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertTrue(m.commandLog.contains(ShipCommand.ACCELERATE));
        float bearing = VectorUtils.getAngle(m.getLocation(), target.getLocation());
        assertTrue(Math.abs(MathUtils.getShortestRotation(m.facing, bearing)) < 10f, "points at the target");
        assertTrue(distance(m, target) < 1100f);
    }

    @Test
    void crystalMissileHomesThenSplitsIntoOneShotWithin200() {
        Missile m = fire("yrxp_SPECIAL_aam_3_crystal", "yrxp_crystal", 0, 0, 0);
        Ship target = enemy(HullSize.FRIGATE, 0, 800);
        Host.run(3f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(MathUtils.getDistance(m, target) <= 200f, "within 200 of the target's edge");
        assertEquals(1, engine.count("projectile yrxp_SPECIAL_aam_3_crystal_shot"));
    }

    @Test
    void icbmWaitsASecondThenTurnsBurnsAndDropsFlaresNearItsTarget() {
        Missile m = fire("yrxp_icbm_40k", "yrxp_icbm", 0, 0, 0);
        Ship target = enemy(HullSize.CAPITAL_SHIP, 0, 900);
        Host.run(0.9f);
        // At 0.9 s the one-second start delay has not run out, so no turn has been issued.
        assertEquals(null, firstTurn(m), "1 s start delay");
        Host.run(2.5f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        // The last thrust comes after the first turn, so the missile burns after coming round.
        assertTrue(m.commandLog.lastIndexOf(ShipCommand.ACCELERATE) > m.commandLog.indexOf(ShipCommand.TURN_LEFT));
        assertTrue(distance(m, target) < 900f);
        List<Projectile> flares = spawned("flarelauncher1");
        assertFalse(flares.isEmpty());
        assertTrue(flares.size() <= 25);
        // Every flare must be spawned by the missile, not by a weapon.
        for (Projectile f : flares) assertTrue(((Missile) f).fromMissile);
    }

    @Test
    void strikeBladeCutsTheEnemyItOverlapsForHalfItsDamage() {
        Missile m = fire("yrxp_ma_strike_blade_missile", "yrxp_strike_blade", 0, 0, 0);
        // The cruiser sits at the missile's own spawn point, so the blade overlaps it from the
        // first frame.
        Ship target = enemy(HullSize.CRUISER, 0, 0);
        Host.run(0.2f);
        List<Float> hits = damages("KINETIC");
        assertFalse(hits.isEmpty());
        for (float d : hits) assertEquals(0.5f * m.damageAmount, d, 1e-3f);
        // Each hit costs 50 hull, which agrees with the half-damage check only for a damage amount
        // of 100: 0.5 x 100 = 50.
        assertEquals(100000f - hits.size() * 50f, target.hitpoints, 1e-2f);
    }

    @Test
    void trueBallisticHoldsTurnsThenBurnsTowardItsTarget() {
        Missile m = fire("yrxp_sead_58", "yrxp_sead", 0, 0, 0);
        Ship target = enemy(HullSize.DESTROYER, 0, 1000);
        Host.run(0.4f);
        // Still inside the 0.5 s hold at 0.4 s.
        assertTrue(m.commandLog.isEmpty(), "0.5 s hold");
        Host.run(2.5f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertTrue(m.commandLog.indexOf(ShipCommand.ACCELERATE) > m.commandLog.indexOf(ShipCommand.TURN_LEFT), "turn, then burn");
        assertTrue(distance(m, target) < 600f);
    }

    @Test
    void lrbmPursuesFromLaunchAndDropsFourFlaresWithin1000() {
        Missile m = fire("yrxp_lrbm_10k", "yrxp_lrbm", 0, 0, 0);
        // Inside 1000 from launch, so the flare release range applies from the start.
        Ship target = enemy(HullSize.CRUISER, 0, 950);
        Host.run(3f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertTrue(m.commandLog.contains(ShipCommand.ACCELERATE));
        assertTrue(distance(m, target) < 900f);
        List<Projectile> flares = spawned("flarelauncher1");
        // The count stops at four even though the missile keeps flying near the target.
        assertEquals(4, flares.size(), "its maxFlares of 4");
        for (Projectile f : flares) assertTrue(((Missile) f).fromMissile);
    }

    // ---------------------------------------------------------------- ai/projectiles

    @Test
    void chainmineDropsBombletsForItsFlightThenBurstsOnTheEnemyUnderIt() {
        Missile m = fire("yrxp_chainmine_bullet", "yrxp_chainmine", 0, 0, 0);
        // Zeroing acceleration keeps the mine from speeding off, so the cruiser at the origin
        // stays under it for the whole flight.
        m.acceleration = 0f;
        Ship target = enemy(HullSize.CRUISER, 0, 0);
        Host.run(2f);
        int bomblets = engine.count("projectile yrxp_chainmine_bomblet");
        // 1.8 s of flight at one bomblet per 0.1 s gives 18; frame stepping at 1/60 s can lose
        // one, hence 17 to 18.
        assertTrue(bomblets >= 17 && bomblets <= 18, "one every 0.1 s for 1.8 s: " + bomblets);
        assertTrue(m.commandLog.contains(ShipCommand.TURN_LEFT) || m.commandLog.contains(ShipCommand.TURN_RIGHT));
        assertFalse(engine.isEntityInPlay(m));
        // 0.2 x damage at the centre; the bomblets deal 40 + 10·(1 - d²/R²) instead
        assertEquals(1, damages("HIGH_EXPLOSIVE").stream().filter(d -> d == 0.2f * m.damageAmount).count());
        assertTrue(target.hitpoints < 100000f);
    }

    @Test
    void chainmineBurstBesideALargeShipNeverAddsHull() {
        Missile m = fire("yrxp_chainmine_bullet", "yrxp_chainmine", 0, 0, 0);
        m.acceleration = 0f;
        Ship target = enemy(HullSize.CRUISER, 156, 0); // centre outside the 100 burst, edge 31 inside it
        Host.run(2f);
        assertFalse(engine.isEntityInPlay(m));
        // Every logged high-explosive amount must be non-negative, since a negative amount would
        // add hull.
        assertTrue(damages("HIGH_EXPLOSIVE").stream().allMatch(d -> d >= 0f), "damages " + damages("HIGH_EXPLOSIVE"));
        assertTrue(target.hitpoints < 100000f);
    }

    @Test
    void chainmineBombletHitsOnceAfterItsDelayAndShootsDownNearbyMissiles() {
        // The bomblet is fired directly from its spec, skipping the mine that would normally drop
        // it.
        Missile b = fire("yrxp_chainmine_bomblet", "yrxp_chainmine", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 0, 0);
        Missile threat = enemyMissile(150, 0);
        Host.run(0.45f);
        assertTrue(damages("HIGH_EXPLOSIVE").isEmpty(), "0.5 s delay");
        Host.run(3f);
        // Exactly one hit: the list must hold a single entry of half the damage amount.
        assertEquals(List.of(0.5f * b.damageAmount), damages("HIGH_EXPLOSIVE"), "0.4·dmg + 0.1·dmg at the centre, once");
        assertEquals(100000f - 50f, target.hitpoints, 1e-2f);
        // The enemy missile 150 away must be removed by the burst.
        assertFalse(engine.isEntityInPlay(threat));
        assertTrue(engine.isEntityInPlay(b), "keeps flashing until it fades");
    }

    @Test
    void dreamlandBombletPullsAndBurnsEnemiesThenDetonates() {
        Missile b = fire("yrxp_torpedo_8_bomblet", "yrxp_torpedo_8", 0, 0, 0);
        // The bomblet has no collision class, so it hits nothing by contact and all its damage
        // comes from its own pulses and blast.
        assertEquals(CollisionClass.NONE, b.getCollisionClass());
        Ship target = enemy(HullSize.FRIGATE, 150, 0);
        Host.run(1f);
        // The frigate sits at +x, so a pull toward the bomblet at the origin gives it negative x
        // velocity.
        assertTrue(target.velocity.x < 0f, "pulled toward the bomblet");
        // About one second at a tick every 0.1 s gives about ten ticks; at least eight must be
        // logged.
        assertTrue(damages("ENERGY").size() >= 8, "lingering ticks every 0.1 s");
        assertTrue(engine.isEntityInPlay(b));
        Host.run(1f);
        assertFalse(engine.isEntityInPlay(b));
        assertTrue(damages("ENERGY").stream().anyMatch(d -> d > 1250f && d <= 1500f), "final blast of 1250 and its distance bonus");
    }

    @Test
    void lingeringPulsesHitTheHullPastAShieldFacingTheBomblet() {
        // Both bomblet kinds run side by side, 2000 apart, each with its own shielded frigate.
        String[][] bomblets = {{"yrxp_torpedo_8_bomblet", "yrxp_torpedo_8"}, {"yrxp_icbm_40k_bomblet", "yrxp_icbm"}};
        List<Ship> targets = new ArrayList<>();
        for (int i = 0; i < bomblets.length; i++) {
            fire(bomblets[i][0], bomblets[i][1], 0, 2000 * i, 0);
            Ship target = enemy(HullSize.FRIGATE, 150, 2000 * i);
            // Facing 180 from x = 150 points the frigate at the bomblet, so its 10-degree shield
            // arc covers the bomblet's direction.
            target.facing = 180f;
            // A huge mass keeps the pull from moving the frigate, so the shield stays aimed at the
            // bomblet.
            target.mass = 1e9f;
            target.shield = new Shield(target, 60f);
            target.shield.on = true;
            target.shield.arc = 10f;
            targets.add(target);
        }
        Host.run(1.4f);
        // The hull must still lose points even though the shield faces the source.
        for (int i = 0; i < bomblets.length; i++) assertTrue(targets.get(i).hitpoints < 100000f, bomblets[i][0]);
    }

    @Test
    void bombletsHitAFighterBetweenOneAndTwoRadiiOut() {
        // The third column is the fighter's x offset; with a collision radius of 40 its edge lies
        // at 120 or 180 from the bomblet.
        String[][] bomblets = {{"yrxp_SYSTEM_laser_artillery_bomblet", "yrxp_laser_artillery", "160"},
                {"yrxp_SYSTEM_star_breaker_bomblet", "yrxp_SYSTEM_star_breaker_bomblet", "160"},
                {"yrxp_SYSTEM_star_breaker_bomblet_randomFuse", "yrxp_SYSTEM_star_breaker_bomblet_randomFuse", "220"},
                {"yrxp_chainmine_bomblet", "yrxp_chainmine", "160"}};
        List<Ship> fighters = new ArrayList<>();
        for (int i = 0; i < bomblets.length; i++) {
            fire(bomblets[i][0], bomblets[i][1], 0, 1000 * i, 0);
            fighters.add(enemy(HullSize.FIGHTER, Float.parseFloat(bomblets[i][2]), 1000 * i));
            fighters.get(i).collisionRadius = 40f; // edge beyond the radius, within twice it
        }
        Host.run(2.5f);
        for (int i = 0; i < bomblets.length; i++) assertTrue(fighters.get(i).hitpoints < 100000f, bomblets[i][0]);
    }

    @Test
    void droneSpawnerBrakesThenBecomesADeployedShipOnItsSide() {
        // The launcher moves at 30 along x, so the pod starts with velocity it has to shed.
        launcher.velocity.set(30f, 0f);
        Missile pod = fire("yrxp_SYSTEM_drone_spawner_halo_frigate", "yrxp_SYSTEM_drone_spawner_halo_frigate", 0, 0, 45);
        Weapon weapon = (Weapon) pod.getWeapon();
        // Shortening the flight time to 0.5 s makes the pod deploy within the one-second run.
        pod.maxFlightTime = 0.5f;
        Host.run(1f);
        assertTrue(pod.commandLog.contains(ShipCommand.DECELERATE));
        assertFalse(engine.isEntityInPlay(pod));
        Ship drone = null;
        for (ShipAPI s : engine.ships) if (s.getVariant().getHullVariantId().equals("yrxp_drone_frigate_std")) drone = (Ship) s;
        assertNotNull(drone);
        assertEquals(0, drone.getOwner());
        assertEquals(CollisionClass.SHIP, drone.getCollisionClass());
        // The drone keeps the pod's launch facing of 45 degrees.
        assertEquals(45f, drone.facing, 1e-3f);
        assertEquals(Boolean.TRUE, drone.customData.get("invalidTransferCommandTarget"));
        // The drone must be removed from the deployed list, and the message suppression switched
        // off again afterwards.
        assertEquals(null, engine.fleetManagers[0].getDeployedFleetMember(drone), "taken off the deployed list");
        assertFalse(engine.fleetManagers[0].isSuppressDeploymentMessages(), "message setting restored");
        // Deploying the drone must use up the weapon's ammo.
        assertEquals(0, weapon.getAmmo(), "the launcher is spent");
        assertEquals(1, engine.count("projectile yrxp_SYSTEM_drone_spawner_halo_frigate_debris"));
    }

    @Test
    void icbmWarheadImplodesForOneAndAHalfSecondsThenBlasts() {
        Missile b = fire("yrxp_icbm_40k_bomblet", "yrxp_icbm", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 300, 0);
        Host.run(1f);
        // The cruiser sits at +x 300, so the implosion's pull gives it negative x velocity.
        assertTrue(target.velocity.x < 0f, "pulled toward the warhead");
        // Every energy tick during the implosion must be at least 200.
        assertTrue(damages("ENERGY").stream().allMatch(d -> d >= 200f));
        assertTrue(damages("ENERGY").size() >= 8);
        assertTrue(engine.isEntityInPlay(b));
        Host.run(1.5f);
        assertFalse(engine.isEntityInPlay(b));
        // The final blast logs more than 2000 but no more than 2400.
        assertTrue(damages("ENERGY").stream().anyMatch(d -> d > 2000f && d <= 2400f), "final blast of 2000 and its distance bonus");
    }

    @Test
    void laserArtilleryBombletPulsesDamageRepeatedly() {
        Missile b = fire("yrxp_SYSTEM_laser_artillery_bomblet", "yrxp_laser_artillery", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 0, 0);
        Host.run(0.45f);
        // At 0.45 s the 0.5 s delay has not run out, so no pulse yet.
        assertTrue(damages("ENERGY").isEmpty(), "0.5 s delay");
        Host.run(2.55f);
        List<Float> pulses = damages("ENERGY");
        // About 2.5 s of pulsing at 0.3 to 0.5 s apart leaves at least four.
        assertTrue(pulses.size() >= 4, "a pulse every 0.3-0.5 s: " + pulses.size());
        // Each pulse is a flat 25, whatever the distance.
        for (float d : pulses) assertEquals(25f, d, 1e-3f);
        // After three seconds the bomblet is still in play.
        assertTrue(engine.isEntityInPlay(b));
    }

    @Test
    void massDriverThrustsEveryFrameUntilItFades() {
        Missile m = fire("yrxp_mass_driver_bullet", "yrxp_mass_driver", 0, 0, 0);
        // The driver must not stay armed while it fizzles out.
        assertFalse(m.armedWhileFizzling);
        m.maxFlightTime = 0.5f;
        Host.run(0.4f);
        int given = m.commandLog.size();
        // 0.4 s is about 24 frames, so at least 20 logged commands means it thrusts nearly every
        // frame.
        assertTrue(given >= 20);
        assertTrue(m.commandLog.stream().allMatch(c -> c == ShipCommand.ACCELERATE));
        Host.run(0.5f);
        int atFade = m.commandLog.size();
        Host.run(0.5f);
        // Once fading begins the log must stop growing.
        assertEquals(atFade, m.commandLog.size(), "no thrust while fading");
    }

    @Test
    void starBreakerBombletHitsOnceAfterHalfASecond() {
        Missile b = fire("yrxp_SYSTEM_star_breaker_bomblet", "yrxp_SYSTEM_star_breaker_bomblet", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 0, 0);
        Host.run(0.45f);
        assertTrue(damages("HIGH_EXPLOSIVE").isEmpty());
        Host.run(2f);
        // One hit of half the damage amount, 50 hull, just as for the chainmine bomblet.
        assertEquals(List.of(0.5f * b.damageAmount), damages("HIGH_EXPLOSIVE"));
        assertEquals(100000f - 50f, target.hitpoints, 1e-2f);
    }

    @Test
    void randomFuseStarBreakerHitsOnceWithinTwoSecondsThenRemovesItself() {
        Missile b = fire("yrxp_SYSTEM_star_breaker_bomblet_randomFuse", "yrxp_SYSTEM_star_breaker_bomblet_randomFuse", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 0, 0);
        Host.run(0.95f);
        // With a fuse of 1 to 2 s there is no hit yet at 0.95 s.
        assertTrue(damages("HIGH_EXPLOSIVE").isEmpty(), "fuse of 1-2 s");
        Host.run(2f);
        assertEquals(List.of(0.5f * b.damageAmount), damages("HIGH_EXPLOSIVE"));
        // The bomblet must be gone by the end of the run.
        assertFalse(engine.isEntityInPlay(b), "removed after its 0.5 s flash window");
    }

    // ---------------------------------------------------------------- ai/rockets

    @Test
    void clusterRocketFliesStraightAndSplitsIntoEightWithin600() {
        Missile m = fire("yrxp_mlrs_c", "yrxp_mlrs", 0, 0, 0);
        // The target at (1300, 300) is off the rocket's nose, so a rocket that stayed on course
        // shows it does not steer.
        Ship target = enemy(HullSize.CRUISER, 1300, 300);
        Host.run(3f);
        assertTrue(m.commandLog.stream().allMatch(c -> c == ShipCommand.ACCELERATE), "does not steer");
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(m.flamedOut);
        // The split range of 600 plus a margin of 20 for the last frame's travel.
        assertTrue(distance(m, target) <= 620f);
        List<Projectile> subs = spawned("yrxp_mlrs_c_sub");
        assertEquals(8, subs.size());
        // The eight sub-munitions keep within about 15 degrees of the parent's final facing.
        for (Projectile s : subs) assertTrue(Math.abs(MathUtils.getShortestRotation(s.facing, m.facing)) <= 15.5f);
    }

    @Test
    void droneRocketTurnsIntoASmallDroneWithItsOwnAINearTheEnemy() {
        Missile m = fire("yrxp_mlrs_d", "yrxp_mlrs", 0, 0, 0);
        enemy(HullSize.CRUISER, 1200, 0);
        // The rocket must flame out and be removed before the drone appears.
        Host.run(3f);
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(m.flamedOut);
        Ship drone = null;
        for (ShipAPI s : engine.ships) if (s.getVariant().getHullVariantId().startsWith("yrxp_drone_small_")) drone = (Ship) s;
        assertNotNull(drone);
        assertEquals(0, drone.getOwner());
        // The drone must be a fighter-class ship with its own AI, on the launcher's side.
        assertEquals(CollisionClass.FIGHTER, drone.getCollisionClass());
        assertNotNull(drone.getShipAI());
        // The drone spawns within 50 of where the rocket ended.
        assertTrue(MathUtils.getDistance(drone.getLocation(), m.getLocation()) < 50f, "deployed where the rocket was");
    }

    @Test
    void featherRocketBoostsForASecondThenRelaunchesAtTheTarget() {
        Missile m = fire("yrxp_rocket_24", "yrxp_rocket_24", 0, 0, 0);
        Ship target = enemy(HullSize.DESTROYER, 0, 800);
        Host.run(0.9f);
        assertTrue(engine.isEntityInPlay(m));
        // For the first second the rocket only thrusts and never steers.
        assertTrue(m.commandLog.stream().allMatch(c -> c == ShipCommand.ACCELERATE));
        Host.run(0.5f);
        assertFalse(engine.isEntityInPlay(m));
        List<Projectile> subs = spawned("yrxp_rocket_24_sub");
        assertEquals(1, subs.size());
        Missile sub = (Missile) subs.get(0);
        assertTrue(sub.fromMissile);
        float bearing = VectorUtils.getAngle(m.getLocation(), target.getLocation());
        // The relaunched sub-munition must face within about 5 degrees of the bearing to the
        // target.
        assertTrue(Math.abs(MathUtils.getShortestRotation(sub.facing, bearing)) <= 5.5f);
    }

    @Test
    void festivalRocketFiresTwentyRocketsThenBurstsIntoThreeRings() {
        Missile m = fire("yrxp_bottle_rocket_large", "yrxp_bottle_rocket_large", 0, 0, 0);
        enemy(HullSize.CRUISER, 900, 0);
        Host.run(3.5f);
        assertFalse(engine.isEntityInPlay(m));
        assertEquals(20, engine.count("projectile yrxp_bottle_rocket_35"));
        // The three rings hold 12, 24 and 42 fragments, 78 in all.
        assertEquals(12, engine.count("projectile yrxp_bottle_rocket_frag_large_red"));
        assertEquals(24, engine.count("projectile yrxp_bottle_rocket_frag_large_pink"));
        assertEquals(42, engine.count("projectile yrxp_bottle_rocket_frag_large_orange"));
        // The festival rocket only thrusts and never steers.
        assertTrue(m.commandLog.stream().allMatch(c -> c == ShipCommand.ACCELERATE));
    }

    @Test
    void mirvRocketSplitsIntoSixSparklersThatKeepItsTarget() {
        Missile m = fire("yrxp_mlrs_b", "yrxp_mlrs", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 1000, 0);
        Host.run(0.45f);
        // At 0.45 s the rocket has not yet split.
        assertTrue(engine.isEntityInPlay(m), "no split before 0.5 s");
        Host.run(0.2f);
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(m.flamedOut);
        List<Projectile> subs = spawned("yrxp_srm_33");
        assertEquals(6, subs.size());
        for (Projectile p : subs) {
            Missile sub = (Missile) p;
            assertTrue(sub.getMissileAI() instanceof yrxp_SparklerMissileAI);
            // Each of the six sparklers must inherit the parent's target object.
            assertSame(target, ((GuidedMissileAI) sub.getMissileAI()).getTarget());
            assertTrue(sub.fromMissile);
        }
    }

    @Test
    void scissorsWeavesWithin45DegreesOfTheWeaponAim() {
        Missile m = fire("yrxp_scissors_44", "yrxp_scissors", 0, 0, 0);
        enemy(HullSize.CRUISER, 2000, 0);
        float widest = 0f;
        for (int i = 0; i < 120; i++) {
            // 120 steps of 1/60 s is two seconds, sampling the widest swing away from the weapon's
            // aim of 0.
            engine.advance(1f / 60f);
            widest = Math.max(widest, Math.abs(MathUtils.getShortestRotation(m.facing, 0f)));
        }
        // The weave must start by turning right and later turn left.
        assertEquals(ShipCommand.TURN_RIGHT, firstTurn(m));
        assertTrue(m.commandLog.contains(ShipCommand.TURN_LEFT));
        assertTrue(widest > 40f && widest <= 51.5f, "swings to about 45 degrees: " + widest);
        // Exactly 120 thrust commands: the missile thrusts on every frame, turns included.
        assertEquals(120, m.commandLog.stream().filter(c -> c == ShipCommand.ACCELERATE).count());
    }

    // ---------------------------------------------------------------- the AIs of the missing-AIs issue

    @Test
    void sparklerKeepsTheTargetItIsHandedAndComesAroundToIt() {
        // Fired facing 180, toward the frigate at -600 and away from the cruiser it is handed.
        Missile m = fire("yrxp_srm_33", "yrxp_srm_33", 0, 0, 180);
        Ship handed = enemy(HullSize.CRUISER, 1000, 0);
        enemy(HullSize.FRIGATE, -600, 0);
        ((GuidedMissileAI) m.getMissileAI()).setTarget(handed);
        Host.run(3f);
        // It must not switch to the nearer enemy on its nose.
        assertSame(handed, ((GuidedMissileAI) m.getMissileAI()).getTarget(), "not the enemy on its nose");
        assertTrue(m.commandLog.contains(ShipCommand.ACCELERATE));
        assertTrue(distance(m, handed) < 650f, "came around and closed in");
    }

    @Test
    void aimingRocketAimsAtTheInterceptThenFliesStraight() {
        Missile m = fire("yrxp_srm_34", "yrxp_srm_34", 0, 0, 0);
        // The target is stationary, so the intercept point is the target itself at bearing 90.
        Ship target = enemy(HullSize.CRUISER, 0, 1500);
        Host.run(2f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        int lastTurn = Math.max(m.commandLog.lastIndexOf(ShipCommand.TURN_LEFT), m.commandLog.lastIndexOf(ShipCommand.TURN_RIGHT));
        // Counts logged commands after the last turn; more than 50 means it has stopped steering
        // and only thrusts.
        assertTrue(m.commandLog.size() - lastTurn > 50, "locked: only thrust for the last second");
        assertTrue(Math.abs(MathUtils.getShortestRotation(m.facing, 90f)) < 5f, "heading locked on the intercept");
        assertTrue(distance(m, target) < 900f);
    }

    @Test
    void pointDefenceMissileLaunchedAtAShipTurnsBurnsAndBursts() {
        Missile m = fire("yrxp_aam_3", "yrxp_aam_3", 0, 0, 0);
        Ship target = enemy(HullSize.FRIGATE, 0, 1200);
        Host.run(4f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertTrue(m.commandLog.indexOf(ShipCommand.ACCELERATE) > m.commandLog.indexOf(ShipCommand.TURN_LEFT));
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(distance(m, target) < 500f);
        // It bursts into the nine long-range fragments, not a spec of its own.
        assertEquals(9, engine.count("projectile yrxp_aam_7_frag"));
    }

    @Test
    void fighterPointDefenceMissilePursuesAnEnemyMissileAtOnceAndBursts() {
        // Launched from the fighter weapon, so it must chase at once with no launch hold.
        Missile m = fire("yrxp_aam_3_fighter", "yrxp_aam_7_fighter", 0, 0, 0);
        Missile threat = enemyMissile(0, 1000);
        Host.run(0.1f);
        assertTrue(m.commandLog.contains(ShipCommand.ACCELERATE), "no launch hold");
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        Host.run(3f);
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(MathUtils.getDistance(m.getLocation(), threat.getLocation()) < 500f);
        // The fighter version bursts into only three fragments.
        assertEquals(3, engine.count("projectile yrxp_aam_7_frag"));
    }

    @Test
    void longRangeInterceptorReachesAMissileBeyondThePointDefenceRange() {
        Missile m = fire("yrxp_aam_7_small", "yrxp_aam_7_fighter", 0, 0, 0);
        // 2500 away, but still within the weapon's range of 3000.
        Missile threat = enemyMissile(0, 2500);
        Host.run(0.1f);
        // Within 0.1 s it must have picked this missile as its target.
        assertSame(threat, ((GuidedMissileAI) m.getMissileAI()).getTarget());
        Host.run(6f);
        assertFalse(engine.isEntityInPlay(m));
        assertTrue(MathUtils.getDistance(m.getLocation(), threat.getLocation()) < 500f);
        assertEquals(3, engine.count("projectile yrxp_aam_7_frag"));
    }

    @Test
    void antiFighterSamDetonatesNearItsFighterAndDamagesIt() {
        Missile m = fire("yrxp_aam_4", "yrxp_aam_4", 0, 0, 0);
        Ship fighter = enemy(HullSize.FIGHTER, 0, 1200);
        Host.run(4f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertTrue(m.commandLog.contains(ShipCommand.ACCELERATE));
        assertFalse(engine.isEntityInPlay(m));
        // The fighter loses exactly one damage amount, logged as a single high-explosive hit.
        assertEquals(100000f - m.damageAmount, fighter.hitpoints, 1e-2f);
        assertEquals(List.of(m.damageAmount), damages("HIGH_EXPLOSIVE"));
    }

    @Test
    void threeStageSamTurnsPursuesThenBurnsStraightPastItsTarget() {
        Missile m = fire("yrxp_aam_spindle", "yrxp_aam_spindle", 0, 0, 0);
        Ship fighter = enemy(HullSize.FIGHTER, 0, 1000);
        Host.run(0.4f);
        assertTrue(m.commandLog.isEmpty(), "0.5 s hold");
        Host.run(4.6f);
        assertEquals(ShipCommand.TURN_LEFT, firstTurn(m));
        assertTrue(m.commandLog.indexOf(ShipCommand.ACCELERATE) > m.commandLog.indexOf(ShipCommand.TURN_LEFT));
        // A run of 60 thrust commands in a row is one second of straight burning.
        assertTrue(longestRunOf(m.commandLog, ShipCommand.ACCELERATE) >= 60, "third stage: a straight burn after passing");
        // The fighter is still present after the missile has flown past it.
        assertTrue(engine.isEntityInPlay(fighter));
    }

    @Test
    void longRangeMissileFindsATargetBehindItBeyondWeaponRange() {
        Missile m = fire("yrxp_srm_37", "yrxp_srm_37", 0, 0, 0);
        ((Weapon) m.getWeapon()).range = 1000f;
        Ship target = enemy(HullSize.CRUISER, -1800, 0);
        // A target must be picked within the first few frames.
        Host.run(0.05f);
        assertSame(target, ((GuidedMissileAI) m.getMissileAI()).getTarget());
        Host.run(2.5f);
        assertTrue(firstTurn(m) != null);
        assertTrue(distance(m, target) < 1700f);
        // After the turn it must face within 10 degrees of the bearing to the target.
        assertTrue(Math.abs(MathUtils.getShortestRotation(m.facing, VectorUtils.getAngle(m.getLocation(), target.getLocation()))) < 10f);
    }

    @Test
    void bottleRocketFindsItsOwnTargetTurnsToItAndWeaves() {
        Missile m = fire("yrxp_bottle_rocket_35", "yrxp_bottle_rocket_large", 0, 0, 0);
        Ship target = enemy(HullSize.CRUISER, 0, 1500);
        Host.run(0.05f);
        // The bottle rocket picks its own target without a hand-off from a parent.
        assertSame(target, ((GuidedMissileAI) m.getMissileAI()).getTarget());
        Host.run(2.5f);
        // Both turn directions appear, the sign of weaving.
        assertTrue(m.commandLog.contains(ShipCommand.TURN_LEFT) && m.commandLog.contains(ShipCommand.TURN_RIGHT));
        assertTrue(distance(m, target) < 1100f);
        // Measured on the velocity, not the facing, since the rocket weaves around its course.
        assertTrue(Math.abs(MathUtils.getShortestRotation(VectorUtils.getFacing(m.velocity),
                VectorUtils.getAngle(m.getLocation(), target.getLocation()))) < 60f, "heads for the target");
    }

    @Test
    void homingLaserBendsItsVelocityTowardTheEnemy() {
        // Launched facing 90, while the target at (2000, 0) lies near bearing 0.
        Missile m = fire("yrxp_homing_laser_pink", "yrxp_homing_laser", 0, 0, 90);
        Ship target = enemy(HullSize.CRUISER, 2000, 0);
        Host.run(0.25f);
        assertEquals(90f, m.facing, 5f, "holds its launch facing until the first correction");
        Host.run(0.75f);
        float heading = VectorUtils.getFacing(m.velocity);
        float bearing = VectorUtils.getAngle(m.getLocation(), target.getLocation());
        // After one second the velocity heading must be within 30 degrees of the bearing.
        assertTrue(Math.abs(MathUtils.getShortestRotation(heading, bearing)) <= 30f, "heading " + heading + " bearing " + bearing);
        assertTrue(m.commandLog.contains(ShipCommand.ACCELERATE));
    }
}
