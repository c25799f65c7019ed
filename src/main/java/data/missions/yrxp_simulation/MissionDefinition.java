/*
 * Defines a combat mission in which both sides attack: the player side gets seventy-four ships and
 * the enemy side ten copies of one drone variant, on a 15000 by 11000 map with seven randomly
 * placed nebulae and three fixed objectives. All setup happens in one defineMission call against
 * the supplied api: fleets first, then taglines and briefing text, then ships, then the map,
 * nebulae and objectives. The class keeps no state of its own.
 */
package data.missions.yrxp_simulation;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

public class MissionDefinition implements MissionDefinitionPlugin {

    /**
     * Each call rebuilds the whole mission from constants, except the nebulae, which use
     * Math.random and so differ from call to call.
     */
    public void defineMission(MissionDefinitionAPI api) {

        // Set up the fleets so we can add ships to them.
        // In this scenario, the fleets are attacking each other.
        api.initFleet(FleetSide.PLAYER, "YRXP", FleetGoal.ATTACK, false);
        // Both sides use the ATTACK goal; the two calls differ only in their prefix string and in
        // the final flag, which is true only for the enemy.
        api.initFleet(FleetSide.ENEMY, "YTD", FleetGoal.ATTACK, true);

        // Set a flavor text for each fleet that will appear on the mission detail screen
        // before the player goes into battle.
        api.setFleetTagline(FleetSide.PLAYER, "Combat simulation");
        // Taglines are plain strings tied to a side and do not affect the ships added below.
        api.setFleetTagline(FleetSide.ENEMY, "Target drones");

        // These show up as items in the bulleted list under
        // "Tactical Objectives" on the mission detail screen
        api.addBriefingItem("Try to defeat enemy point defense and shields by focusing your firepower at one enemy at a time.");
        api.addBriefingItem("Keep track of enemy positions! Don't allow them to flank you.");
        api.addBriefingItem("Have fun!");

        // Set up the player's fleet.
        api.addToFleet(FleetSide.PLAYER, "yrxp_battleship_linebreaker_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_battleship_linebreaker_mec2", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_battleship_linebreaker_mec3", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_battleship_linebreaker_sap", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_firebase_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_firebase_bm", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_firebase_cm", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_firebase_mlrs", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_firebase_nuke", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_battlecruiser_3_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_battlecruiser_3_bm", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_capital_battlecruiser_3_sup", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_missile_fa_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_missile_fa_sup", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_missile_fa_standoff", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_cruiser_carrier_aa", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_cruiser_carrier_missile", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_cruiser_carrier_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_cruiser_carrier_super", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_cruiser_gun_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_cruiser_gun_gun", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_carrier_aa", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_carrier_bomber", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_carrier_strike", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_carrier_std", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_drone_carrier_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_drone_carrier_sup", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_drone_carrier_sat", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_drone_carrier_nuke", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_drone_carrier_lrm", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_drone_carrier_bm", FleetMemberType.SHIP, true);

        // From here the final flag switches to false, apart from the pair of fighter frigate
        // variants further down.
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_battlecarrier_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_battlecarrier_mec2", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_battlecarrier_mec3", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_battlecarrier_sap", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_freighter_engineering_std", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_gun_2_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_gun_2_def", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_gun_2_skrm", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_missile_adv_sat", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_missile_adv_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_missile_adv_sup", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_destroyer_missile_adv_aa", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_frigate_armored_logi_std", FleetMemberType.SHIP, false);

        // These two are the only entries after the drone carriers that pass true.
        api.addToFleet(FleetSide.PLAYER, "yrxp_fighter_frigate_2_std", FleetMemberType.SHIP, true);
        api.addToFleet(FleetSide.PLAYER, "yrxp_fighter_frigate_2_asm", FleetMemberType.SHIP, true);

        api.addToFleet(FleetSide.PLAYER, "yrxp_frigate_missile_general", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_frigate_missile_standoff", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_frigate_missile_std", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_frigate_line_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_frigate_line_so", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_frigate_line_skrm", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_aegis_cruiser_cloak_b_strike", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_aegis_cruiser_cloak_b_standoff", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_aegis_cruiser_cloak_b_rocket", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_aegis_cruiser_shawl_brawler", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_aegis_cruiser_shawl_so", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_aegis_cruiser_shawl_mine", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_guardian_b_2_defense", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_guardian_b_2_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_guardian_b_2_las", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_guardian_b_2_line", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_guardian_b_2_cqc", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_SKIN_missile_frigate_ecm_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_missile_frigate_b_aa", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_missile_frigate_b_sat", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_missile_frigate_b_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_missile_frigate_b_sup", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_missile_frigate_b_sead", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_missile_frigate_b_chaff", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_missile_frigate_b_rocket", FleetMemberType.SHIP, false);

        api.addToFleet(FleetSide.PLAYER, "yrxp_scout_frigate_b_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_scout_frigate_b_laser", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "yrxp_scout_frigate_b_support", FleetMemberType.SHIP, false);

        // Set up the enemy fleet.
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);

        // The enemy side is ten identical entries, the one above plus these nine, each added as
        // its own fleet member with the flag false.
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "yrxp_training_drone_std", FleetMemberType.SHIP, false);

        // Set up the map.
        float width = 15000f;
        // The map spans -7500 to 7500 in x and -5500 to 5500 in y, centred on the origin.
        float height = 11000f;
        // Bounds are passed as the x range then the y range, each running from the negative half
        // of the dimension to the positive half.
        api.initMap(-width/2f, width/2f, -height/2f, height/2f);

        // minX and minY are the lower-left corner, -7500 and -5500, and serve as the base for the
        // fractional objective positions below.
        float minX = -width/2;
        float minY = -height/2;

        // Scatter a few nebulae of random size across the map
        for (int i = 0; i < 7; i++) {
            // Math.random returns a value in [0, 1), so x falls in [-7500, 7500) and y in [-5500,
            // 5500); a nebula near an edge can reach past it because its radius is not subtracted.
            float x = (float) Math.random() * width - width/2;
            float y = (float) Math.random() * height - height/2;
            // Radius ranges from 100 up to, but not including, 900.
            float radius = 100f + (float) Math.random() * 800f;
            // Positions and radii are drawn fresh on every call, so each launch can get a
            // different layout; nothing keeps nebulae apart from each other or from the
            // objectives.
            api.addNebula(x, y, radius);
        }

        // Add objectives.
        api.addObjective(minX + width * 0.7f, minY + height * 0.25f, "sensor_array");

        // Objectives are placed as fractions of the map measured from the lower-left corner: the
        // sensor array above lands at (-7500 + 0.7*15000, -5500 + 0.25*11000) = (3000, -2750), and
        // this buoy at (4500, 2750).
        api.addObjective(minX + width * 0.8f, minY + height * 0.75f, "nav_buoy");
        // This buoy lands at (-4500, -2750), on the same y as the sensor array and 7500 units to
        // its left.
        api.addObjective(minX + width * 0.2f, minY + height * 0.25f, "nav_buoy");

    }

}
