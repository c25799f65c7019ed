// Stand-in for Starsector's stat ids.
package com.fs.starfarer.api.impl.campaign.ids;

public class Stats {
    public static final String GROUND_DEFENSES_MOD = "ground_defenses_mod";
}
