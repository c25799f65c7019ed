/*
 * Drives a charging weapon frame by frame: the first unpaused frame only caches the ship, its flux
 * tracker and stats, the slot-matched missile weapons and the prow module with its decorative
 * weapon, and later frames run the overload penalties, the prow door animation, the charge and
 * discharge visuals and a sound-and-flux state machine. The flags justFired and sound make the
 * full-charge effects run once per charge cycle. At full charge the unused flux capacity is stored
 * in fluxBonus, and the on-hit plugin reads it back through getFluxBonus.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicAnim;
import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_StarBreakerFX implements EveryFrameWeaponEffectPlugin
{
		
    private static final float RECOIL_MULT = 2.0f;
    /**
     * Flat amounts added to the ship's critical, weapon and engine malfunction chances while it is
     * overloaded. They are added and removed under STAR_BREAKER_MALUS_ID.
     */
    private static final float CRITICAL_MALFUNCTION_PROB = 1.0f;
    private static final float WEAPON_MALFUNCTION_PROB = 0.005f;
    private static final float ENGINE_MALFUNCTION_PROB = 0.005f;
	private static final String STAR_BREAKER_MALUS_ID = "yrxp_star_breaker_malus";
    
    /**
     * A weapon whose slot id equals missiles[i] is stored in missileWeapons[i]. With one id
     * listed, only index 0 can be filled and the other entry stays null.
     */
    public static final String[] missiles = {"WS0009"};
    /**
     * Station slot id of the child module that the door animation shifts. DECO_armorID is the slot
     * of the decorative weapon whose sprite centre moves with it.
     */
    public static final String armorID = "PROW_ARMOR";
    public static final String DECO_armorID = "DECO_PROW_ARMOR";
    private WeaponAPI[] missileWeapons = new WeaponAPI[2];
    private ShipAPI armor;
	private WeaponAPI DECO_armor;
    private boolean activation = false;
    /**
     * Door progress from 0 to 1, changed at DirDoors units per second. At 0.5 per second a full
     * travel takes 2 seconds. It starts at 1, so the doors close during the first idle seconds.
     */
    private float TimeDoors = 1f;
    private float delay = 0f;
    /**
     * Original sprite centre of the decorative weapon, captured at init and used as the base for
     * its offsets.
     */
    private float dX, dY;
    private float DirDoors = 1f;
    private final int offsetX = -15;
    /**
     * With offsetY at 0, every y term of the door motion is zero, so only the x offset moves
     * anything.
     */
    private final int offsetY = 0;
    private boolean armor_Exists = false;
    private boolean weaponsAllGreen = true;
    
    private boolean runOnce = false;
    private boolean sound = false;
    private boolean hidden = false;
    /**
     * justFired is set when the full-charge arcs and push run. It is cleared only when the fire
     * sound plays after the charge drops below 1, which blocks repeats while the charge stays at
     * 1.
     */
    private boolean justFired = false;
    private SpriteAPI barrel;
    private ShipAPI ship;
    private FluxTrackerAPI fluxTracker;
	private MutableShipStatsAPI stats;
    private float barrelHeight = 0f;
    private float recoil = 0f;
    private float ammo = 0f;
    private final float maxRecoil = -15f;
    private final int numParticles = 30;
    private final Vector2f ZERO = new Vector2f();
    
    /**
     * It is advanced by amount times the charge level, so the sparks slow at low charge. At charge
     * 0.5, a 0.1 s interval takes 0.2 s of real time.
     */
    private final IntervalUtil sparkTimer = new IntervalUtil(0.05f, 0.2f);
	
	/**
	 * Flux headroom captured at the last full charge. It stays unchanged until the next full
	 * charge.
	 */
	private float fluxBonus = 0f;
	
	/**
	 * The "active" colours are used for the damaging full-charge arcs and the "inactive" colours
	 * for the harmless charging sparks.
	 */
	private static final Map<String, Color> FRINGE_COLOR = new HashMap<String, Color>();
    private static final Map<String, Color> CORE_COLOR = new HashMap<String, Color>();
    static
    {
        FRINGE_COLOR.put("active", new Color(200, 100, 100, 200));
        FRINGE_COLOR.put("inactive", new Color(40, 150, 200, 255));
        CORE_COLOR.put("active", new Color(100, 200, 250, 200));
        CORE_COLOR.put("inactive", new Color(255, 255, 255, 255));
    }

    /**
     * Handle of the charge loop. It stays non-null from the first charging frame until the charge
     * is back at 0 with sound false, so only one loop starts per cycle.
     */
    private SoundAPI chargeSound = null;
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon)
    {
		// Because this check comes before the runOnce block, initialization also waits for the
		// first unpaused frame.
		if(engine.isPaused() || weapon.getShip().getOriginalOwner() == -1)
		{
			return;
		}

        // First frame only initializes references
        if (!runOnce)
        {
			
            runOnce = true;
            ship = weapon.getShip();
            fluxTracker = ship.getFluxTracker();
            stats = ship.getMutableStats();
            // A hidden slot skips the distortion, the arcs and the recoil push, but the sounds,
            // the flux fill and the overload still run.
            if (weapon.getSlot().isHidden())
            {
                hidden = true;
            }

            List<WeaponAPI> weapons = ship.getAllWeapons();
            for (WeaponAPI w : weapons)
            {
                for (int i = 0; i < missiles.length;i++)
                {
                    if (w.getSlot().getId().compareTo(missiles[i]) == 0)
                    {
                        missileWeapons[i] = w;
                    }
                }
                //Finding the deco armor weapon
                if (w.getSlot().getId().compareTo(DECO_armorID) == 0)
                {
					DECO_armor = w;
                }
            }
            

            // The last module whose station slot matches armorID wins.
            if (!ship.getChildModulesCopy().isEmpty())
            {
                for (ShipAPI m : ship.getChildModulesCopy())
                {
                    switch (m.getStationSlot().getId())
                    {
                        case armorID:
                            armor = m;
                            break;
                    }
                }
            }
            // The door animation needs both the module and the decorative weapon. If either is
            // missing, armor_Exists stays false and the missiles are never held on cooldown by the
            // doors.
            if (armor != null && DECO_armor != null)
            {
                armor_Exists = true;
				DECO_armor.getAnimation().setFrame(1);
				dX = DECO_armor.getSprite().getCenterX();
				dY = DECO_armor.getSprite().getCenterY();
			}
            // The setup frame ends here, so effects start on the next frame.
            return;
        }
		
		// Overload penalties apply only to ships on the player's side, and only while there is a player ship.
		if(engine.getPlayerShip() != null && ship.getOwner() == engine.getPlayerShip().getOwner())
		{
			resolveOverloaded(amount,engine,weapon);
		}
		
                if (armor_Exists)
                {
					resolveArmorMovement(amount,engine,weapon);
                }

		if(!hidden)
		{
			if (weapon.getChargeLevel() == 1f && !justFired)
			{
				justFired = true;

				// The screen check gates only the visuals. The recoil push below applies even when
				// the weapon is off-screen.
				if (MagicRender.screenCheck(0.1f, weapon.getLocation())) {
					WaveDistortion wave = new WaveDistortion(weapon.getLocation(), ZERO);
					wave.setArcAttenuationWidth(200.0f);
					wave.setSize(400.0f);
					wave.setIntensity(10.0f);
					wave.fadeInSize(1.0f);
					wave.fadeOutIntensity(1.0f);
					DistortionShader.addDistortion(wave);

					// Spawns 30 damaging arcs in a ±30° cone around the barrel. The far end
					// reaches 50 + 500 × charge, so at charge 1 it lands between 5 and 550 units
					// out.
					for (int j = numParticles; j > 0; j--)
					{
						Vector2f point1 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 10f), weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-30f, 30f));
						Vector2f point2 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 50f + 500f * weapon.getChargeLevel()), weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-30f, 30f));
						engine.spawnEmpArc(weapon.getShip(), point1, null, new SimpleEntity(point2),
								DamageType.ENERGY,
								100f, // dmg
								200f, // emp
								100000f, // max range (whoa!)
								null, // impact sound
								MathUtils.getRandomNumberInRange(5f, 40f), // thickness
								FRINGE_COLOR.get("active"),
								CORE_COLOR.get("active")
						);
					}
				}
	
				// Pushes the ship with a force of 3000 opposite to the weapon's current facing.
				CombatUtils.applyForce(weapon.getShip(), weapon.getCurrAngle() + 180f, 3000f);
			}

			if(weapon.getChargeLevel() > 0f)
			{
				if (MagicRender.screenCheck(0.1f, weapon.getLocation())) {
					sparkTimer.advance(amount * weapon.getChargeLevel());
					if (sparkTimer.intervalElapsed()) {
						Vector2f point1 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 10f), MathUtils.getRandomNumberInRange(0f, 360f));
						// The outer spark point reaches 50 + 200 × charge. For example, charge 0.5
						// gives at most 150 units.
						Vector2f point2 = MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(5f, 50f + 200f * weapon.getChargeLevel()), MathUtils.getRandomNumberInRange(0f, 360f));
						engine.spawnEmpArc(weapon.getShip(), point1, null, new SimpleEntity(point2),
								DamageType.ENERGY,
								0f, // dmg
								0f, // emp
								100000f, // max range (whoa!)
								null, // impact sound
								MathUtils.getRandomNumberInRange(1f, 10f), // thickness
								FRINGE_COLOR.get("inactive"),
								CORE_COLOR.get("inactive")
						);
					}
				}
			}
		}
		
        // Play sounds on firing; a full charge maxes flux and overloads the ship.
        if (sound && weapon.getChargeLevel() < 1f)
        {
            Global.getSoundPlayer().playSound("yrxp_star_breaker_fire", 1f, 1f, weapon.getLocation(), weapon.getShip().getVelocity());
            justFired = false;
            sound = false;
        }
        else if (weapon.getChargeLevel() == 1f && !sound)
        {
			sound = true;
			// Headroom before filling, e.g. max 10000 and current 3000 gives 7000. It is set
			// once per full charge, and the on-hit plugin deals it as extra kinetic damage.
			fluxBonus = fluxTracker.getMaxFlux() - fluxTracker.getCurrFlux();
            fluxTracker.setCurrFlux(fluxTracker.getMaxFlux());
			// The ship overloads with a 20-second base duration, which makes resolveOverloaded's
			// penalties apply on player-side ships.
			fluxTracker.beginOverloadWithTotalBaseDuration(20.0f);
        }
        else if (!sound && chargeSound == null && weapon.getChargeLevel() > 0f)
        {
            chargeSound = Global.getSoundPlayer().playSound("yrxp_starby_charge", 1f, 1f, weapon.getLocation(), weapon.getShip().getVelocity());
        }
        else if (!sound && chargeSound != null && weapon.getChargeLevel() == 0f)
        {
            chargeSound.stop();
            chargeSound = null;
        }
    }
	
	/**
	 * Charging drives TimeDoors toward 1 and idling drives it toward 0. The activation flag flips
	 * only on a change of state, so the transform sound plays once per transition.
	 */
	private void resolveArmorMovement(float amount, CombatEngineAPI engine, WeaponAPI weapon)
	{
		if (weapon.getChargeLevel() > 0f)
		{
			if (activation)
			{
				activation = false;
				DirDoors = 0.5f;
				Global.getSoundPlayer().playSound("yrxp_small_transform", 1f, 1, ship.getLocation(), ZERO);
			}
		}
		else
		{
			if (!activation)
			{
				activation = true;
				DirDoors = -0.5f;
				Global.getSoundPlayer().playSound("yrxp_small_transform", 1f, 1, ship.getLocation(), ZERO);
			}
		}
		if (DirDoors != 0f)
		{

			// For example, a frame of 0.016 s at 0.5 per second moves progress by 0.008. The
			// checks below clamp it to 0 or 1 and stop the motion.
			TimeDoors += DirDoors * amount;
			if (DirDoors > 0f)
			{
				if (TimeDoors > 1f)
				{
					TimeDoors = 1f;
					DirDoors = 0f;
				}
			}
			else if (TimeDoors < 0f)
			{
				TimeDoors = 0f;
				DirDoors = 0f;
			}

			// The x motion follows the 0–0.75 part of the progress and the y motion follows the
			// 0.25–1 part.
			float smoothedAnimFirst = MagicAnim.SO(TimeDoors, 0f, 0.75f);
			float smoothedAnimLast = MagicAnim.SO(TimeDoors, 0.25f, 1f);
			if (armor_Exists)
			{
				// With offsetX at -15, the module offset at full progress is (15, 0). The
				// decorative sprite centre becomes (dX, dY + 15).
				armor.getModuleOffset().set(
						-(smoothedAnimFirst * offsetX),
						-(smoothedAnimLast * offsetY)
				);
				DECO_armor.getSprite().setCenter(
					dX + (smoothedAnimLast * offsetY),
					dY - (smoothedAnimFirst * offsetX)
				);
			}

		}
		// The missiles are usable only while the doors are fully closed at 0. At any other
		// progress they are reset to 1 s of cooldown every frame.
		if (TimeDoors == 0f)
		{
			weaponsAllGreen = true;
		}
		else
		{
			weaponsAllGreen = false;
		}
		if (!weaponsAllGreen)
		{
			for (WeaponAPI missile : missileWeapons)
			{
				if (missile != null)
				{
					missile.setRemainingCooldownTo(1f);
				}
			}
		}
	}
	
	/**
	 * While the ship is overloaded, every frame resets every weapon except those with the
	 * yrxp_star_breaker spec id to 1 s of cooldown and adds the malfunction amounts. On any other
	 * frame the amounts are removed under the same id.
	 */
	private void resolveOverloaded(float amount, CombatEngineAPI engine, WeaponAPI weapon)
	{
		if(fluxTracker.isOverloaded())
		{
			
			// Disable everything!
			//need to iterate over every weapon except this one.
			List<WeaponAPI> weapons = ship.getAllWeapons();
			for (WeaponAPI w : weapons)
			{
				if (!w.getSpec().getWeaponId().equalsIgnoreCase("yrxp_star_breaker"))
				{
					w.setRemainingCooldownTo(1f);
				}
			}
			
			stats.getCriticalMalfunctionChance().modifyFlat(STAR_BREAKER_MALUS_ID,CRITICAL_MALFUNCTION_PROB);
			stats.getWeaponMalfunctionChance().modifyFlat(STAR_BREAKER_MALUS_ID,WEAPON_MALFUNCTION_PROB);
			stats.getEngineMalfunctionChance().modifyFlat(STAR_BREAKER_MALUS_ID,ENGINE_MALFUNCTION_PROB);
		}
		else
		{
			stats.getCriticalMalfunctionChance().unmodify(STAR_BREAKER_MALUS_ID);
			stats.getWeaponMalfunctionChance().unmodify(STAR_BREAKER_MALUS_ID);
			stats.getEngineMalfunctionChance().unmodify(STAR_BREAKER_MALUS_ID);
		}
	}
	
	/**
	 * Read by yrxp_StarbreakerOnHit as its bonus kinetic damage.
	 */
	public float getFluxBonus()
	{
		return fluxBonus;
	}
	
}
