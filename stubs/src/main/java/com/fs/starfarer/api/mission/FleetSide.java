// Stand-in for Starsector's FleetSide.
package com.fs.starfarer.api.mission;

public enum FleetSide { PLAYER, ENEMY }
