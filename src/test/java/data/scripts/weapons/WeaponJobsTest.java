/*
 * Exercises the package's on-hit handlers and every-frame weapon plugins by building ships,
 * weapons and projectiles in a combat engine from Host.start(), calling onHit or advance directly,
 * and then checking hit points, velocities, spawned projectiles, played sounds and counts of
 * logged engine events. Helpers build shots, fit weapons to ships, step a plugin at sixty frames a
 * second and filter the engine's projectiles and the sound player's record by id. Boarding tests
 * call Host.run after the hit so the timed effects play out, and every test relies on the fresh
 * engine set up before it.
 */
package data.scripts.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.Missile;
import com.fs.starfarer.combat.Projectile;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.Weapon;
import com.fs.starfarer.combat.WeaponGroup;
import com.fs.starfarer.settings.SoundPlayer;
import data.scripts.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

class WeaponJobsTest {
    /**
     * Time step passed to every advance call; one second of frames is about 60 calls, which is why
     * the looping sounds are expected at least 60 times.
     */
    static final float FRAME = 1f / 60f;
    /**
     * Replaced before each test, so event counts, projectile lists and the entities in play start
     * from whatever Host.start sets up.
     */
    CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        engine = Host.start();
    }

    /**
     * Builds a bare projectile with owner, damage and EMP only; its weapon and elapsed flight time
     * stay unset unless a test assigns them, and it is not added to the engine.
     */
    static Projectile shot(String specId, Ship source, float damage, float emp) {
        Projectile p = new Projectile(specId);
        p.source = source;
        p.damageAmount = damage;
        p.empAmount = emp;
        return p;
    }

    /** A weapon fitted to the ship, as the host gives it to the weapon's every-frame plugin. */
    static Weapon fitted(String weaponId, Ship ship) {
        Weapon w = new Weapon(weaponId);
        ship.addWeapon(w);
        return w;
    }

    /** The weapon's plugin advanced each frame for the given time, as the game does. */
    void frames(EveryFrameWeaponEffectPlugin plugin, Weapon weapon, float seconds) {
        // Because t grows by adding a float FRAME, the number of calls is seconds times 60, give
        // or take one; 0.5 s is about 30 calls and 1.2 s about 72.
        for (float t = 0f; t < seconds; t += FRAME) plugin.advance(FRAME, engine, weapon);
    }

    /**
     * Casts the global sound player to the host's SoundPlayer to read its played list, which tests
     * also clear directly before checking for silence.
     */
    static List<String> sounds() { return ((SoundPlayer) Global.getSoundPlayer()).played; }

    /**
     * Counts exact id matches; looping sounds are recorded with a "loop " prefix, so callers pass
     * "loop " plus the id for those.
     */
    static long played(String id) { return sounds().stream().filter(id::equals).count(); }

    List<Projectile> spawned(String specId) {
        List<Projectile> found = new ArrayList<>();
        // Scans every projectile in the engine, missiles included, and keeps those whose spec id
        // matches exactly.
        for (DamagingProjectileAPI p : engine.projectiles) if (p.getProjectileSpecId().equals(specId)) found.add((Projectile) p);
        return found;
    }

    @Test
    void electrorailHullHitLandsThreeArcs() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        // Arguments are projectile, target, hit point, shield-hit flag, damage result and engine;
        // false here makes it a hull hit.
        new yrxp_ElectrorailOnHit().onHit(shot("yrxp_other_shot", shooter, 50f, 20f), target, new Vector2f(300, 0), false, null, engine);
        assertEquals(3, engine.count("arc"));
        // Each of the three arcs carries the shot's 50 damage, so a 1000-hit-point cruiser drops
        // to 850.
        assertEquals(1000f - 3 * 50f, target.getHitpoints(), 0.01f);
    }

    @Test
    void atGunAddsKineticBonusThatFallsWithFlightTime() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        // A 25 percent ballistic range bonus turns the gun's 1000 range into 1250, giving the 1000
        // / 1250 factor used below.
        shooter.getMutableStats().getBallisticWeaponRangeBonus().modifyPercent("test", 25f);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        Projectile p = shot("yrxp_at_shot", shooter, 100f, 0f);
        Weapon gun = fitted("yrxp_at", shooter);
        gun.range = 1000f;
        p.weapon = gun;
        // Five seconds of flight: 5 x 10 x 0.8 = 40 comes off the 200 bonus, leaving the 160
        // checked next.
        p.elapsed = 5f;
        new yrxp_ATGunOnHit().onHit(p, target, new Vector2f(300, 0), false, null, engine);
        // 200 - 5 s x 10/s x (1000 / 1250)
        assertEquals(1000f - 160f, target.getHitpoints(), 0.01f);
        // Eight hit particles make up the burst of a single ship hit.
        assertEquals(8, engine.count("hitParticle"));
    }

    @Test
    void atGunGivesNothingOnceDecayedForOtherSpecsOrNonShips() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        Projectile decayed = shot("yrxp_at_shot", shooter, 100f, 0f), other = shot("yrxp_other_shot", shooter, 100f, 0f),
                atMissile = shot("yrxp_at_shot", shooter, 100f, 0f);
        decayed.weapon = other.weapon = atMissile.weapon = fitted("yrxp_at", shooter);
        // With no range bonus the factor is 1, so 20.5 s x 10/s = 205 exceeds the 200 bonus and
        // nothing is left to add.
        decayed.elapsed = 20.5f;
        new yrxp_ATGunOnHit().onHit(decayed, target, new Vector2f(300, 0), false, null, engine);
        new yrxp_ATGunOnHit().onHit(other, target, new Vector2f(300, 0), false, null, engine);
        Missile missile = new Missile("yrxp_sead_58");
        // A missile as target gets no bonus at all, even with the matching spec id.
        new yrxp_ATGunOnHit().onHit(atMissile, missile, new Vector2f(300, 0), false, null, engine);
        // No damage event is logged for any of the three hits.
        assertEquals(0, engine.count("damage"));
        assertEquals(1000f, target.getHitpoints());
        assertEquals(100f, missile.getHitpoints());
        // the two ship hits still show their burst; the missile hit returns before it
        assertEquals(16, engine.count("hitParticle"));
    }

    @Test
    void ammoLimiterCapsAmmoThenKeepsMaxAmmoAtWhatIsLeft() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("yrxp_icbm_40k", ship);
        yrxp_AmmoLimiterWeaponPlugin plugin = new yrxp_AmmoLimiterWeaponPlugin();
        // About 72 frames are enough for the limiter to cap both ammo and max ammo at 3.
        frames(plugin, w, 1.2f);
        assertEquals(3, w.getAmmo());
        assertEquals(3, w.getMaxAmmo());
        // Spending ammo outside the plugin; the next frames must pull max ammo down to the 2 that
        // remain.
        w.setAmmo(2);
        frames(plugin, w, 0.6f);
        assertEquals(2, w.getMaxAmmo());
    }

    @Test
    void arcOnHitSendsThreeArcsOfTheShotIntoTheHull() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        new yrxp_ArcOnHit().onHit(shot("yrxp_other_shot", shooter, 50f, 20f), target, new Vector2f(300, 0), false, null, engine);
        assertEquals(3, engine.count("arc"));
        // None of the arcs is logged as piercing; all three go into the hull at 50 each, 150 in
        // total.
        assertEquals(0, engine.count("arcPierce"));
        assertEquals(1000f - 3 * 50f, target.getHitpoints(), 0.01f);
    }

    @Test
    void seadArcsAreSureAndCarryNoDamage() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        Missile sead = new Missile("yrxp_sead_58");
        sead.source = shooter;
        // A shield hit by the SEAD missile gives four arcs.
        new yrxp_ArcOnHit().onHit(sead, target, new Vector2f(300, 0), true, null, engine);
        assertEquals(4, engine.count("arc"));
        new yrxp_ArcOnHit().onHit(sead, target, new Vector2f(300, 0), false, null, engine);
        // The hull hit adds ten more, 4 + 10 = 14, and hit points stay at 1000 because these arcs
        // carry no damage.
        assertEquals(14, engine.count("arc"));
        assertEquals(1000f, target.getHitpoints());
    }

    @Test
    void arcToPDArcsAtTheTargetsWeaponsAndDamagesPastShields() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        // A small point-defence weapon placed near the impact and a large gun that is firing give
        // the arcs weapons on the target to aim at.
        fitted("pd_small", target).location.set(320, 10);
        Weapon big = fitted("gun_large", target);
        big.size = WeaponSize.LARGE;
        big.firing = true;
        new yrxp_ArcToPDOnHit().onHit(shot("yrxp_other_shot", shooter, 50f, 20f), target, new Vector2f(300, 0), false, null, engine);
        assertEquals(3, engine.count("arc "));
        assertEquals(1000f - 3 * 50f, target.getHitpoints(), 0.01f);
    }

    @Test
    void arcToPDDoesNothingToAShipWithoutWeapons() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        // Same shot as the test above, but the target has no weapons fitted, so no arc is logged
        // and no damage is done.
        new yrxp_ArcToPDOnHit().onHit(shot("yrxp_other_shot", shooter, 50f, 20f), target, new Vector2f(300, 0), false, null, engine);
        assertEquals(0, engine.count("arc"));
        assertEquals(1000f, target.getHitpoints());
    }

    @Test
    void boardingChargeLandsBoardsForTenSecondsAndRemovesItself() {
        // The craft is built with the boarding-craft id; the cruiser sits 50 units away and gets
        // 5000 hit points so the boarding loss can be measured.
        Ship craft = Host.ship("yrxp_boarding_craft", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 50, 0);
        target.hitpoints = target.maxHitpoints = 5000f;
        Weapon w = fitted("yrxp_boarding_charge", craft);
        // Two rounds, both of which the landing must use up.
        w.ammo = w.maxAmmo = 2;
        // No ship target is set, yet one frame is enough for the charge to land on the cruiser.
        new yrxp_BoardingChargeMeleeAttack().advance(FRAME, engine, w);
        assertTrue(craft.isLanding());
        assertEquals(target, craft.landingTarget);
        assertEquals(0, w.getAmmo());
        // Once the craft has landed it is no longer in play.
        assertFalse(engine.isEntityInPlay(craft));
        assertEquals(1, played("reaper_fire"));
        // The landing logs a particle burst of five.
        assertTrue(engine.log.stream().anyMatch(e -> e.startsWith("particles burst") && e.endsWith("count 5")));
        // two parties of 50 for 10 s
        Host.run(10.5f);
        // Two parties over 10 s take 1000, so each party does 50 per second: 5000 - 2 x 50 x 10 =
        // 4000.
        assertEquals(4000f, target.getHitpoints(), 2f);
        // Two more seconds change nothing, because the boarding has ended after its 10 s.
        Host.run(2f);
        assertEquals(4000f, target.getHitpoints(), 2f);
    }

    @Test
    void boardingChargeWaitsForANonFighterWithinReach() {
        Ship craft = Host.ship("yrxp_boarding_craft", HullSize.FRIGATE, 0, 0, 0);
        Ship fighter = Host.ship("f", HullSize.FIGHTER, 1, 5, 0);
        Weapon w = fitted("yrxp_boarding_charge", craft);
        yrxp_BoardingChargeMeleeAttack plugin = new yrxp_BoardingChargeMeleeAttack();
        // A fighter 5 units away is passed over, and the cruiser at 80 units is farther than the
        // 50 units that were enough in the landing test.
        craft.shipTarget = fighter;
        plugin.advance(FRAME, engine, w);
        Ship far = Host.ship("b", HullSize.CRUISER, 1, 80, 0);
        craft.shipTarget = far;
        plugin.advance(FRAME, engine, w);
        assertFalse(craft.isLanding());
        // Ammo stays at the 10 the fitted weapon starts with, since no landing took place.
        assertEquals(10, w.getAmmo());
        assertTrue(engine.isEntityInPlay(craft));
    }

    @Test
    void boardingPikeReelsBothShipsTurnsTheFirerAndBoardsForSevenSeconds() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        // Facing 90 while the target lies at bearing 0, so the reel must turn the firer toward it.
        shooter.facing = 90f;
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        target.hitpoints = target.maxHitpoints = 5000f;
        // Hull hit at (250, 0), between the two ships.
        new yrxp_BoardingPikeOnHit().onHit(shot("yrxp_pike_shot", shooter, 100f, 0f), target, new Vector2f(250, 0), false, null, engine);
        // The target is pulled toward the firer at 10 along -x while the firer is pulled along +x
        // at the same speed.
        assertEquals(-10f, target.getVelocity().x, 0.01f);
        assertEquals(10f, shooter.getVelocity().x, 0.01f);
        // A negative angular velocity turns the firer from 90 degrees toward the target's bearing
        // of 0.
        assertEquals(-10f, shooter.getAngularVelocity(), 0.01f);
        assertEquals(1, played("yrxp_harpoon_reel"));
        // one party of 50 for 7 s
        Host.run(8f);
        // One party for 7 s: 5000 - 50 x 7 = 4650.
        assertEquals(4650f, target.getHitpoints(), 1f);
        // After another 2 s the loss is still 350, so the boarding has stopped at 7 s.
        Host.run(2f);
        assertEquals(4650f, target.getHitpoints(), 1f);
    }

    @Test
    void boardingPikeOnAModulePullsItsStationAndBoardsTheModule() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship station = Host.ship("s", HullSize.CAPITAL_SHIP, 1, 600, 0);
        Ship module = Host.ship("m", HullSize.DESTROYER, 1, 300, 0);
        // Giving the module a parent station sends the reel to the station instead of the module.
        module.parentStation = station;
        new yrxp_BoardingPikeOnHit().onHit(shot("yrxp_pike_shot", shooter, 100f, 0f), module, new Vector2f(300, 0), false, null, engine);
        assertEquals(-10f, station.getVelocity().x, 0.01f);
        // The module itself is not moved.
        assertEquals(0f, module.getVelocity().length());
        Host.run(8f);
        // The boarding still hits the module: 1000 - 50 x 7 = 650, and the station keeps all its
        // hit points.
        assertEquals(650f, module.getHitpoints(), 1f);
        assertEquals(1000f, station.getHitpoints());
    }

    @Test
    void reelingHarpoonsDoNothingOnShieldHits() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        // Both harpoon kinds hit shields here; neither reels, boards nor plays a sound.
        new yrxp_BoardingPikeOnHit().onHit(shot("yrxp_pike_shot", shooter, 100f, 0f), target, new Vector2f(250, 0), true, null, engine);
        new yrxp_HarpoonBoardOnHit().onHit(shot("yrxp_harpoon_shot", shooter, 100f, 0f), target, new Vector2f(250, 0), true, null, engine);
        Host.run(8f);
        assertEquals(0f, target.getVelocity().length());
        assertEquals(0f, shooter.getVelocity().length());
        assertEquals(1000f, target.getHitpoints());
        assertTrue(sounds().isEmpty());
    }

    @Test
    void bottleRocketHitsSplashesAndSplitsIntoTwelveFragments() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        Ship near = Host.ship("c", HullSize.CRUISER, 1, 400, 0);
        // The rocket is put into both projectile and missile lists so its removal after the hit
        // can be checked.
        Missile rocket = new Missile("yrxp_bottle_rocket_35");
        rocket.source = shooter;
        rocket.damageAmount = 90f;
        rocket.location.set(300, 0);
        engine.projectiles.add(rocket);
        engine.missiles.add(rocket);
        new yrxp_BottleRocketOnHit().onHit(rocket, target, new Vector2f(300, 0), false, null, engine);
        // The direct hit deals the rocket's full 90.
        assertEquals(1000f - 90f, target.getHitpoints(), 0.01f);
        // D/3 x (1 - cos(3000 / (100^2 + 1000)))
        assertEquals(1000f - 30f * (1f - (float) Math.cos(3000.0 / 11000.0)), near.getHitpoints(), 0.01f);
        assertEquals(1, played("yrxp_fireworks_explode"));
        // Twelve fragment projectiles are logged.
        assertEquals(12, engine.count("projectile yrxp_bottle_rocket_frag_"));
        Set<String> ids = new TreeSet<>();
        Set<Integer> facings = new TreeSet<>();
        // The rocket has left the list, so only fragments are collected here.
        for (DamagingProjectileAPI p : engine.projectiles) {
            ids.add(p.getProjectileSpecId());
            facings.add(Math.round(p.getFacing()));
        }
        assertEquals(1, ids.size());
        // One fragment every 30 degrees around the full circle.
        assertEquals(Set.of(0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330), facings);
        // Twenty-one hit particles are logged for this on-screen hit.
        assertEquals(21, engine.count("hitParticle"));
        assertFalse(engine.isEntityInPlay(rocket));
    }

    @Test
    void bottleRocketOffScreenIsRemovedWithoutParticles() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        // Target and impact at x 10000, where the hit is checked for drawing particles.
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 10000, 0);
        Missile rocket = new Missile("yrxp_bottle_rocket_35");
        rocket.source = shooter;
        rocket.location.set(10000, 0);
        engine.projectiles.add(rocket);
        engine.missiles.add(rocket);
        new yrxp_BottleRocketOnHit().onHit(rocket, target, new Vector2f(10000, 0), false, null, engine);
        // Fragments still spawn even though no particles are drawn.
        assertEquals(12, engine.count("projectile yrxp_bottle_rocket_frag_"));
        assertEquals(0, engine.count("hitParticle"));
        assertFalse(engine.isEntityInPlay(rocket));
    }

    /** Spins a charged gatling for a second: the barrel frame steps on, and the firing loop plays every frame. */
    void spinsAndLoops(EveryFrameWeaponEffectPlugin plugin, String loopId) {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("gatling", ship);
        // With 1000 frames the animation rarely wraps in one second, and floorMod below still
        // counts correctly if it does.
        w.animation.numFrames = 1000;
        w.chargeLevel = 1f;
        // One frame first, so the measured steps start after the initial advance.
        plugin.advance(FRAME, engine, w);
        int start = w.animation.frame;
        frames(plugin, w, 1f);
        // 0.1 + 0.07 + 0.04 s to spin up, then a step every 0.02 s
        int steps = Math.floorMod(w.animation.frame - start, 1000);
        assertTrue(steps >= 35 && steps <= 45, "steps " + steps);
        // The loop sound is played on every frame, about 60 in one second.
        assertTrue(played("loop " + loopId) >= 60);
    }

    @Test
    void chaingunSpinsAndPlaysItsFiringLoop() {
        spinsAndLoops(new yrxp_ChaingunFX(), "yrxp_gatling_heavy_firing");
    }

    @Test
    void largeChaingunSpinsAndPlaysItsAmbientLoop() {
        spinsAndLoops(new yrxp_ChaingunLargeFX(), "yrxp_chaingun_lrg_ambient");
    }

    @Test
    void chaingunFreezesWhileHoldingFireAndComesToRestWithoutCharge() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("gatling", ship);
        w.animation.numFrames = 1000;
        w.chargeLevel = 1f;
        yrxp_ChaingunFX plugin = new yrxp_ChaingunFX();
        frames(plugin, w, 0.5f);
        // Holding fire must freeze the barrel frame and silence the loop.
        ship.holdFire = true;
        int held = w.animation.frame;
        sounds().clear();
        frames(plugin, w, 1f);
        assertEquals(held, w.animation.frame);
        assertTrue(sounds().isEmpty());
        ship.holdFire = false;
        // With fire released but no charge, the barrel winds down over 3 s to a frame different
        // from the held one.
        w.chargeLevel = 0f;
        frames(plugin, w, 3f);
        int rest = w.animation.frame;
        assertTrue(rest != held);
        // A further second leaves that frame unchanged, so the barrel has stopped for good and
        // plays nothing.
        frames(plugin, w, 1f);
        assertEquals(rest, w.animation.frame);
        assertTrue(sounds().isEmpty());
    }

    @Test
    void forceAutofireTurnsOnTheGroupsHoldingTheWeapon() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("pd", ship);
        // Only the group containing the plugin's weapon should be switched to autofire; the other
        // group holds an unrelated gun.
        WeaponGroup mine = new WeaponGroup(), other = new WeaponGroup();
        mine.weapons.add(w);
        other.weapons.add(fitted("gun", ship));
        ship.weaponGroups.add(mine);
        ship.weaponGroups.add(other);
        frames(new yrxp_ForceAutofireWeaponGroup(), w, 0.2f);
        assertTrue(mine.isAutofiring());
        assertFalse(other.isAutofiring());
    }

    @Test
    void forceAutofireLeavesThePlayersShipAlone() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        // Marking this ship as the player's ship must keep its groups under manual control.
        engine.playerShip = ship;
        Weapon w = fitted("pd", ship);
        WeaponGroup mine = new WeaponGroup();
        mine.weapons.add(w);
        ship.weaponGroups.add(mine);
        frames(new yrxp_ForceAutofireWeaponGroup(), w, 0.5f);
        assertFalse(mine.isAutofiring());
    }

    @Test
    void fragOnHitAddsTwentyFiveFragmentationForTheDualChaingun() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        new yrxp_FragOnHit().onHit(shot("yrxp_dual_chaingun_shot", shooter, 30f, 0f), target, new Vector2f(300, 0), false, null, engine);
        // Only the extra 25 fragmentation lands; the shot's own 30 is not applied by onHit.
        assertEquals(1000f - 25f, target.getHitpoints(), 0.01f);
        assertEquals(1, engine.count("damage 25.0 FRAGMENTATION"));
        assertEquals(8, engine.count("hitParticle"));
    }

    @Test
    void fragOnHitGivesTwentyForAnyOtherShotOnAnyTarget() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Missile missile = new Missile("yrxp_sead_58");
        new yrxp_FragOnHit().onHit(shot("yrxp_other_shot", shooter, 30f, 0f), missile, new Vector2f(300, 0), false, null, engine);
        // A different spec gives 20 instead, and a missile target still takes it: 100 - 20 = 80.
        assertEquals(80f, missile.getHitpoints(), 0.01f);
    }

    @Test
    void gatlingAlteLoopsOnlyAtFullCharge() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("alte", ship);
        yrxp_GatlingAlteFX plugin = new yrxp_GatlingAlteFX();
        // Just below full charge the gun stays silent for about 30 frames.
        w.chargeLevel = 0.99f;
        frames(plugin, w, 0.5f);
        assertTrue(sounds().isEmpty());
        w.chargeLevel = 1f;
        // At full charge each of the ten frames plays the loop once.
        for (int i = 0; i < 10; i++) plugin.advance(FRAME, engine, w);
        assertEquals(10, played("loop yrxp_alte_mg_fire"));
    }

    @Test
    void gunMissileLaunchesPDMissilesFromAlternatingSidesOncePerSecond() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        // An enemy 1000 units away gives the launcher a target in reach.
        Host.ship("b", HullSize.CRUISER, 1, 1000, 0);
        Weapon w = fitted("yrxp_gunmissile", ship);
        w.chargeLevel = 1f;
        // In 3.5 s a launch roughly every second gives four missiles.
        frames(new yrxp_GunMissileFX(), w, 3.5f);
        List<Projectile> missiles = spawned("yrxp_aam_3");
        assertEquals(4, missiles.size());
        assertEquals(4, played("sabot_srm_split"));
        assertTrue(missiles.get(0) instanceof Missile);
        // Launch points alternate above and below the ship's axis: positive, negative, positive.
        assertTrue(missiles.get(0).location.y > 0f && missiles.get(1).location.y < 0f && missiles.get(2).location.y > 0f);
        assertTrue(played("loop yrxp_gatling_firing") > 0);
    }

    @Test
    void gunMissileNeedsATargetInReachAndRunsOnAMagazineOfEight() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        // At 1300 units the enemy is out of reach, so two seconds pass with no launch.
        Ship enemy = Host.ship("b", HullSize.CRUISER, 1, 1300, 0);
        Weapon w = fitted("yrxp_gunmissile", ship);
        yrxp_GunMissileFX plugin = new yrxp_GunMissileFX();
        frames(plugin, w, 2f);
        assertEquals(0, spawned("yrxp_aam_3").size());
        enemy.location.set(1000, 0);
        // 8 + the one refilled at once; then one more every 10 s
        frames(plugin, w, 10.5f);
        // Four and a half more seconds pass the next 10 s refill, adding exactly one missile.
        assertEquals(9, spawned("yrxp_aam_3").size());
        frames(plugin, w, 4.5f);
        assertEquals(10, spawned("yrxp_aam_3").size());
    }

    @Test
    void gunMissileLaunchesAtAShipInReachWhenTheNearestMissileIsFar() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Ship enemy = Host.ship("b", HullSize.CRUISER, 1, 1000, 0);
        // The nearest enemy missile is 5000 units away, yet the cruiser at 1000 is in reach, so
        // one missile launches within half a second.
        Host.missile("yrxp_tac_missile", enemy, 5000, 0, 180);
        frames(new yrxp_GunMissileFX(), fitted("yrxp_gunmissile", ship), 0.5f);
        assertEquals(1, spawned("yrxp_aam_3").size());
    }

    @Test
    void gunMissileMidLaunchesCoaxMissilesEveryTwoSecondsFromCyclingPoints() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("yrxp_gunmissile_mid", ship);
        w.chargeLevel = 1f;
        // Launching every 2 s, 4.5 s allows three missiles.
        frames(new yrxp_GunMissileMidFX(), w, 4.5f);
        List<Projectile> missiles = spawned("yrxp_SPECIAL_coax_atgm");
        assertEquals(3, missiles.size());
        assertEquals(3, played("atropos_fire"));
        // The three launch points cycle through y offsets of -12, 11 and 15.
        assertEquals(-12f, missiles.get(0).location.y, 0.3f);
        assertEquals(11f, missiles.get(1).location.y, 0.3f);
        assertEquals(15f, missiles.get(2).location.y, 0.3f);
    }

    @Test
    void gunMissileMidMagazineLimitsLaunches() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("yrxp_gunmissile_mid", ship);
        w.chargeLevel = 1f;
        frames(new yrxp_GunMissileMidFX(), w, 40f);
        // Every 2 s without a magazine would be 20; four rounds and one per 4 s reload allow 15 at most.
        int launched = spawned("yrxp_SPECIAL_coax_atgm").size();
        // The four rounds of the magazine set the lower bound.
        assertTrue(launched >= 4 && launched <= 15, "launched " + launched);
    }

    @Test
    void gunMissileSmallLaunchesOneCoaxMissileFromTheTipEverySixSeconds() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("yrxp_gunmissile_small", ship);
        // The weapon sits at (100, 100) and points along +y.
        w.location.set(100, 100);
        w.currAngle = 90f;
        w.chargeLevel = 1f;
        // One launch every 6 s gives two missiles in 6.5 s.
        frames(new yrxp_GunMissileSmallFX(), w, 6.5f);
        List<Projectile> missiles = spawned("yrxp_SPECIAL_coax_atgm");
        assertEquals(2, missiles.size());
        assertEquals(2, played("atropos_fire"));
        // tip (12, -8) turned to 90 degrees is (8, 12), then 4.5 out along the launch angle
        assertEquals(108f, missiles.get(0).location.x, 0.3f);
        assertEquals(116.5f, missiles.get(0).location.y, 0.3f);
    }

    @Test
    void coaxLaunchersWaitForFullCharge() {
        Ship ship = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = fitted("yrxp_gunmissile_mid", ship);
        // Just below full charge, three seconds under each coax plugin launch nothing.
        w.chargeLevel = 0.99f;
        frames(new yrxp_GunMissileMidFX(), w, 3f);
        frames(new yrxp_GunMissileSmallFX(), w, 3f);
        assertEquals(0, spawned("yrxp_SPECIAL_coax_atgm").size());
    }

    @Test
    void hePenetratorSendsASubmunitionOnTowardTheTargetCentre() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        // The target lies straight above the impact point, so the submunition must face 90
        // degrees.
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 0, 300);
        Missile missile = new Missile("yrxp_hypersonic");
        missile.source = shooter;
        missile.location.set(0, 200);
        new yrxp_HEPenetratorOnHit().onHit(missile, target, new Vector2f(0, 200), false, null, engine);
        List<Projectile> subs = spawned("yrxp_SPECIAL_hypersonic_submunition");
        assertEquals(1, subs.size());
        assertEquals(90f, subs.get(0).getFacing(), 0.01f);
        // The submunition starts at the impact point and keeps the missile's shooter as its
        // source.
        assertEquals(new Vector2f(0, 200), subs.get(0).location);
        assertEquals(shooter, subs.get(0).getSource());
        // The hit also logs one distortion effect.
        assertEquals(1, engine.count("distortion"));
    }

    @Test
    void harpoonReelsTargetAndFirerTogether() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Missile target = new Missile("yrxp_sead_58");
        target.location.set(0, 300);
        // A missile can be harpooned too; the reel runs along y because the target lies straight
        // above the firer.
        new yrxp_HarpoonBoardOnHit().onHit(shot("yrxp_harpoon_shot", shooter, 100f, 0f), target, new Vector2f(0, 300), false, null, engine);
        // The target is pulled down at 10 while the firer is pulled up at the same speed.
        assertEquals(-10f, target.getVelocity().y, 0.01f);
        assertEquals(10f, shooter.getVelocity().y, 0.01f);
        assertEquals(1, played("yrex_harpoon_reel"));
    }
}
