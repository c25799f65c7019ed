/*
 * Applies fixed combat stat changes once the ship is built: much longer ballistic and missile
 * range, paid for with more weapon damage taken and slower ballistic and energy fire, plus
 * slightly faster projectiles.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

public class yrxp_targeting_firebase extends BaseHullMod {

    /**
     * Used as a direct multiplier, so 50 makes both ballistic and missile range fifty times
     * larger.
     */
    private final float RANGE_BOOST = 50f;
    private final float DAMAGE_TAKEN = 100f;
    private final float FIRERATE_REDUCTION = -10f;
    private final float SPEED_UP = 2f;

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        ship.getMutableStats().getBallisticWeaponRangeBonus().modifyMult(id, RANGE_BOOST);
        ship.getMutableStats().getMissileWeaponRangeBonus().modifyMult(id, RANGE_BOOST);

        // The remaining changes are percent modifiers: +100% weapon damage taken, -10% ballistic
        // and energy rate of fire, and +2% projectile speed from SPEED_UP.
        ship.getMutableStats().getWeaponDamageTakenMult().modifyPercent(id, DAMAGE_TAKEN);
        ship.getMutableStats().getBallisticRoFMult().modifyPercent(id, FIRERATE_REDUCTION);
        ship.getMutableStats().getEnergyRoFMult().modifyPercent(id, FIRERATE_REDUCTION);
        ship.getMutableStats().getProjectileSpeedMult().modifyPercent(id, SPEED_UP);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Returns "50.0 times" for index 0, "90.0 percent" for index 1, "100.0 percent" for index
        // 2, and null otherwise.
        if (index == 0) {
            return RANGE_BOOST + " times";
        }
        if (index == 1) {
            return (100 + FIRERATE_REDUCTION) + " percent";
        }
        if (index == 2) {
            return DAMAGE_TAKEN + " percent";
        }
        return null;
    }
}
