package data.scripts.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.Projectile;
import com.fs.starfarer.combat.Ship;
import data.scripts.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

class WeaponJobsTest {
    CombatEngine engine;

    @BeforeEach
    void start() throws Exception {
        engine = Host.start();
    }

    static Projectile shot(String specId, Ship source, float damage, float emp) {
        Projectile p = new Projectile(specId);
        p.source = source;
        p.damageAmount = damage;
        p.empAmount = emp;
        return p;
    }

    @Test
    void electrorailHullHitLandsThreeArcs() {
        Ship shooter = Host.ship("a", HullSize.FRIGATE, 0, 0, 0);
        Ship target = Host.ship("b", HullSize.CRUISER, 1, 300, 0);
        new yrxp_ElectrorailOnHit().onHit(shot("yrxp_other_shot", shooter, 50f, 20f), target, new Vector2f(300, 0), false, null, engine);
        assertEquals(3, engine.count("arc"));
        assertEquals(1000f - 3 * 50f, target.getHitpoints(), 0.01f);
    }
}
