/*
 * Decides when an AI-controlled ship launches its system. On the first unpaused call it records
 * the longest range among all of its weapons. Then, on each randomized 0.5–1 s tick, it uses the
 * system if charges remain, the system is not already active, the target is within that range and
 * the engine allows use this frame. A retreating ship never uses it, and each use delays the next
 * check by about three extra seconds.
 */
package data.scripts.shipsystems.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_CombatDroneMothershipAI implements ShipSystemAIScript {

    private CombatEngineAPI engine;
    private ShipAPI ship;
    private ShipSystemAPI system;

    class SortByRange implements Comparator<WeaponAPI> {

        @Override
        public int compare(WeaponAPI x, WeaponAPI y) {
            // Casting the float difference to int makes ranges less than one unit apart compare as
            // equal.
            return (int) (x.getRange() - y.getRange());
        }
    }

    private boolean runOnce = false;
    private List<WeaponAPI> weapons = new ArrayList<>();
    private IntervalUtil timer = new IntervalUtil(0.5f, 1f);
    private float maxWeaponRange;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        this.engine = engine;
        timer.randomize();
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine.isPaused() || ship.getShipAI() == null) {
            return;
        }

        if (!runOnce) {
            runOnce = true;
            //find the longest weapon range of the ship
            weapons = ship.getAllWeapons();
            // Point-defense weapons count too, so a long-range PD weapon sets the trigger
            // distance. A ship with no weapons keeps 0, and the tick check below is skipped
            // because the list is empty.
            maxWeaponRange = 0f;
            for (WeaponAPI weapon : weapons) {
                if (weapon.getRange() > maxWeaponRange) {
                    maxWeaponRange = weapon.getRange();
                }
            }
        }

        if (ship.isRetreating()) {
            return;
        }
        
        timer.advance(amount);
        
        if (timer.intervalElapsed() && target != null && !weapons.isEmpty()) {
            if (system.getAmmo() > 0 && !system.isActive()
                    && MathUtils.isWithinRange(ship, target, maxWeaponRange)
                    && AIUtils.canUseSystemThisFrame(ship)) {
                ship.useSystem();
                timer.setElapsed(-3f);
            } 
        }
    }
}
