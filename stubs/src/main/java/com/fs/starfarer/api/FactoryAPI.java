// Stand-in for Starsector's factory interface: the members the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

public interface FactoryAPI {
    FleetMemberAPI createFleetMember(FleetMemberType type, String variantOrWingId);
    MarketAPI createMarket(String id, String name, int size);
    PersonAPI createPerson();
}
