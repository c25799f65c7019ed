/*
 * Cuts the hull damage a ship takes by 40 percent and holds a set of hull mod ids that may not
 * share a ship with it. The damage modifier goes on the stats before ship creation. After
 * creation, any blocked id still on the variant is swapped for a warning mod. isApplicableToShip
 * and getUnapplicableReason scan the same set to refuse installation and to name the first clash
 * found.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.HashSet;
import java.util.Set;

public class yrxp_FlakJacket extends BaseHullMod {
    private final float explosive = -33f;
    private final float kinetic = -5f;
    private final float frag = -5f;
    /**
     * Used as a percent on hull damage taken, so 100 hull damage becomes 60 when no other modifier
     * applies; getDescriptionParam renders it as -40% for index 0.
     */
    private final float toughness_bonus = -40f;
    private final float armor_bonus = -50f;
    private final float hp_bonus = 100f;
    /**
     * Read by all three checks below. An id found here on the variant blocks installation, and
     * after creation it is replaced by ERROR.
     */
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();

    private  String ERROR = "yrxp_IncompatibleHullmodWarning";

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getHullDamageTakenMult().modifyPercent(id, toughness_bonus);
   }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
    }

    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) return "" + Math.round(toughness_bonus) + "%";
        else return null;
    }


    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                return false;
            }
        }
        return true;
    }
    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                return "Can not be installed in conjunction with " + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
            }
        }
        return null;
    }

}
