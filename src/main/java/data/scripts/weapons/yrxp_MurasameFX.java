/*
 * Per-frame weapon hook that starts a charge-up sound while the weapon charges. Each time the
 * charge reaches exactly 1, it throws a burst of 30 damaging EMP arcs forward from the weapon and
 * gives the ship a small recoil. The else-if chain at the end shares the justFired and sound flags
 * with the burst block and keeps a single chargeSound handle. That sound starts while charging,
 * outlasts the shot, and is stopped and released only when the charge falls back to 0.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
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

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_MurasameFX implements EveryFrameWeaponEffectPlugin{
    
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
     * Recorded on the first frame. It gates only the burst and the recoil, while the sound
     * handling below still runs for hidden slots.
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

    /**
     * Handle to the playing charge-up sound. A non-null value means one has been started and not
     * yet stopped, which keeps a second copy from starting while the charge sits between 0 and 1.
     */
    private SoundAPI chargeSound = null;
    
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
                if(MagicRender.screenCheck(0.1f, weapon.getLocation())){
                    // In this branch the charge is 1, so point1 lies 5 to 60 units out and point2
                    // lies 5 to 550 units out, each within 30 degrees either side of the barrel
                    // aim.
                    for(int q = numParticles; q > 0; q--){ // random electric sparks
                        Vector2f point1 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 10f + 50f * weapon.getChargeLevel()), weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-30f, 30f));
                        Vector2f point2 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 50f + 500f * weapon.getChargeLevel()), weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-30f, 30f));
                        // Each arc is owned by the ship and runs from point1 to a SimpleEntity
                        // placed at point2, with 100 energy damage, 200 EMP and a random thickness
                        // of 5 to 40.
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
                // The recoil is 500, directed against the barrel aim, and unlike the arcs it is
                // applied whether or not the weapon is on screen.
                CombatUtils.applyForce(weapon.getShip(), weapon.getCurrAngle() + 180f, 500f);
            }
        }
            
        // reset once the charge level drops after a full charge
        if (sound && weapon.getChargeLevel() < 1) {
            // Only the first matching branch runs each frame. The order matters because this reset
            // must win over the charge-sound checks on the frame right after a full charge.
            justFired = false;
            sound = false;
        } else if (weapon.getChargeLevel() == 1) {
            // chargeSound is left untouched here and in the reset, so the charge-up sound is not
            // restarted after the shot.
            sound = true;
        }else if (!sound && chargeSound == null
                    && weapon.getChargeLevel() > 0){
            // get fancy, add a charge-up sound
            chargeSound = Global.getSoundPlayer().playSound("yrxp_charge_murasame", 1f, 1f, weapon.getLocation(), weapon.getShip().getVelocity());
        } else if (!sound && chargeSound != null
                    && weapon.getChargeLevel() == 0){
            // Reached only when the charge has dropped all the way to 0. A charge that climbs
            // again from, say, 0.4 without touching 0 keeps the old handle and starts no new
            // sound.
            chargeSound.stop();
            chargeSound = null;
        }
    }
    
}
