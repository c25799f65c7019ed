// Stand-in for Starsector's FactionAPI.
package com.fs.starfarer.api.campaign;

public interface FactionAPI {
    String getId();
    void setRelationship(String factionId, float rel);
    void setRelationship(String factionId, RepLevel level);
    RepLevel getRelationshipLevel(FactionAPI other);
    float getTariffFraction();
}
