/*
 * Cuts energy and EMP damage taken to a tenth, and checks a set of blocked hullmod ids. The
 * applicability check and the unapplicable reason walk that set. After the ship is built, each
 * blocked mod found on the variant is swapped for the warning hullmod.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import java.util.HashSet;
import java.util.Set;

public class yrxp_AntiBeamCloak extends BaseHullMod {
    private final float energy = -90;
    private final float emp = -90;
    private final float toughness_bonus = 5;
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    private String ERROR = "yrxp_IncompatibleHullmodWarning";

    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) { //Reduces energy and EMP damage taken by 90%.
        // The percent is turned into a multiplier: 1 + (-90 × 0.01) = 0.1, so 100 energy damage
        // lands as 10.
        stats.getEnergyDamageTakenMult().modifyMult(id, 1f + (energy * 0.01f));
        stats.getEmpDamageTakenMult().modifyMult(id, 1f + (emp * 0.01f));
    }

    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            // Each blocked mod found is removed and the warning mod is added in its place, once
            // per blocked id.
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
    }

    public String getDescriptionParam(int index, HullSize hullSize) {
        if (index == 0) {
            // Math.round(-90f) gives -90, so the parameter reads "-90%", with the sign included.
            return "" + (Math.round(energy)) + "%";
        }
        if (index == 1) {
            return "" + (Math.round(emp)) + "%";
        }
        return null;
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
                // The display name comes from the settings' hullmod spec for the first blocked id
                // found on the variant.
                return "Can not be installed in conjunction with " + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
            }
        }
        return null;
    }

}
