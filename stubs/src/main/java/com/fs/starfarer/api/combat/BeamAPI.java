// Stand-in for Starsector's BeamAPI.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface BeamAPI {
    ShipAPI getSource();
    WeaponAPI getWeapon();
    Vector2f getFrom();
    Vector2f getTo();
    CombatEntityAPI getDamageTarget();
}
