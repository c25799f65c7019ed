/*
 * Per-frame weapon hook whose phases depend on the charge level and two pieces of state. The
 * chargeSound handle, when present, marks that a charge cycle has begun, and the justFired latch
 * is set by the burst. At most one branch of the nested chain runs each frame, so the frame that
 * starts the sound does nothing else. Both pieces of state are released in the final branch, which
 * needs a charge of 0 or less before the next cycle can start fresh.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

/**
 * Starts a charging sound when the charge rises. While firing it draws short arcs in front of the
 * weapon, and once latched it puts out smoke. When the last branch is reached it fires a burst of
 * 30 arcs, once per charge. The latch and sound are cleared when the charge is back to 0.
 */
public class yrxp_ShineRayFX implements EveryFrameWeaponEffectPlugin{
    
    private static final Map<String, Color> FRINGE_COLOR = new HashMap<>();
    static {
        FRINGE_COLOR.put("active", new Color(150,200,150,200));
        FRINGE_COLOR.put("inactive", new Color(150,40,200,255));
    }
    private static final Map<String, Color> CORE_COLOR = new HashMap<>();
    static {
        CORE_COLOR.put("active", new Color(250, 100, 100, 200));
        CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));
    }
    private static final Color SPAWN_SMOKE = new Color(211, 211, 211, 255);
    
    private boolean runOnce = false;
    /**
     * Latched by the burst and cleared only together with the sound once the charge returns to 0.
     * It both limits the burst to one per cycle and moves later frames from arcs to smoke.
     */
    private boolean justFired = false;
    
    private final int numParticles = 30;

    private final Vector2f ZERO = new Vector2f();
    
    /**
     * Shared by the firing arcs and the smoke. It is advanced by plain frame time, so its 0.05 to
     * 0.2 interval sets how often either one appears.
     */
    private final IntervalUtil sparkTimer = new IntervalUtil(0.05f, 0.2f);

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

        // skip the first frame
        if (!runOnce) {
            runOnce = true;
            // No slot check is made here, so hidden slots get every effect below.
            return;
        }
        if(weapon.getChargeLevel() > 0){
            if(chargeSound == null){
                // Starting the sound uses up this frame, so sparks, smoke and the burst can begin
                // only from the next frame with charge above 0.
                chargeSound = Global.getSoundPlayer().playSound("yrxp_shine_ray_charging", 1f, 1f, weapon.getLocation(), weapon.getShip().getVelocity());
            } else if((weapon.isFiring() || justFired) && weapon.getChargeLevel() != 1){
                // This middle branch needs a charge below 1 and either firing or the latch. A
                // charge of exactly 1 always falls through to the burst check below.
                if(weapon.isFiring() && !justFired){
                    if(MagicRender.screenCheck(0.1f, weapon.getLocation())){
                        // The timer is advanced only while the weapon is on screen, so off screen
                        // it keeps its progress.
                        sparkTimer.advance(amount);
                        if(sparkTimer.intervalElapsed()){
                            float randomY = MathUtils.getRandomNumberInRange(0, 70);
                            // The offsets use the ship's facing rather than the weapon's aim. The
                            // basis point is 0 to 70 units from the weapon along the facing, and
                            // the two ends sit 10 units to either side of it, giving a 20-unit arc
                            // across the ship's heading.
                            Vector2f basisPoint = MathUtils.getPointOnCircumference(weapon.getLocation(), randomY, weapon.getShip().getFacing());
                            Vector2f point1 = MathUtils.getPointOnCircumference(basisPoint, 10f, weapon.getShip().getFacing() - 90f);
                            Vector2f point2 = MathUtils.getPointOnCircumference(basisPoint, 10f, weapon.getShip().getFacing() + 90f);
                            Global.getCombatEngine().spawnEmpArc(ship, point1, null, new SimpleEntity(point2),
                                    DamageType.ENERGY,
                                    100f, //dmg
                                    200f, //emp
                                    100000f, // max range
                                    null, // impact sound
                                    2f, // thickness
                                    FRINGE_COLOR.get("active"),
                                    CORE_COLOR.get("active")
                                    );
                        }
                    }
                } else if(!weapon.isFiring() || justFired){
                    // Given the conditions above, this branch is reached exactly when justFired is
                    // set, and the smoke is added even off screen.
                    sparkTimer.advance(amount);
                    if(sparkTimer.intervalElapsed()){
                        // Adds one smoke puff at the weapon, whose velocity is a vector built from
                        // the zero vector with a length of 10 to 50 and a random direction.
                        engine.addSmokeParticle(weapon.getLocation(),
                                MathUtils.getPointOnCircumference(ZERO, MathUtils.getRandomNumberInRange(10f, 50f), MathUtils.getRandomNumberInRange(0f, 360f)),
                                3f,
                                1f,
                                0.6f,
                                SPAWN_SMOKE);
                    }
                }
            } else if(!justFired) {
                // Reached with the latch clear when the charge is exactly 1 or the weapon does not
                // report firing. Setting justFired keeps this burst to one per cycle and sends
                // later frames below a charge of 1 into the smoke branch.
                justFired = true;
                for(int q = numParticles; q > 0; q--){ // random electric sparks
                        // The radii scale with the current charge. At 1 the arc goes from 5 to 60
                        // units out to 5 to 550 units out, within 30 degrees of the aim; at 0.5
                        // the outer limits are 35 and 300. No on-screen check is made before this
                        // burst.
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
        } else if(chargeSound != null) {
            // Reached once the charge is 0 or below after a cycle. justFired can only be set while
            // a handle exists, so this branch always clears it.
            chargeSound.stop();
            chargeSound = null;
            justFired = false;
        }
    }
    
}
