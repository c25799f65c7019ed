// Stand-in for the game's hull spec: id, name, size, cargo, bays and ordnance points.
package com.fs.starfarer.loading;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;

public class HullSpec implements ShipHullSpecAPI {
    public String hullId, baseHullId, hullName;
    public ShipAPI.HullSize hullSize;
    public float cargo = 100f;
    public int fighterBays, ordnancePoints = 100;

    public HullSpec(String hullId, ShipAPI.HullSize hullSize) {
        this.hullId = hullId;
        this.baseHullId = hullId;
        this.hullName = hullId;
        this.hullSize = hullSize;
    }

    public String getHullId() { return hullId; }
    public String getBaseHullId() { return baseHullId; }
    public String getHullName() { return hullName; }
    public ShipAPI.HullSize getHullSize() { return hullSize; }
    public float getCargo() { return cargo; }
    public int getFighterBays() { return fighterBays; }
    /**
     * Ignores the character stats and returns the fixed ordnancePoints, unlike the game, which
     * adds ordnance point bonuses from those stats.
     */
    public int getOrdnancePoints(MutableCharacterStatsAPI stats) { return ordnancePoints; }
}
