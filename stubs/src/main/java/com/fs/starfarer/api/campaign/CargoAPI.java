// Stand-in for Starsector's CargoAPI: commodities by id and credits.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.util.MutableValue;

public interface CargoAPI {
    float getCommodityQuantity(String id);
    void addCommodity(String id, float quantity);
    void removeCommodity(String id, float quantity);
    MutableValue getCredits();
}
