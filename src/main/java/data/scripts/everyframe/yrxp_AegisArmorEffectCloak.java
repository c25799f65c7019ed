/*
 * Controls a ship's six armor guard modules through a per-frame weapon effect. The first call
 * finds the ship and its system, the weapons in fixed slot ids and the child modules on fixed
 * station slots. Later calls animate and gate them. While the system is neither charging nor on,
 * each living guard holds the weapons it covers at a tenth of their cooldown and shows frame 1 on
 * its decoration. A shared timeline, TimeDoors, rises toward 1 while the system charges or runs,
 * shifting modules and decoration sprites by fixed offsets and turning covered weapons toward the
 * ship's facing, then falls back to 0 when the system goes idle.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.util.MagicAnim;

import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Every lookup is cached in instance fields on the first call, so an instance stays bound to the
 * ship of the weapon it first received; that weapon is used only to reach its ship.
 */
public class yrxp_AegisArmorEffectCloak implements EveryFrameWeaponEffectPlugin {

	private ShipAPI ship;
	private ShipSystemAPI system;

	/**
	 * Station slot ids matched in the switch over child modules; they must stay compile-time
	 * constants to serve as case labels there.
	 */
	public static final String leftFrontGuardID = "ARMOR_FL";
	public static final String rightFrontGuardID = "ARMOR_FR";
	public static final String leftCenterGuardID = "ARMOR_CL";
	public static final String rightCenterGuardID = "ARMOR_CR";
	public static final String leftBackGuardID = "ARMOR_BL";
	public static final String rightBackGuardID = "ARMOR_BR";

	/**
	 * Slot ids of the decoration weapons whose animation frame and sprite center show each guard's
	 * state.
	 */
	public static final String DECO_leftFrontGuardID = "DECO_FL";
	public static final String DECO_rightFrontGuardID = "DECO_FR";
	public static final String DECO_leftCenterGuardID = "DECO_CL";
	public static final String DECO_rightCenterGuardID = "DECO_CR";
	public static final String DECO_leftBackGuardID = "DECO_BL";
	public static final String DECO_rightBackGuardID = "DECO_BR";
	
	/**
	 * A missile slot id's index in these arrays is the index its weapon gets in the matching
	 * weapon array, so each weapon array must be at least as long as its id array.
	 */
	public static final String leftSideFrontMissiles[] = { "WS0006", "WS0003" };
	public static final String leftSideCenterMissiles[] = { "WS0008" };
	public static final String leftSideBackMissiles[] = { "WS0010", "WS0012" };

	public static final String rightSideFrontMissiles[] = { "WS0004", "WS0005" };
	public static final String rightSideCenterMissiles[] = { "WS0007" };
	public static final String rightSideBackMissiles[] = { "WS0009", "WS0011" };

	/**
	 * Single turret slots, gated by the back guards rather than by missile arrays.
	 */
	public static final String leftSideTurret = "WS0013";
	public static final String rightSideTurret = "WS0014";

	/**
	 * Zero velocity for the transform sounds, which play at the ship's location.
	 */
	private static final Vector2f ZERO = new Vector2f();

	private WeaponAPI leftSideFrontMissileWeapons[] = new WeaponAPI[2];
	private WeaponAPI leftSideCenterMissileWeapons[] = new WeaponAPI[1];
	private WeaponAPI leftSideBackMissileWeapons[] = new WeaponAPI[2];
	private WeaponAPI rightSideFrontMissileWeapons[] = new WeaponAPI[2];
	private WeaponAPI rightSideCenterMissileWeapons[] = new WeaponAPI[1];
	private WeaponAPI rightSideBackMissileWeapons[] = new WeaponAPI[2];

	private WeaponAPI leftSideTurretWeapon;
	private WeaponAPI rightSideTurretWeapon;

	private ShipAPI leftFrontGuard;
	private ShipAPI rightFrontGuard;
	private ShipAPI leftCenterGuard;
	private ShipAPI rightCenterGuard;
	private ShipAPI leftBackGuard;
	private ShipAPI rightBackGuard;

	private WeaponAPI DECO_leftFrontGuard;
	private WeaponAPI DECO_rightFrontGuard;
	private WeaponAPI DECO_leftCenterGuard;
	private WeaponAPI DECO_rightCenterGuard;
	private WeaponAPI DECO_leftBackGuard;
	private WeaponAPI DECO_rightBackGuard;
	
