// Stand-in for the game's campaign fleet: members, officers, cargo with credits, commander stats.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetDataAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.util.MutableValue;
import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampaignFleet extends Token implements CampaignFleetAPI, CargoAPI, FleetDataAPI {
    public final String factionId;
    public boolean playerFleet, inHyperspace;
    public StarSystemAPI currentSystem;
    public final Map<String, Float> commodities = new LinkedHashMap<>();
    public final MutableValue credits = new MutableValue(0f);
    public final List<FleetMemberAPI> members = new ArrayList<>();
    public final List<PersonAPI> officers = new ArrayList<>();
    public CharacterStats commanderStats = new CharacterStats();
    public final List<String> floatingTexts = new ArrayList<>();

    public CampaignFleet(String id, String factionId, boolean playerFleet) {
        super(id, id, "fleet", null);
        this.factionId = factionId;
        this.playerFleet = playerFleet;
    }

    public FactionAPI getFaction() { return Global.getSector().getFaction(factionId); }
    public boolean isPlayerFleet() { return playerFleet; }
    public boolean isInHyperspace() { return inHyperspace; }
    @Override
    public StarSystemAPI getStarSystem() { return currentSystem; }
    /**
     * The fleet is its own cargo here, so the cargo and the fleet data are one object with the
     * fleet.
     */
    public CargoAPI getCargo() { return this; }
    public FleetDataAPI getFleetData() { return this; }
    public MutableCharacterStatsAPI getCommanderStats() { return commanderStats; }
    /**
     * Only the text is kept, and colour and duration are ignored, whereas the game shows the text
     * floating over the fleet.
     */
    public void addFloatingText(String text, Color color, float duration) { floatingTexts.add(text); }

    public float getCommodityQuantity(String id) { return commodities.getOrDefault(id, 0f); }
    public void addCommodity(String id, float quantity) { commodities.put(id, getCommodityQuantity(id) + quantity); }
    public void removeCommodity(String id, float quantity) { commodities.put(id, Math.max(0f, getCommodityQuantity(id) - quantity)); }
    public MutableValue getCredits() { return credits; }

    public CampaignFleetAPI getFleet() { return this; }
    public List<FleetMemberAPI> getMembersListCopy() { return new ArrayList<>(members); }
    public FleetMemberAPI addFleetMember(String variantId) {
        FleetMemberAPI member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantId);
        addFleetMember(member);
        return member;
    }
    public void addFleetMember(FleetMemberAPI member) {
        members.add(member);
        if (member instanceof FleetMember) ((FleetMember) member).fleetData = this;
    }
    public void addOfficer(PersonAPI officer) { officers.add(officer); }
}
