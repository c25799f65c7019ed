// Stand-in for the game's sector entity (and planet): plain id, name, place, orbit and market.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.MutableStat;
import org.lwjgl.util.vector.Vector2f;

/**
 * Every entity here, including stations and custom entities, implements PlanetAPI, so instanceof
 * checks pass for all of them, unlike in the game.
 */
public class Token implements PlanetAPI {
    public final String id, name, type;
    public final StarSystemAPI system;
    public final Vector2f location = new Vector2f();
    public MarketAPI market;
    public final MutableStat detectedRangeMod = new MutableStat(0f);
    public float sensorProfile;
    public SectorEntityToken orbitFocus;
    public float orbitAngle, orbitRadius, orbitDays;
    public String customDescriptionId, interactionImage;

    public Token(String id, String name, String type, StarSystemAPI system) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.system = system;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Vector2f getLocation() { return location; }
    public StarSystemAPI getStarSystem() { return system; }
    public MarketAPI getMarket() { return market; }
    public void setMarket(MarketAPI market) { this.market = market; }
    public MutableStat getDetectedRangeMod() { return detectedRangeMod; }
    public void setSensorProfile(float profile) { sensorProfile = profile; }
    /**
     * The location is set once from the angle and the entity never moves, whereas in the game it
     * circles the focus.
     */
    public void setCircularOrbitPointingDown(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
        orbitFocus = focus;
        orbitAngle = angle;
        this.orbitRadius = orbitRadius;
        this.orbitDays = orbitDays;
        double rad = Math.toRadians(angle);
        location.set(focus.getLocation().x + (float) Math.cos(rad) * orbitRadius,
                focus.getLocation().y + (float) Math.sin(rad) * orbitRadius);
    }
    public void setCustomDescriptionId(String id) { customDescriptionId = id; }
    public void setInteractionImage(String category, String key) { interactionImage = category + ":" + key; }
}
