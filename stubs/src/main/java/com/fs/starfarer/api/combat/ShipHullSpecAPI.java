// Stand-in for Starsector's ShipHullSpecAPI.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;

public interface ShipHullSpecAPI {
    String getHullId();
    String getBaseHullId();
    String getHullName();
    ShipAPI.HullSize getHullSize();
    float getCargo();
    int getFighterBays();
    int getOrdnancePoints(MutableCharacterStatsAPI stats);
}
