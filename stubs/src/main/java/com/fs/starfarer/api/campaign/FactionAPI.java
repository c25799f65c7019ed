// Stand-in for Starsector's FactionAPI.
package com.fs.starfarer.api.campaign;

public interface FactionAPI {
    String getId();
    float getRelationship(String factionId);
    void setRelationship(String factionId, float rel);
    void setRelationship(String factionId, RepLevel level);
    RepLevel getRelationshipLevel(FactionAPI other);
    float getTariffFraction();
}
