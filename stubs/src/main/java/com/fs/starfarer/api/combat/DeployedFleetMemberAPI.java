// Stand-in for Starsector's deployed fleet member: a fleet member with the ship it became.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public interface DeployedFleetMemberAPI {
    FleetMemberAPI getMember();
    ShipAPI getShip();
}
