/*
 * Guides a rocket that flies straight and splits into six guided submunitions once a target is
 * close enough. Each frame, advance replaces a missing, dead or friendly target with the nearest
 * enemy, and re-picks one every second from a 90-degree cone limited by the weapon's range. When
 * the target qualifies after at least 0.5 seconds of flight, or when the missile fades or fizzles,
 * proximityFuse spawns the submunitions through mirv, hands each one the current target, and
 * removes the parent.
 */
package data.scripts.ai.rockets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.Misc;

import data.scripts.util.MagicTargeting;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_MIRVMLRSAI implements MissileAIPlugin, GuidedMissileAI {
    /**
     * Squared 1000-unit trigger range, compared against squared distances.
     */
    private static final float MIRV_DISTANCE = 1000f*1000f;

    private float timeLive = 0;
    private final float minTimeToMirv = 0.5f;
    protected final int SEARCH_CONE = 90;

    private static final Color MIRV_SMOKE = new Color(255,100,255,125);

    private CombatEngineAPI engine;
    private final MissileAPI missile;
    private CombatEntityAPI target;

    /**
     * Countdown to the next cone search; starting at 0 makes the first search run on the very
     * first frame.
     */
    private float count = 0;
    private float interval = 1;
    
    private final int FRAG_MAX = 6;

    public yrxp_MIRVMLRSAI(MissileAPI missile, ShipAPI launchingShip) {
        this.missile = missile;
    }

    @Override
    public void advance(float amount) {
        // Cached for proximityFuse, which removes the missile through this field.
        if (engine != Global.getCombatEngine()) {
            engine = Global.getCombatEngine();
        }

        if (Global.getCombatEngine().isPaused()) {
            return;
        }

        // Check if dying or being destroyed
        if (missile.isFading() || missile.isFizzling()) {
            //missile is assumed dead, spawn MIRVs
            proximityFuse();
            return;
        }
        
        missile.giveCommand(ShipCommand.ACCELERATE);

        //Periodically search for valid targets in the immediate area
        if (target == null || !Global.getCombatEngine().isEntityInPlay(target) || target.getOwner() == missile.getOwner()) {
        	// The cone search below may set the target to null; this fallback then fills it again
        	// on the next frame.
        	setTarget(AIUtils.getNearestEnemy(missile));
        }
        count -= amount;
        if (count <= 0){
        	// Repeats once per interval (1 s). Its result replaces any nearest-enemy choice, even
        	// with null.
        	setTarget(MagicTargeting.pickTarget(
                missile,
                MagicTargeting.targetSeeking.NO_RANDOM,
                (int) missile.getWeapon().getRange(), //Cone range
                SEARCH_CONE, //Cone span
                0,
                1,
                1,
                1,
                1,
                true)
        	);
        	// Resetting to interval rather than adding it means a long frame does not trigger
        	// back-to-back searches.
        	count = interval;
        }

        timeLive += amount;

        if (target != null) {
            float distance = MathUtils.getDistanceSquared(target.getLocation(), missile.getLocation());
            float targetingRadius = Misc.getTargetingRadius(missile.getLocation(), target, true);
            float targetingDistance = distance - (targetingRadius * targetingRadius);
            
            // Uses the squared distance minus the squared targeting radius, as in the Festival AI.
            // Waiting minTimeToMirv keeps a launch at point-blank range from splitting
            // immediately.
            if (targetingDistance <= MIRV_DISTANCE && timeLive >= minTimeToMirv) {
                // In range, detonate
                missile.flameOut();
                // Returning right after the split stops the removed missile from running further
                // logic this frame.
                proximityFuse();
                return;
            }
        }
    }

    /**
     * FRAG_MAX of 6 passes indices 0 to 5 to mirv.
     */
    void proximityFuse() {
        int i = 0;

        float correctAngle = missile.getFacing();

        Global.getCombatEngine().addSmokeParticle(missile.getLocation(), missile.getVelocity(), 20, 0.4f, 0.5f, MIRV_SMOKE);
        Global.getSoundPlayer().playSound("yrxp_mlrs_fire", 1f, 1f, missile.getLocation(), missile.getVelocity());

        //spread
        for (i = 0; i < FRAG_MAX; i++) {
        	mirv(missile, correctAngle, i);
        }

        //Finish up and remove the missile
        engine.removeEntity(missile);
    }

    /**
     * Maps an index to a fixed angle offset from the parent's facing. Indices 0 to 5 give +140,
     * -140, +100, -100, +60 and -60, a symmetric fan opening backward.
     */
    public void mirv(MissileAPI missile, float correctAngle, int mirvIndex){
    	float angleOffset;
    	switch(mirvIndex){
    	case (1):
    		angleOffset = -140;
    		break;
    	case (2):
    		angleOffset = 100;
    		break;
    	case (3):
    		angleOffset = -100;
    		break;
    	case (4):
    		angleOffset = 60;
    		break;
    	case (5):
    		angleOffset = -60;
    		break;
    	case (6):
    		angleOffset = 20;
    		break;
    	case (7):
    		angleOffset = -20;
    		break;
    	case (8):
    		angleOffset = 0;
        	mirvIndex = 0;
        	break;
    	default:
    		// Index 0 lands here, giving the +140 offset.
    		angleOffset = 140;
    	}
    	// For example, a facing of 300 with +100 gives 400, which wraps to 40.
    	float angle = correctAngle + angleOffset;
    	if (angle < 0) {
            angle += 360;
        } else if (angle >= 360) {
            angle -= 360;
        }
        
    	Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);

    	// Each submunition starts 4.5 units out along its angle and inherits the parent's
    	// velocity, so the fan keeps the parent's momentum.
    	MissileAPI newMissile = (MissileAPI)Global.getCombatEngine().spawnProjectile(
               missile.getSource(),
               missile.getWeapon(),
               "yrxp_srm_33",
               location,                          
               angle,			
               missile.getVelocity()
           );	
        // Flags the child as spawned by another missile.
        newMissile.setFromMissile(true);
    	
        if (target == null) return;
        // This cast requires the spawned missile's AI to implement GuidedMissileAI; otherwise it
        // throws at runtime.
        GuidedMissileAI subAI = (GuidedMissileAI) newMissile.getMissileAI();
        subAI.setTarget(target);
    }
    
    public CombatEntityAPI getTarget() {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }

    @Override
    public void init(CombatEngineAPI engine) {
    }
}
