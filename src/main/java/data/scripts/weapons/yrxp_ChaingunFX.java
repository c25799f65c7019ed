package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;

/**
 * Spins the gun's barrel animation and plays its firing loop. The time per frame shrinks while the
 * weapon has charge and grows back toward 0.1 when idle. At 0.1 the animation stops.
 */
public class yrxp_ChaingunFX implements EveryFrameWeaponEffectPlugin
{
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    
    private float delay = 0.1f;
    private float timer = 0f;
    private float SPINUP = 0.02f;
    private float SPINDOWN = 10f;
    
    private boolean runOnce = false;
    
    private boolean hidden = false;
    
    private AnimationAPI theAnim;
    private int maxFrame, frame;
    
    private float refireCount = 0;
    private float refireInterval = 1;
    private float ammoCount = 8;
    private float ammoMax = 8;
    private float ammoReloadCount = 0;
    private float ammoReloadInterval = 10;
    private float hardpointNumber = 1;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) 
    {
        //If game is paused, do nothing
        if (engine.isPaused()) 
        {
            return;
        }

        //Resolve sound and animation
        resolveSoundAndAnim(amount, engine, weapon);
    }
    
    private void resolveSoundAndAnim(float amount, CombatEngineAPI engine, WeaponAPI weapon)
    {
        //Setup
        //Do once
        if(!runOnce)
        {
            // First-call setup. Hidden slots never read an animation, so theAnim stays null and
            // every use must check hidden.
            runOnce = true;
            //Check if weapon is hidden
            if(weapon.getSlot().isHidden())
            {
                hidden = true;
            }
            //If the weapon is visible, get animation data
            else
            {
                theAnim = weapon.getAnimation();
                maxFrame = theAnim.getNumFrames();
                // Random start frame from 0 to maxFrame-1 inclusive, so several copies do not turn
                // in step.
                frame = MathUtils.getRandomNumberInRange(0, maxFrame-1);
            }
            // These replace the field defaults, so changing the fields alone has no effect.
            SPINUP = 0.03f;
            SPINDOWN = 7.5f;
        }
        
        //If weapon is offline, end
        if(weapon.isDisabled())
        {
            // Each early return also skips the timer, frame and sound, freezing the animation
            // until the ship can fire again.
            return;
        }
        
        //If the ship's weapons are disabled, end
        if(weapon.getShip().isDefenseDisabled())
        {
            return;
        }
        
        //If the ship is holding fire, end
        if(weapon.getShip().isHoldFire())
        {
            return;
        }
        
        //if the ship is phase cloaked, end
        if(weapon.getShip().isPhased())
        {
            return;
        }
        
        //if the ship is overloaded or venting, end
        if(weapon.getShip().getFluxTracker().isOverloadedOrVenting())
        {
            return;
        }
        
        //Do everyframe (check)
        //animate
        timer += amount;
        if(timer >= delay)
        {
            // Subtracting rather than zeroing keeps leftover time for the next tick.
            timer -= delay;

            //Spin up while the weapon is charging or firing
            if(weapon.getChargeLevel()>0f)
            {
                // Spin-up goes about 0.1, 0.07, 0.04, then holds at the 0.02 floor.
                delay = Math.max(delay - SPINUP, 0.02f);
            }

            //Spin down after done firing
            else
            {
                // Spin-down adds 1/7.5 of the delay each tick: 0.02, about 0.0227, then 0.0257,
                // and so on until capped at exactly 0.1.
                delay = Math.min(delay + delay/SPINDOWN, 0.1f);
            }
            // Math.min returns exactly 0.1, so this equality check stops the frames at rest.
            if(!hidden && delay != 0.1f)
            {
                //Increment frame
                frame = frame + 1;

                //Reset
                if(frame == maxFrame)
                {
                    frame = 0;
                }
            }
        }
            
        //Audio
        //Start firing
        if(weapon.getChargeLevel()>0f)
        {
            // Volume is 10 × charge − 9, floored at 0. It is silent below charge 0.9, 0.5 at 0.95,
            // and full at 1.
            Global.getSoundPlayer().playLoop(
                    "yrxp_gatling_heavy_firing",
                    weapon,
                    1f,
                    Math.max(0f,10f*weapon.getChargeLevel()-9f),
                    weapon.getLocation(),
                    weapon.getShip().getVelocity()
            );
        }
            
        if(!hidden)
        {
            //Set frame
            theAnim.setFrame(frame);
        }
    }
}
