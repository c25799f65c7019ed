package data.scripts.ai.missiles;

import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Terminal stage of the LRBM. It has no turn in place: it starts in the powered lead pursuit of
 * yrxp_TwoStageMissileAI (stage 1), steering and thrusting toward a target that was handed over
 * with setTarget, or else one it finds with the yrxp_TwoStageMissileAI search. The lead uses the
 * inherited ECCM factor.
 */
public class yrxp_AuroraCrownStageTwoAI extends yrxp_TwoStageMissileAI {

    public yrxp_AuroraCrownStageTwoAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        stage = 1;
    }
}
