// Stand-in for Starsector's FleetMemberAPI.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

public interface FleetMemberAPI {
    String getId();
    String getShipName();
    void setShipName(String name);
    ShipVariantAPI getVariant();
    ShipHullSpecAPI getHullSpec();
    MutableShipStatsAPI getStats();
    FleetDataAPI getFleetData();
    RepairTrackerAPI getRepairTracker();
    CrewCompositionAPI getCrewComposition();
    float getNeededCrew();
    PersonAPI getCaptain();
    void setCaptain(PersonAPI captain);
    int getOwner();
    void setOwner(int owner);
    boolean isAlly();
    void setAlly(boolean ally);
}
