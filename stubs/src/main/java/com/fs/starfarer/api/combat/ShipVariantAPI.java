// Stand-in for Starsector's ShipVariantAPI.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import java.util.Collection;
import java.util.Set;

public interface ShipVariantAPI {
    String getHullVariantId();
    ShipHullSpecAPI getHullSpec();
    ShipAPI.HullSize getHullSize();
    Collection<String> getHullMods();
    Set<String> getSMods();
    boolean hasHullMod(String id);
    void addMod(String id);
    void removeMod(String id);
    void addPermaMod(String id);
    void removePermaMod(String id);
    int computeOPCost(MutableCharacterStatsAPI stats);
    String getWingId(int index);
    void setWingId(int index, String wingId);
}
