// Stand-in for Starsector's settings interface: the members the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import java.awt.Color;

public interface SettingsAPI {
    boolean getBoolean(String key);
    float getFloat(String key);
    int getInt(String key);
    String getString(String key);
    Color getColor(String key);
    Color getDesignTypeColor(String designType);
    String getSpriteName(String category, String id);
    HullModSpecAPI getHullModSpec(String id);
    CommoditySpecAPI getCommoditySpec(String id);
    ModManagerAPI getModManager();
    ClassLoader getScriptClassLoader();
    ShipAIPlugin createDefaultShipAI(ShipAPI ship, ShipAIConfig config);
}
