package data.scripts.ai.missiles;

import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Single-stage long-range interceptor: yrxp_antiMissileAI searching for enemy missiles within 3000,
 * the range of yrxp_AntiMissileLRTwoStageAI. The fragment count still follows the launching weapon
 * (3 for "yrxp_aam_7_fighter").
 */
public class yrxp_antiMissileLRAI extends yrxp_antiMissileAI {

    public yrxp_antiMissileLRAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        searchRange = 3000;
    }
}
