// Stand-in for Starsector's MissionDefinitionAPI.
package com.fs.starfarer.api.mission;

import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;

public interface MissionDefinitionAPI {
    void initFleet(FleetSide side, String shipNamePrefix, FleetGoal goal, boolean useDefaultAI);
    void setFleetTagline(FleetSide side, String tagline);
    void addBriefingItem(String item);
    void addToFleet(FleetSide side, String variantId, FleetMemberType type, boolean isFlagship);
    void initMap(float minX, float maxX, float minY, float maxY);
    void addNebula(float x, float y, float radius);
    void addObjective(float x, float y, String type);
    void addPlugin(EveryFrameCombatPlugin plugin);
}
