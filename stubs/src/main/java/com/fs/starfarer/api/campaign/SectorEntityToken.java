// Stand-in for Starsector's SectorEntityToken.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.MutableStat;
import org.lwjgl.util.vector.Vector2f;

public interface SectorEntityToken {
    String getId();
    String getName();
    Vector2f getLocation();
    StarSystemAPI getStarSystem();
    MarketAPI getMarket();
    void setMarket(MarketAPI market);
    MutableStat getDetectedRangeMod();
    void setSensorProfile(float profile);
    void setCircularOrbitPointingDown(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays);
    void setCustomDescriptionId(String id);
    void setInteractionImage(String category, String key);
}
