// Stand-in for Starsector's FleetGoal.
package com.fs.starfarer.api.fleet;

public enum FleetGoal { ATTACK, ESCAPE }
