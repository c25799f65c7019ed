// Stand-in for Starsector's commodity ids.
package com.fs.starfarer.api.impl.campaign.ids;

public class Commodities {
    public static final String SUPPLIES = "supplies";
    public static final String MARINES = "marines";
    public static final String HAND_WEAPONS = "hand_weapons";
    public static final String ALPHA_CORE = "alpha_core";
}
