/*
 * Per-frame weapon hook: each time the weapon's charge reaches exactly 1, it spawns a ring-shaped
 * distortion wave and shoves the ship backwards, then plays an exhaust sound on the first frame
 * the charge falls again. Two flags carry state between frames. justFired stops the kick from
 * repeating while the charge stays at 1. sound records that a full charge was seen, so the drop
 * can be detected. Both flags are cleared together when the sound plays.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_MuramasaFX implements EveryFrameWeaponEffectPlugin{
    
    private static final Map<String, Color> FRINGE_COLOR = new HashMap<>();
    static {
        FRINGE_COLOR.put("active", new Color(200,200,200,200));
        FRINGE_COLOR.put("inactive", new Color(150,40,200,255));
    }
    private static final Map<String, Color> CORE_COLOR = new HashMap<>();
    static {
        CORE_COLOR.put("active", new Color(250, 100, 100, 200));
        CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));
    }
    
    private boolean runOnce = false;
    private boolean sound = false;
    /**
     * Set on the first frame for hidden slots. It suppresses only the wave and the kick, because
     * the exhaust sound block below does not check it.
     */
    private boolean hidden = false;
    private boolean justFired = false;
       
    private SpriteAPI barrel;
    private float barrelHeight = 0f;

    private float recoil = 0f;

    private float ammo = 0;

    private final float maxRecoil = -15f;
    
    private final int numParticles = 30;

    private final Vector2f ZERO = new Vector2f();
    
    private final IntervalUtil sparkTimer = new IntervalUtil(0.05f, 0.2f);
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        // don't bother if the game is paused or the ship has no owner
        if (engine.isPaused()) {
            return;
        }
        final ShipAPI ship = weapon.getShip();
        if (ship.getOriginalOwner() == -1) {
            return;
        }

        // on the first frame only, check whether the slot is hidden
        if (!runOnce) {
            runOnce = true;
            if (weapon.getSlot().isHidden()) {
                hidden = true;
            }
            // Returning here means no effect can start on the first frame, even if the weapon is
            // already fully charged.
            return;
        }
        
        if(!hidden){
            // once fully charged, create a distortion wave and push the ship back
            if(weapon.getChargeLevel() == 1 && !justFired){
                justFired = true;
                // The wave is only drawn when the weapon passes the on-screen check with a 0.1
                // margin, while the push below is applied either way.
                if(MagicRender.screenCheck(0.1f, weapon.getLocation())){
                    WaveDistortion wave = new WaveDistortion(weapon.getLocation(), ZERO);
                    wave.setArcAttenuationWidth(100);
                    wave.setSize(200);
                    wave.setIntensity(20);
                    // The wave grows to size 200 and its intensity of 20 fades out, each over a
                    // time of 1, so the ripple spreads as it weakens.
                    wave.fadeInSize(1);
                    wave.fadeOutIntensity(1);
                    DistortionShader.addDistortion(wave);
                }
                // Adding 180 degrees points the force opposite the barrel's current aim. A weapon
                // aimed at 30 degrees pushes the ship toward 210 degrees with strength 2000.
                CombatUtils.applyForce(weapon.getShip(), weapon.getCurrAngle() + 180f, 2000f);
            }
        }
            
        // play the exhaust sound once the charge level drops after a full charge
        if (sound && weapon.getChargeLevel() < 1) {
            // Trace for charges 0.8, 1, 1, 0.9: the first 1 gives the kick and sets both flags,
            // the second 1 does nothing, and 0.9 plays this sound and resets both flags. That
            // reset is what rearms the kick for the next charge.
            Global.getSoundPlayer().playSound("yrxp_exhaust_smoke", 1, 1, weapon.getLocation(), weapon.getShip().getVelocity());
            justFired = false;
            sound = false;
        } else if (weapon.getChargeLevel() == 1) {
            // This is set after the kick block in the same frame, so the sound can play no earlier
            // than the following frame.
            sound = true;
        }
    }
    
}
