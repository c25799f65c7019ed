package data.scripts.ai.missiles;

import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Plain lead-pursuit homing missile. All guidance comes from yrxp_BasicMissileAI: a target handed
 * over with setTarget before the first advance is kept, otherwise one is picked in a 90 degree cone
 * within weapon range, falling back to the nearest enemy. Like the parent it needs a launching
 * weapon, since the search radius is read from it.
 */
public class yrxp_SparklerMissileAI extends yrxp_BasicMissileAI {

    public yrxp_SparklerMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
    }
}
