/*
 * Grants one fighter bay before ship creation. After creation, it reads the captain's
 * yrxp_scramble_commander skill level to decide whether the mod keeps its permanent place on the
 * variant, logging the captain, the level and the outcome. getDescriptionParam supplies fixed
 * description strings by index. The effect section of the yrxp_ComplexHullMod tooltip shows the
 * bay bonus and a refit time figure, while the combo, S-mod and compatibility sections are empty.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class yrxp_ScrambleCommander extends yrxp_ComplexHullMod {
    private static Logger log = Global.getLogger(yrxp_ScrambleCommander.class);


    /**
     * Shown in the tooltip as +25%.
     */
    public static final int REFIT_TIME = 25;
    public static final int HANGAR_BONUS = 1;

    private static Map mag = new HashMap();
    static {
        mag.put(HullSize.FRIGATE, 0.0f);
        mag.put(HullSize.DESTROYER, 75.0f);
        mag.put(HullSize.CRUISER, 50.0f);
        mag.put(HullSize.CAPITAL_SHIP, 25.0f);
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Adds HANGAR_BONUS (1) bay as a flat amount.
        stats.getNumFighterBays().modifyFlat(id, HANGAR_BONUS);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // The mod removes itself when there is no captain, when the skill is at level 0, or when
        // the skill is at level 1 on a ship with no fighter bays besides the one this mod adds. Any
        // other level keeps it.
        boolean removeThis = false;
        PersonAPI captain = ship.getCaptain();
       if (captain == null) {
           log.info("Captain is null" + ship.getHullSpec().getBaseHullId());
           removeThis = true;
       } else {
           // Skill levels come back as floats and are compared exactly against 0 and 1.
           float skillLevel =captain.getStats().getSkillLevel("yrxp_scramble_commander");
           log.info("Check skill level" + skillLevel + ship.getHullSpec().getBaseHullId());
           if (skillLevel == 0) {
               removeThis = true;
           }
           // The bay count includes the one added before creation. A hull with no bays of its own
           // reads 1 and loses the mod at level 1, while a hull with one bay reads 2 and keeps it.
           if (skillLevel == 1 && ship.getNumFighterBays() <= HANGAR_BONUS){
               removeThis = true;
           }
       }
        // Log lines join their parts with no separator, so the hull id directly follows the value,
        // for example Remove this status:true and then the id.
        log.info("Remove this status:" + removeThis + ship.getHullSpec().getBaseHullId());
       if (removeThis==true) {
           log.info("Remove this !!");
           // Removes the permanent entry with the id yrxp_scramble_commander, the same string used
           // for the skill lookup.
           ship.getVariant().removePermaMod("yrxp_scramble_commander");
       }

    }



    /**
     * Uses the overload that also receives the ship, though none of the strings depend on it;
     * indices 2 and 3 and any index above 8 return null.
     */
    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize, ShipAPI ship) {

        // HANGAR_BONUS is 1, giving the text 1 Fighter Bay.
        if (index == 0) return HANGAR_BONUS + " Fighter Bay";
        if (index == 1) return "IW-110 Pixie";
        if (index == 4) return "Yuri Expedition";
        if (index == 5) return "Expanded Ordinance Bays";
        if (index == 6) return "Converted Hangars";
        if (index == 7) return "IMPORTANT: Due to engine limitations, upon mounting this on a ship, the LPC display will be bugged. It will be fixed after restarting the game. It is recommended to mount all of the Drone Auxiliary hullmods that you want so you only need to restart once.";
        if (index == 8) return "Apologies for the inconvenience.";

        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");

        tooltip.addPara("Fighter bays: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(),  ("+" + Math.round(HANGAR_BONUS)));

        tooltip.addPara("Refit time: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), ("+" + Math.round(REFIT_TIME) + "%"));

        tooltip.setBulletedListMode(null);
    }

    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }

    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
    }

    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }







}
