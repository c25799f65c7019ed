/*
 * Plays a looping firing sound tied to the weapon whenever its charge is above zero, and does
 * nothing while the engine is paused.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

public class yrxp_TsubameFX implements EveryFrameWeaponEffectPlugin {

    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private float delay = 0.0F;
    private float timer = 0.0F;
    private float SPINUP = 0.0F;
    private float SPINDOWN = 10.0F;
    private boolean runOnce = false;
    private boolean hidden = false;
    private AnimationAPI theAnim;
    private int maxFrame;
    private int frame;

    private final Object STATUSKEY1 = new Object();
    private float refireCount = 0.0F;
    private float refireInterval = 1.0F;

    private float ammoCount = 8.0F;
    private float ammoMax = 8.0F;
    private float ammoReloadCount = 0.0F;
    private float ammoReloadInterval = 10.0F;

    private float hardpointNumber = 1.0F;

    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) {
            return;
        }

        // This is the only step run on each unpaused frame.
        resolveSoundAndAnim(amount, engine, weapon);
    }

    private void resolveSoundAndAnim(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // playLoop is requested again on every frame with charge above zero, keyed to the weapon,
        // so the loop follows the weapon's location and ship velocity and stops being requested
        // once charge reaches zero.
        if (weapon.getChargeLevel() > 0.0F) {
            Global.getSoundPlayer().playLoop("yrxp_tsubame_firing", weapon, 1.0F, 1.0F , weapon.getLocation(), weapon.getShip().getVelocity());
        }
    }
}
