package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Each unpaused frame, fires at most one rocket every 0.5 seconds, stepping the launch point
 * sideways between shots.
 */
public class yrxp_LargeDanmakuFX implements EveryFrameWeaponEffectPlugin {

	private static final Color MIRV_SMOKE = new Color (255,100,80,125);
	private float delay = 0.1f;
	private float timer = 0f;
	private float SPINUP = 0.02f;
	private float SPINDOWN = 10f;
	private boolean runOnce = false;
	private boolean hidden = false;
	private AnimationAPI theAnim;
	private int maxFrame;
	private int frame;

	private float refireCount = 0f;
	private float refireInterval = 0.5f;

	private float ammoCount = 8;
	private float ammoMax = 8;
	private float ammoReloadCount = 0;
	private float ammoReloadInterval = 10f;

	private float hardpointNumber = 1f;

	@Override
	public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon)
	{

		if (engine.isPaused())
			{return;}

		resolveMissileLaunch(amount, engine, weapon);
	}

	private void resolveMissileLaunch (float amount, CombatEngineAPI engine, WeaponAPI weapon) {
		//dont fire while overloaded, Time Flow
		if (weapon.isDisabled())
			{return;}

		//Firing Delay
		if (refireCount > 0){
			// Counts down by frame time. Disabled frames do not count, because that check returns
			// first.
			refireCount -= amount;
			return;
		}

		//AI Failsafe
		if (weapon.getShip().isDefenseDisabled()){
			// These returns leave refireCount at zero or below, so firing resumes on the first
			// frame the condition clears.
			return;
		}

		//AI Failsafe #2
		if (weapon.getShip().isHoldFire()){
			return;
		}

		//Time Flow
		if (weapon.getShip().isPhased())
			{return;}

		//dont fire when recharging, or our charge value fluxes
		if (weapon.getChargeLevel() < 1F)
			{return;}

		ShipAPI ship = weapon.getShip();

		//Reset Firing Delay
		refireCount = refireInterval;

		//Randomize Angle
		float angleOffset = MathUtils.getRandomNumberInRange(-3,3);

		//Find Tip Location
		Vector2f missileSpawnPoint = new Vector2f(0, 0);
		// 7 units forward in the weapon's local frame.
		missileSpawnPoint.x += 7f; //Forward offset, +forward -aft
		// The lateral offset is 12 + 2 × hardpointNumber. It uses the current value before the
		// step below.
		missileSpawnPoint.y += 12f+(2f*hardpointNumber); //Lateral offset +port -starboard
		// Cycles 1, 2, 3, 0, 1… so successive shots sit 14, 16, 18, 12 to port, then repeat.
		hardpointNumber+=1f; if (hardpointNumber>3f){hardpointNumber=0f;}

		// Rotate about the origin first, then move to the mount; swapping these would use the
		// wrong pivot.
		missileSpawnPoint = VectorUtils.rotate(missileSpawnPoint, weapon.getCurrAngle(), new Vector2f(0,0));
		missileSpawnPoint = Vector2f.add(missileSpawnPoint, weapon.getLocation(), new Vector2f(0,0));

		//Set Facing, Adjusted by Offset
		float angle = weapon.getCurrAngle() + angleOffset;

		// Scoot The Angle To A Safe Number
		if (angle < 0) {
			// less than 0
			angle += 360;
		}
		else if (angle >= 360) {
			// is 360 or more
			angle -= 360;
		}

		//Smoke So Gothy
		Vector2f location = MathUtils.getPointOnCircumference(missileSpawnPoint,4.5f,angle);
		// Smoke sits at the local point; the rocket and sound sit 4.5 units further along the
		// jittered angle.
		Global.getCombatEngine().addSmokeParticle(missileSpawnPoint, ship.getVelocity(), 20f, 0.4f, 0.5f, MIRV_SMOKE);

		// Create the missile object
		Global.getSoundPlayer().playSound("yrxp_missile_med_firing", 1f, 1f, location, ship.getVelocity());

		// The rocket inherits the ship's velocity.
		MissileAPI newMissile = (MissileAPI) engine.spawnProjectile(ship, weapon, "yrxp_rocket_21r", location, angle, ship.getVelocity());
	}
}
