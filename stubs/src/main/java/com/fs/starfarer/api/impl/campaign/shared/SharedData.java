// Stand-in for Starsector's SharedData: campaign-wide data, here the person-bounty factions.
package com.fs.starfarer.api.impl.campaign.shared;

public class SharedData {
    private static SharedData data = new SharedData();
    private final PersonBountyEventData personBountyEventData = new PersonBountyEventData();

    public static SharedData getData() { return data; }
    public static void resetData() { data = new SharedData(); }
    public PersonBountyEventData getPersonBountyEventData() { return personBountyEventData; }
}
