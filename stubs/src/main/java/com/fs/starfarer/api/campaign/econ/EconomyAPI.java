// Stand-in for Starsector's EconomyAPI.
package com.fs.starfarer.api.campaign.econ;

import java.util.List;

public interface EconomyAPI {
    void addMarket(MarketAPI market, boolean withJunkAndChatter);
    MarketAPI getMarket(String id);
    List<MarketAPI> getMarketsCopy();
}
