// Stand-in for the game's combat fleet manager: turns fleet members into ships, keeps the deployed list.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.*;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.campaign.FleetMember;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class CombatFleetManager implements CombatFleetManagerAPI, CombatTaskManagerAPI {
    public static class Deployed implements DeployedFleetMemberAPI {
        public final FleetMemberAPI member;
        public final ShipAPI ship;

        Deployed(FleetMemberAPI member, ShipAPI ship) {
            this.member = member;
            this.ship = ship;
        }

        public FleetMemberAPI getMember() { return member; }
        public ShipAPI getShip() { return ship; }
    }

    private final CombatEngine engine;
    private final int owner;
    public FleetGoal goal = FleetGoal.ATTACK;
    public boolean suppressDeploymentMessages;
    public final List<FleetMemberAPI> reserves = new ArrayList<>();
    public final List<DeployedFleetMemberAPI> deployed = new ArrayList<>();
    public final List<DeployedFleetMemberAPI> retreatOrders = new ArrayList<>();
    public final Map<ShipAPI, AssignmentInfo> assignments = new HashMap<>();

    public CombatFleetManager(CombatEngine engine, int owner) {
        this.engine = engine;
        this.owner = owner;
    }

    public FleetGoal getGoal() { return goal; }
    public void addToReserves(FleetMemberAPI member) { reserves.add(member); }
    public boolean isSuppressDeploymentMessages() { return suppressDeploymentMessages; }
    public void setSuppressDeploymentMessages(boolean suppress) { suppressDeploymentMessages = suppress; }
    public CombatTaskManagerAPI getTaskManager(boolean ally) { return this; }
    public List<DeployedFleetMemberAPI> getDeployed() { return deployed; }

    public ShipAPI spawnFleetMember(FleetMemberAPI member, Vector2f location, float facing, float initialBurnDur) {
        Ship ship = ((FleetMember) member).createShip();
        ship.owner = owner;
        ship.originalOwner = owner;
        ship.ally = member.isAlly();
        ship.location.set(location);
        ship.facing = facing;
        reserves.remove(member);
        deployed.add(new Deployed(member, ship));
        engine.addShip(ship);
        if (!suppressDeploymentMessages) engine.messages.add(member.getShipName() + " deployed");
        return ship;
    }

    public DeployedFleetMemberAPI getDeployedFleetMember(ShipAPI ship) {
        for (DeployedFleetMemberAPI d : deployed) if (d.getShip() == ship) return d;
        return null;
    }

    public AssignmentInfo getAssignmentFor(ShipAPI ship) { return assignments.get(ship); }

    /**
     * Only records the order and marks the ship as retreating: withBurn and skipIfCannot are
     * ignored, and the ship does not head for the map edge or leave play as it would in the game.
     */
    public void orderRetreat(DeployedFleetMemberAPI member, boolean withBurn, boolean skipIfCannot) {
        if (member == null) return;
        retreatOrders.add(member);
        if (member.getShip() instanceof Ship) ((Ship) member.getShip()).retreating = true;
    }
}
