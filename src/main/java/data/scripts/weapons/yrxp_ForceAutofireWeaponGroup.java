/*
 * Every frame, for any ship other than the player's, switches on each weapon group that contains
 * this weapon, so that group autofires. A randomized timer limits the check to one pass every 0.05
 * to 0.1 seconds of combat time. Paused frames return before the timer advances, so pauses do not
 * count toward the interval.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;

public class yrxp_ForceAutofireWeaponGroup implements EveryFrameWeaponEffectPlugin {
private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private float delay =0.1f;
    private float timer = 0f;
    private float SPINUP = 0.02f;
    private float SPINDOWN = 10f;
    private boolean runOnce = false;
    private boolean hidden = false;
    private AnimationAPI theAnim;
    private int maxFrame;
    private int frame;

    /**
     * Random interval between 0.05 and 0.1 seconds, so the group scan runs a few times per second
     * rather than on every frame.
     */
    private final IntervalUtil tracker = new IntervalUtil(0.05f, 0.1f);

    private float refireCount = 0f;
    private float refireInterval = 1f;
    private float ammoCount = 8f;
    private float ammoMax = 8f;
    private float ammoReloadCount = 0f;
    private float ammoReloadInterval = 10f;
    private float hardpointNumber = 1;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon){

        if (engine.isPaused()) {return;}
        // The player's own ship keeps manual control of its groups.
        if (weapon.getShip()==engine.getPlayerShip()){return;}


        tracker.advance(amount);

        if (tracker.intervalElapsed()) {
            for (WeaponGroupAPI group : weapon.getShip().getWeaponGroupsCopy()) {
                if (group.getWeaponsCopy().contains(weapon)) {
                    // Each group holding this weapon is turned on, so a weapon listed in several
                    // groups switches all of them.
                    group.toggleOn();
                }
            }
        } else {
            return;
        }



    }

}
