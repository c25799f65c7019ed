/*
 * Spins a charged weapon and, while its charge stays full, pulses on a short random interval to
 * take over enemy guided missiles. Each pulse searches one and a half times the weapon range. A
 * missile found there gets an EMP arc, a new ship target, a reset flight time and the weapon's
 * ship as its source and owner. If no missile is found, a cosmetic arc goes to a random nearby
 * point instead. Range and starting angle are captured on the first unpaused frame, which does
 * nothing else.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;
import data.scripts.util.MagicTargeting;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_SuperSylphECMFX implements EveryFrameWeaponEffectPlugin {

   /**
    * Arc colours keyed by state; only the "active" entries are read by advance.
    */
   private static final Map<String, Color> FRINGE_COLOR = new HashMap<>();
   private static final Map<String, Color> CORE_COLOR;
   private boolean runOnce = false;
   private boolean sound = false;
   private boolean hidden = false;
   private boolean justFired = false;
   private final int numParticles = 30;
   private final float ROTATION_SPEED = 30.0F;
   private final Vector2f ZERO = new Vector2f();
   /**
    * While charge stays at 1, a pulse fires each time a randomized gap of 0.01 to 0.05 seconds
    * runs out.
    */
   private final IntervalUtil ecmInterval = new IntervalUtil(0.01F, 0.05F);
   private float weaponRange;
   private float currentAngle;
   private SoundAPI chargeSound = null;

   public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
      if (!engine.isPaused()) {
         if (!this.runOnce) {
             this.runOnce =true;
            if (weapon.getSlot().isHidden()) {
                this.hidden = true;
            }
            this.ecmInterval.randomize();
            this.weaponRange = weapon.getRange();
            this.currentAngle = weapon.getCurrAngle();
         } else {
            // The weapon turns at 30 degrees per second whatever its aim; currentAngle itself is
            // never wrapped, only the value written to the weapon.
            this.currentAngle += amount * ROTATION_SPEED;
            weapon.setCurrAngle(normalizeAngle(this.currentAngle));
            this.ecmInterval.advance(amount);
            if (weapon.getChargeLevel() == 1.0F && this.ecmInterval.intervalElapsed()) {
                this.justFired = true;
               // For example, a range of 600 searches 900 units.
               MissileAPI targetMissile = this.getNearbyGuidedMissiles(weapon.getShip(), this.weaponRange * 1.5F);
               if (targetMissile == null) {
                  // Arc and sound appear only when the weapon is near the screen; this arc ends 50
                  // to 300 units away at a random bearing.
                  if (MagicRender.screenCheck(0.1F, weapon.getLocation())) {
                     Global.getCombatEngine().spawnEmpArc(weapon.getShip(), weapon.getLocation(), null, new SimpleEntity(MathUtils.getPointOnCircumference(weapon.getLocation(), MathUtils.getRandomNumberInRange(50, 300), MathUtils.getRandomNumberInRange(0, 360))), DamageType.ENERGY, 0.0F, 0.0F, 100000.0F, "tachyon_lance_emp_impact", 40.0F, FRINGE_COLOR.get("active"), CORE_COLOR.get("active"));
                     Global.getSoundPlayer().playSound("tachyon_lance_emp_impact", 1.0F, 1.0F, weapon.getLocation(), weapon.getShip().getVelocity());
                  }

                  // Returning here skips the charge-state bookkeeping below for this frame.
                  return;
               }

               if (MagicRender.screenCheck(0.1F, weapon.getLocation())) {
                  Global.getCombatEngine().spawnEmpArc(weapon.getShip(), weapon.getLocation(), null, new SimpleEntity(targetMissile.getLocation()), DamageType.ENERGY, 0.0F, 0.0F, 100000.0F, "tachyon_lance_emp_impact", 40.0F, FRINGE_COLOR.get("active"), CORE_COLOR.get("active"));
                  Global.getSoundPlayer().playSound("tachyon_lance_emp_impact", 1.0F, 1.0F, weapon.getLocation(), weapon.getShip().getVelocity());
               }

               GuidedMissileAI gMissileAI = (GuidedMissileAI)targetMissile.getMissileAI();
               // MagicTargeting picks the new ship target from the point of view of the weapon's
               // ship.
               gMissileAI.setTarget(MagicTargeting.pickShipTarget(weapon.getShip(), MagicTargeting.targetSeeking.LOCAL_RANDOM, 2500, 360, 1, 30, 60, 100, 360));
               targetMissile.setCollisionClass(CollisionClass.MISSILE_NO_FF);
               targetMissile.setFlightTime(0.0F);
               targetMissile.setSource(weapon.getShip());
               // Together with the reset flight time, this lets the missile fly on as one of the
               // weapon ship's own.
               targetMissile.setOwner(weapon.getShip().getOwner());
            }

            // sound marks that charge has reached 1; the first frame below 1 after that clears it
            // along with justFired.
            if (this.sound && weapon.getChargeLevel() < 1.0F) {
                this.justFired = false;
                this.sound = false;
            } else if (weapon.getChargeLevel() == 1.0F) {
                this.sound = true;
            } else if (!this.sound && this.chargeSound == null && weapon.getChargeLevel() > 0.0F) {
            } else if (!this.sound && this.chargeSound != null && weapon.getChargeLevel() == 0.0F) {
            }
         }
      }
   }

   /**
    * Returns the first enemy missile in the radius that is guided and not on the ship's original
    * side, or null.
    */
   private MissileAPI getNearbyGuidedMissiles(ShipAPI ship, float searchRadius) {
      List<MissileAPI> nearbyMissiles = AIUtils.getNearbyEnemyMissiles(ship, searchRadius);
      Iterator<MissileAPI> iterator = nearbyMissiles.iterator();

      MissileAPI missile;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         missile = iterator.next();
      } while(!missile.isGuided() || missile.getOwner() == ship.getOriginalOwner());

      // ECCM-equipped launchers resist the takeover half of the time
      if (missile.getSource() != null && missile.getSource().getVariant().getHullMods().contains("eccm")) {
         // The roll is made once, on the first match; a miss returns null instead of trying the
         // next missile.
         if (MathUtils.getRandomNumberInRange(0.0F, 1.0F) > 0.5F) {
            missile = null;
         }
      }

      return missile;
   }

   /**
    * Maps any angle into [0, 360): -30 gives -30 + 360 = 330, and 725 gives 5 + 360 = 365, which
    * wraps to 5.
    */
   public static float normalizeAngle(float angleDeg) {
      return (angleDeg % 360.0F + 360.0F) % 360.0F;
   }

   static {
        FRINGE_COLOR.put("active", new Color(200, 200, 200, 200));
        FRINGE_COLOR.put("inactive", new Color(150, 40, 200, 255));
       CORE_COLOR = new HashMap<>();
        CORE_COLOR.put("active", new Color(250, 100, 100, 200));
        CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));
   }
}
