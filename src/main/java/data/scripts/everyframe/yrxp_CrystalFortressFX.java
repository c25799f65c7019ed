/*
 * Per-frame weapon effect that locks a ship's missile weapon and ship system while an armor module
 * survives. The first branch scans the ship's weapon slots and child modules, and it repeats every
 * frame until a module in the FRONT station slot is found. After that, while the module is alive,
 * the system cooldown and the CRYSTAL_RAIN weapon's cooldown are pinned each frame and the
 * MISSILE_COVER decoration shows frame 0. Once the module dies, the decoration switches to frame 1
 * and the locks are no longer reapplied.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class yrxp_CrystalFortressFX implements EveryFrameWeaponEffectPlugin {

  private ShipAPI ship;
  private ShipSystemAPI system;


  public static final String armorID = "FRONT";
  public static final String decoID = "MISSILE_COVER";
  public static final String weaponID = "CRYSTAL_RAIN";

  private static final Vector2f ZERO = new Vector2f();

  private ShipAPI armor;

  private WeaponAPI missileWeapon;
  private WeaponAPI deco;

  private boolean activation = false;
  private boolean runOnce = false;
  private boolean coverExists = false;

  @Override
  public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
    if (Global.getCombatEngine().isPaused()) return;


    // Setup runs again while no armor module has been found, so a ship without one rescans its
    // weapons and modules every frame.
    if (!runOnce || ship == null || system == null || !coverExists) {

      ship = weapon.getShip();
      system = ship.getSystem();

      ship.getMutableStats();

      List<WeaponAPI> weapons = ship.getAllWeapons();
      for (WeaponAPI w : weapons) {

        // Slot ids must match exactly; compareTo returns 0 only for equal strings.
        int compTInt = w.getSlot().getId().compareTo(weaponID);
        if (compTInt == 0) {
          missileWeapon = w;
          compTInt = 1;
        }

        compTInt = w.getSlot().getId().compareTo(decoID);
        if (compTInt == 0) {
          deco = w;
          compTInt = 1;
        }

      }

      if (!ship.getChildModulesCopy().isEmpty()) {
        for (ShipAPI m : ship.getChildModulesCopy()) {
          int compTInt = m.getStationSlot().getId().compareTo(armorID);


          if (compTInt == 0) {
            armor = m;
          }
        }
      }
      if (armor != null) {
        coverExists = true;
      }
      runOnce = true;
    }
    else {
      // The decoration frame tracks the armor: frame 0 while the module stands, frame 1 after it
      // is destroyed.
      if (coverExists) {
        if (armor.isAlive()) {
          ship.getSystem().setCooldownRemaining(1f); // Lock the system as long as the armor is up
          missileWeapon.setRemainingCooldownTo(weapon.getCooldown()); // Lock the missiles as long as the armor is up
          deco.getAnimation().setFrame(0);
        }
        else {
          deco.getAnimation().setFrame(1);
        }
      }
    }
  }

}
