// Stand-in for Starsector's fleet data: the members and officers of a fleet.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import java.util.List;

public interface FleetDataAPI {
    CampaignFleetAPI getFleet();
    List<FleetMemberAPI> getMembersListCopy();
    FleetMemberAPI addFleetMember(String variantId);
    void addFleetMember(FleetMemberAPI member);
    void addOfficer(PersonAPI officer);
}
