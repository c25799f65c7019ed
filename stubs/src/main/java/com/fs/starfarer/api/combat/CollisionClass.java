// Stand-in for Starsector's CollisionClass.
package com.fs.starfarer.api.combat;

public enum CollisionClass { NONE, SHIP, FIGHTER, ASTEROID, PROJECTILE_FF, PROJECTILE_NO_FF, MISSILE_FF, MISSILE_NO_FF }
