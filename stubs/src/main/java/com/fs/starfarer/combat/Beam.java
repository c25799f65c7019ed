// Stand-in for the game's beam: its source, weapon, ends and the entity it hits.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import org.lwjgl.util.vector.Vector2f;

public class Beam implements BeamAPI {
    public ShipAPI source;
    public WeaponAPI weapon;
    public final Vector2f from = new Vector2f(), to = new Vector2f();
    public CombatEntityAPI damageTarget;

    public ShipAPI getSource() { return source; }
    public WeaponAPI getWeapon() { return weapon; }
    public Vector2f getFrom() { return from; }
    public Vector2f getTo() { return to; }
    public CombatEntityAPI getDamageTarget() { return damageTarget; }
}
