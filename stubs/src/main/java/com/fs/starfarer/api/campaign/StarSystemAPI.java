// Stand-in for Starsector's StarSystemAPI.
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface StarSystemAPI {
    String getName();
    List<SectorEntityToken> getAllEntities();
    PlanetAPI initStar(String id, String type, float radius, float coronaSize);
    SectorEntityToken addCustomEntity(String id, String name, String type, String factionId);
    PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type, float angle, float radius,
                        float orbitRadius, float orbitDays);
}
