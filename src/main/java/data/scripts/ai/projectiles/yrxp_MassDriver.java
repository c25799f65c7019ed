/*
 * A mass-driver projectile that reuses yrxp_BasicRocket's behavior, keeps its own engine and
 * missile references, and turns off arming while the missile fizzles out.
 */
package data.scripts.ai.projectiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.ai.rockets.yrxp_BasicRocket;

public class yrxp_MassDriver extends yrxp_BasicRocket {

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;

    public yrxp_MassDriver(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        // The missile is not armed while fizzling, so a fizzling projectile deals no impact
        // damage.
        this.missile.setArmedWhileFizzling(false);
    }
}
