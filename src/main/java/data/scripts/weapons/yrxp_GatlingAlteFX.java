/*
 * While combat runs, plays a looping firing sound on every frame in which the weapon's charge
 * level has reached 1. The sound is placed at the weapon and moves with its ship. The loop is
 * requested only on such frames, so the request stops as soon as charge falls below full.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

public class yrxp_GatlingAlteFX implements EveryFrameWeaponEffectPlugin{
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


    private float refireCount = 0f;
    private float refireInterval = 1f;
    private float ammoCount = 8f;
    private float ammoMax = 8f;
    private float ammoReloadCount = 0f;
    private float ammoReloadInterval = 10f;
    private float hardpointNumber = 1;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon){
    
        // No loop request is made while paused.
        if (engine.isPaused()) {return;}

        resolveSoundAndAnim(amount, engine, weapon);

    }

    //Firing sound loop while the weapon is fully charged
    private void resolveSoundAndAnim(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        // Charge level tops out at 1, so this holds only at full charge.
        if (weapon.getChargeLevel() >= 1) {
            Global.getSoundPlayer().playLoop("yrxp_alte_mg_fire", weapon, 1, 1,
            weapon.getLocation(), weapon.getShip().getVelocity());
        }

        return;
    }
}
