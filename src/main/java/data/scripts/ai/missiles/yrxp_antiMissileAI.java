package data.scripts.ai.missiles;

import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Single-stage, fighter-launched version of yrxp_AntiMissileTwoStageAI: no launch hold and no turn
 * in place, it pursues its target under thrust from the first frame it has one.
 */
public class yrxp_antiMissileAI extends yrxp_AntiMissileTwoStageAI {

    public yrxp_antiMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        stage = 1;
        engineDelay = 0f;
        // Makes the first pursuit frame solve the lead before steering reads it.
        timer = delay;
    }
}
