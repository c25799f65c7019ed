// Stand-in for Starsector's CombatFleetManagerAPI.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import org.lwjgl.util.vector.Vector2f;

public interface CombatFleetManagerAPI {
    interface AssignmentInfo {
        CombatAssignmentType getType();
        AssignmentTargetAPI getTarget();
    }

    FleetGoal getGoal();
    void addToReserves(FleetMemberAPI member);
    ShipAPI spawnFleetMember(FleetMemberAPI member, Vector2f location, float facing, float initialBurnDur);
    DeployedFleetMemberAPI getDeployedFleetMember(ShipAPI ship);
    CombatTaskManagerAPI getTaskManager(boolean ally);
    boolean isSuppressDeploymentMessages();
    void setSuppressDeploymentMessages(boolean suppress);
}
