package data.scripts.listeners;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.listeners.FighterOPCostModifier;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;

import data.scripts.YRXPModPlugin;

/**
 * Lowers the fighter OP cost of wings whose id is listed in YRXPModPlugin.MECH_IDS, down to no
 * less than 0; every other wing keeps the cost it came in with.
 */
public class yrxp_MechOPCostListener implements FighterOPCostModifier{

    @Override
    public int getFighterOPCost(MutableShipStatsAPI stats, FighterWingSpecAPI fighter, int currCost) {
        boolean isMech = false;
        for(int i = 0; i < YRXPModPlugin.MECH_IDS.length; i++)
        {
            if(fighter.getId().compareTo(YRXPModPlugin.MECH_IDS[i]) == 0)
            {
                isMech = true;
                break;
            }
        }
        if(isMech)
        {
            // The 10000 is subtracted from whatever cost earlier modifiers produced, and the cost
            // stops at 0, so a mech wing is free rather than a source of extra OP.
            currCost = Math.max(0, currCost - 10000);
        }
        return currCost;
    }
    
}
