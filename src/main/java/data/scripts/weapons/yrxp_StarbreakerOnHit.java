/*
 * Handles each hit of the weapon's shot. Against ships it adds a distortion wave, then kinetic
 * damage equal to the flux headroom stored by the firing weapon's yrxp_StarBreakerFX plugin, then
 * an explosion and a sound. On every hit, ship or not, it then scatters bomblet projectiles around
 * the impact point. The damage is tied to the weapon's state at its last full charge, not to the
 * projectile.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import java.awt.Color;
import java.util.Random;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_StarbreakerOnHit implements OnHitEffectPlugin{
	
	/**
	 * Only this projectile spec gets an explosion of size 100. Any other spec id leaves fxSize at
	 * 0.
	 */
	private static final String STAR_BREAKER_ID = "yrxp_star_breaker_shot";
	private static final int STAR_BREAKER_DAMAGE_MIN = 50;
	private static final int STAR_BREAKER_DAMAGE_MAX = 150;
	private static final int STAR_BREAKER_KINETIC_DAMAGE_BONUS_MAX = 100;
	private static final int STAR_BREAKER_BONUS_FALLOFF_PER_SECOND = 10;
	private static final float STAR_BREAKER_FX_SIZE = 100f;

	private static final Vector2f ZERO = new Vector2f();
	private static final Color EXPLOSION_COLOR = new Color(185,100,185,255);
	
	private static final String SFX = "yrxp_on_hit";
	
	private static Random rng = new Random();
	
	/**
	 * Returns 0 when the weapon's effect plugin is not a yrxp_StarBreakerFX. Otherwise it returns
	 * that plugin's stored headroom, so a charge taken at 3000 of 10000 flux deals 7000 extra
	 * kinetic damage.
	 */
	private static float damageAmount(DamagingProjectileAPI projectile)
	{
		String projID = projectile.getProjectileSpecId();
		int damageMin, damageMax;
		damageMin = 0;
		damageMax = 0;
		if(!(projectile.getWeapon().getEffectPlugin() instanceof yrxp_StarBreakerFX))
		{
			return 0f;
		}
		yrxp_StarBreakerFX fxRef = (yrxp_StarBreakerFX)projectile.getWeapon().getEffectPlugin();
		return fxRef.getFluxBonus();
	}
	
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
		// Non-ship targets get no extra damage, wave, explosion or sound, but they still trigger
		// the bomblets below.
		if(target instanceof ShipAPI)
		{
			WaveDistortion wave = new WaveDistortion(projectile.getLocation(), ZERO);
			wave.setArcAttenuationWidth(100.0f);
			wave.setSize(300.0f);
			wave.setIntensity(100.0f);
			wave.fadeInSize(1.0f);
			wave.fadeOutIntensity(1.0f);
			DistortionShader.addDistortion(wave);
		
			float fxSize = 0f;
			switch(projectile.getProjectileSpecId())
			{
				case STAR_BREAKER_ID:
					fxSize = STAR_BREAKER_FX_SIZE;
					break;
			}
			
			// The extra damage is credited to the projectile's source and carries no EMP.
			engine.applyDamage(target, point, damageAmount(projectile), DamageType.KINETIC, 0f, false, false, projectile.getSource());
			
			// The target's velocity is copied so that the explosion and the sound drift with the
			// target without sharing its vector.
			Vector2f v_target = new Vector2f(target.getVelocity());
			engine.spawnExplosion(point, v_target, EXPLOSION_COLOR, fxSize, 1f);
			Global.getSoundPlayer().playSound(SFX, 1f, 1f, point, v_target);
		}
		spawnBombletExplosion(projectile,target,point,shieldHit,engine);
    }
	
	/**
	 * Fires five rays at random angles 0–100° past the projectile's facing. Each ray places six
	 * bomblets at 100, 200 … 600 units, so it spawns 30 in all.
	 */
	private void spawnBombletFan(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, CombatEngineAPI engine)
	{
		float baseAngle = projectile.getFacing();
		float angle = baseAngle + MathUtils.getRandomNumberInRange(0f,90f);
		float correctAngle = angle,randomRadius = MathUtils.getRandomNumberInRange(0f,500f);
		Vector2f location;
		for(int i = 5; i > 0; i--)
		{
			angle = baseAngle + MathUtils.getRandomNumberInRange(0f,100f);
			correctAngle = angle;
			// A single wrap brings angles from baseAngle plus up to 100 back into the 0–360 range.
			if(correctAngle < 0f)
			{
				correctAngle += 360f;
			}
			else if(correctAngle >= 360f)
			{
				correctAngle -= 360f;
			}
			for(int j = 6; j > 0; j--)
			{
				randomRadius = 100f*j;
				location = MathUtils.getPointOnCircumference(projectile.getLocation(), randomRadius, correctAngle);
				DamagingProjectileAPI api = (DamagingProjectileAPI)engine.spawnProjectile(projectile.getSource(),projectile.getWeapon(), "yrxp_SYSTEM_star_breaker_bomblet",location,correctAngle,null);
			}
		}
	}
	
	/**
	 * Spawns 60 bomblets at random angles and at random distances of 0–300 units from the
	 * projectile. Each faces outward along its own angle and is owned by the projectile's source
	 * and weapon.
	 */
	private void spawnBombletExplosion(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, CombatEngineAPI engine)
	{
		float angle;
		float correctAngle;
		float randomRadius;
		Vector2f location;
		for(int i = 60; i > 0; i--)
		{
			correctAngle = MathUtils.getRandomNumberInRange(0f,360f);
			randomRadius = MathUtils.getRandomNumberInRange(0f,300f);
			angle = correctAngle;
			if(angle < 0f)
			{
				angle += 360f;
			}
			else if(angle >= 360f)
			{
				angle -= 360f;
			}
			location = MathUtils.getPointOnCircumference(projectile.getLocation(), randomRadius, angle);
			DamagingProjectileAPI api = (DamagingProjectileAPI)engine.spawnProjectile(projectile.getSource(),projectile.getWeapon(), "yrxp_SYSTEM_star_breaker_bomblet_randomFuse",location,angle,null);
		}
	}
	
}
