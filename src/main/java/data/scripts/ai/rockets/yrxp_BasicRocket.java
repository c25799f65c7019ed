package data.scripts.ai.rockets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

/**
 * Unguided rocket that thrusts straight ahead every frame and never steers. The target field is
 * never set.
 */
@SuppressWarnings({"unchecked", "unused"})
public class yrxp_BasicRocket implements MissileAIPlugin
{

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    
    public yrxp_BasicRocket(MissileAPI missile, ShipAPI launchingShip)
    {
        // Set up the missile AI
        if (engine != Global.getCombatEngine())
        {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
    }
    
    @Override
    public void advance(float amount)
    {
        // Halt all logic if the game is paused, so the AI doesn't compute and delete wanted missiles
        if (engine.isPaused() || missile.isFading())
        {
            // A fading rocket gets no more thrust and keeps drifting until the engine removes it.
            return;
        }
        missile.giveCommand(ShipCommand.ACCELERATE);
    }
}
