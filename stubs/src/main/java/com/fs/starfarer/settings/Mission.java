// Stand-in for Starsector's mission definition: keeps the fleets, map, objectives and plugins a mission defines,
// and deploys the fleets into a combat engine.
package com.fs.starfarer.settings;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class Mission implements MissionDefinitionAPI {
    public final Map<FleetSide, List<FleetMemberAPI>> fleets = new EnumMap<>(FleetSide.class);
    public final Map<FleetSide, String> taglines = new EnumMap<>(FleetSide.class);
    public final Map<FleetSide, FleetGoal> goals = new EnumMap<>(FleetSide.class);
    public final List<String> briefing = new ArrayList<>(), objectives = new ArrayList<>();
    public final List<float[]> nebulas = new ArrayList<>();
    public final List<EveryFrameCombatPlugin> plugins = new ArrayList<>();
    public float minX, maxX, minY, maxY;

    /**
     * shipNamePrefix and useDefaultAI are ignored in this stub, whereas the game uses the prefix
     * in the fleet's ship names.
     */
    public void initFleet(FleetSide side, String shipNamePrefix, FleetGoal goal, boolean useDefaultAI) {
        fleets.put(side, new ArrayList<>());
        goals.put(side, goal);
    }
    public void setFleetTagline(FleetSide side, String tagline) { taglines.put(side, tagline); }
    public void addBriefingItem(String item) { briefing.add(item); }
    public void addToFleet(FleetSide side, String variantId, FleetMemberType type, boolean isFlagship) {
        FleetMemberAPI member = Global.getFactory().createFleetMember(type, variantId);
        member.setOwner(side == FleetSide.ENEMY ? 1 : 0);
        fleets.computeIfAbsent(side, s -> new ArrayList<>()).add(member);
    }
    public void initMap(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }
    public void addNebula(float x, float y, float radius) { nebulas.add(new float[]{x, y, radius}); }
    /**
     * Only records a text line, and start never places it, unlike the game, where each objective
     * appears on the battle map at its coordinates.
     */
    public void addObjective(float x, float y, String type) { objectives.add(type + " at " + x + "," + y); }
    public void addPlugin(EveryFrameCombatPlugin plugin) { plugins.add(plugin); }

    /** Puts the mission's plugins into the engine and deploys each fleet along its edge of the map. */
    public void start(CombatEngine engine) {
        for (EveryFrameCombatPlugin p : plugins) engine.addPlugin(p);
        for (Map.Entry<FleetSide, List<FleetMemberAPI>> e : fleets.entrySet()) {
            boolean enemy = e.getKey() == FleetSide.ENEMY;
            CombatFleetManager manager = (CombatFleetManager) engine.getFleetManager(e.getKey());
            if (goals.containsKey(e.getKey())) manager.goal = goals.get(e.getKey());
            List<FleetMemberAPI> members = e.getValue();
            for (int i = 0; i < members.size(); i++) {
                float x = minX + (maxX - minX) * (i + 1) / (members.size() + 1);
                manager.spawnFleetMember(members.get(i), new Vector2f(x, enemy ? maxY * 0.8f : minY * 0.8f), enemy ? 270f : 90f, 0f);
            }
        }
    }
}