	/**
	 * True while the system is idle; it flips only on a change of state, so each sound and
	 * direction change happens once per transition.
	 */
	private boolean activation = false;
	private boolean runOnce = false;
	
	/**
	 * Position on the 0..1 door timeline; at 0 every guard offset is 0. Starting at 1 with
	 * DirDoors at 1 means the first animated frame clamps at 1 and stops unless the idle branch
	 * has already set a negative direction.
	 */
	private float TimeDoors = 1;
	private float delay = 0f;

	/**
	 * Base decoration sprite centers captured only from the left decorations; the right ones are
	 * placed from the same values, which stay 0 if the left pair of that row was not found.
	 */
	private float dfX,dfY;
	private float dcX,dcY;
	private float dbX,dbY;

	
	private float dblAngle, dbrAngle;
	private float dblAngleOffset = 45f, dbrAngleOffset = -45f;
	
	/**
	 * Timeline speed per second: 0.5 or -0.5 makes a full run take two seconds, and 0 stops the
	 * animation.
	 */
	private float DirDoors = 1;

	
	/**
	 * Full displacement of each guard row; module offsets use (X, Y) while decoration sprite
	 * centers use the same numbers with the axes swapped.
	 */
	private final int offsetFX = 10;
	private final int offsetFY = 17;

	private final int offsetCX = 0;
	private final int offsetCY = 20;

	private final int offsetBX = -8;
	private final int offsetBY = 26;

	/**
	 * Set only when both the guard module and its decoration weapon were found, which guarantees
	 * the non-null fields used in advance.
	 */
	private boolean	FL_Exists = false;
	private boolean	FR_Exists = false;
	private boolean	CL_Exists = false;
	private boolean	CR_Exists = false;
	private boolean	BL_Exists = false;
	private boolean	BR_Exists = false;

