/*
 * Hull modification that, before ship creation, cuts high explosive damage taken to 67% and energy
 * and EMP damage taken to 85%, and scales top speed, acceleration, deceleration and turning to
 * 85%. After creation it strips any blocked hullmod from the variant, swapping in a warning
 * hullmod, and overwrites the armor grid cells from the middle row up with values above the cell
 * maximum. isApplicableToShip and getUnapplicableReason read the same BLOCKED_HULLMODS set, so the
 * refit screen refuses the pairing and an existing pairing is cleaned up. Tooltip text comes from
 * getDescriptionParam and the add*Details hooks, which read the constants and the per-hull-size
 * tooltip figures rather than the grid values.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds armor to the ship's armor grid, reduces high explosive, energy and EMP damage taken,
 * and cuts speed and manoeuvrability.
 * - Incompatible with Minimal Armor Package and Expanded Ordinance Bays
 */
public class yrxp_SplitBallisticShield extends yrxp_ComplexHullMod {
    /**
     * Per-hull-size armor figures shown in the tooltip and description; the grid code never reads
     * this map and uses armor_bonus instead.
     */
    private static final Map<ShipAPI.HullSize, Float> tooltip_armor_bonus = new HashMap<>();
    /**
     * Percent changes to damage taken. applyEffectsBeforeShipCreation turns each into a multiplier
     * 1 + p/100, so -33 becomes 0.67 and -15 becomes 0.85.
     */
    private final float explosive = -33f;
    private final float energy = -15f;
    private final float emp = -15f;
    /**
     * Amount added on top of getMaxArmorInCell for each raised grid cell, keyed by hull size with
     * DEFAULT included.
     */
    private static final Map<ShipAPI.HullSize, Float> armor_bonus = new HashMap<>();
    /**
     * Printed as description parameter 4 (30%); no stat modifier in this class reads it.
     */
    private final float toughness_bonus = 30f;
    /**
     * Applied as a 0.85 multiplier to top speed, acceleration, deceleration, turn acceleration and
     * max turn rate.
     */
    private final float engine_malus = -15f;
    /**
     * Hullmod IDs that block installation and are stripped from the variant after ship creation.
     * When both are fitted, HashSet iteration order decides which one getUnapplicableReason names.
     */
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();

    static {
        armor_bonus.put(ShipAPI.HullSize.DEFAULT, 100f);
        armor_bonus.put(ShipAPI.HullSize.CAPITAL_SHIP, 400f);
        armor_bonus.put(ShipAPI.HullSize.CRUISER, 300f);
        armor_bonus.put(ShipAPI.HullSize.DESTROYER, 200f);
        armor_bonus.put(ShipAPI.HullSize.FRIGATE, 100f);
        tooltip_armor_bonus.put(ShipAPI.HullSize.DEFAULT, 500f);
        tooltip_armor_bonus.put(ShipAPI.HullSize.CAPITAL_SHIP, 2000f);
        tooltip_armor_bonus.put(ShipAPI.HullSize.CRUISER, 1500f);
        tooltip_armor_bonus.put(ShipAPI.HullSize.DESTROYER, 1000f);
        tooltip_armor_bonus.put(ShipAPI.HullSize.FRIGATE, 500f);
        BLOCKED_HULLMODS.add("yrxp_ordinance_bays");
        BLOCKED_HULLMODS.add("yrxp_light_armor");
    }

