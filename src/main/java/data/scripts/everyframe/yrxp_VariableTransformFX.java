/*
 * Drives the transformation of a ship whose moving parts sit in weapon slots. While the ship
 * system charges up or runs, the deco parts, the gun sprite and the gun's muzzle slide outward
 * over one second; when the system goes idle, they slide back. The first advance call only finds
 * the parts by slot id, records their resting sprite centres and clones the gun's spec, and
 * animation starts on later calls. On every frame it also keeps missileCenter and missileLeft on
 * cooldown while the system is on, and head and missileRight while it is off. Near the end of each
 * transition, coloured flares appear and the part sprites switch animation frame.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.util.MagicAnim;
import data.scripts.utils.yrxp_AnamorphicFlare;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_VariableTransformFX implements EveryFrameWeaponEffectPlugin {

    private ShipAPI ship;
    private ShipSystemAPI system;

    /**
     * These are matched exactly against each weapon's slot id during the scan. A slot that is not
     * found leaves its field null, and every later use checks for null.
     */
    public static final String headID = "MECH_HEAD";
    public static final String DECO_torsoID = "MECH_BODY";

    public static final String gunID = "FIGHTER_GUN";

    public static final String DECO_cockpitID = "COCKPIT";
    public static final String DECO_leftwingID = "LEFTWING";
    public static final String DECO_rightwingID = "RIGHTWING";
    public static final String DECO_thrustersID = "THRUSTERS";

    public static final String missileCenterID = "WS0001";
    public static final String missileLeftID = "TORPEDO";
    public static final String missileRightID = "WS0003";

    private WeaponAPI head;
    private WeaponAPI DECO_torso;

    private WeaponAPI DECO_cockpit;
    private WeaponAPI DECO_leftwing;
    private WeaponAPI DECO_rightwing;
    private WeaponAPI DECO_thrusters;
    private WeaponAPI gun;

    private WeaponAPI missileCenter;
    private WeaponAPI missileLeft;
    private WeaponAPI missileRight;

    /**
     * Keyed 0 to 2, matching the inclusive random range drawn for each of a flare's two colours.
     */
    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put(0, new Color(255, 0, 0, 255));
        PARTICLE_COLOR.put(1, new Color(0, 0, 255, 255));
        PARTICLE_COLOR.put(2, new Color(0, 255, 0, 255));
    }

    //State checks
    private boolean activation = false;
    /**
     * Marks that the part scan has been done; the scan runs again whenever ship or system is still
     * null.
     */
    private boolean runOnce = false;

    //Door Settings
    private float TimeDoors = 1f;

    private float delay = 0f;

    //Offsets
    private float dfX, dfY;
    private float dgX, dgY, dglaunchX, dglaunchY;
    /**
     * The rate of TimeDoors per second: 0.5 opens, -0.5 closes and 0 means settled. TimeDoors runs
     * from 0 (closed) to 0.5 (open), so each transition takes one second. Both values start at 1.
     * If the system is active on the first animated frame, TimeDoors clamps to 0.5 at once; if it
     * is idle, DirDoors becomes -0.5 and counts down from 1, so the first close takes two seconds.
     */
    private float DirDoors = 1f;
    private float dcockpitX, dcockpitY;
    private float dleftwingX, dleftwingY, dleftwingAngle;
    private float drightwingX, drightwingY;
    private float dthrustersX, dthrustersY;
    private Vector2f[] dflaunch;
    private Vector2f dglaunch;

    /**
     * Slide distances at full extension, in sprite units. offsetFX/FY move the gun's muzzle,
     * offsetGX/GY move the gun sprite, and the others move the deco parts.
     */
    private final int offsetFX = 18, offsetFY = -25;
    private final int offsetGX = 25, offsetGY = -18;
    private final int offsetCockpitX = 25, offsetCockpitY = 0;
    private final int offsetLeftwingX = 0, offsetLeftwingY = -25, offsetLeftwingAngle = 90;
    private final int offsetRightwingX = 0, offsetRightwingY = 25, offsetRightwingAngle = -90;
    private final int offsetThrustersX = -25, offsetThrustersY = 0;

    private static final Vector2f ZERO = new Vector2f();

    //Enabler bools
    private boolean FL_Exists = false, FR_Exists = false, CL_Exists = false, CR_Exists = false, BL_Exists = false, BR_Exists = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (Global.getCombatEngine().isPaused()) {
            return;
        }

        // The scan frame returns before any cooldown or animation work.
        if (!runOnce || ship == null || system == null) {
            ship = weapon.getShip();
            system = ship.getSystem();

            ship.getMutableStats();

            List<WeaponAPI> weapons = ship.getAllWeapons();
            for (WeaponAPI w : weapons) {
                // compareTo returning 0 means the slot id equals the constant exactly.
                int compTInt = w.getSlot().getId().compareTo(headID);
                if (compTInt == 0) {
                    head = w;
                    dfX = head.getSprite().getCenterX();
                    dfY = head.getSprite().getCenterY();
                }
                compTInt = w.getSlot().getId().compareTo(DECO_torsoID);
                if (compTInt == 0) {
                    DECO_torso = w;
                }

                compTInt = w.getSlot().getId().compareTo(DECO_cockpitID);
                if (compTInt == 0) {
                    DECO_cockpit = w;
                    dcockpitX = DECO_cockpit.getSprite().getCenterX();
                    dcockpitY = DECO_cockpit.getSprite().getCenterY();
                }
                compTInt = w.getSlot().getId().compareTo(DECO_leftwingID);
                if (compTInt == 0) {
                    DECO_leftwing = w;
                    dleftwingX = DECO_leftwing.getSprite().getCenterX();
                    dleftwingY = DECO_leftwing.getSprite().getCenterY();
                    dleftwingAngle = DECO_leftwing.getSprite().getAngle();
                }
                compTInt = w.getSlot().getId().compareTo(DECO_rightwingID);
                if (compTInt == 0) {
                    DECO_rightwing = w;
                    drightwingX = DECO_rightwing.getSprite().getCenterX();
                    drightwingY = DECO_rightwing.getSprite().getCenterY();
                }
                compTInt = w.getSlot().getId().compareTo(DECO_thrustersID);
                if (compTInt == 0) {
                    DECO_thrusters = w;
                    dthrustersX = DECO_thrusters.getSprite().getCenterX();
                    dthrustersY = DECO_thrusters.getSprite().getCenterY();
                }

                //Gun part: its fire offset is cloned so it can move with the sprite
                compTInt = w.getSlot().getId().compareTo(gunID);
                if (compTInt == 0) {
                    gun = w;
                    dgX = gun.getSprite().getCenterX();
                    dgY = gun.getSprite().getCenterY();
                    // The spec is cloned first, so the offset edits land on this weapon's own spec
                    // copy. dglaunch keeps a reference to the single new offset, and the animation
                    // later moves it in place to slide the muzzle.
                    gun.ensureClonedSpec();
                    gun.getSpec().getTurretFireOffsets().clear();
                    gun.getSpec().getTurretFireOffsets().add(new Vector2f());
                    dglaunch = gun.getSpec().getTurretFireOffsets().get(0);
                    // The resting muzzle offset is (26, -0.5). Fully open, it becomes (26 - 25,
                    // -0.5 - 18) = (1, -18.5).
                    dglaunchX = 26;
                    dglaunchY = -0.5f;
                }

                compTInt = w.getSlot().getId().compareTo(missileCenterID);
                if (compTInt == 0) {
                    missileCenter = w;
                }
                compTInt = w.getSlot().getId().compareTo(missileLeftID);
                if (compTInt == 0) {
                    missileLeft = w;
                }
                compTInt = w.getSlot().getId().compareTo(missileRightID);
                if (compTInt == 0) {
                    missileRight = w;
                }
            }

            runOnce = true;
            return;
        }

        // Setting the remaining cooldown back to at least 0.5 s on every frame keeps these weapons
        // from firing for as long as the condition holds.
        if (system.isOn()) {
            if (missileCenter != null) {
                if (missileCenter.getCooldownRemaining() < 0.5f) {
                    missileCenter.setRemainingCooldownTo(0.5f);
                }
            }
            if (missileLeft != null) {
                if (missileLeft.getCooldownRemaining() < 0.5f) {
                    missileLeft.setRemainingCooldownTo(0.5f);
                }
            }
        } else {
            if (head != null) {
                if (head.getCooldownRemaining() < 0.5f) {
                    head.setRemainingCooldownTo(0.5f);
                }
            }
            if (missileRight != null) {
                if (missileRight.getCooldownRemaining() < 0.5f) {
                    missileRight.setRemainingCooldownTo(0.5f);
                }
            }
        }

        // activation turns true on the first frame the system is idle, and false on the first
        // frame it charges up or is on. So the sound plays and DirDoors changes only when the
        // state changes, not on every frame.
        if (!system.isChargeup() && !system.isOn()) {
            if (!activation) {
                activation = true;
                DirDoors = -0.5f;
                Global.getSoundPlayer().playSound("yrxp_variable_transform", 1f, 1f, ship.getLocation(), ZERO);
            }
        } else if (activation) {
            activation = false;
            DirDoors = 0.5f;
            Global.getSoundPlayer().playSound("yrxp_variable_transform", 1f, 1f, ship.getLocation(), ZERO);
        }

        // Runs only while a transition is in progress. Once TimeDoors clamps and DirDoors returns
        // to 0, the parts keep their last positions and frames.
        if (DirDoors != 0f) {
            TimeDoors = TimeDoors + DirDoors * amount;
            if (DirDoors > 0f) {
                if (TimeDoors > 0.5f) {
                    TimeDoors = 0.5f;
                    DirDoors = 0f;
                }
                resetAllWeaponFacings(amount);
            } else if (TimeDoors < 0f) {
                TimeDoors = 0f;
                DirDoors = 0f;
            }
            // Three eased windows over TimeDoors: Full spans 0 to 0.5, First spans 0 to 0.33 and
            // Last spans 0.25 to 0.5. The gun therefore moves on one axis, then the other, with a
            // short overlap. At TimeDoors 0.3, First is past 0.9 of its window (0.3/0.33), while
            // Last has covered (0.3 - 0.25)/0.25 = 0.2 before easing.
            float smoothedAnimFull = MagicAnim.smoothNormalizeRange(TimeDoors, 0.0f, 0.5f);
            float smoothedAnimFirst = MagicAnim.smoothNormalizeRange(TimeDoors, 0f, 0.33f);
            float smoothedAnimLast = MagicAnim.smoothNormalizeRange(TimeDoors, 0.25f, 0.5f);

//Door animation; sprite centers take the offsets with X and Y swapped.
            if (gun != null) {
                // The gun sprite centre shifts by -18 in x during the First window and by 25 in y
                // during the Last window.
                gun.getSprite().setCenter(dgX + smoothedAnimFirst * offsetGY, dgY + smoothedAnimLast * offsetGX);
            }
            // Over the Full window, the cockpit ends shifted by (0, 25), the left wing by (-25,
            // 0), the right wing by (25, 0) and the thrusters by (0, -25).
            if (DECO_cockpit != null) {
                DECO_cockpit.getSprite().setCenter(dcockpitX + smoothedAnimFull * offsetCockpitY, dcockpitY + smoothedAnimFull * offsetCockpitX);
            }
            if (DECO_leftwing != null) {
                DECO_leftwing.getSprite().setCenter(dleftwingX + smoothedAnimFull * offsetLeftwingY, dleftwingY + smoothedAnimFull * offsetLeftwingX);
            }
            if (DECO_rightwing != null) {
                DECO_rightwing.getSprite().setCenter(drightwingX + smoothedAnimFull * offsetRightwingY, drightwingY + smoothedAnimFull * offsetRightwingX);
            }
            if (DECO_thrusters != null) {
                DECO_thrusters.getSprite().setCenter(dthrustersX + smoothedAnimFull * offsetThrustersY, dthrustersY + smoothedAnimFull * offsetThrustersX);
            }
            if (dglaunch != null) {
                dglaunch.set(dglaunchX + smoothedAnimLast * offsetFY, dglaunchY - smoothedAnimFirst * offsetFX);
            }

            // A flare spawns on every frame where Full is between 0.8 and 0.9, whether opening or
            // closing, so each transition gives a short burst. Each flare draws its two colours
            // independently from PARTICLE_COLOR.
            if (smoothedAnimFull >= 0.8f && smoothedAnimFull <= 0.9f) {
                float angle = 0f;
                yrxp_AnamorphicFlare.createFlare(ship, new Vector2f(ship.getLocation()), engine, 1f, 0.04f, angle, 100f, 5f, PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)), PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
            }
            // Frame 1 shows from Full 0.8 upward and frame 0 below it, so the six parts change
            // look at the same point in both directions. The gun and missile weapons are not
            // switched.
            if (smoothedAnimFull >= 0.8f) {
                if (head != null) {
                    head.getAnimation().setFrame(1);
                }
                if (DECO_torso != null) {
                    DECO_torso.getAnimation().setFrame(1);
                }
                if (DECO_cockpit != null) {
                    DECO_cockpit.getAnimation().setFrame(1);
                }
                if (DECO_leftwing != null) {
                    DECO_leftwing.getAnimation().setFrame(1);
                }
                if (DECO_rightwing != null) {
                    DECO_rightwing.getAnimation().setFrame(1);
                }
                if (DECO_thrusters != null) {
                    DECO_thrusters.getAnimation().setFrame(1);
                }
            } else {
                if (head != null) {
                    head.getAnimation().setFrame(0);
                }
                if (DECO_torso != null) {
                    DECO_torso.getAnimation().setFrame(0);
                }
                if (DECO_cockpit != null) {
                    DECO_cockpit.getAnimation().setFrame(0);
                }
                if (DECO_leftwing != null) {
                    DECO_leftwing.getAnimation().setFrame(0);
                }
                if (DECO_rightwing != null) {
                    DECO_rightwing.getAnimation().setFrame(0);
                }
                if (DECO_thrusters != null) {
                    DECO_thrusters.getAnimation().setFrame(0);
                }
            }
        }
    }

    private void resetAllWeaponFacings(float amount) {
    }
}