	@Override
	public void advance(float advanceAmount, CombatEngineAPI engine, WeaponAPI weapon) {


		// Reads pause state from the global engine, so nothing, including the timeline, moves
		// while paused.
		if (Global.getCombatEngine().isPaused()) {
			return;
		}
		
		// If the ship has no system, this stays false and the slot and module scan below runs
		// again every frame.
		if (runOnce && ship != null && system != null) {
			
			// While this guard lives and the system is off, its weapons are held at a tenth of
			// their cooldown, snapped to the ship's facing near the end of the timeline, and its
			// decoration shows frame 1.
			if (FL_Exists) {
				if (leftFrontGuard.isAlive() && !system.isOn() ) {
					for (WeaponAPI lw: leftSideFrontMissileWeapons) {
						if (lw != null) {
							// Re-set every frame, so a weapon with a 10 s cooldown keeps its
							// remaining cooldown at 1 s for as long as this branch runs.
							lw.setRemainingCooldownTo(lw.getCooldown()*0.1f);
							// TimeDoors is below 0.1 only near the end of a run toward 0 or once
							// it has stopped there.
							if (TimeDoors < 0.1) {
								lw.setCurrAngle(ship.getFacing());								
							}
						}

					}
					DECO_leftFrontGuard.getAnimation().setFrame(1);
				}
				else {
					// A dead guard, or an active system, switches the decoration to frame 0 only
					// while the timeline is past 0.75.
					if (TimeDoors > 0.75) {
						DECO_leftFrontGuard.getAnimation().setFrame(0);
					}
				}
			}
			
			if (FR_Exists) {
				if (rightFrontGuard.isAlive() && !system.isOn() ) {
					for (WeaponAPI rw: rightSideFrontMissileWeapons) {
						if (rw != null) {
							rw.setRemainingCooldownTo(rw.getCooldown()*0.1f);
							if (TimeDoors < 0.1) {
								rw.setCurrAngle(ship.getFacing());								
							}
						}

					}
					DECO_rightFrontGuard.getAnimation().setFrame(1);
				}
				else {
					if (TimeDoors > 0.75) {
						DECO_rightFrontGuard.getAnimation().setFrame(0);
					}
				}
			}

			// The center guards govern the back missile arrays; the center missile arrays are
			// handled after both center and front pairs are checked.
			if (CL_Exists) {
				if (leftCenterGuard.isAlive() && !system.isOn() ) {
					for (WeaponAPI lw: leftSideBackMissileWeapons) {
						if (lw != null) {
							lw.setRemainingCooldownTo(lw.getCooldown()*0.1f);
							if (TimeDoors < 0.1) {
								lw.setCurrAngle(ship.getFacing());								
							}
						}

					}
					DECO_leftCenterGuard.getAnimation().setFrame(1);
				}
				else {
					if (TimeDoors > 0.75) {
						DECO_leftCenterGuard.getAnimation().setFrame(0);
					}
				}
			}

			if (CR_Exists) {
				if (rightCenterGuard.isAlive() && !system.isOn() ) {
					for (WeaponAPI rw: rightSideBackMissileWeapons) {
						if (rw != null) {
							rw.setRemainingCooldownTo(rw.getCooldown()*0.1f);
							if (TimeDoors < 0.1) {
								rw.setCurrAngle(ship.getFacing());								
							}
						}

					}
					DECO_rightCenterGuard.getAnimation().setFrame(1);
				}
				else {
					if (TimeDoors > 0.75) {
						DECO_rightCenterGuard.getAnimation().setFrame(0);
					}
				}
			}

			// Center missiles need both left guards present, and stay held while either of them is
			// alive.
			if (CL_Exists && FL_Exists) {
				if ( (leftCenterGuard.isAlive() || leftFrontGuard.isAlive()) && !system.isOn() ) {
					for (WeaponAPI lw: leftSideCenterMissileWeapons) {
						if (lw != null) {
							lw.setRemainingCooldownTo(lw.getCooldown()*0.1f);
							if (TimeDoors < 0.1) {
								lw.setCurrAngle(ship.getFacing());								
							}
						}

					}
				}
			}
			
			if (CR_Exists && FR_Exists) {
				if ((rightCenterGuard.isAlive() || rightFrontGuard.isAlive()) && !system.isOn() ) {
					for (WeaponAPI rw: rightSideCenterMissileWeapons) {
						if (rw != null) {
							rw.setRemainingCooldownTo(rw.getCooldown()*0.1f);
							if (TimeDoors < 0.1) {
								rw.setCurrAngle(ship.getFacing());								
							}
						}

					}
				}
			}
			
			// Back guards govern the side turrets instead of a missile array.
			if (BL_Exists) {
				if (leftBackGuard.isAlive() && !system.isOn() ) {
					if (leftSideTurretWeapon != null) {
						leftSideTurretWeapon.setRemainingCooldownTo(leftSideTurretWeapon.getCooldown()*0.1f);
						if (TimeDoors < 0.1) {
							leftSideTurretWeapon.setCurrAngle(ship.getFacing());								
						}
					}
					DECO_leftBackGuard.getAnimation().setFrame(1);
				}
				else {
					if (TimeDoors > 0.75) {
						DECO_leftBackGuard.getAnimation().setFrame(0);
					}
				}
			}

			if (BR_Exists) {
				if (rightBackGuard.isAlive() && !system.isOn() ) {
					if (rightSideTurretWeapon != null) {
						rightSideTurretWeapon.setRemainingCooldownTo(rightSideTurretWeapon.getCooldown()*0.1f);
						if (TimeDoors < 0.1) {
							rightSideTurretWeapon.setCurrAngle(ship.getFacing());								
						}
					}
					DECO_rightBackGuard.getAnimation().setFrame(1);
				}
				else {
					if (TimeDoors > 0.75) {
						DECO_rightBackGuard.getAnimation().setFrame(0);
					}
				}
			}
			
			// Edge detection: the first idle frame starts the run toward 0 with the on sound, and
			// the first charging or active frame starts the run toward 1 with the off sound.
			if (!system.isChargeup() && !system.isOn() ) {
				if (!activation) {
					activation = true;
					DirDoors = -0.5f;
					Global.getSoundPlayer().playSound("yrxp_transform_on", 1f, 1f, ship.getLocation(), ZERO);
				}
			}
			else {
				if (activation) {
					activation = false;
					DirDoors = 0.5f;
					Global.getSoundPlayer().playSound("yrxp_transform_off", 1f, 1f, ship.getLocation(), ZERO);
				}
			}
			
			
			
			// Advances the timeline by speed times frame time, for example 0.5 × 0.016 s = 0.008
			// per frame.
			if (DirDoors != 0) {
				TimeDoors += DirDoors*advanceAmount;

				if (DirDoors > 0) {
					// Clamping and zeroing DirDoors ends the animation, so offsets are not
					// rewritten on later frames.
					if (TimeDoors > 1f) {
						TimeDoors = 1;
						DirDoors = 0;
					}

					// Turns weapons every frame of the rise toward 1, including the clamping
					// frame, but not during the fall.
					resetAllWeaponFacings(advanceAmount);

				}
				else {
					if (TimeDoors < 0f) {
						TimeDoors = 0;
						DirDoors = 0;
					}
				}

				// Two overlapping windows of the timeline, 0 to 0.75 and 0.25 to 1, so one axis of
				// motion leads the other.
				float smoothedAnimFirst = MagicAnim.SO(TimeDoors, 0f, 0.75f);
				float smoothedAnimLast  = MagicAnim.SO(TimeDoors, 0.25f, 1f);
			
				if (FL_Exists) {
					// If both smoothed values reach 1, the left front module sits at (-10, -17)
					// and the right front one at (-10, 17).
					leftFrontGuard.getModuleOffset().set(-smoothedAnimFirst*offsetFX,-smoothedAnimLast*offsetFY);
					// The sprite center moves along the swapped axes: with both values at 1 the
					// center becomes (dfX + 17, dfY - 10).
					DECO_leftFrontGuard.getSprite().setCenter(dfX+(smoothedAnimLast*offsetFY), dfY-(smoothedAnimFirst*offsetFX));
				}

				if (FR_Exists) {
					rightFrontGuard.getModuleOffset().set(-smoothedAnimFirst*offsetFX,+smoothedAnimLast*offsetFY);
					DECO_rightFrontGuard.getSprite().setCenter(dfX-(smoothedAnimLast*offsetFY), dfY-(smoothedAnimFirst*offsetFX));
				}
				
				if (CL_Exists) {
					// offsetCX is 0, so center guards move along one axis only, to (0, -20) and
					// (0, 20) at full displacement.
					leftCenterGuard.getModuleOffset().set(-smoothedAnimFirst*offsetCX,-smoothedAnimLast*offsetCY);
					DECO_leftCenterGuard.getSprite().setCenter(dcX+(smoothedAnimLast*offsetCY), dcY-(smoothedAnimFirst*offsetCX));
				}

				if (CR_Exists) {
					rightCenterGuard.getModuleOffset().set(-smoothedAnimFirst*offsetCX,+smoothedAnimLast*offsetCY);
					DECO_rightCenterGuard.getSprite().setCenter(dcX-(smoothedAnimLast*offsetCY), dcY-(smoothedAnimFirst*offsetCX));
				}
				
				if (BL_Exists) {
					// Back guards use the windows in swapped roles, and -(-8) gives +8, so at full
					// displacement the offsets are (8, -26) and (8, 26).
					leftBackGuard.getModuleOffset().set(-smoothedAnimLast*offsetBX,-smoothedAnimFirst*offsetBY);
					DECO_leftBackGuard.getSprite().setCenter(dbX+(smoothedAnimFirst*offsetBY), dbY-(smoothedAnimLast*offsetBX));
				}

				if (BR_Exists) {
					rightBackGuard.getModuleOffset().set(-smoothedAnimLast*offsetBX,+smoothedAnimFirst*offsetBY);
					DECO_rightBackGuard.getSprite().setCenter(dbX-(smoothedAnimFirst*offsetBY), dbY-(smoothedAnimLast*offsetBX));
				}

				
			}
			
			
			return;
		}


		//find the ship's system, the weapons in the armor slots and the armor modules
		ship = weapon.getShip();
		system = ship.getSystem();

		ship.getMutableStats();

		// Every weapon is compared against every slot id list; a slot id that matches no list
		// leaves the fields untouched.
		List<WeaponAPI> weapons = ship.getAllWeapons();
		Iterator<WeaponAPI> iter = weapons.iterator();
		while (iter.hasNext()) {
			WeaponAPI w = iter.next();
			int compInt = 0;
			for (int l = 0; l < yrxp_AegisArmorEffectCloak.leftSideFrontMissiles.length; l++) {
				// compareTo returns 0 exactly when the two strings are equal.
				compInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.leftSideFrontMissiles[l]);
				if (compInt == 0) {
					leftSideFrontMissileWeapons[l] = w;
				}
			}

			for (int l = 0; l < yrxp_AegisArmorEffectCloak.leftSideCenterMissiles.length; l++) {
				compInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.leftSideCenterMissiles[l]);
				if (compInt == 0) {
					leftSideCenterMissileWeapons[l] = w;
				}
			}

