/*
 * Per-frame weapon hook that combines two effects. While charge builds, thin arcs with zero damage
 * crackle in random directions around the weapon, at a rate that scales with the charge. When the
 * charge reaches exactly 1, it adds a wide distortion wave, a forward burst of 30 damaging EMP
 * arcs and a 3000-strength push on the ship. It then plays an exhaust sound on the first frame the
 * charge falls. The justFired and sound flags work as a pair: justFired keeps the burst to once
 * per full charge and is cleared only when the exhaust sound plays.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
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
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_SakuraSplitterFX implements EveryFrameWeaponEffectPlugin{
    
    /**
     * The 'active' colour pair tints the damaging burst, and the 'inactive' pair tints the idle
     * crackle.
     */
    private static final Map<String, Color> FRINGE_COLOR = new HashMap<>();
    static {
        FRINGE_COLOR.put("active", new Color(200,100,100,200));
        FRINGE_COLOR.put("inactive", new Color(150,40,200,255));
    }
    private static final Map<String, Color> CORE_COLOR = new HashMap<>();
    static {
        CORE_COLOR.put("active", new Color(250, 100, 100, 200));
        CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));
    }
    
    private boolean runOnce = false;
    private boolean sound = false;
    private boolean hidden = false;
    private boolean justFired = false;
       
    private SpriteAPI barrel;
    private float barrelHeight = 0f;

    private float recoil = 0f;

    private float ammo = 0;

    private final float maxRecoil = -15f;
    
    private final int numParticles = 30;

    private final Vector2f ZERO = new Vector2f();
    
    /**
     * Drives the idle crackle. It is advanced by charge-scaled time, so its 0.05 to 0.2 interval
     * stretches as the charge drops.
     */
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
            return;
        }
        
        if(!hidden){
            if(weapon.getChargeLevel() == 1 && !justFired){
                justFired = true;
                // The wave and the burst are both skipped when the weapon fails the on-screen
                // check, but the push below is applied either way.
                if(MagicRender.screenCheck(0.1f, weapon.getLocation())){
                    WaveDistortion wave = new WaveDistortion(weapon.getLocation(), ZERO);
                    wave.setArcAttenuationWidth(200);
                    // Size 400 with a 200-wide attenuation band and intensity 10 gives a wide,
                    // faint ripple.
                    wave.setSize(400);
                    wave.setIntensity(10);
                    wave.fadeInSize(1);
                    wave.fadeOutIntensity(1);
                    DistortionShader.addDistortion(wave);
                    for(int q = numParticles; q > 0; q--){ // random electric sparks
                        // At charge 1 each arc starts 5 to 60 units out and ends 5 to 550 units
                        // out, both within 30 degrees of the barrel aim.
                        Vector2f point1 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 10f + 50f * weapon.getChargeLevel()), weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-30f, 30f));
                        Vector2f point2 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 50f + 500f * weapon.getChargeLevel()), weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-30f, 30f));
                        Global.getCombatEngine().spawnEmpArc(ship, point1, null, new SimpleEntity(point2),
                                DamageType.ENERGY,
                                100f, //dmg
                                200f, //emp
                                100000f, // max range
                                null, // impact sound
                                MathUtils.getRandomNumberInRange(5f, 40f), // thickness
                                FRINGE_COLOR.get("active"),
                                CORE_COLOR.get("active")
                                );
                    }
                }
                // The push is directed against the barrel aim with strength 3000, and it is
                // applied even when the weapon is off screen.
                CombatUtils.applyForce(weapon.getShip(), weapon.getCurrAngle() + 180f, 3000f);
            }
            // This also runs on the frame the burst fires, since the charge is then 1 and
            // therefore above 0.
            if (weapon.getChargeLevel() > 0f) {
                if(MagicRender.screenCheck(0.1f, weapon.getLocation())){
                    // Scaling by the charge slows the timer at low charge: at 0.5, a 0.1 interval
                    // takes 0.2 of frame time, so the crackles quicken as the weapon charges. The
                    // timer is not advanced while the weapon is off screen.
                    sparkTimer.advance(amount * weapon.getChargeLevel());
                    if(sparkTimer.intervalElapsed()){
                        // Directions cover the full circle. At charge 0.5 the arc starts 5 to 35
                        // units out and ends 5 to 150 units out.
                        Vector2f point1 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 10f + 50f * weapon.getChargeLevel()), MathUtils.getRandomNumberInRange(0f, 360f));
                        Vector2f point2 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 50f + 200f * weapon.getChargeLevel()), MathUtils.getRandomNumberInRange(0f, 360f));
                        // Zero damage and zero EMP, a thinner width of 1 to 10 and the 'inactive'
                        // colours set these arcs apart from the burst.
                        Global.getCombatEngine().spawnEmpArc(ship, point1, null, new SimpleEntity(point2),
                                DamageType.ENERGY,
                                0f, //dmg
                                0f, //emp
                                100000f, // max range
                                null, // impact sound
                                MathUtils.getRandomNumberInRange(1f, 10f), // thickness
                                FRINGE_COLOR.get("inactive"),
                                CORE_COLOR.get("inactive")
                                );
                    }
                }
            }
        }
            
        // play the exhaust sound once the charge level drops after a full charge
        if (sound && weapon.getChargeLevel() < 1) {
            // Clearing justFired here is what rearms the burst. With charges 1, 1, 0.9 the burst
            // fires on the first 1 only, and this sound plays on 0.9.
            Global.getSoundPlayer().playSound("yrxp_exhaust_smoke", 1, 1, weapon.getLocation(), weapon.getShip().getVelocity());
            justFired = false;
            sound = false;
        } else if (weapon.getChargeLevel() == 1) {
            // This is set after the burst block, so the sound waits at least one frame after a
            // full charge.
            sound = true;
        }
    }
    
}
