// Stand-in for the game's ship variant: hull mods (with s-mods and perma-mods), wings and an OP cost.
package com.fs.starfarer.loading;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Variant implements ShipVariantAPI {
    public String variantId;
    public HullSpec hullSpec;
    public final Set<String> hullMods = new LinkedHashSet<>(), permaMods = new LinkedHashSet<>(), sMods = new LinkedHashSet<>();
    public final List<String> wings = new ArrayList<>();
    /** OP spent on weapons, wings and vents; hull mods add their own cost from `modCost`. */
    public int fittedOP;
    public int modCost;

    public Variant(String variantId, HullSpec hullSpec) {
        this.variantId = variantId;
        this.hullSpec = hullSpec;
    }

    public String getHullVariantId() { return variantId; }
    public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    public ShipAPI.HullSize getHullSize() { return hullSpec.getHullSize(); }
    public Collection<String> getHullMods() { return hullMods; }
    public Set<String> getSMods() { return sMods; }
    public boolean hasHullMod(String id) { return hullMods.contains(id); }
    public void addMod(String id) { hullMods.add(id); }
    public void removeMod(String id) {
        hullMods.remove(id);
        permaMods.remove(id);
        sMods.remove(id);
    }
    public void addPermaMod(String id) {
        hullMods.add(id);
        permaMods.add(id);
    }
    public void removePermaMod(String id) {
        permaMods.remove(id);
        hullMods.remove(id);
    }
    /**
     * The stats argument is ignored here and each hull mod not in sMods adds the same flat
     * modCost, whereas the game prices each hull mod by hull size and lets character stats change
     * the total.
     */
    public int computeOPCost(MutableCharacterStatsAPI stats) {
        int cost = fittedOP;
        for (String mod : hullMods) if (!sMods.contains(mod)) cost += modCost;
        return cost;
    }
    public String getWingId(int index) { return index < wings.size() ? wings.get(index) : null; }
    public void setWingId(int index, String wingId) {
        while (wings.size() <= index) wings.add(null);
        wings.set(index, wingId);
    }
}
