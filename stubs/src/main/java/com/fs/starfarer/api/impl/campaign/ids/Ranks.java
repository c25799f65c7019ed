// Stand-in for Starsector's rank and post ids.
package com.fs.starfarer.api.impl.campaign.ids;

public class Ranks {
    public static final String CITIZEN = "citizen";
    public static final String FACTION_LEADER = "factionLeader";
    public static final String GROUND_LIEUTENANT = "groundLieutenant";
    public static final String POST_FACTION_LEADER = "factionLeader";
    public static final String POST_OFFICER = "officer";
    public static final String POST_TRADER = "trader";
}
