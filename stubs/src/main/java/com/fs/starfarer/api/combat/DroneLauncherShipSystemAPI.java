// Stand-in for Starsector's drone launcher system.
package com.fs.starfarer.api.combat;

public interface DroneLauncherShipSystemAPI extends ShipSystemAPI {
}
