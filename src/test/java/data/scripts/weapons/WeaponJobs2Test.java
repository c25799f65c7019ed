/*
 * Drives weapon-effect plugins through the hooks the game calls: onHit for projectile hits,
 * advance with a beam for beam effects, and advance with a weapon for every-frame effects. Each
 * test builds ships, weapons and missiles through Host against the engine set up in start(), runs
 * one plugin, then checks hitpoints, velocities, counts of entries in the engine's log, the sound
 * player's played list, and the newest wave added to DistortionShader. The helpers share that
 * engine and the FRAME step, so frame counts translate directly into seconds of simulated time.
 * Later assertions in a test see everything earlier calls in the same test recorded, unless
 * engine.log is cleared in between.
 */
package data.scripts.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.Beam;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.Missile;
import com.fs.starfarer.combat.Projectile;
import com.fs.starfarer.combat.Shield;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.Weapon;
import com.fs.starfarer.loading.WeaponSlot;
import com.fs.starfarer.loading.WeaponSpec;
import com.fs.starfarer.settings.SoundPlayer;
import data.scripts.Host;
import data.scripts.ai.projectiles.yrxp_StarBreakerBombletAIRandomFuse;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

/** Weapon plugin jobs, run through the hooks the game calls: onHit, advance(amount, engine, weapon|beam). */
class WeaponJobs2Test {
    /**
     * One frame at 60 fps; every advance call uses it, so 60 frames are 1 s and 126 frames are 2.1
     * s.
     */
    static final float FRAME = 1f / 60f;
    /**
     * Reassigned by start() before each test, and read by frames() and the beam runner.
     */
    CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        // Every helper and assertion below works against the engine returned here, so this setup
        // has to run before any plugin is built.
        engine = Host.start();
        Host.plugin.onApplicationLoad(); // as the game does at launch: sets SHOW_VFX from settings (true)
    }

    /**
     * Casts the global sound player to the test SoundPlayer to read its played list in play order;
     * assertions below show looped sounds recorded with a "loop " prefix and stopped ones with
     * "stop ".
     */
    static List<String> sounds() { return ((SoundPlayer) Global.getSoundPlayer()).played; }

    /**
     * Copies the ship's current location into the weapon once and registers the weapon on the
     * ship; moving the weapon afterwards, as the danmaku test does, leaves the ship untouched.
     */
    static Weapon gun(Ship ship, String id) {
        Weapon w = new Weapon(id);
        w.location.set(ship.location);
        ship.addWeapon(w);
        return w;
    }

    /**
     * Replaces the slot after addWeapon so plugins that look weapons up by slot id, such as
     * "WS0009" and "DECO_PROW_ARMOR" in the prow-door test, can find them.
     */
    static Weapon gun(Ship ship, String id, String slotId) {
        Weapon w = gun(ship, id);
        w.slot = new WeaponSlot(slotId, 0f);
        return w;
    }

    /**
     * The charge level stays fixed for all n frames, so a charge curve is built from several
     * calls; for example, frames(fx, w, 0f, 1) followed by frames(fx, w, 1f, 3) is one idle frame
     * and then three frames at full charge.
     */
    void frames(EveryFrameWeaponEffectPlugin plugin, Weapon w, float charge, int n) {
        w.chargeLevel = charge;
        for (int i = 0; i < n; i++) plugin.advance(FRAME, engine, w);
    }

    /**
     * Owner is copied from the source ship, so ally and enemy checks inside a plugin follow the
     * firing side; weapon may be null for jobs that never read it.
     */
    static Projectile shot(String specId, Ship source, Weapon weapon, float x, float y) {
        Projectile p = new Projectile(specId);
        p.source = source;
        p.weapon = weapon;
        p.owner = source.owner;
        p.location.set(x, y);
        return p;
    }

    /**
     * Reads only the newest entry in DistortionShader.ADDED, so it has to be called right after
     * the action under test; size and intensity are compared exactly.
     */
    static void assertWave(float size, float intensity) {
        WaveDistortion last = (WaveDistortion) DistortionShader.ADDED.get(DistortionShader.ADDED.size() - 1);
        assertEquals(size, last.getSize());
        assertEquals(intensity, last.getIntensity());
    }

    // ---- on-hit jobs ----

    @Test
    void hollowPointHullHitAddsTenToThirtyFragDamageAndSound() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        new yrxp_HollowPointOnHit().onHit(shot("yrxp_ma_witch_alte_hefrag", s, null, 300, 0), t, new Vector2f(300, 0), false, null, engine);
        // The assertions assume the target starts at 1000 hitpoints, so the difference is the
        // bonus damage alone.
        float dealt = 1000f - t.getHitpoints();
        // The bonus is random between 10 and 30 but always a whole number, which is why dealt must
        // equal its own rounding.
        assertTrue(dealt >= 10f && dealt <= 30f && dealt == Math.round(dealt), "dealt " + dealt);
        // The exact amount dealt is part of the log text, so this matches the single fragmentation
        // damage entry.
        assertEquals(1, engine.count("damage " + dealt + " FRAGMENTATION"));
        assertEquals(1, engine.count("hitParticle"));
        assertEquals(List.of("yrxp_alte_mg_hit"), sounds());
    }

    @Test
    void hollowPointIgnoresShieldHitsAndNonShipsAndOtherIdsDealNothing() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        Missile m = Host.missile("yrxp_tac_missile", t, 200, 0, 180);
        yrxp_HollowPointOnHit hit = new yrxp_HollowPointOnHit();
        // The shield-hit flag is true here, so nothing is applied.
        hit.onHit(shot("yrxp_ma_witch_alte_hefrag", s, null, 300, 0), t, new Vector2f(300, 0), true, null, engine);
        // A missile is not a ship, so this call deals nothing either.
        hit.onHit(shot("yrxp_ma_witch_alte_hefrag", s, null, 200, 0), m, new Vector2f(200, 0), false, null, engine);
        assertEquals(0, engine.count("damage"));
        assertTrue(sounds().isEmpty());
        // A different projectile id deals no damage, yet the hit sound still plays; it is the only
        // entry because the two calls above played nothing.
        hit.onHit(shot("yrxp_other_shot", s, null, 300, 0), t, new Vector2f(300, 0), false, null, engine);
        assertEquals(1000f, t.getHitpoints());
        assertEquals(List.of("yrxp_alte_mg_hit"), sounds());
    }

    @Test
    void laserArtilleryHitLeavesHazeThatBurnsNearbyEnemiesForOneAndHalfSeconds() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Weapon w = gun(s, "yrxp_laser_artillery");
        Ship enemy = Host.ship("b", HullSize.CRUISER, 1, 560, 0);
        Ship ally = Host.ship("c", HullSize.FRIGATE, 0, 500, 60);
        Ship farEnemy = Host.ship("d", HullSize.FRIGATE, 1, 900, 0);
        // The hit lands at (500, 0). The enemy at 560 is 60 away, the ally at (500, 60) is also 60
        // away but on side 0, and the far enemy at 900 is 400 away.
        new yrxp_LaserArtilleryOnHit().onHit(shot("yrxp_SYSTEM_laser_artillery", s, w, 500, 0), enemy, new Vector2f(500, 0), false, null, engine);
        assertEquals(List.of("yrxp_laser_rain_explosion"), sounds());
        assertEquals(1, engine.count("particles stream"));
        Host.run(2f);
        int ticks = engine.count("damage");
        // Expected damage per tick is weapon damage x 0.1 x 0.10; a weapon damage of 200 would
        // give 2 per tick.
        float perTick = w.damage * 0.1f * 0.10f;
        // Going by the test name, the haze burns for about 1.5 s; the 13 to 16 range allows for
        // where ticks fall at its start and end.
        assertTrue(ticks >= 13 && ticks <= 16, "ticks " + ticks);
        assertEquals(1000f - ticks * perTick, enemy.getHitpoints(), 0.01f);
        assertEquals(1000f, ally.getHitpoints());
        assertEquals(1000f, farEnemy.getHitpoints());
        // One more second without new damage entries shows the haze has expired.
        Host.run(1f);
        assertEquals(ticks, engine.count("damage")); // haze gone
    }

    @Test
    void massDriverShovesTargetAndMirrorsLargeSpin() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 100, 0);
        // Facing 30 sets up a turn toward 180 that is large enough to be mirrored.
        t.facing = 30f;
        Projectile p = shot("yrxp_mass_driver_shot", s, null, 0, 0);
        p.facing = 20f;
        new yrxp_MassDriverOnHit().onHit(p, t, new Vector2f(100, 0), false, null, engine);
        // force 5000 / mass 100 along (20 + 0) / 2 = 10 degrees
        assertEquals(50f * (float) Math.cos(Math.toRadians(10)), t.velocity.x, 0.01f);
        assertEquals(50f * (float) Math.sin(Math.toRadians(10)), t.velocity.y, 0.01f);
        // turn 30 -> 180 is 150: mirrored to -150, pulled back 90 -> -60
        assertEquals(-60f, t.getAngularVelocity(), 0.01f);
        // Both explosions and both hit particles appear only because this hit is on screen; the
        // off-screen case below records none.
        assertEquals(1, engine.count("explosion 360.0"));
        assertEquals(1, engine.count("explosion 150.0"));
        assertEquals(2, engine.count("hitParticle"));
    }

    @Test
    void massDriverShovesBetweenFacingAndBearingAcrossDueEast() {
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 100, 0);
        // The shot starts at the origin and hits at (100, 0), so its bearing to the hit point is 0
        // degrees.
        Projectile p = shot("yrxp_mass_driver_shot", Host.ship("a", HullSize.FRIGATE, 0, 0, 0), null, 0, 0);
        // Facing 340 checks that the average wraps through 0 to give 350 rather than 170.
        p.facing = 340f;
        new yrxp_MassDriverOnHit().onHit(p, t, new Vector2f(100, 0), false, null, engine);
        // midway from 340 to 0 is 350 degrees
        assertEquals(50f * (float) Math.cos(Math.toRadians(-10)), t.velocity.x, 0.01f);
        assertEquals(50f * (float) Math.sin(Math.toRadians(-10)), t.velocity.y, 0.01f);
    }

    @Test
    void massDriverKeepsSmallSpinAndSkipsVisualsOffScreen() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        // The target sits at x 10100, far from the view, which suppresses every visual.
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 10100, 0);
        t.facing = 120f;
        new yrxp_MassDriverOnHit().onHit(shot("x", s, null, 10000, 0), t, new Vector2f(10100, 0), false, null, engine);
        // The turn from facing 120 to 180 is 60 degrees, small enough to be kept as is, unlike the
        // 150-degree case that was mirrored.
        assertEquals(60f, t.getAngularVelocity(), 0.01f);
        assertEquals(50f, t.velocity.x, 0.01f); // (facing 0 + angle 0) / 2 -> 0 degrees
        assertEquals(0f, t.velocity.y, 0.01f);
        assertEquals(0, engine.count("explosion"));
        assertEquals(0, engine.count("hitParticle"));
    }

    @Test
    void shineRayHitArcsTargetThriceAndEveryEnemyWithin600() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Weapon w = gun(s, "yrxp_shine_ray");
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        // Hitpoints are raised so four 500-damage arcs, 2000 in total, leave a measurable
        // remainder.
        t.hitpoints = 10000f;
        Ship far = Host.ship("c", HullSize.FRIGATE, 1, 2000, 0);
        Ship ally = Host.ship("d", HullSize.FRIGATE, 0, 250, 100);
        // The missile's source is the target ship, so it is an enemy near the hit and should draw
        // an area arc.
        Host.missile("yrxp_tac_missile", t, 350, 50, 180);
        new yrxp_ShineRayOnHit().onHit(shot("yrxp_shine_ray_shot", s, w, 250, 0), t, new Vector2f(250, 0), false, null, engine);
        assertEquals(3, engine.count("arcPierce 500.0"));
        assertEquals(2, engine.count("arc 500.0")); // the target ship and the enemy missile
        // Three piercing arcs plus one area arc, 4 x 500, are taken from the target.
        assertEquals(10000f - 4 * 500f, t.getHitpoints(), 0.01f);
        // The far enemy is 1700 from the hit, beyond 600, and the ally is on the firing side, so
        // neither is touched.
        assertEquals(1000f, far.getHitpoints());
        assertEquals(1000f, ally.getHitpoints());
        assertEquals(List.of("yrxp_shine_ray_hit"), sounds());
        // VFX on: anamorphic flare (1 + 10 * 0.3 zero arcs), ripple and particles
        assertEquals(4, engine.count("arc 0.0"));
        assertEquals(1, engine.count("distortion RippleDistortion"));
        assertEquals(1, engine.count("particles burst"));
    }

    @Test
    void shineRayShieldHitArcsTargetAtMostOnceAndNonShipsGetOnlyAreaArcs() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Weapon w = gun(s, "yrxp_shine_ray");
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        t.hitpoints = 10000f;
        yrxp_ShineRayOnHit hit = new yrxp_ShineRayOnHit();
        // This is a shield hit, so piercing arcs into the target drop to at most one.
        hit.onHit(shot("yrxp_shine_ray_shot", s, w, 250, 0), t, new Vector2f(250, 0), true, null, engine);
        assertTrue(engine.count("arcPierce") <= 1);
        // Only the target draws an area arc here, because no missile exists yet.
        assertEquals(1, engine.count("arc 500.0"));
        // Clearing the log lets the missile hit below be counted on its own.
        engine.log.clear();
        Missile m = Host.missile("yrxp_tac_missile", t, 350, 50, 180);
        // The target is a missile, so no piercing arcs fire; area arcs reach the missile and ship
        // t, which is about 71 units away.
        hit.onHit(shot("yrxp_shine_ray_shot", s, w, 350, 50), m, new Vector2f(350, 50), false, null, engine);
        assertEquals(0, engine.count("arcPierce"));
        assertEquals(2, engine.count("arc 500.0"));
    }

    /**
     * Makes s the player ship and sets its flux before the plugin runs, then gives one idle setup
     * frame and one full-charge frame that dumps flux. The plugin is also stored as the weapon's
     * effectPlugin so the on-hit job can read its bonus. The assertions elsewhere show the bonus
     * is the flux added to fill the tracker: 1000 - 300 = 700.
     */
    yrxp_StarBreakerFX chargedStarBreaker(Ship s, Weapon sb, float flux) {
        engine.playerShip = s;
        s.fluxTracker.currFlux = flux;
        yrxp_StarBreakerFX fx = new yrxp_StarBreakerFX();
        sb.effectPlugin = fx;
        frames(fx, sb, 0f, 1); // setup
        frames(fx, sb, 1f, 1); // full charge: flux dump
        return fx;
    }

    @Test
    void starbreakerHitDealsTheDumpedFluxAsKineticAndScattersSixtyBomblets() {
        Ship s = Host.ship("a", HullSize.CAPITAL_SHIP, 0, 0, 0);
        Weapon sb = gun(s, "yrxp_star_breaker");
        chargedStarBreaker(s, sb, 300f);
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 500, 0);
        // Clears the arcs logged while charging so only the hit's own entries are counted.
        engine.log.clear();
        new yrxp_StarbreakerOnHit().onHit(shot("yrxp_star_breaker_shot", s, sb, 480, 0), t, new Vector2f(480, 0), false, null, engine);
        // The 700 kinetic damage equals the flux bonus held by the charged plugin.
        assertEquals(1000f - 700f, t.getHitpoints(), 0.01f);
        assertEquals(1, engine.count("damage 700.0 KINETIC"));
        assertEquals(1, engine.count("explosion 100.0"));
        assertEquals(1, engine.count("distortion"));
        assertWave(300f, 100f);
        assertTrue(sounds().contains("yrxp_on_hit"));
        // Sixty bomblets are spawned under the SYSTEM spec id, while the resulting missiles report
        // the plain random-fuse spec id and carry the random-fuse AI.
        assertEquals(60, engine.count("projectile yrxp_SYSTEM_star_breaker_bomblet_randomFuse"));
        assertEquals(60, engine.missiles.stream().filter(b -> b.getProjectileSpecId().equals("yrxp_star_breaker_bomblet_randomFuse")
                && b.getMissileAI() instanceof yrxp_StarBreakerBombletAIRandomFuse).count());
    }

    @Test
    void starbreakerBonusNeedsTheStarBreakerPluginAndOnlyShipsAreHit() {
        Ship s = Host.ship("a", HullSize.CAPITAL_SHIP, 0, 0, 0);
        Weapon sb = gun(s, "yrxp_star_breaker");
        // The effect plugin is not a StarBreaker plugin, so no flux bonus is available to the hit.
        sb.effectPlugin = new yrxp_TsubameFX();
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 500, 0);
        yrxp_StarbreakerOnHit hit = new yrxp_StarbreakerOnHit();
        // A non-breaker shot id on a ship hit deals no damage and logs only a size-0 explosion.
        hit.onHit(shot("yrxp_other_shot", s, sb, 480, 0), t, new Vector2f(480, 0), false, null, engine);
        assertEquals(1000f, t.getHitpoints());
        assertEquals(1, engine.count("explosion 0.0"));
        engine.log.clear();
        Missile m = Host.missile("yrxp_tac_missile", t, 300, 0, 180);
        // With a missile as the target there is no damage and no explosion, yet all sixty bomblets
        // still scatter.
        hit.onHit(shot("yrxp_star_breaker_shot", s, sb, 300, 0), m, new Vector2f(300, 0), false, null, engine);
        assertEquals(0, engine.count("damage"));
        assertEquals(0, engine.count("explosion"));
        assertEquals(60, engine.count("projectile yrxp_SYSTEM_star_breaker_bomblet_randomFuse"));
    }

    @Test
    void waveHitRipplesByFiringWeaponId() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        yrxp_WaveOnHit hit = new yrxp_WaveOnHit();
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 500, 0);
        // The wave is chosen by the firing weapon's id: lcm_3000 gives size 300, intensity 100 and
        // an arc attenuation width of 100.
        hit.onHit(shot("yrxp_lcm_shot", s, gun(s, "yrxp_lcm_3000"), 500, 0), t, new Vector2f(500, 0), false, null, engine);
        assertWave(300f, 100f);
        assertEquals(100f, ((WaveDistortion) DistortionShader.ADDED.get(DistortionShader.ADDED.size() - 1)).getArcAttenuationWidth());
        // lrbm_10k gives the smaller 200 / 50 wave.
        hit.onHit(shot("yrxp_lrbm_shot", s, gun(s, "yrxp_lrbm_10k"), 500, 0), t, new Vector2f(500, 0), false, null, engine);
        assertWave(200f, 50f);
        // Any other weapon id adds no wave, so the total stays at two.
        hit.onHit(shot("yrxp_other", s, gun(s, "yrxp_other_weapon"), 500, 0), t, new Vector2f(500, 0), false, null, engine);
        assertEquals(2, engine.count("distortion"));
    }

    // ---- beam job ----

    Beam beam(Ship source, Ship target, float toX) {
        // Runs from the source's location to (toX, 0) on a fresh spread-laser weapon; damageTarget
        // may be null to model a beam that hits nothing.
        Beam b = new Beam();
        b.source = source;
        b.weapon = gun(source, "yrxp_spread_laser");
        b.from.set(source.location);
        b.to.set(toX, 0);
        b.damageTarget = target;
        return b;
    }

    static void run(BeamEffectPlugin plugin, CombatEngine engine, Beam b, float seconds) {
        // t builds up in float steps, so the number of calls can be one more or one fewer than
        // seconds / FRAME, about 150 for 2.5 s.
        for (float t = 0; t < seconds; t += FRAME) plugin.advance(FRAME, engine, b);
    }

    @Test
    void spreadLaserArcsIntoTheBeamTargetEveryFewSeconds() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship t = Host.ship("b", HullSize.CRUISER, 1, 400, 0);
        run(new yrxp_SpreadLaserFX(), engine, beam(s, t, 400), 2.5f);
        int arcs = engine.count("arc 100.0");
        // Over 2.5 s the random interval yields between 1 and 12 arcs; each one deals 100 and
        // plays one impact sound, as the next two lines check.
        assertTrue(arcs >= 1 && arcs <= 12, "arcs " + arcs);
        assertEquals(1000f - 100f * arcs, t.getHitpoints(), 0.01f);
        assertEquals(Collections.nCopies(arcs, "tachyon_lance_emp_impact"), sounds());
    }

    @Test
    void spreadLaserNoArcIntoShieldsWithoutTargetOrOffScreen() {
        Ship s = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship shielded = Host.ship("b", HullSize.CRUISER, 1, 400, 0);
        // A raised shield of radius 150 blocks every arc.
        shielded.shield = new Shield(shielded, 150f);
        shielded.shield.on = true;
        run(new yrxp_SpreadLaserFX(), engine, beam(s, shielded, 400), 2.5f);
        // A null target gives the beam nothing to arc into.
        run(new yrxp_SpreadLaserFX(), engine, beam(s, null, 400), 2.5f);
        Ship far = Host.ship("c", HullSize.CRUISER, 1, 9000, 0);
        // A target at x 9000 is off screen, so no arc fires either.
        run(new yrxp_SpreadLaserFX(), engine, beam(s, far, 9000), 2.5f);
        assertEquals(0, engine.count("arc"));
        assertTrue(sounds().isEmpty());
    }

    // ---- every-frame weapon jobs ----

    @Test
    void largeDanmakuFiresARocketEveryHalfSecondSteppingSideways() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        // The ship moves east at 30, and the assertions show the rockets inherit that velocity.
        s.velocity.set(30, 0);
        Weapon w = gun(s, "yrxp_danmaku_lrg");
        w.location.set(100, 0);
        // Sixty frames at full charge is 1 s, which at one rocket per half second gives two
        // launches.
        frames(new yrxp_LargeDanmakuFX(), w, 1f, 60);
        assertEquals(2, engine.count("projectile yrxp_rocket_21r"));
        assertEquals(2, engine.count("smokeParticle"));
        assertEquals(List.of("yrxp_missile_med_firing", "yrxp_missile_med_firing"), sounds());
        // Rockets step sideways from one launch to the next: y 14 for the first and 16 for the
        // second, both at x 111.5 from a weapon at x 100.
        float[] lateral = {14f, 16f};
        for (int i = 0; i < 2; i++) {
            Missile r = (Missile) engine.missiles.get(i);
            assertSame(s, r.getSource());
            assertEquals(111.5f, r.location.x, 0.1f);
            assertEquals(lateral[i], r.location.y, 0.3f);
            // Each rocket's facing stays within 3 degrees of the weapon's aim.
            assertTrue(Math.abs(MathUtils.getShortestRotation(0f, r.facing)) <= 3.001f);
            assertEquals(30f, r.velocity.x, 0.01f);
        }
    }

    /**
     * Builds a fresh ship and weapon at full charge, applies one blocking condition, runs 40
     * frames (about 0.67 s, longer than one launch interval) and returns the total projectile
     * count in the shared log. Because that log is shared, each zero also shows that earlier calls
     * in the test fired nothing.
     */
    int danmakuRocketsWith(Consumer<Weapon> state) {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_danmaku_lrg");
        w.chargeLevel = 1f;
        state.accept(w);
        yrxp_LargeDanmakuFX fx = new yrxp_LargeDanmakuFX();
        for (int i = 0; i < 40; i++) fx.advance(FRAME, engine, w);
        return engine.count("projectile");
    }

    @Test
    void largeDanmakuHoldsFireBelowFullChargeOrWhenBlocked() {
        assertEquals(0, danmakuRocketsWith(w -> w.chargeLevel = 0.99f));
        assertEquals(0, danmakuRocketsWith(w -> w.disabled = true));
        assertEquals(0, danmakuRocketsWith(w -> ((Ship) w.ship).holdFire = true));
        assertEquals(0, danmakuRocketsWith(w -> ((Ship) w.ship).phased = true));
        assertEquals(0, danmakuRocketsWith(w -> ((Ship) w.ship).defenseDisabled = true));
        // Pausing the engine alone, with no blocking state on the weapon, must hold fire too.
        engine.paused = true;
        assertEquals(0, danmakuRocketsWith(w -> { }));
    }

    @Test
    void microMissileForgeChangesNothing() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_micro_missile_forge");
        // Starting below the maximum of 10 shows the forge adds no ammo over ten full-charge
        // frames.
        w.ammo = 5;
        frames(new yrxp_MicroMissileForgeFX(), w, 1f, 10);
        assertEquals(5, w.ammo);
        assertEquals(10, w.maxAmmo);
        assertTrue(engine.log.isEmpty());
        assertTrue(sounds().isEmpty());
        assertEquals(0f, s.velocity.length());
    }

    @Test
    void muramasaRecoilsOncePerFullChargeAndPuffsExhaustAfter() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_muramasa");
        yrxp_MuramasaFX fx = new yrxp_MuramasaFX();
        frames(fx, w, 0f, 1); // first frame skipped
        // Three full-charge frames give a single recoil and blast, not one per frame.
        frames(fx, w, 1f, 3);
        assertEquals(-20f, s.velocity.x, 0.01f); // 2000 / mass 100, opposite the aim
        assertEquals(1, engine.count("distortion"));
        assertWave(200f, 20f);
        // No sound plays while charge is held at full.
        assertTrue(sounds().isEmpty());
        // Dropping off full charge plays the exhaust puff once.
        frames(fx, w, 0.5f, 1);
        assertEquals(List.of("yrxp_exhaust_smoke"), sounds());
        // A fresh return to full charge recoils again, doubling the velocity to -40 and adding a
        // second wave.
        frames(fx, w, 1f, 1);
        assertEquals(-40f, s.velocity.x, 0.01f);
        assertEquals(2, engine.count("distortion"));
    }

    @Test
    void muramasaHiddenSlotGivesNoBlastAndUnownedShipNothing() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_muramasa");
        // With a hidden slot there is no recoil and no wave, but the exhaust sound still plays.
        w.slot.hidden = true;
        yrxp_MuramasaFX fx = new yrxp_MuramasaFX();
        frames(fx, w, 0f, 1);
        frames(fx, w, 1f, 2);
        frames(fx, w, 0.5f, 1);
        assertEquals(0f, s.velocity.x);
        assertEquals(0, engine.count("distortion"));
        assertEquals(List.of("yrxp_exhaust_smoke"), sounds());

        Ship unowned = Host.ship("b", HullSize.CRUISER, 0, 0, 0);
        // A ship with originalOwner -1 gets nothing at all: no recoil and no sound, so the list
        // still holds one entry.
        unowned.originalOwner = -1;
        Weapon u = gun(unowned, "yrxp_muramasa");
        yrxp_MuramasaFX fx2 = new yrxp_MuramasaFX();
        frames(fx2, u, 0f, 1);
        frames(fx2, u, 1f, 2);
        frames(fx2, u, 0.5f, 1);
        assertEquals(0f, unowned.velocity.x);
        assertEquals(1, sounds().size());
    }

    @Test
    void murasameSparksRecoilsAndPlaysChargeSoundUntilChargeEmpties() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_murasame");
        yrxp_MurasameFX fx = new yrxp_MurasameFX();
        frames(fx, w, 0f, 1);
        // The charge sound starts once across three rising-charge frames, not once per frame.
        frames(fx, w, 0.5f, 3);
        assertEquals(List.of("yrxp_charge_murasame"), sounds());
        frames(fx, w, 1f, 2);
        // Two frames at full charge give a single burst of 30 arcs and a recoil of -5.
        assertEquals(30, engine.count("arc 100.0"));
        assertEquals(-5f, s.velocity.x, 0.01f);
        frames(fx, w, 0.5f, 1);
        // Charge falling to 0 stops the charge sound, and no further arcs appear.
        frames(fx, w, 0f, 1);
        assertEquals(List.of("yrxp_charge_murasame", "stop yrxp_charge_murasame"), sounds());
        assertEquals(30, engine.count("arc"));
    }

    @Test
    void sakuraSplitterSparksWhileChargingThenBlastsAndRecoils() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_sakura_splitter");
        yrxp_SakuraSplitterFX fx = new yrxp_SakuraSplitterFX();
        frames(fx, w, 0f, 1);
        frames(fx, w, 0.5f, 60); // spark timer runs at half speed: 0.5 s of 0.05-0.2 s ticks
        int sparks = engine.count("arc 0.0");
        assertTrue(sparks >= 2 && sparks <= 10, "sparks " + sparks);
        // No 100-damage arcs fire until full charge; the sparks are zero-damage arcs.
        assertEquals(0, engine.count("arc 100.0"));
        // Full charge adds 30 damage arcs, a 400 / 10 wave and a recoil of -30.
        frames(fx, w, 1f, 2);
        assertEquals(30, engine.count("arc 100.0"));
        assertEquals(1, engine.count("distortion"));
        assertWave(400f, 10f);
        assertEquals(-30f, s.velocity.x, 0.01f);
        frames(fx, w, 0.5f, 1);
        assertEquals(List.of("yrxp_exhaust_smoke"), sounds());
    }

    @Test
    void shineRayChargesWithSoundSparksThenBurstsSmokesAndStops() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_shine_ray");
        yrxp_ShineRayFX fx = new yrxp_ShineRayFX();
        frames(fx, w, 0f, 1);
        // The first charging frame starts the charging sound.
        frames(fx, w, 0.5f, 1);
        assertEquals(List.of("yrxp_shine_ray_charging"), sounds());
        // The firing flag has to be set for the crosswise sparks to appear.
        w.firing = true;
        frames(fx, w, 0.5f, 60); // crosswise sparks on each 0.05-0.2 s tick
        int sparks = engine.count("arc 100.0");
        assertTrue(sparks >= 4 && sparks <= 20, "sparks " + sparks);
        // Reaching full charge adds exactly 30 burst arcs on top of the sparks.
        frames(fx, w, 1f, 1);
        assertEquals(sparks + 30, engine.count("arc 100.0"));
        frames(fx, w, 0.5f, 60); // after the burst: smoke instead of sparks
        // After the burst no arcs are added while charge sits at 0.5; smoke is puffed instead.
        assertEquals(sparks + 30, engine.count("arc"));
        assertTrue(engine.count("smokeParticle") >= 4);
        // Charge at 0 stops the charging sound.
        frames(fx, w, 0f, 1);
        assertEquals(List.of("yrxp_shine_ray_charging", "stop yrxp_shine_ray_charging"), sounds());
    }

    @Test
    void shineRayBurstsOnceWhileHeldAtFullCharge() {
        Weapon w = gun(Host.ship("a", HullSize.CRUISER, 0, 0, 0), "yrxp_shine_ray");
        yrxp_ShineRayFX fx = new yrxp_ShineRayFX();
        frames(fx, w, 0.5f, 2);
        // Three frames held at full charge still give only one 30-arc burst.
        frames(fx, w, 1f, 3);
        assertEquals(30, engine.count("arc 100.0"));
    }

    @Test
    void starBreakerHeldAtFullChargeWithNoPlayerShipKeepsItsFluxBonus() {
        Ship s = Host.ship("a", HullSize.CAPITAL_SHIP, 0, 0, 0);
        Weapon sb = gun(s, "yrxp_star_breaker");
        yrxp_StarBreakerFX fx = chargedStarBreaker(s, sb, 300f);
        // Clearing the player ship after the dump must not reset the stored bonus, and no second
        // burst follows.
        engine.playerShip = null;
        frames(fx, sb, 1f, 2);
        assertEquals(700f, fx.getFluxBonus(), 0.01f);
        assertEquals(30, engine.count("arc 100.0"));
    }

    @Test
    void starBreakerFullChargeDumpsFluxOverloadsRecoilsAndLocksOtherWeapons() {
        Ship s = Host.ship("a", HullSize.CAPITAL_SHIP, 0, 0, 0);
        Weapon sb = gun(s, "yrxp_star_breaker");
        // Gives the breaker its own spec, separate from any other weapon's.
        sb.spec = new WeaponSpec("yrxp_star_breaker");
        Weapon other = gun(s, "yrxp_other_gun");
        engine.playerShip = s;
        s.fluxTracker.currFlux = 300f;
        yrxp_StarBreakerFX fx = new yrxp_StarBreakerFX();
        frames(fx, sb, 0f, 1);
        // The first rising-charge frame plays the charge sound.
        frames(fx, sb, 0.5f, 1);
        assertEquals(List.of("yrxp_starby_charge"), sounds());
        // Full charge fills flux to 1000 (a 700 bonus from 300), overloads for 20 s, recoils by
        // -30 and fires 30 arcs.
        frames(fx, sb, 1f, 1);
        assertEquals(700f, fx.getFluxBonus(), 0.01f);
        assertEquals(1000f, s.fluxTracker.currFlux);
        assertEquals(20f, s.fluxTracker.overloadTime);
        assertEquals(-30f, s.velocity.x, 0.01f);
        assertEquals(30, engine.count("arc 100.0"));
        // Leaving full charge plays the fire sound, sets the other weapon's cooldown to 1 while
        // the breaker's stays 0, and raises the malfunction chances.
        frames(fx, sb, 0.5f, 1);
        assertTrue(sounds().contains("yrxp_star_breaker_fire"));
        assertEquals(1f, other.cooldownRemaining);
        assertEquals(0f, sb.cooldownRemaining);
        assertEquals(1f, s.stats.getCriticalMalfunctionChance().getModifiedValue(), 1e-6f);
        assertEquals(0.005f, s.stats.getWeaponMalfunctionChance().getModifiedValue(), 1e-6f);
        assertEquals(0.005f, s.stats.getEngineMalfunctionChance().getModifiedValue(), 1e-6f);
        // Once the overload ends, a frame at zero charge removes the malfunction modifiers again.
        s.fluxTracker.overloadTime = 0f;
        frames(fx, sb, 0f, 1);
        assertEquals(0f, s.stats.getCriticalMalfunctionChance().getModifiedValue());
        assertEquals(0f, s.stats.getWeaponMalfunctionChance().getModifiedValue());
    }

    @Test
    void starBreakerProwDoorsOpenWhileChargingAndLockTheMissileSlot() {
        Ship s = Host.ship("a", HullSize.CAPITAL_SHIP, 0, 0, 0);
        engine.playerShip = s;
        Weapon sb = gun(s, "yrxp_star_breaker");
        Weapon missiles = gun(s, "yrxp_launcher", "WS0009");
        Weapon deco = gun(s, "yrxp_deco", "DECO_PROW_ARMOR");
        // The door sprite is centred at (10, 20), and opening moves it 15 to y 35.
        deco.sprite.setCenter(10f, 20f);
        Ship armor = new Ship("yrxp_prow_armor", HullSize.FRIGATE);
        armor.stationSlot = new WeaponSlot("PROW_ARMOR", 0f);
        armor.parentStation = s;
        s.childModules.add(armor);
        yrxp_StarBreakerFX fx = new yrxp_StarBreakerFX();
        // The first frame sets the decorative animation to frame 1.
        frames(fx, sb, 0f, 1);
        assertEquals(1, deco.animation.frame);
        // 126 frames is 2.1 s, longer than the 2 s the doors take to close, so the armour returns
        // to offset 0.
        frames(fx, sb, 0f, 126); // doors start open and close in 2 s
        assertEquals(0f, armor.moduleOffset.x);
        missiles.cooldownRemaining = 0f;
        // With the doors shut and no charge, the launcher is not locked.
        frames(fx, sb, 0f, 1);
        assertEquals(0f, missiles.cooldownRemaining);
        // 2.1 s of charging fully opens the doors: armour offset 15, sprite centre y 35, launcher
        // cooldown held at 1, and the transform sound played once for closing and once for
        // opening.
        frames(fx, sb, 0.5f, 126); // charging opens them
        assertEquals(15f, armor.moduleOffset.x, 1e-4f);
        assertEquals(10f, deco.sprite.centerX, 1e-4f);
        assertEquals(35f, deco.sprite.centerY, 1e-4f);
        assertEquals(1f, missiles.cooldownRemaining);
        assertEquals(2, Collections.frequency(sounds(), "yrxp_small_transform"));
    }

    Missile enemyMissile(Ship from, float x, float y) {
        Missile m = Host.missile("yrxp_tac_missile", from, x, y, 180);
        // Flight time is set above zero so a takeover's reset to 0 can be seen.
        m.flightTime = 3f;
        return m;
    }

    @Test
    void sylphTakesOverOneEnemyGuidedMissile() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_sylph_ecm");
        Ship enemy = Host.ship("b", HullSize.CRUISER, 1, 2000, 0);
        Missile m = enemyMissile(enemy, 500, 0);
        yrxp_SylphECMFX fx = new yrxp_SylphECMFX();
        frames(fx, w, 0f, 1);
        // A single full-charge frame is enough for the takeover.
        frames(fx, w, 1f, 1);
        assertEquals(0, m.getOwner());
        assertSame(s, m.getSource());
        assertEquals(CollisionClass.MISSILE_NO_FF, m.getCollisionClass());
        assertEquals(0f, m.getFlightTime());
        // The captured missile is aimed back at the ship that launched it.
        assertSame(enemy, ((GuidedMissileAI) m.getMissileAI()).getTarget());
        assertEquals(1, engine.count("arc 0.0"));
        assertEquals(List.of("tachyon_lance_emp_impact"), sounds());
    }

    @Test
    void sylphSkipsEccmMissilesAndTakesOnePerFullCharge() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_sylph_ecm");
        Ship eccm = Host.ship("b", HullSize.CRUISER, 1, 2000, 0);
        // ECCM on the launching ship protects its missiles from takeover.
        eccm.variant.hullMods.add("eccm");
        Ship plain = Host.ship("c", HullSize.CRUISER, 1, 2000, 500);
        Missile shielded = enemyMissile(eccm, 300, 0);
        Missile first = enemyMissile(plain, 400, 0);
        Missile second = enemyMissile(plain, 450, 0);
        Missile farAway = enemyMissile(plain, 1500, 0); // beyond 1.5 x range 600
        yrxp_SylphECMFX fx = new yrxp_SylphECMFX();
        frames(fx, w, 0f, 1);
        // Three full-charge frames take only the missile at 400; the one at 450 stays enemy until
        // another cycle.
        frames(fx, w, 1f, 3);
        assertEquals(0, first.getOwner());
        assertEquals(1, second.getOwner());
        // Dropping to half charge and returning to full takes one more missile.
        frames(fx, w, 0.5f, 1);
        frames(fx, w, 1f, 1);
        assertEquals(0, second.getOwner());
        frames(fx, w, 0.5f, 1);
        // A third cycle leaves the ECCM missile and the one at 1500 untouched.
        frames(fx, w, 1f, 1);
        assertEquals(1, shielded.getOwner());
        assertEquals(1, farAway.getOwner());
    }

    @Test
    void superSylphSpinsAndKeepsTakingEnemyMissilesAtFullCharge() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_super_sylph_ecm");
        // Starting at 350 checks that the spin wraps past 360.
        w.currAngle = 350f;
        Ship enemy = Host.ship("b", HullSize.CRUISER, 1, 2000, 0);
        Missile m1 = enemyMissile(enemy, 500, 0);
        Missile m2 = enemyMissile(enemy, 600, 0);
        yrxp_SuperSylphECMFX fx = new yrxp_SuperSylphECMFX();
        frames(fx, w, 0f, 1);
        // Thirty full-charge frames (0.5 s) take both missiles, unlike the plain ECM's limit of
        // one per charge.
        frames(fx, w, 1f, 30);
        assertEquals(5f, w.currAngle, 0.01f); // 350 + 30 deg/s x 0.5 s, wrapped
        for (Missile m : List.of(m1, m2)) {
            assertEquals(0, m.getOwner());
            assertSame(s, m.getSource());
            assertEquals(CollisionClass.MISSILE_NO_FF, m.getCollisionClass());
            assertEquals(0f, m.getFlightTime());
            assertSame(enemy, ((GuidedMissileAI) m.getMissileAI()).getTarget());
        }
        assertTrue(engine.count("arc 0.0") >= 3); // two takeovers, then arcs to random points
    }

    @Test
    void sweepingLaserSweepsBarrelAnglesOnItsOwnSpecAndResets() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_sweeping_laser_med");
        // Keeps the original spec to check that the plugin never edits it.
        WeaponSpec shared = w.spec;
        for (List<Float> l : List.of(shared.turretAngleOffsets, shared.hardpointAngleOffsets, shared.hiddenAngleOffsets)) {
            l.add(-5f);
            l.add(5f);
        }
        yrxp_SweepingLaserMed fx = new yrxp_SweepingLaserMed();
        frames(fx, w, 1f, 120); // 2 s at full charge: +15 degrees
        // The plugin swapped in its own spec copy before changing any offsets.
        assertTrue(w.spec != shared);
        for (List<Float> l : List.of(w.spec.turretAngleOffsets, w.spec.hardpointAngleOffsets, w.spec.hiddenAngleOffsets)) {
            // After the 15-degree sweep the offsets -5 and 5 become 10 and 20 in all three lists.
            assertEquals(10f, l.get(0), 0.01f);
            assertEquals(20f, l.get(1), 0.01f);
        }
        assertEquals(List.of(-5f, 5f), shared.turretAngleOffsets);
        // Two frames at zero charge restore the original offsets on the copy.
        frames(fx, w, 0f, 2);
        assertEquals(List.of(-5f, 5f), w.spec.turretAngleOffsets);
        assertEquals(List.of(-5f, 5f), w.spec.hiddenAngleOffsets);
    }

    @Test
    void tsubameLoopsFiringSoundWhileCharged() {
        Ship s = Host.ship("a", HullSize.CRUISER, 0, 0, 0);
        Weapon w = gun(s, "yrxp_tsubame");
        yrxp_TsubameFX fx = new yrxp_TsubameFX();
        // Three charged frames record the loop three times; the following frames at zero charge
        // add none.
        frames(fx, w, 0.5f, 3);
        frames(fx, w, 0f, 2);
        assertEquals(Collections.nCopies(3, "loop yrxp_tsubame_firing"), sounds());
    }
}
