// Stand-in for the game's star system: a named list of entities.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import java.util.ArrayList;
import java.util.List;

public class StarSystem implements StarSystemAPI {
    public final String name;
    public final List<SectorEntityToken> entities = new ArrayList<>();

    public StarSystem(String name) { this.name = name; }

    public String getName() { return name; }
    public List<SectorEntityToken> getAllEntities() { return entities; }
    public void add(SectorEntityToken entity) { entities.add(entity); }
    /**
     * Radius and corona size are ignored here, whereas the game uses them to size the star.
     */
    public PlanetAPI initStar(String id, String type, float radius, float coronaSize) {
        Token star = new Token(id, name, type, this);
        entities.add(star);
        return star;
    }
    public SectorEntityToken addCustomEntity(String id, String name, String type, String factionId) {
        Token t = new Token(id, name, type, this);
        entities.add(t);
        return t;
    }
    /**
     * Radius is ignored here, whereas the game uses it for the planet's size.
     */
    public PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type, float angle, float radius,
                               float orbitRadius, float orbitDays) {
        Token planet = new Token(id, name, type, this);
        planet.setCircularOrbitPointingDown(focus, angle, orbitRadius, orbitDays);
        entities.add(planet);
        return planet;
    }
}
