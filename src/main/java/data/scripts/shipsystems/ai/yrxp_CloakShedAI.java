/*
 * Decides when an AI-controlled ship fires its system. On the first unpaused call it averages the
 * range of its non-PD weapons longer than 300 units. Then, on each randomized 0.5–1 s tick, it
 * activates the system against a target inside that average range, but only while flux is under
 * half and more than three quarters of its weapons still work. A retreating ship never activates
 * it, and an active system gets another useSystem call. A successful activation delays the next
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

public class yrxp_CloakShedAI implements ShipSystemAIScript {

    private CombatEngineAPI engine;
    private ShipAPI ship;
    private ShipSystemAPI system;

    class SortByRange implements Comparator<WeaponAPI> {

        @Override
        public int compare(WeaponAPI x, WeaponAPI y) {
            // Subtracting the ranges and casting to int truncates, so weapons whose ranges differ
            // by less than one unit compare as equal.
            return (int) (x.getRange() - y.getRange());
        }
    }

    private boolean runOnce = false;
    private List<WeaponAPI> weapons = new ArrayList<>();
    private IntervalUtil timer = new IntervalUtil(0.5f, 1f);
    private float averageWeaponRange;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        this.engine = engine;
        // Randomizing the starting elapsed time staggers the checks of ships that run this script.
        timer.randomize();
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine.isPaused() || ship.getShipAI() == null) {
            return;
        }

        if (!runOnce) {
            runOnce = true;
            //average the range of the non-PD weapons longer than 300
            weapons = ship.getAllWeapons();
            float totalRange = 0f;
            List<WeaponAPI> offensiveWeapons = new ArrayList<>();
            for (WeaponAPI w : weapons) {
                if (!w.hasAIHint(WeaponAPI.AIHints.PD) && w.getRange() > 300) {
                    offensiveWeapons.add(w);
                    totalRange += w.getRange();
                }
            }

            averageWeaponRange = totalRange / offensiveWeapons.size();
        }

        if (ship.isRetreating()) {
            if (system.isActive()) {
                ship.useSystem();
            }
            return;
        }
        
        timer.advance(amount);
        
        if (timer.intervalElapsed() && target != null && !weapons.isEmpty()) {
            // Counts the weapons that still work as a fraction of all weapons. With 8 weapons and
            // 2 disabled, active becomes 6/8 = 0.75, which fails the strict > 0.75 test below.
            float active = weapons.size();
            for (WeaponAPI w : weapons) {
                if (!(w.isDisabled() || w.isPermanentlyDisabled())) continue;
                active--;
            }

            active /= weapons.size();
            
            if (!system.isActive() && MathUtils.isWithinRange(ship, target, averageWeaponRange)
                    && ship.getFluxTracker().getFluxLevel() < 0.5
                    && active > 0.75f
                    && AIUtils.canUseSystemThisFrame(ship)) {
                ship.useSystem();
                // A negative elapsed time pushes the next tick to roughly 3.5–4 s away.
                timer.setElapsed(-3f);
            } 
        }
    }
}
