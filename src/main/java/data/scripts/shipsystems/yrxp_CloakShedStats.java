package data.scripts.shipsystems;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

/**
 * Multiplies flux dissipation by DISSIPATION_BONUS scaled by effectLevel.
 */
public class yrxp_CloakShedStats extends BaseShipSystemScript{
    
    private final float DISSIPATION_BONUS = 2f;

        @Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
            
            // At effectLevel 0.5 the multiplier is 1, so there is no change. At 0.25 it is 0.5,
            // halving dissipation.
            stats.getFluxDissipation().modifyMult(id, DISSIPATION_BONUS * effectLevel);
    }

        @Override
    public void unapply(MutableShipStatsAPI stats, String id) 
    {
	stats.getFluxDissipation().unmodify(id);
    }


        @Override
    public StatusData getStatusData(int index, State state, float effectLevel) 
    {
        if (index == 0)
        {
            // Shows 200% at full effect.
            return new StatusData(Math.round(DISSIPATION_BONUS * 100 * effectLevel) + "% flux dissipation", false);
        }
        
        return null;
    }


    
}
