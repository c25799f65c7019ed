/*
 * Fires extra missiles during combat. On a frame when the ship is ready, each missile weapon whose
 * charge level is above 0.75 spawns one missile, and the ship then waits for a cooldown timer
 * before it can fire again. The timer and the ready flag are kept per ship in its custom data. The
 * spread angle cycles through four offsets using a counter stored on the hullmod object. An S-mod
 * switches the spawned projectile id, and the tooltip sections describe the missile and how it
 * pairs with two missile-rack mods.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_ExtensionPods extends yrxp_ComplexHullMod 
{
    /**
     * Projectile spec ids passed to spawnProjectile. S_MISSILE_ID is used when this mod is an
     * S-mod on the variant.
     */
    private final String MISSILE_ID = "yrxp_srm_33", S_MISSILE_ID = "yrxp_srm_34";
    private static final Vector2f ZERO = new Vector2f();
    private boolean runOnce = false;
    private float maxRange = 0f;
    private String ID;
    private String ERROR = "yrxp_IncompatibleHullmodWarning";
    /**
     * Custom data keys: INTERVAL_ID holds each ship's IntervalUtil and READY_ID holds a Boolean. A
     * missing READY_ID value counts as ready.
     */
    private String INTERVAL_ID = "yrxp_extpod_shipinterval";
    private String READY_ID = "yrxp_extpod_ready";
    
    private boolean isReady = false;
    /**
     * Cycles 0 to 3 and picks the angle offset in mirv. It lives on the hullmod object, not in
     * ship custom data.
     */
    private int missileIndex=0;   
    
    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship==null) return;
        IntervalUtil shipInterval = null;
        // Cooldown of 0.5 s, halved to 0.25 s when either missile-rack mod is on the variant.
        float SHIP_INTERVAL = 0.5f;
        // The timer is created on the first call for a ship and stored in its custom data, so
        // later frames reuse it. The racks check therefore happens only once.
        if (ship.getCustomData().get(INTERVAL_ID) == null) {
            boolean hasEMR = ship.getVariant().hasHullMod("missleracks") ||ship.getVariant().hasHullMod("yrxp_full_missile_racks");
            if (hasEMR) {
                shipInterval = new IntervalUtil(SHIP_INTERVAL/2, SHIP_INTERVAL/2);
            } else {
                shipInterval = new IntervalUtil(SHIP_INTERVAL, SHIP_INTERVAL);
            }
            ship.setCustomData(INTERVAL_ID, shipInterval);
        } else {
            shipInterval = (IntervalUtil)ship.getCustomData().get(INTERVAL_ID);
        }
        
        // A missing flag counts as ready, so the ship can fire on its first frame.
        if (ship.getCustomData().get(READY_ID) == null || (Boolean)ship.getCustomData().get(READY_ID)==true) {
            boolean isFiring = false;
            // Every weapon is checked in the same frame, so two missile weapons above 0.75 charge
            // both spawn a missile. Example: starting at index 0, they get offsets -15 and 15, and
            // the index ends at 2.
            for (WeaponAPI weapon : ship.getAllWeapons()) {
                isFiring = Math.max(weapon.getChargeLevel(), 0f) > 0.75;
                if (isFiring && weapon.getType().compareTo(WeaponAPI.WeaponType.MISSILE) == 0) {
                    ship.setCustomData(READY_ID, false);
                    mirv(ship, weapon, weapon.getCurrAngle(), missileIndex);
                    missileIndex += 1;
                    // Wraps after 3, so the offsets repeat every four spawns.
                    if (missileIndex>3) missileIndex=0;
                }
            }
        } else {
            // The timer advances only while the ship is not ready, so the cooldown counts from the
            // frames after firing.
            shipInterval.advance(amount);
            if (shipInterval.intervalElapsed()) {
                ship.setCustomData(READY_ID, true);
            }
        }
    }
    
    /**
     * Spawns one missile at the weapon's location, turned by the offset chosen by mirvIndex. It
     * hands the ship's target to the missile when that target is within 1500 units.
     */
    public void mirv(ShipAPI ship, WeaponAPI weapon, float correctAngle, int mirvIndex) {
        float angleOffset, angle;
        
        //spread out the missiles, starting with one pair in parallel slightly to both sides, plus a pair that aims 30 degrees to both sides
        switch (mirvIndex) {
            case 1:
                angleOffset=15;
                break;
            case 2:
                angleOffset=-30;
                break;
            case 3:
                angleOffset=30;
                break;
            // Index 0 and any value outside 1 to 3 use -15.
            default:
                angleOffset=-15;
                break;
        }
        
        angle = correctAngle + angleOffset;
        // Wraps the angle into 0 to 360. Example: 10 + -15 = -5 becomes 355, and 350 + 30 = 380
        // becomes 20. One wrap is enough when correctAngle is already in that range, since the
        // offsets are at most 30.
        if (angle<0) {
            angle += 360;
        } else if (angle>=360)  {
            angle -= 360;
        }

        Vector2f location = weapon.getLocation();
        String missileToUse;
        if (ship.getMutableStats().getVariant().getSMods().contains("yrxp_ExtensionPods")) {
            missileToUse = S_MISSILE_ID;
        } else {
            missileToUse = MISSILE_ID;
        }
        
        // The velocity is the point 200 units from the ship's velocity vector in the firing
        // direction. Example: a ship velocity of (0,0) with angle 0 gives (200,0).
        MissileAPI newMissile = (MissileAPI) Global.getCombatEngine().spawnProjectile(ship, 
            weapon,
            missileToUse, 
            location, 
            angle, 
            MathUtils.getPointOnCircumference(ship.getVelocity(), 200f, angle));
        newMissile.setFromMissile(true);
        
		// Without a ship target, the missile keeps whatever target its own AI picks.
		if (ship.getShipTarget() == null) return;
        // Comparing squared distances, against 2,250,000, avoids a square root. The cast assumes
        // the spawned missile's AI is a GuidedMissileAI.
        if ( MathUtils.getDistanceSquared(newMissile, ship.getShipTarget()) < 1500 * 1500)
        {
            GuidedMissileAI subAI = ((GuidedMissileAI) newMissile.getMissileAI());
            subAI.setTarget(ship.getShipTarget());
        }
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Launches extra missiles whenever a missile mount fires.", 3f, Global.getSettings().getColor("standardTextColor"));
        tooltip.addSectionHeading("Weapon Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        // The missile stats shown are fixed text and are not read from the projectile specs.
        if (ship != null && ship.getMutableStats().getVariant().getSMods().contains("yrxp_ExtensionPods")) {
            tooltip.addPara("%s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getPositiveHighlightColor(), "AW-34 Sticker HV-Missile");
            tooltip.addPara("Damage Type: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getPositiveHighlightColor(), "Kinetic");
            tooltip.addPara("Damage: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getPositiveHighlightColor(), "75");
            tooltip.addPara("Speed: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getPositiveHighlightColor(), "Fast");
            tooltip.addPara("Tracking: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getPositiveHighlightColor(), "Limited");
        } else {
            tooltip.addPara("%s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getHighlightColor(), "AW-33 Sparkler Missile");
            tooltip.addPara("Damage Type: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getHighlightColor(), "High Explosive");
            tooltip.addPara("Damage: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getHighlightColor(), "50");
            tooltip.addPara("Speed: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getHighlightColor(), "Very Fast");
            tooltip.addPara("Tracking: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getHighlightColor(), "Good");
        }
    }
    
    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        // N/A
    }
    
    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Hullmod Interactions", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        boolean hasCombo = false;
        // Each missile-rack mod gets its own image row, highlighted when installed and grayed with
        // a disabled sprite otherwise.
        if (ship != null && ship.getVariant().hasHullMod("missleracks")) {
            hasCombo = true;
        }
        if (hasCombo) {
            TooltipMakerAPI text = tooltip.beginImageWithText("graphics/hullmods/expanded_missile_racks.png", 32);
            text.addPara("%s\nFiring rate is doubled", 
                    3f, Misc.getHighlightColor(), "Expanded Missile Racks");
        } else {
            TooltipMakerAPI text = tooltip.beginImageWithText(Global.getSettings().getSpriteName("hullmods", "missileracks_disabled"), 32);
            text.addPara("%s\nFiring rate increases if these hullmods are paired together.", 
                    3f, Misc.getGrayColor(), "Expanded Missile Racks");
        }
        // Closes the image row started by beginImageWithText. Each row needs its own call.
        tooltip.addImageWithText(3f);
        // Reset so the second rack mod is checked on its own.
        hasCombo = false;
        if (ship != null && ship.getVariant().hasHullMod("yrxp_full_missile_racks")) {
            hasCombo = true;
        } 
        if (hasCombo) {
            TooltipMakerAPI text = tooltip.beginImageWithText(Global.getSettings().getSpriteName("hullmods", "yrxp_full_missile_racks"), 32);
            text.addPara("%s\nFiring rate is doubled", 
                    3f, Misc.getHighlightColor(), "Standardized Missile Racks");
        } else {
            TooltipMakerAPI text = tooltip.beginImageWithText(Global.getSettings().getSpriteName("hullmods", "yrxp_full_missile_racks_disabled"), 32);
            text.addPara("%s\nFiring rate increases if these hullmods are paired together.", 
                    3f, Misc.getGrayColor(), "Standardized Missile Racks");
        }
        tooltip.addImageWithText(3f);
        tooltip.setBulletedListMode(null);
    }
	
    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        // A null ship always gets the grayed version of the section.
        boolean isSMod = ship != null && ship.getMutableStats().getVariant().getSMods().contains("yrxp_ExtensionPods");
        if (isSMod) {
            tooltip.addSectionHeading("S-mod Bonus", Misc.getStoryOptionColor(), Misc.getStoryDarkColor(), Alignment.TMID, 10f);
            tooltip.setBulletedListMode("    • ");
            tooltip.addPara("Switch missile: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getPositiveHighlightColor(), "AW-34 Sticker HV-Missile");
        } else {
            tooltip.addSectionHeading("S-mod Bonus", Misc.getGrayColor(), Misc.setAlpha(Misc.scaleColorOnly(Misc.getGrayColor(), 0.4f), 175), Alignment.TMID, 10f);
            tooltip.setBulletedListMode("    • ");
            tooltip.addPara("Switch missile: %s ", 3f, Misc.getGrayColor(),
                    Misc.getGrayColor(), "AW-34 Sticker HV-Missile");
        }
    }
}
