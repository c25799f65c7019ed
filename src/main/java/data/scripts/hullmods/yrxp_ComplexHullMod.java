/*
 * Fixes the order of the extra tooltip sections for hullmods that extend it: effect details, combo
 * details, s-mod details, then compatibility. Each subclass fills in the four abstract hooks.
 * Shared padding constants keep spacing the same across those tooltips.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

public abstract class yrxp_ComplexHullMod extends BaseHullMod {

    /**
     * Vertical gaps, in pixels, passed as the pad argument to tooltip calls. IMAGE_PAD is used as
     * the image size in beginImageWithText.
     */
    protected static final float PARA_PAD = 10f;
    protected static final float SECTION_PAD = 10f;
    protected static final float INTERNAL_PAD = 4f;
    protected static final float INTERNAL_PARA_PAD = 4f;
    protected static final float BULLET_PAD = 3f;
    protected static final float IMAGE_PAD = 32f;

    protected boolean hasDetails = false;
    protected boolean hasCompat = false;

    

    /**
     * Width and isForModSpec are not used. Every subclass gets the same four calls in this order,
     * even when a hook is left empty.
     */
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        addEffectDetails(tooltip, hullSize, ship);
        addComboDetails(tooltip, hullSize, ship);
        addSModDetails(tooltip, hullSize, ship);
        addCompatDetails(tooltip, hullSize, ship);
    }

    protected abstract void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship);
    protected abstract void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship);
    protected abstract void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship);
    protected abstract void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship);
    
    

}
