package data.scripts.shipsystems;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

/**
 * Multiplies flux dissipation by up to DISSIPATION_BONUS, scaled by effectLevel.
 */
public class yrxp_CloakShedStats extends BaseShipSystemScript{
    
    private final float DISSIPATION_BONUS = 2f;

        @Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
            
            // At effectLevel 0 the multiplier is 1, so there is no change. At 0.5 it is 1.5.
            stats.getFluxDissipation().modifyMult(id, 1f + (DISSIPATION_BONUS - 1f) * effectLevel);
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
            return new StatusData(Math.round((1f + (DISSIPATION_BONUS - 1f) * effectLevel) * 100) + "% flux dissipation", false);
        }
        
        return null;
    }


    
}
