// Stand-in for Starsector's CombatTaskManagerAPI.
package com.fs.starfarer.api.combat;

public interface CombatTaskManagerAPI {
    CombatFleetManagerAPI.AssignmentInfo getAssignmentFor(ShipAPI ship);
    void orderRetreat(DeployedFleetMemberAPI member, boolean withBurn, boolean skipIfCannot);
}
