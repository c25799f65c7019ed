// Stand-in for Starsector's CampaignFleetAPI.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.fleet.FleetDataAPI;
import java.awt.Color;

public interface CampaignFleetAPI extends SectorEntityToken {
    FactionAPI getFaction();
    boolean isPlayerFleet();
    boolean isInHyperspace();
    CargoAPI getCargo();
    FleetDataAPI getFleetData();
    MutableCharacterStatsAPI getCommanderStats();
    void addFloatingText(String text, Color color, float duration);
}
