package data.scripts.hullmods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.Ship;
import data.scripts.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HullModJobsTest {
    @BeforeEach
    void start() throws Exception {
        Host.start();
    }

    @Test
    void detectorArrayRaisesSightAndSensorsAndProfile() {
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        new yrxp_DetectorArray().applyEffectsBeforeShipCreation(HullSize.FRIGATE, ship.getMutableStats(), "da");
        assertEquals(2500f, ship.getMutableStats().getSightRadiusMod().computeEffective(500f), 0.01f);
        assertEquals(1.5f, ship.getMutableStats().getSensorProfile().getModifiedValue(), 0.001f);
        assertEquals(3f, ship.getMutableStats().getSensorStrength().getModifiedValue(), 0.001f);
    }
}
