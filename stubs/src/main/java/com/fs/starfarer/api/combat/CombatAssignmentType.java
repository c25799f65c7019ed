// Stand-in for Starsector's CombatAssignmentType.
package com.fs.starfarer.api.combat;

public enum CombatAssignmentType { SEARCH_AND_DESTROY, ENGAGE, STRIKE, RETREAT, DEFEND, CAPTURE }
