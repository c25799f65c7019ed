// Stand-in for the game's faction: relationships by faction id, a tariff.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import java.util.HashMap;
import java.util.Map;

public class Faction implements FactionAPI {
    public final String id;
    public final Map<String, Float> relationships = new HashMap<>();
    public float tariffFraction = 0.3f;

    public Faction(String id) { this.id = id; }

    public String getId() { return id; }
    public float getRelationship(String factionId) {
        return factionId.equals(id) ? 1f : relationships.getOrDefault(factionId, 0f);
    }
    public void setRelationship(String factionId, float rel) { relationships.put(factionId, Math.max(-1f, Math.min(1f, rel))); }
    public void setRelationship(String factionId, RepLevel level) {
        setRelationship(factionId, (level.getMin() + level.getMax()) / 2f);
    }
    public RepLevel getRelationshipLevel(FactionAPI other) { return RepLevel.getLevelFor(getRelationship(other.getId())); }
    public float getTariffFraction() { return tariffFraction; }
}
