/*
 * Drone auxiliary variant that, after ship creation, puts the yrxp_ecm_drone_wing wing into wing
 * slot 0 of the variant. It allows installation only on ships with enough cargo space and no other
 * fighter bays. The CREW_REQ and CARGO_REQ figures shown in its tooltip come from the
 * yrxp_DroneAuxiliary parent.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class yrxp_SylphDroneAuxiliary extends yrxp_DroneAuxiliary {

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Passes when the ship has no fighter bays, or exactly one while this hullmod is already
        // installed. The ship also needs cargo capacity of at least CARGO_REQ and neither
        // phasefield nor yrxp_ordinance_bays; a null ship fails.
        if (ship != null &&
                (
                        ship.getNumFighterBays() <= 0
                                || (ship.getNumFighterBays() == 1 && ship.getVariant().hasHullMod("yrxp_SylphDroneAuxiliary"))
                )
                && ship.getHullSpec().getCargo() >= CARGO_REQ
                && !ship.getVariant().hasHullMod("phasefield")
                && !ship.getVariant().hasHullMod("yrxp_ordinance_bays")) {
            return true;
        }
        return false;
    }


    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Overwrites whatever wing was in slot 0 each time effects are applied.
        ship.getVariant().setWingId(0, "yrxp_ecm_drone_wing");
    }


    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);

        tooltip.setBulletedListMode("    \u2022 ");
        // Both figures are fixed, +20 and -80. CARGO_REQ is also the cargo minimum in
        // isApplicableToShip.
        tooltip.addPara("Crew Requirement: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "+" + Math.round(CREW_REQ));
        tooltip.addPara("Cargo Space: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "-" + Math.round(CARGO_REQ));
        tooltip.addSectionHeading("Wing Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        // Bullet mode is cleared before the image block so the drone description gets no bullet
        // prefix.
        tooltip.setBulletedListMode(null);
        // beginImageWithText returns a nested tooltip beside a 32-unit sprite. It must be filled
        // before addImageWithText places it in the outer tooltip.
        TooltipMakerAPI text = tooltip.beginImageWithText(Global.getSettings().getSpriteName("hullmods", "yrxp_info_sylph"), 32f);
        text.addPara("%s\nA small remote-controlled drone carrying a folding, retractable jammer boom. It stays close to its " +
                "mothership, protecting it from incoming missile threats.", 3f, Global.getSettings().getDesignTypeColor("Yuri Expedition"), "Sylph ECM Drone");

        tooltip.addImageWithText(3f);
    }
}
