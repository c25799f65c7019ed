/*
 * Drives a four-barrel beam weapon that sweeps sideways at full charge and emits charge-up and
 * glow particles at each barrel tip. Each frame it places the four tips from fixed local offsets
 * rotated by the current facing. The first frame copies the spec's turret angle offsets into
 * ANGLES. At full charge, all three offset lists are pushed forward from that copy by a growing
 * timer. After charge drains to zero, the next frame restores the copy. last_charge_level carries
 * this frame's charge into the next, so rising charge can be told from falling charge.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_SweepingLaserMed implements EveryFrameWeaponEffectPlugin {
   private static final Color CHARGEUP_PARTICLE_COLOR = new Color(130, 190, 160, 100);
   private static final float CHARGEUP_PARTICLE_DISTANCE_MIN = 4.0F;
   private static final float CHARGEUP_PARTICLE_DISTANCE_MAX = 60.0F;
   private static final float CHARGEUP_PARTICLE_SIZE_MIN = 1.0F;
   private static final float CHARGEUP_PARTICLE_SIZE_MAX = 4.0F;
   private static final float CHARGEUP_PARTICLE_ANGLE_SPREAD = 180.0F;
   private static final float CHARGEUP_PARTICLE_DURATION = 0.2F;
   private static final float CHARGEUP_PARTICLE_COUNT_FACTOR = 5.0F;
   private static final float CHARGEUP_PARTICLE_BRIGHTNESS = 0.7F;
   private static final Vector2f ZERO = new Vector2f();
   /**
    * Barrel tips in weapon-local coordinates with x pointing forward, one per barrel; NUM_OFFSETS
    * must not exceed this list's size.
    */
   private static final List<Vector2f> WEAPON_OFFSETS = new ArrayList<>();
   public static final int NUM_OFFSETS = 4;
   public static final float MAX_OFFSET = 15.0F;
   public static final float SWEEP_INTERVAL = 2.0F;
   /**
    * Base angles copied from the spec; every sweep is computed from these, not from the live
    * lists.
    */
   private List<Float> ANGLES = new ArrayList<>();
   protected float timer = 0.0F;
   protected int dir = 1;
   private float last_charge_level = 0.0F;
   private boolean charging = false;
   private boolean firing = false;
   private boolean restart = true;
   private boolean runOnce = false;

   static {
      WEAPON_OFFSETS.add(new Vector2f(8.0F, 9.0F));
      WEAPON_OFFSETS.add(new Vector2f(12.0F, 4.0F));
      WEAPON_OFFSETS.add(new Vector2f(12.0F, -4.0F));
      WEAPON_OFFSETS.add(new Vector2f(8.0F, -9.0F));
   }

   public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
      if (!engine.isPaused()) {
         List<Vector2f> points = new ArrayList<>();
         List<Vector2f> offsets = new ArrayList<>();
         points.add(weapon.getLocation());
         points.add(weapon.getLocation());
         points.add(weapon.getLocation());
         points.add(weapon.getLocation());

         for(int i = 0; i < NUM_OFFSETS; ++i) {
            offsets.add(new Vector2f(WEAPON_OFFSETS.get(i)));
            // Rotates each offset in place by the facing; for example, (12, 4) at facing 90
            // becomes (-4, 12).
            VectorUtils.rotate(offsets.get(i), weapon.getCurrAngle(), offsets.get(i));
            Vector2f.add(offsets.get(i), points.get(i), points.get(i));
         }

         float charge_level = weapon.getChargeLevel();

         int j;
         if (!this.runOnce) {
            this.runOnce = true;
            // The copy is taken before ensureClonedSpec, and the loops below index all three lists
            // by the turret list's size, so the hardpoint and hidden lists need at least that many
            // entries.
            this.ANGLES = new ArrayList<>(weapon.getSpec().getTurretAngleOffsets());
            weapon.ensureClonedSpec();
         }

         if (this.restart) {
            for(j = 0; j < weapon.getSpec().getTurretAngleOffsets().size(); ++j) {
               weapon.getSpec().getHardpointAngleOffsets().set(j, this.ANGLES.get(j));
               weapon.getSpec().getTurretAngleOffsets().set(j, this.ANGLES.get(j));
               weapon.getSpec().getHiddenAngleOffsets().set(j, this.ANGLES.get(j));
            }
         }

         // The timer grows by amount / 2 per frame, so the offset moves 7.5 degrees per second: a
         // base of 5 after one second at full charge becomes 5 + 15 * 0.5 = 12.5, with no upper
         // clamp.
         if (weapon.getChargeLevel() >= 0.99F) {
            this.restart = false;
            this.timer += amount / SWEEP_INTERVAL;

            for(j = 0; j < weapon.getSpec().getTurretAngleOffsets().size(); ++j) {
               weapon.getSpec().getHardpointAngleOffsets().set(j, this.ANGLES.get(j) + MAX_OFFSET * this.timer);
               weapon.getSpec().getTurretAngleOffsets().set(j, this.ANGLES.get(j) + MAX_OFFSET * this.timer);
               weapon.getSpec().getHiddenAngleOffsets().set(j, this.ANGLES.get(j) + MAX_OFFSET * this.timer);
            }
         } else if (!this.restart && weapon.getChargeLevel() <= 0.0F) {
            this.timer = 0.0F;
            this.restart = true;
         }

         Vector2f particle_location;
         Vector2f particle_velocity;
         float particle_distance;
         float particle_size;
         float particle_angle;
         float particle_speed;
         if (this.charging) {
            // After a shot, once cooldown has ended and charge is below 1, both cycle flags clear.
            if (this.firing && weapon.getCooldownRemaining() <= 0.0F && weapon.getChargeLevel() < 1.0F) {
               this.charging = false;
               this.firing = false;
            } else {
               int particle_count;
               if (weapon.getChargeLevel() < 1.0F && weapon.getCooldownRemaining() <= 0.0F) {
                  if (charge_level > this.last_charge_level) {
                     if (charge_level > this.last_charge_level && weapon.isFiring()) {
                        // The count scales with charge and truncates: 0.5 gives 2, and anything
                        // under 0.2 gives none.
                        particle_count = (int)(CHARGEUP_PARTICLE_COUNT_FACTOR * charge_level);

                        for(int i = 0; i < particle_count; ++i) {
                           particle_distance = MathUtils.getRandomNumberInRange(CHARGEUP_PARTICLE_DISTANCE_MIN, CHARGEUP_PARTICLE_DISTANCE_MAX);
                           particle_size = MathUtils.getRandomNumberInRange(CHARGEUP_PARTICLE_SIZE_MIN, CHARGEUP_PARTICLE_SIZE_MAX);
                           // Each particle reuses one distance, size and angle at all four
                           // barrels, within 90 degrees either side of the facing.
                           particle_angle = MathUtils.getRandomNumberInRange(-90.0F, 90.0F);

                           for(j = 0; j < NUM_OFFSETS; ++j) {
                              particle_location = MathUtils.getPointOnCircumference(points.get(j), particle_distance, particle_angle + weapon.getCurrAngle());
                              // Speed is distance over lifetime, and the velocity points back
                              // toward the barrel on top of the ship's velocity, so each particle
                              // arrives as it expires: 60 units gives 300 per second for 0.2
                              // seconds.
                              particle_speed = particle_distance / CHARGEUP_PARTICLE_DURATION;
                              particle_velocity = MathUtils.getPointOnCircumference(weapon.getShip().getVelocity(), particle_speed, 180.0F + particle_angle + weapon.getCurrAngle());
                              engine.addHitParticle(particle_location, particle_velocity, particle_size, CHARGEUP_PARTICLE_BRIGHTNESS, CHARGEUP_PARTICLE_DURATION, CHARGEUP_PARTICLE_COLOR);
                           }
                        }
                     }
                  } else {
                     // Charge that is not rising counts as firing; clearing restart here keeps the
                     // base-angle reset from running.
                     this.firing = true;
                     this.restart = false;
                     if (weapon.isFiring()) {
                        for(j = 0; j < NUM_OFFSETS; ++j) {
                           // The glow grows with charge: size is 8 times charge plus up to 8 at
                           // random, and brightness is 0.3 times charge.
                           Global.getCombatEngine().addHitParticle(points.get(j), ZERO, (float)Math.random() * 8.0F + 8.0F * weapon.getChargeLevel(), weapon.getChargeLevel() * 0.3F, 0.2F, new Color(MathUtils.getRandomNumberInRange(200, 255), MathUtils.getRandomNumberInRange(150, 200), MathUtils.getRandomNumberInRange(50, 150), 255));
                        }
                     }
                  }
               } else if (weapon.getChargeLevel() > 0.0F && weapon.getCooldownRemaining() <= 0.0F) {
                  this.charging = true;
               }
            }
         }

         // Stored last so that the next frame compares against this frame's charge.
         this.last_charge_level = charge_level;
      }
   }

}