			for (int l = 0; l < yrxp_AegisArmorEffectCloak.leftSideBackMissiles.length; l++) {
				compInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.leftSideBackMissiles[l]);
				if (compInt == 0) {
					leftSideBackMissileWeapons[l] = w;
				}
			}


			for (int r = 0; r < yrxp_AegisArmorEffectCloak.rightSideFrontMissiles.length; r++) {
				compInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.rightSideFrontMissiles[r]);
				if (compInt == 0) {
					rightSideFrontMissileWeapons[r] = w;
				}
			}

			for (int r = 0; r < yrxp_AegisArmorEffectCloak.rightSideCenterMissiles.length; r++) {
				compInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.rightSideCenterMissiles[r]);
				if (compInt == 0) {
					rightSideCenterMissileWeapons[r] = w;
				}
			}

			for (int r = 0; r < yrxp_AegisArmorEffectCloak.rightSideBackMissiles.length; r++) {
				compInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.rightSideBackMissiles[r]);
				if (compInt == 0) {
					rightSideBackMissileWeapons[r] = w;
				}
			}

			// Turret and decoration slots are single ids, each matched into its own field.
			int compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.leftSideTurret);
			if (compTInt == 0) leftSideTurretWeapon = w;

			compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.rightSideTurret);
			if (compTInt == 0) rightSideTurretWeapon = w;
				
			compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.DECO_leftBackGuardID);
			if (compTInt == 0) DECO_leftBackGuard = w;

			compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.DECO_rightBackGuardID);
			if (compTInt == 0) DECO_rightBackGuard = w;
				
			compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.DECO_leftCenterGuardID);
			if (compTInt == 0) DECO_leftCenterGuard = w;

			compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.DECO_rightCenterGuardID);
			if (compTInt == 0) DECO_rightCenterGuard = w;
				
			compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.DECO_leftFrontGuardID);
			if (compTInt == 0) DECO_leftFrontGuard = w;

			compTInt = w.getSlot().getId().compareTo(yrxp_AegisArmorEffectCloak.DECO_rightFrontGuardID);
			if (compTInt == 0) DECO_rightFrontGuard = w;
				
		}

		// Child modules on station slots not listed in the switch are ignored.
		if (!ship.getChildModulesCopy().isEmpty()) {
			for (ShipAPI m : ship.getChildModulesCopy()) {

				switch (m.getStationSlot().getId()) {
				case leftFrontGuardID:
					leftFrontGuard = m;
					break;
				case rightFrontGuardID:
					rightFrontGuard = m;
					break;
				case leftCenterGuardID:
					leftCenterGuard = m;
					break;
				case rightCenterGuardID:
					rightCenterGuard = m;
					break;
				case leftBackGuardID:
					leftBackGuard = m;
					break;
				case rightBackGuardID:
					rightBackGuard = m;
					break;

				}
			}
		}


		// Only the left decorations get frame 1 and have their base sprite center recorded here;
		// the right ones reuse these values.
		if ((leftFrontGuard != null) && (DECO_leftFrontGuard != null)) {
			FL_Exists = true;
			DECO_leftFrontGuard.getAnimation().setFrame(1);
			dfX = DECO_leftFrontGuard.getSprite().getCenterX();
			dfY = DECO_leftFrontGuard.getSprite().getCenterY();

		}

		// No frame or center is read for the right decoration, so its sprite is later placed from
		// the left-front base values.
		if ((rightFrontGuard != null) && (DECO_rightFrontGuard != null)) {
			FR_Exists = true;
		}

		if ((leftCenterGuard != null) && (DECO_leftCenterGuard != null)) {
			CL_Exists = true;
			DECO_leftCenterGuard.getAnimation().setFrame(1);
			dcX = DECO_leftCenterGuard.getSprite().getCenterX();
			dcY = DECO_leftCenterGuard.getSprite().getCenterY();
		}

		if ((rightCenterGuard != null) && (DECO_rightCenterGuard != null)) {
			CR_Exists = true;
		}

		if ((leftBackGuard != null) && (DECO_leftBackGuard != null)) {
			BL_Exists = true;
			DECO_leftBackGuard.getAnimation().setFrame(1);
			dbX = DECO_leftBackGuard.getSprite().getCenterX();
			dbY = DECO_leftBackGuard.getSprite().getCenterY();
		}

		if ((rightBackGuard != null) && (DECO_rightBackGuard != null)) {
			BR_Exists = true;
		}


		
		// Ends the setup; from the next unpaused frame the branch above runs while the ship and
		// system are known.
		runOnce = true;
	}
	
	/**
	 * Nudges every covered weapon one step toward the ship's facing, whether or not its guard is
	 * still present.
	 */
	private void resetAllWeaponFacings(float amount){
		// Ten degrees per second: at 1/60 s per frame each weapon turns about 0.17 degrees.
		float forceTurnRate = amount*10f;
		
		for (WeaponAPI lw: leftSideFrontMissileWeapons) {
			if (lw != null) {
				// A positive shortest rotation from facing to weapon angle means the weapon lies
				// counter-clockwise of the facing, so its angle is reduced. For example facing 90
				// and weapon 100 gives +10 and moves the weapon to about 99.83. At exactly 0 the
				// else branch still adds a step, so the angle settles within one step of the
				// facing rather than on it.
				if (MathUtils.getShortestRotation(ship.getFacing(), lw.getCurrAngle()) > 0f) lw.setCurrAngle(lw.getCurrAngle() - forceTurnRate);
				else lw.setCurrAngle(lw.getCurrAngle() + forceTurnRate);
			}

		}

		for (WeaponAPI rw: rightSideFrontMissileWeapons) {
			if (rw != null) {
				if (MathUtils.getShortestRotation(ship.getFacing(), rw.getCurrAngle()) > 0f) rw.setCurrAngle(rw.getCurrAngle() - forceTurnRate);
				else rw.setCurrAngle(rw.getCurrAngle() + forceTurnRate);
			}

		}

		for (WeaponAPI lw: leftSideBackMissileWeapons) {
			if (lw != null) {
				if (MathUtils.getShortestRotation(ship.getFacing(), lw.getCurrAngle()) > 0f) lw.setCurrAngle(lw.getCurrAngle() - forceTurnRate);
				else lw.setCurrAngle(lw.getCurrAngle() + forceTurnRate);
			}
				
		}
		
		for (WeaponAPI rw: rightSideBackMissileWeapons) {
			if (rw != null) {
				if (MathUtils.getShortestRotation(ship.getFacing(), rw.getCurrAngle()) > 0f) rw.setCurrAngle(rw.getCurrAngle() - forceTurnRate);
				else rw.setCurrAngle(rw.getCurrAngle() + forceTurnRate);
			}

		}

		for (WeaponAPI lw: leftSideCenterMissileWeapons) {
			if (lw != null) {
				if (MathUtils.getShortestRotation(ship.getFacing(), lw.getCurrAngle()) > 0f) lw.setCurrAngle(lw.getCurrAngle() - forceTurnRate);
				else lw.setCurrAngle(lw.getCurrAngle() + forceTurnRate);
			}
				
		}

		for (WeaponAPI rw: rightSideCenterMissileWeapons) {
			if (rw != null) {
				if (MathUtils.getShortestRotation(ship.getFacing(), rw.getCurrAngle()) > 0f) rw.setCurrAngle(rw.getCurrAngle() - forceTurnRate);
				else rw.setCurrAngle(rw.getCurrAngle() + forceTurnRate);
			}

		}

		// Turrets are single fields, so they get the same nudge outside the loops.
		if (leftSideTurretWeapon != null) {
			if (MathUtils.getShortestRotation(ship.getFacing(), leftSideTurretWeapon.getCurrAngle()) > 0f) leftSideTurretWeapon.setCurrAngle(leftSideTurretWeapon.getCurrAngle() - forceTurnRate);
			else leftSideTurretWeapon.setCurrAngle(leftSideTurretWeapon.getCurrAngle() + forceTurnRate);
		}
		
		if (rightSideTurretWeapon != null) {
			if (MathUtils.getShortestRotation(ship.getFacing(), rightSideTurretWeapon.getCurrAngle()) > 0f) rightSideTurretWeapon.setCurrAngle(rightSideTurretWeapon.getCurrAngle() - forceTurnRate);
			else rightSideTurretWeapon.setCurrAngle(rightSideTurretWeapon.getCurrAngle() + forceTurnRate);
		}



		
	}

}
