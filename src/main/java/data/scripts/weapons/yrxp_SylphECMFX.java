/*
 * Takes over at most one enemy guided missile each time the weapon reaches full charge. justFired
 * latches the pulse, and it is cleared through the sound flag on the first frame charge drops
 * below 1 after having been full. A captured missile gets an EMP arc when on screen, a new ship
 * target, a reset flight time, and the weapon's ship as source and owner.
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

import data.scripts.util.MagicRender;
import data.scripts.util.MagicTargeting;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_SylphECMFX implements EveryFrameWeaponEffectPlugin {

   /**
    * Arc colours keyed by state; only the "active" entries are used.
    */
   private static final Map<String, Color> FRINGE_COLOR = new HashMap<>();
   private static final Map<String, Color> CORE_COLOR;
   private boolean runOnce = false;
   private boolean sound = false;
   private boolean hidden = false;
   private boolean justFired = false;
   private final int numParticles = 30;
   private final Vector2f ZERO = new Vector2f();
   private float weaponRange;
   private SoundAPI chargeSound = null;

   public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
      if (!engine.isPaused()) {
         // Range is read once here, and the first frame does nothing else.
         if (!this.runOnce) {
             this.runOnce =true;
            if (weapon.getSlot().isHidden()) {
                this.hidden = true;
            }
            this.weaponRange = weapon.getRange();
         } else {
            // justFired stays set even when no missile is found, so a full charge with nothing in
            // reach is spent.
            if (weapon.getChargeLevel() == 1.0F && !this.justFired) {
                this.justFired = true;
               // For example, a range of 800 searches 1200 units.
               MissileAPI targetMissile = this.getNearbyGuidedMissiles(weapon.getShip(), this.weaponRange * 1.5F);
               if (targetMissile == null) {
                  return;
               }

               if (MagicRender.screenCheck(0.1F, weapon.getLocation())) {
                  Global.getCombatEngine().spawnEmpArc(weapon.getShip(), weapon.getLocation(), null, new SimpleEntity(targetMissile.getLocation()), DamageType.ENERGY, 0.0F, 0.0F, 100000.0F, "tachyon_lance_emp_impact", 40.0F, FRINGE_COLOR.get("active"), CORE_COLOR.get("active"));
                  Global.getSoundPlayer().playSound("tachyon_lance_emp_impact", 1.0F, 1.0F, weapon.getLocation(), weapon.getShip().getVelocity());
               }

               // The cast relies on the isGuided filter in getNearbyGuidedMissiles.
               GuidedMissileAI gMissileAI = (GuidedMissileAI)targetMissile.getMissileAI();
               gMissileAI.setTarget(MagicTargeting.pickShipTarget(weapon.getShip(), MagicTargeting.targetSeeking.LOCAL_RANDOM, 2500, 360, 1, 30, 60, 100, 360));
               targetMissile.setCollisionClass(CollisionClass.MISSILE_NO_FF);
               // The reset flight time, together with the new source and owner, lets the missile
               // carry on as one of the weapon ship's own.
               targetMissile.setFlightTime(0.0F);
               targetMissile.setSource(weapon.getShip());
               targetMissile.setOwner(weapon.getShip().getOwner());
            }

            // sound marks that charge has reached 1; the first frame below 1 after that clears it
            // and re-arms justFired.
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
    * Scans enemy missiles in the radius and returns the first one that is guided, not on the
    * ship's original side, and not launched by a ship whose variant has the "eccm" hull mod;
    * returns null if none remain.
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
      } while(!missile.isGuided() || missile.getOwner() == ship.getOriginalOwner() || missile.getSource() != null && missile.getSource().getVariant().getHullMods().contains("eccm"));

      return missile;
   }

   static {
      FRINGE_COLOR.put("active", new Color(150, 150, 255, 200));
      FRINGE_COLOR.put("inactive", new Color(150, 40, 200, 255));
      CORE_COLOR = new HashMap<>();
      CORE_COLOR.put("active", new Color(100, 250, 100, 200));
      CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));
   }
}