    /**
     * Hullmod ID added to the variant in place of each blocked hullmod that is removed.
     */
    private String ERROR = "yrxp_IncompatibleHullmodWarning";


    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Example: 100 high explosive damage becomes 67, and 100 energy or EMP damage becomes 85.
        stats.getHighExplosiveDamageTakenMult().modifyMult(id, 1f + (explosive / 100f));
        stats.getEnergyDamageTakenMult().modifyMult(id, 1f + (energy / 100f));
        stats.getEmpDamageTakenMult().modifyMult(id, 1f + (emp / 100f));
        // A 300 top speed becomes 255 under the 0.85 multiplier, and the same factor applies to
        // each of the four handling stats below.
        stats.getMaxSpeed().modifyMult(id, 1f + (engine_malus / 100f));
        stats.getAcceleration().modifyMult(id, 1f + (engine_malus / 100f));
        stats.getDeceleration().modifyMult(id, 1f + (engine_malus / 100f));
        stats.getTurnAcceleration().modifyMult(id, 1f + (engine_malus / 100f));
        stats.getMaxTurnRate().modifyMult(id, 1f + (engine_malus / 100f));

    }


    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // A blocked mod already on the variant is removed rather than rejected, and the warning
        // mod is added once for each removed ID.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
        ArmorGridAPI armorGrid = ship.getArmorGrid();
        int xLimit = armorGrid.getRightOf() * 2 + 1;
        int yLimit = armorGrid.getAbove() * 2 + 1;

        // Raise the armor of the cells from the grid's middle row upwards above the cell maximum
        for (int x = armorGrid.getRightOf() * 2; x >= 0; x--) {
            // Covers columns getRightOf()*2 down to 0, in each row from the middle row to the top.
            for (int y = armorGrid.getAbove(); y < yLimit; y++) {
                // Sets the value rather than adding to it, so any damage already in the cell is
                // replaced. A cruiser cell with maximum 50 ends at 50 + 300 = 350, and with
                // getAbove() = 3 the rows covered are 3 to 6.
                armorGrid.setArmorValue(x, y, armorGrid.getMaxArmorInCell() + armor_bonus.get(ship.getHullSize()));
            }
        }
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


    /**
     * Returns the display name of the first blocked hullmod found on the variant, looked up
     * through the settings spec. Returns null when none is fitted, matching the true case of
     * isApplicableToShip.
     */
    public String getUnapplicableReason(ShipAPI ship) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                return "Can not be installed in conjunction with " + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
            }
        }
        return null;
    }


    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Indices 0 to 5 fill the description placeholders; any other index yields null.
        if (index == 0) {
            return (Math.round(explosive) ) + "%";
        } else if (index == 1) {
            return (Math.round(energy) ) + "%";
        } else if (index == 2) {
            return (Math.round(emp) ) + "%";
        } else if (index == 3) {
        // Lists the tooltip figures for all four sizes regardless of hullSize, giving
        // "500/1000/1500/2000".
        return Math.round(tooltip_armor_bonus.get(ShipAPI.HullSize.FRIGATE)) + "/"
                + Math.round(tooltip_armor_bonus.get(ShipAPI.HullSize.DESTROYER)) + "/"
                + Math.round(tooltip_armor_bonus.get(ShipAPI.HullSize.CRUISER)) + "/"
                + Math.round(tooltip_armor_bonus.get(ShipAPI.HullSize.CAPITAL_SHIP));
        } else if (index == 4) {
            return (Math.round(toughness_bonus) ) + "%";
        } else if (index == 5) {
            return (Math.round(engine_malus) ) + "%";
        }
        return null;
    }


    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);

        tooltip.setBulletedListMode("    \u2022 ");
        // Reads the tooltip map for the current hull size, so a cruiser shows +1500.
        tooltip.addPara("Frontal Armor Bonus: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(), "+" + Math.round(tooltip_armor_bonus.get(hullSize)));
        // Resistances print as negative numbers such as -33%, but in the positive highlight
        // colour, since a lower damage-taken multiplier helps the ship.
        tooltip.addPara("High Explosive Resistance: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(), Math.round(explosive)  + "%");
        tooltip.addPara("Energy Resistance: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(), Math.round(energy)  + "%");
        tooltip.addPara("EMP Resistance: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getPositiveHighlightColor(), Math.round(emp)  + "%");
        tooltip.addPara("Top Speed: %s", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), Math.round(engine_malus)  + "%");
        tooltip.addPara("Turn Rate: %s", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), Math.round(engine_malus)  + "%");
        tooltip.addPara("Acceleration: %s", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), Math.round(engine_malus)  + "%");
        tooltip.addPara("Deceleration: %s", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), Math.round(engine_malus)  + "%");

        // Clearing bullet mode keeps later tooltip sections from inheriting the bullet prefix.
        tooltip.setBulletedListMode(null);
    }


    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }


    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    \u2022 ");
        // These names are literal text and are not read from BLOCKED_HULLMODS, so changing that
        // set does not change this list.
        tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Minimal Armor Package");
        tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Expanded Ordinance Bays");
        tooltip.setBulletedListMode(null);
    }


    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
    }
}
