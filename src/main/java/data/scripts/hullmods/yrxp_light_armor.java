/*
 * Trades half of a ship's armor for faster movement and a small flux dissipation gain, scaled by
 * hull size through two lookup tables. Before the ship is built, applyEffectsBeforeShipCreation
 * turns each percent constant or table entry into a stat multiplier. After it is built, any
 * hullmod in BLOCKED_HULLMODS is pulled off the variant and replaced by the warning mod.
 * isApplicableToShip and getUnapplicableReason scan the same set, so one id added there blocks
 * installation, triggers stripping and produces the refusal message together. The tooltip
 * overrides print their figures from shipEngines, shipFlux and shipArmor.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.YRXPModPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class yrxp_light_armor extends yrxp_ComplexHullMod {

    /**
     * Percent added to maximum speed for each hull size; a destroyer's 25 becomes a multiplier of
     * 1.25. Every hull size passed in needs an entry, because a missing one makes get return null,
     * and unboxing it throws NullPointerException.
     */
    private static final Map<ShipAPI.HullSize, Float> shipSpeed = new HashMap<>();

    static {
        shipSpeed.put(ShipAPI.HullSize.DEFAULT, 15f);
        shipSpeed.put(ShipAPI.HullSize.CAPITAL_SHIP, 15f);
        shipSpeed.put(ShipAPI.HullSize.CRUISER, 20f);
        shipSpeed.put(ShipAPI.HullSize.DESTROYER, 25f);
        shipSpeed.put(ShipAPI.HullSize.FRIGATE, 15f);
    }

    /**
     * Percent added to acceleration, deceleration, turn acceleration and maximum turn rate for
     * each hull size; the same missing-entry rule as shipSpeed applies, and the tooltip reads its
     * figures from this table.
     */
    private static final Map<ShipAPI.HullSize, Float> shipEngines = new HashMap<>();

    static {
        shipEngines.put(ShipAPI.HullSize.DEFAULT, 15f);
        shipEngines.put(ShipAPI.HullSize.CAPITAL_SHIP, 15f);
        shipEngines.put(ShipAPI.HullSize.CRUISER, 20f);
        shipEngines.put(ShipAPI.HullSize.DESTROYER, 25f);
        shipEngines.put(ShipAPI.HullSize.FRIGATE, 15f);
    }

    private float shipHull = 25f;
    /**
     * Percent of armor removed: 50 gives an armor multiplier of 1 - 0.5 = 0.5, and the tooltip
     * prints it as -50%.
     */
    private final float shipArmor = 50f;
    /**
     * Percent added to flux dissipation, giving a multiplier of 1.05.
     */
    private final float shipFlux = 5f;
    /**
     * Hullmod ids that cannot share a ship with this one; filled once in the static block below
     * and scanned by the placement checks and the post-creation strip.
     */
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    /**
     * Id of the hullmod added to a variant whenever a blocked hullmod is removed from it.
     */
    private final String ERROR = "yrxp_IncompatibleHullmodWarning";

    static {
        BLOCKED_HULLMODS.add("heavyarmor");
        BLOCKED_HULLMODS.add("ii_armor_package");
        BLOCKED_HULLMODS.add("yrxp_ordinance_bays");
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Each percent becomes a multiplier by scaling by 0.01: armor is 1 - 50 × 0.01 = 0.5, and
        // a cruiser's engine entry is 1 + 20 × 0.01 = 1.2.
        stats.getArmorBonus().modifyMult(id, 1f - shipArmor * 0.01f);
        stats.getAcceleration().modifyMult(id, 1f + shipEngines.get(hullSize) * 0.01f);
        stats.getDeceleration().modifyMult(id, 1f + shipEngines.get(hullSize) * 0.01f);
        stats.getTurnAcceleration().modifyMult(id, 1f + shipEngines.get(hullSize) * 0.01f);
        stats.getMaxTurnRate().modifyMult(id, 1f + shipEngines.get(hullSize) * 0.01f);
        // Speed draws on shipSpeed while the four handling stats above draw on shipEngines, so the
        // two tables can be tuned separately.
        stats.getMaxSpeed().modifyMult(id, 1f + shipSpeed.get(hullSize) * 0.01f);
        stats.getFluxDissipation().modifyMult(id, 1f + shipFlux * 0.01f);
    }

    // Strips any blocked hullmod from the variant and flags it with the incompatibility warning mod
    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // This catches a blocked mod that is on the variant despite the placement check: each one
        // found is removed and ERROR is added.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Refuses installation as soon as any blocked id is present; a variant with none of them,
        // or with no hullmods at all, passes.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // Names the first blocked hullmod met in iteration order, which a HashSet leaves
        // unspecified, so with two present either name may appear. Returns null when none is
        // present, matching isApplicableToShip returning true.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                return "Can not be installed in conjunction with " + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
            }
        }
        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"),
                Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");

        // With a ship, only the value for its hull size is shown. Without one, each line lists
        // frigate/destroyer/cruiser/capital, which with the current table reads +15/25/20/15%.
        if (ship != null) {
            tooltip.addPara("Top Speed: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(hullSize)) + "%");
            tooltip.addPara("Turn Rate: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(hullSize)) + "%");
            tooltip.addPara("Acceleration: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(hullSize)) + "%");
            tooltip.addPara("Deceleration: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(hullSize)) + "%");
        } else {
            tooltip.addPara("Top Speed: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(ShipAPI.HullSize.FRIGATE))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.DESTROYER))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.CRUISER))
                            + "/" + Math.round(((float) shipEngines.get(ShipAPI.HullSize.CAPITAL_SHIP))) + "%");
            tooltip.addPara("Turn Rate: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(ShipAPI.HullSize.FRIGATE))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.DESTROYER))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.CRUISER))
                            + "/" + Math.round(((float) shipEngines.get(ShipAPI.HullSize.CAPITAL_SHIP))) + "%");
            tooltip.addPara("Acceleration: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(ShipAPI.HullSize.FRIGATE))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.DESTROYER))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.CRUISER))
                            + "/" + Math.round(((float) shipEngines.get(ShipAPI.HullSize.CAPITAL_SHIP))) + "%");
            tooltip.addPara("Deceleration: %s (based on hull size)",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round(shipEngines.get(ShipAPI.HullSize.FRIGATE))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.DESTROYER))
                            + "/" + Math.round(shipEngines.get(ShipAPI.HullSize.CRUISER))
                            + "/" + Math.round(((float) shipEngines.get(ShipAPI.HullSize.CAPITAL_SHIP))) + "%");
        }
        tooltip.addPara("Flux Capacity: %s ",
                3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round((shipFlux)) + "%");
        tooltip.addPara("Flux Dissipation: %s ",
                3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "+" + Math.round((shipFlux)) + "%");
        // Shown in the negative highlight color because it is a penalty; with shipArmor at 50 it
        // prints -50%.
        tooltip.addPara("Armor: %s",
                3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "-" + Math.round((shipArmor)) + "%");
        // Turns bulleted mode off again so whatever is added to the tooltip next is not bulleted.
        tooltip.setBulletedListMode(null);
    }

    /**
     * This hullmod has no combo or S-mod notes, so both of these sections add nothing.
     */
    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
    }

    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
    }

    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"),
                Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Incompatible with %s",
                3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Heavy Armor");
        tooltip.addPara("Incompatible with %s",
                3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Expanded Ordinance Bays");
        // The Imperial Armor Package line appears only when YRXPModPlugin reports that mod
        // present, while the ii_armor_package entry in BLOCKED_HULLMODS is checked regardless.
        if (YRXPModPlugin.imperiumExists) {
            tooltip.addPara("Incompatible with %s",
                    3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Imperial Armor Package");
        }
        tooltip.setBulletedListMode(null);
    }
}
