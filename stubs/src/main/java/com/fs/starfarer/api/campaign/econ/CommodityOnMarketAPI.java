// Stand-in for Starsector's CommodityOnMarketAPI.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.combat.MutableStat;

public interface CommodityOnMarketAPI {
    String getId();
    int getMaxSupply();
    int getMaxDemand();
    int getAvailable();
    boolean isIllegal();
    MutableStat getGreed();
}
