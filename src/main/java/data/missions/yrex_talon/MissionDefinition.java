package data.missions.yrex_talon;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

/**
 * Talon mission: Pather waves and their allies attack, while mercenaries, a Persean League patrol
 * and local ships arrive to defend. Both fleets start empty; MissionPlugin spawns every ship
 * itself, one wave every 60 s.
 */
public class MissionDefinition implements MissionDefinitionPlugin {

    public void defineMission(MissionDefinitionAPI api) {

        // The string is the ship-name prefix. The final flag hands the fleet to the default AI,
        // and only the enemy side passes true.
        api.initFleet(FleetSide.PLAYER, "YRXP", FleetGoal.ATTACK, false);
        api.initFleet(FleetSide.ENEMY, "LP", FleetGoal.ATTACK, true);

        api.setFleetTagline(FleetSide.PLAYER, "Defenders and reinforcements");
        api.setFleetTagline(FleetSide.ENEMY, "Luddic Path raiders");

        api.addBriefingItem("Reinforcements for both sides arrive every minute.");
        api.addBriefingItem("Watch the map edges: waves enter from the west, east, north and south.");

        // MissionPlugin places its ships for a 15000 x 11000 map centred on the origin: -7500 to
        // 7500 in x and -5500 to 5500 in y.
        float width = 15000f;
        float height = 11000f;
        api.initMap(-width/2f, width/2f, -height/2f, height/2f);

        // The plugin spawns all eight waves.
        api.addPlugin(new MissionPlugin());
    }

}
