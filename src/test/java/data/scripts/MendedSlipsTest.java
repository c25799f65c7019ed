package data.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.Projectile;
import com.fs.starfarer.combat.Shield;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.combat.ShipSystem;
import com.fs.starfarer.combat.Weapon;
import com.fs.starfarer.loading.WeaponSlot;
import data.scripts.shipsystems.yrxp_LineFrigateShieldStats;
import data.scripts.weapons.yrxp_ArcOnHit;
import data.scripts.weapons.yrxp_GunMissileMidFX;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

/** The plain slips mended in place: each test fails on the first commit's line and passes on the mend. */
class MendedSlipsTest {
    CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        engine = Host.start();
    }

    private float largestDamage() {
        float max = 0f;
        for (String s : engine.log) if (s.startsWith("damage ")) max = Math.max(max, Float.parseFloat(s.split(" ")[1]));
        return max;
    }

    @Test
    void arcOnHitDefaultArcsDoNotPierceShields() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        Projectile shot = new Projectile("yrxp_plain_shot");
        shot.source = shooter;
        shot.damageAmount = 40f;
        new yrxp_ArcOnHit().onHit(shot, target, new Vector2f(300, 0), false, null, engine);
        assertEquals(3, engine.count("arc "));
        assertEquals(0, engine.count("arcPierce"));
    }

    @Test
    void dreamlandBlastAddsTheDistanceBonus() {
        Ship source = Host.ship("a", HullSize.FRIGATE, 0, -2000, 0);
        Host.ship("b", HullSize.DESTROYER, 1, 0, 0);
        Host.missile("yrxp_torpedo_8_bomblet", source, 0, 0, 0);
        Host.run(2f);
        assertTrue(largestDamage() > 1250f && largestDamage() <= 1500f, "blast " + largestDamage());
    }

    @Test
    void icbmBlastAddsTheDistanceBonus() {
        Ship source = Host.ship("a", HullSize.FRIGATE, 0, -3000, 0);
        Ship target = Host.ship("b", HullSize.DESTROYER, 1, 0, 0);
        target.hitpoints = target.maxHitpoints = 100000f;
        Host.missile("yrxp_icbm_40k_bomblet", source, 0, 0, 0);
        Host.run(6f);
        assertTrue(largestDamage() > 2000f && largestDamage() <= 2400f, "blast " + largestDamage());
    }

    @Test
    void lineFrigateShieldInfoTextFollowsTheShieldModule() {
        Ship ship = Host.ship("yrxp_line_frigate", HullSize.FRIGATE, 0, 0, 0);
        ship.system = new ShipSystem("yrxp_line_shield");
        Ship module = Host.ship("yrxp_line_frigate_shield", HullSize.FRIGATE, 0, 0, 0);
        module.stationSlot = new WeaponSlot("SHIELD", 0f);
        ship.childModules.add(module);
        yrxp_LineFrigateShieldStats stats = new yrxp_LineFrigateShieldStats();
        stats.getInfoText(ship.system, ship);
        stats.getInfoText(ship.system, ship);
        assertEquals("SHIELD AT THE READY", stats.getInfoText(ship.system, ship));
        ship.system.activate();
        assertEquals("SHIELD DEPLOYED", stats.getInfoText(ship.system, ship));
        module.hulk = true;
        assertEquals("SHIELD DESTROYED", stats.getInfoText(ship.system, ship));
    }

    @Test
    void gunMissileMidMagazineLimitsLaunches() {
        Ship ship = Host.ship("a", HullSize.DESTROYER, 0, 0, 0);
        ship.shield = new Shield(ship, 100f);
        Weapon gun = new Weapon("yrxp_gun_missile_mid");
        gun.chargeLevel = 1f;
        ship.addWeapon(gun);
        yrxp_GunMissileMidFX fx = new yrxp_GunMissileMidFX();
        for (int i = 0; i < 40 * 60; i++) fx.advance(1f / 60f, engine, gun);
        // Every 2 s without a magazine would be 20; four rounds and one per 4 s reload allow 15 at most.
        int launched = engine.count("projectile yrxp_SPECIAL_coax_atgm");
        assertTrue(launched >= 4 && launched <= 15, "launched " + launched);
    }
}
