/*
 * Decides twice a second whether the ship should fire its system, by adding up a desire score and
 * calling useSystem when the score reaches 1. It reads the ship's fleet assignment, its current
 * target and its AI flags, and also weighs weapon range, flux, hull level, allies ahead and nearby
 * enemy strength. Enemy strength is the sum of hull-size weights within range, compared against a
 * tolerance looked up by base hull id. init must run first because advance reads the ship, flags
 * and engine it stores.
 */
package data.scripts.shipsystems.ai;

import com.fs.starfarer.api.combat.CombatAssignmentType;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_RammingSpeedAI implements ShipSystemAIScript {

	/**
	 * Degrees either side of the ship's facing within which a location counts as ahead. It is used
	 * both for target facing and for spotting allies in the way.
	 */
	private static final float ACCURACY_THRESHOLD = 30f;
	/**
	 * Radius for counting enemies and allies. Its 0.8 multiple places the retreat point 800 units
	 * from the ship.
	 */
	private static final float SEARCH_RANGE = 1000f;

	/**
	 * Largest summed enemy threat each base hull id accepts before the score drops.
	 */
	private static final Map<String, Integer> threatTolerance = new HashMap<>();
	static {
		threatTolerance.put("yrxp_destroyer_battlecarrier",10);
		threatTolerance.put("yrxp_battleship_linebreaker",40);
	}

	/**
	 * Weights double with each size step. For example, two cruisers and a frigate sum to 8+8+2 =
	 * 18.
	 */
	public static final Map<ShipAPI.HullSize, Integer> THREAT_LEVEL = new HashMap<>();
	static {
		THREAT_LEVEL.put(ShipAPI.HullSize.FIGHTER, 1);
		THREAT_LEVEL.put(ShipAPI.HullSize.FRIGATE, 2);
		THREAT_LEVEL.put(ShipAPI.HullSize.DESTROYER, 4);
		THREAT_LEVEL.put(ShipAPI.HullSize.CRUISER, 8);
		THREAT_LEVEL.put(ShipAPI.HullSize.CAPITAL_SHIP, 16);
	}

	private ShipAPI ship;
	private ShipwideAIFlags flags;
	private CombatEngineAPI engine;

	/**
	 * A fixed half-second interval keeps the scoring rate independent of frame rate.
	 */
	private final IntervalUtil timer = new IntervalUtil(0.5f, 0.5f);

	@Override
	public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
		this.ship = ship;
		this.flags = flags;
		this.engine = engine;
	}

	/**
	 * getShortestRotation gives the signed turn from the bearing to the facing, and its absolute
	 * value is compared with 30. For example, facing 90 and bearing 110 differ by 20, so this
	 * returns true.
	 */
	private boolean isFacingTarget(ShipAPI ship, Vector2f targetLocation) {
		float angleToTarget = VectorUtils.getAngle(ship.getLocation(), targetLocation);
		if (Math.abs(MathUtils.getShortestRotation(angleToTarget, ship.getFacing())) <= ACCURACY_THRESHOLD) {
			return true;
		}
		return false;
	}

	@Override
	public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
		// don't activate if the game is paused
		if (engine.isPaused()) {
			return;
		}

		timer.advance(amount);
		if (!timer.intervalElapsed()) {
			return;
		}

		// make sure we can use the system this frame
		if (!AIUtils.canUseSystemThisFrame(ship)) {
			return;
		}

		// calculate our average weapon range
		float averageRange = 0f;
		int numWeapons = 0;
		for (WeaponAPI weapon : ship.getUsableWeapons()) {
			// skip missiles, point defense and disabled weapons
			if (weapon.getType() == WeaponAPI.WeaponType.MISSILE
					|| weapon.hasAIHint(WeaponAPI.AIHints.PD)
					|| weapon.isDisabled()) {
				continue;
			}
			averageRange += weapon.getRange();
			numWeapons++;
		}
		if (numWeapons > 0) {
			averageRange /= numWeapons;
		}

		// desire to use our system
		float desire = 0f;
		// Extra speed added to the current speed when estimating where to meet a moving target.
		float speed = 500f;

		int enemyStrength = 0;
		int tolerance = threatTolerance.get(ship.getHullSpec().getBaseHullId());
		for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, SEARCH_RANGE)) {
			enemyStrength += THREAT_LEVEL.get(enemy.getHullSize());
		}

		Vector2f targetLocation = null;
		CombatFleetManagerAPI.AssignmentInfo assignment = engine.getFleetManager(ship.getOwner()).getTaskManager(ship.isAlly()).getAssignmentFor(ship);

		// Any non-fighter ally inside the 30-degree cone costs 2, which usually keeps the score
		// below 1.
		int alliesInFront = 0;
		for (ShipAPI ally : AIUtils.getNearbyAllies(ship, SEARCH_RANGE)) {
			float correctAngle = VectorUtils.getAngle(ship.getLocation(), ally.getLocation());
			float correction = Math.abs(MathUtils.getShortestRotation(ship.getFacing(), correctAngle));
			if (ally.getHullSize() != ShipAPI.HullSize.FIGHTER && correction < ACCURACY_THRESHOLD) {
				alliesInFront++;
			}
		}

		if (alliesInFront > 0) {
			desire -= 2f;
		}

		boolean notFacingTarget = false;
		boolean strengthGreaterThanTolerance = false;
		boolean lowHP = false;

		// we're retreating, so use it to escape
		if (assignment != null && assignment.getType() == CombatAssignmentType.RETREAT) {
			// Owner 1, or the player while escaping, retreats toward +y; every other ship retreats
			// toward -y. Facing gives 1, or 1.3 when hull is below 0.3. Strength over tolerance
			// then takes off 0.5, so 1.3 - 0.5 = 0.8 and the system does not fire.
			if (ship.getOwner() == 1 || (ship.getOwner() == 0 && engine.getFleetManager(FleetSide.PLAYER).getGoal() == FleetGoal.ESCAPE)) {
				targetLocation = new Vector2f(ship.getLocation().x, ship.getLocation().y + SEARCH_RANGE * 0.8f);
			} else {
				targetLocation = new Vector2f(ship.getLocation().x, ship.getLocation().y - SEARCH_RANGE * 0.8f);
			}

			if (isFacingTarget(ship, targetLocation)) {
				desire++;
				if (ship.getHullLevel() < 0.3) desire += 0.3;
			}

			if (enemyStrength > tolerance) {
				desire -= 0.5;
			}

		} else {
			// otherwise use it to close with the assigned target
			// or the current target
			if (assignment != null && assignment.getTarget() != null) {
				targetLocation = assignment.getTarget().getLocation();
				// Only these three assignment types add or subtract 1 here. When facing, the block
				// below scores the same location again.
				if (assignment.getType() == CombatAssignmentType.STRIKE
						|| assignment.getType() == CombatAssignmentType.SEARCH_AND_DESTROY
						|| assignment.getType() == CombatAssignmentType.ENGAGE) {
					if (isFacingTarget(ship, targetLocation)) {
						desire++;
					} else {
						desire--;
					}
				}
			} else if (target != null && target.getOwner() != ship.getOwner()) {
				// Without an assignment target, an enemy target is led by its intercept point at
				// the boosted speed.
				targetLocation = AIUtils.getBestInterceptPoint(ship.getLocation(),
						ship.getVelocity().length() + speed, target.getLocation(), target.getVelocity());
			}


			if (targetLocation != null) {
				// check if we're facing the location
				if (isFacingTarget(ship, targetLocation)) {

					if (flags.hasFlag(ShipwideAIFlags.AIFlags.PURSUING)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.HARASS_MOVE_IN)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.TURN_QUICKLY)) {
						desire++;
					} else {
						desire += 0.5f;
					}

					if (flags.hasFlag(ShipwideAIFlags.AIFlags.BACKING_OFF)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.RUN_QUICKLY)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.NEEDS_HELP)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF_MIN_RANGE)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_PURSUE)) {
						desire--;
					}

					// check if target is within our weapon range
					if (MathUtils.isWithinRange(ship, targetLocation, averageRange)) {
						// if our flux is low, go straight at the target
						if (ship.getFluxLevel() < 0.5f) {
							desire += 0.5f;
						} else {
							// otherwise, be careful
							desire -= 0.5f;
						}
					}

					//checking if our hull is nearly intact
					if (ship.getHullLevel() >= 0.9) desire += 0.5f;
					else desire -= 0.5f;

					//checking enemy strength
					if (enemyStrength <= tolerance * 0.5) desire++;
					if (enemyStrength > tolerance) desire -= 0.5;
					if (enemyStrength > tolerance * 2) desire -= 10;

				//we're not facing target
				} else {
					//checking reason
					if (flags.hasFlag(ShipwideAIFlags.AIFlags.PURSUING)
							|| flags.hasFlag(ShipwideAIFlags.AIFlags.HARASS_MOVE_IN)
							|| flags.hasFlag(ShipwideAIFlags.AIFlags.TURN_QUICKLY)) {
						desire--;
					} else {
						desire -= 0.5f;
					}

					if (flags.hasFlag(ShipwideAIFlags.AIFlags.BACKING_OFF)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.RUN_QUICKLY)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.NEEDS_HELP)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF_MIN_RANGE)
								|| flags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_PURSUE)) {
						desire--;
					}
				}
			}
		}

		// One point of net desire is the firing threshold.
		if (desire >= 1f) {
			ship.useSystem();
		}
	}
}
