/*
 * Ship system script that, scaled by effect level, multiplies ballistic rate of fire by 1 +
 * ROF_BONUS and adds a 200 percent ballistic range bonus, both keyed by id and removed in unapply;
 * getStatusData reports the two values on the HUD.
 */
package data.scripts.shipsystems;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

@SuppressWarnings("unchecked")
public class yrxp_SniperTargeting extends BaseShipSystemScript {
    public static final float ROF_BONUS = -0.5f;
    public static final float RANGE_BONUS = 200f;
	
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {        
        // At effect level 1 the multiplier is 0.5, halving ballistic fire rate; at 0.5 it is 0.75.
        float mult = 1f + ROF_BONUS * effectLevel;
        stats.getBallisticRoFMult().modifyMult(id, mult);
        // Range uses the full bonus regardless of effect level.
        stats.getBallisticWeaponRangeBonus().modifyPercent(id, RANGE_BONUS);
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
    	stats.getBallisticWeaponRangeBonus().unmodify(id);
    	stats.getBallisticRoFMult().unmodify(id);
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        float mult = 1f + ROF_BONUS * effectLevel;
        // At full effect, (0.5 - 1) * 100 gives -50.
        float bonusPercent = (int) ((mult - 1f) * 100f);
        if (index == 0) {
            return new StatusData("ballistic rate of fire +" + (int) bonusPercent + "%", false);
        } else if (index == 1) {
            return new StatusData("ballistic range +" + (int) RANGE_BONUS + "%", false);
        }
        
        return null;
    }
}
