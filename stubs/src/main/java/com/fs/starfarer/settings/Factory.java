// Stand-in for Starsector's factory: fleet members, markets and people, plain.
package com.fs.starfarer.settings;

import com.fs.starfarer.api.FactoryAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.FleetMember;
import com.fs.starfarer.campaign.Market;
import com.fs.starfarer.campaign.Person;
import java.util.HashMap;
import java.util.Map;

public class Factory implements FactoryAPI {
    /** Hull id -> hull size, filled by the host; a hull it doesn't know is a destroyer. */
    public static final Map<String, ShipAPI.HullSize> HULL_SIZES = new HashMap<>();

    public FleetMemberAPI createFleetMember(FleetMemberType type, String variantOrWingId) {
        String hullId = FleetMember.hullIdOf(variantOrWingId);
        return new FleetMember(type, variantOrWingId, HULL_SIZES.getOrDefault(hullId, ShipAPI.HullSize.DESTROYER));
    }

    public MarketAPI createMarket(String id, String name, int size) { return new Market(id, name, size); }

    public PersonAPI createPerson() { return new Person(); }
}
