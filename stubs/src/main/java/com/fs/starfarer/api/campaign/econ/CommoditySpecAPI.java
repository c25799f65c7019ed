// Stand-in for Starsector's CommoditySpecAPI.
package com.fs.starfarer.api.campaign.econ;

public interface CommoditySpecAPI {
    String getId();
    String getName();
    String getIconName();
}
