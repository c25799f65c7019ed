// Stand-in for Starsector's BaseShipSystemScript: defaults for the hooks the game calls on a system script.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

public class BaseShipSystemScript implements ShipSystemStatsScript {
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {}
    public void unapply(MutableShipStatsAPI stats, String id) {}
    public StatusData getStatusData(int index, State state, float effectLevel) { return null; }
    public String getInfoText(ShipSystemAPI system, ShipAPI ship) { return null; }
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) { return true; }
}
