// Stand-in for Starsector's SectorAPI.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import java.util.List;

public interface SectorAPI {
    FactionAPI getFaction(String id);
    FactionAPI getPlayerFaction();
    CampaignFleetAPI getPlayerFleet();
    PersonAPI getPlayerPerson();
    StarSystemAPI getStarSystem(String name);
    StarSystemAPI createStarSystem(String name);
    EconomyAPI getEconomy();
    CampaignClockAPI getClock();
    CampaignUIAPI getCampaignUI();
    void addScript(EveryFrameScript script);
    boolean hasScript(Class<?> scriptClass);
    boolean isPaused();
}
