// Stand-in for Starsector's person-bounty data: the factions that post bounties.
package com.fs.starfarer.api.impl.campaign.shared;

import java.util.LinkedHashSet;
import java.util.Set;

public class PersonBountyEventData {
    private final Set<String> participatingFactions = new LinkedHashSet<>();

    public void addParticipatingFaction(String factionId) { participatingFactions.add(factionId); }
    public Set<String> getParticipatingFactions() { return participatingFactions; }
}
