/*
 * Drives the ship's phase cloak or shield toggle from a desire score that is rebuilt on each
 * randomized 0.5–1 s tick. The score adds and subtracts weights for a nearby enemy missile heading
 * at the ship, the ship's AI flags, how fast the target moves, whether the frontMissile-slot
 * weapon is nearly ready, and whether the ship sits inside the target's longest weapon range. At 1
 * or more an inactive cloak is toggled on, and below 1 an active cloak is deactivated. The
 * target's longest range is cached and is only recomputed when the chosen target changes.
 */
package data.scripts.shipsystems.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_FrigateShieldAI implements ShipSystemAIScript {

    public static final String frontMissile = "WS0002";
    private static final float MISSILE_AWARENESS_RANGE = 20000f;
    private WeaponAPI frontMissileWeapon;
    private CombatEngineAPI engine;
    private ShipwideAIFlags flags;
    private ShipAPI ship;
    private ShipSystemAPI system;

    class SortByRange implements Comparator<WeaponAPI> {

        @Override
        public int compare(WeaponAPI x, WeaponAPI y) {
            // Truncating the float difference to int makes ranges under one unit apart compare as
            // equal. The sort below uses this to order weapons ascending by range.
            return (int) (x.getRange() - y.getRange());
        }
    }

    private boolean runOnce = false;
    private List<WeaponAPI> weapons = new ArrayList<>();
    private IntervalUtil timer = new IntervalUtil(0.5f, 1f);
    private CombatEntityAPI currentTarget;
    private final Object STATUSKEY1 = new Object();
    private final Object STATUSKEY2 = new Object();
    private float slowMovementSpeedRef;
    private float maxWeaponRange;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.flags = flags;
        // The script reads and switches the ship's phase cloak, not the system passed in.
        this.system = ship.getPhaseCloak();
        this.engine = engine;
        timer.randomize();
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine.isPaused() || ship.getShipAI() == null) {
            return;
        }

        if (!runOnce) {
            if (!system.isActive()) {
                // This value is squared so it can be compared with the target's squared velocity.
                // With a max speed of 200 the reference is 100² = 10,000, so a target moving at
                // 120 (120² = 14,400) counts as fast.
                slowMovementSpeedRef = ship.getMaxSpeedWithoutBoost() * 0.5f;
                slowMovementSpeedRef *= slowMovementSpeedRef;
            } else {
                // While the cloak is already active, the reference is instead the product of the
                // unboosted max speed and the current max speed.
                slowMovementSpeedRef = ship.getMaxSpeedWithoutBoost() * ship.getMaxSpeed();
            }

            for (WeaponAPI w : ship.getAllWeapons()) {
                // Picks the weapon mounted in the frontMissile slot; when it is nearly ready, it
                // lowers the desire to cloak.
                if (w.getSlot().getId().compareTo(frontMissile) == 0) {
                    frontMissileWeapon = w;
                }
            }
        }

        float desire = 0f;
        
        timer.advance(amount);
        if (timer.intervalElapsed()) {
            // This starts as null on each tick, so the maneuver-target flag is always checked
            // first.
            CombatEntityAPI immediateTarget = null;

            //maneuver target gets priority when present
            if (immediateTarget == null) {
                Object maneuverTarget = flags.getCustom(AIFlags.MANEUVER_TARGET);
                if (maneuverTarget instanceof CombatEntityAPI) {
                    immediateTarget = (CombatEntityAPI) maneuverTarget;
                }
            }
            //otherwise fall back to the current target
            if (immediateTarget == null) {
                immediateTarget = target;
            }

            //Make a sorted list of target weapons, so we can find their longest ranged weapon
            if (currentTarget != immediateTarget) {
                currentTarget = immediateTarget;
                if (currentTarget instanceof ShipAPI) {
                    this.weapons = ((ShipAPI) currentTarget).getAllWeapons();

                    if (this.weapons.size() <= 0) {
                        maxWeaponRange = 0f;
                    } else {
                        Collections.sort(this.weapons, new SortByRange());
                        // After the ascending sort, the last weapon has the longest range. A
                        // weaponless ship or a non-ship target leaves the range at 0.
                        maxWeaponRange = this.weapons.get(this.weapons.size() - 1).getRange();
                    }
                } else {
                    maxWeaponRange = 0f;
                }
            }

            //missile awareness handler
            MissileAPI nearestMissile = AIUtils.getNearestEnemyMissile(ship);
            if (nearestMissile != null) {
                float dist = MathUtils.getDistanceSquared(ship.getLocation(), nearestMissile.getLocation());
                // The distance here is squared, so 20000 corresponds to about 141 units.
                if (dist < MISSILE_AWARENESS_RANGE) {
                    float correctAngle = VectorUtils.getAngle(nearestMissile.getLocation(), ship.getLocation());
                    // Gives the signed angle from the missile's travel heading to its line toward
                    // the ship.
                    float offCourseAngle = MathUtils.getShortestRotation(VectorUtils.getFacing(nearestMissile.getVelocity()), correctAngle);
                    // Desire rises when the missile heading is within 30° of the missile-to-ship
                    // bearing (it flies at the ship), and falls when it is 30–180° off one way;
                    // offsets the other way leave it unchanged.
                    if (Math.abs(offCourseAngle) < 30f) {
                        desire += 1f;
                    } else if (offCourseAngle > 30f && offCourseAngle < 180f) {
                        desire -= 1f;
                    }
                }
            }

            String debugFlags = "";

            //aggression handler
            if (flags.hasFlag(AIFlags.RUN_QUICKLY)) {
                desire -= 1f;
                debugFlags += "RUN_QUICKLY ";
            }
            if (flags.hasFlag(AIFlags.PURSUING)) {
                desire -= 0.5;
                debugFlags += "PURSUING ";
            }
            if (flags.hasFlag(AIFlags.HARASS_MOVE_IN)) {
                desire -= 0.25;
                debugFlags += "HARASS_MOVE_IN ";
            }
            if (flags.hasFlag(AIFlags.TURN_QUICKLY)) {
                desire -= 0.35f;
                debugFlags += "TURN_QUICKLY ";
            }
            if (flags.hasFlag(AIFlags.BACKING_OFF)) {
                desire -= 0.35f;
                debugFlags += "BACKING_OFF ";
            }

            // A target moving faster than the speed reference makes cloaking less wanted.
            if (currentTarget != null && currentTarget.getVelocity().lengthSquared() > slowMovementSpeedRef) {
                desire -= 0.2;
            }

            // A loaded missile weapon within one second of being ready lowers the score by 1;
            // otherwise the score rises by 0.1.
            if (frontMissileWeapon.getAmmo() > 0 && frontMissileWeapon.getCooldownRemaining() <= 1f) {
                desire -= 1.0;
            } else {
                desire += 0.1;
            }

            //offensive capability handler
            if (currentTarget != null && MathUtils.isWithinRange(ship, currentTarget, maxWeaponRange)) {
                desire += 1.5;
            }

            if (flags.hasFlag(AIFlags.HARASS_MOVE_IN_COOLDOWN)) {
                desire += 0.25;
                debugFlags += "HARASS_MOVE_IN_COOLDOWN ";
            }
            if (flags.hasFlag(AIFlags.NEEDS_HELP)) {
                desire += 1f;
                debugFlags += "NEEDS_HELP ";
            }
            if (flags.hasFlag(AIFlags.IN_CRITICAL_DPS_DANGER)) {
                desire += 1f;
                debugFlags += "IN_CRITICAL_DPS_DANGER ";
            }
            if (flags.hasFlag(AIFlags.HAS_INCOMING_DAMAGE)) {
                desire += 1.5;
                debugFlags += "HAS_INCOMING_DAMAGE ";
            }
            if (flags.hasFlag(AIFlags.WANTED_TO_SLOW_DOWN)) {
                desire += 0.5f;
                debugFlags += "WANTED_TO_SLOW_DOWN ";
            }
            // Worked example: incoming damage (+1.5), a ready front missile (−1) and being inside
            // the target's range (+1.5) give 2.0, so an inactive cloak is toggled on. Adding
            // RUN_QUICKLY (−1) would bring it to 1.0, which still meets the threshold.
            if (desire >= 1f && !system.isActive()) {
                ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
            } else if (desire < 1f && system.isActive()) {
                system.deactivate();
            }
        }
    }
}
