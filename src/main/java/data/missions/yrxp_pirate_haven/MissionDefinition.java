package data.missions.yrxp_pirate_haven;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

/**
 * Pirate-haven mission: four sappers hold the line against a large pirate fleet until the Yuri
 * Mechanized Corps arrives. Both fleets start empty; MissionPlugin spawns every ship itself.
 */
public class MissionDefinition implements MissionDefinitionPlugin {

    public void defineMission(MissionDefinitionAPI api) {

        // The string is the ship-name prefix. The final flag hands the fleet to the default AI,
        // and only the enemy side passes true.
        api.initFleet(FleetSide.PLAYER, "YRXP", FleetGoal.ATTACK, false);
        api.initFleet(FleetSide.ENEMY, "PIR", FleetGoal.ATTACK, true);

        api.setFleetTagline(FleetSide.PLAYER, "Yuri Mechanized Corps sappers");
        api.setFleetTagline(FleetSide.ENEMY, "Pirate raiders");

        api.addBriefingItem("Hold out until the Yuri Mechanized Corps arrives.");
        api.addBriefingItem("A large pirate fleet will arrive from the west.");

        // MissionPlugin places its ships for a 17000 x 17000 map centred on the origin: -8500 to
        // 8500 on both axes.
        float width = 17000f;
        float height = 17000f;
        api.initMap(-width/2f, width/2f, -height/2f, height/2f);

        // The plugin spawns the sappers on the first unpaused frame and both waves later.
        api.addPlugin(new MissionPlugin());
    }

}
