/*
 * Ship system script that, while active, raises the ship's mass, top speed, turn rate and
 * acceleration, tints and lengthens the engine flames, and sprays afterimages and particles from
 * each engine. apply runs each frame with the system state and effect level: it refreshes the
 * cached combat engine, then sets or clears stat modifiers keyed by id. It plays a sound and a
 * large particle burst once per activation, guarded by two flags. unapply clears those flags and
 * removes the stat modifiers, so the next activation replays them, and getStatusData supplies two
 * HUD lines.
 */
package data.scripts.shipsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

@SuppressWarnings("unchecked")
public class yrxp_FairyJets extends BaseShipSystemScript {

    /**
     * Mass the ship is set back to when the system winds down; MASS_BONUS is added on top while
     * active, giving 1420 by default.
     */
    public static float ORIGINAL_MASS = 420f;
    public static float MASS_BONUS = 1000f;
    /**
     * Flat additions keyed by id. Speed and max turn rate get the full value whatever the effect
     * level, while acceleration and turn acceleration are scaled by effect level.
     */
    public static float SPEED_BONUS = 600f;
    public static float ACCEL_BONUS = 400f;
    public static float TURN_BONUS = 300f;
    
    /**
     * Particles per engine in the one-time burst on the first apply of an activation.
     */
    private static final int NUM_PARTICLES = 20;

    /**
     * Shared origin for random offsets and particle velocities, and the sound's velocity; changing
     * it would shift every effect that uses it.
     */
    private static final Vector2f ZERO = new Vector2f();

    private Color color = new Color(100,255,100,255);
    /**
     * Used only by the one-time burst; the per-frame particles and flame tint use color.
     */
    private Color particleColor = new Color(255,100,200,255);
    /**
     * Afterimage base colour; apply keeps its RGB and scales its alpha down.
     */
    private static final Color CONTRAIL_COLOR_STANDARD = new Color(220, 220, 250, 75);

    private boolean hasShownParticles = false;
    
    private boolean doOnce = false;
    
    /**
     * Cached so particles are spawned through the engine of the current battle.
     */
    protected CombatEngineAPI engine;


    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) 
    {
        // Compared each call, so a new combat replaces the engine held from an earlier fight.
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        // While fading out, mass returns to the original value and the speed and turn caps lose
        // their bonus, but the acceleration bonuses stay until unapply.
        if (state == State.OUT) 
        {            
            if (stats.getEntity() instanceof ShipAPI) 
            {                
                ShipAPI ship = (ShipAPI) stats.getEntity();        
                ship.setMass(ORIGINAL_MASS);
                ship.getEngineController().extendFlame(this, 2f * effectLevel, 0f * effectLevel, 0f * effectLevel);
            }
            
            stats.getMaxSpeed().unmodify(id);
            stats.getMaxTurnRate().unmodify(id);
            
        } 
        else 
        {
        	if (stats.getEntity() instanceof ShipAPI) 
            {                
                ShipAPI ship = (ShipAPI) stats.getEntity();        
                // Set on every frame of charge-up and active, so mass stays at 1420 throughout.
                ship.setMass(ORIGINAL_MASS + MASS_BONUS);
            }
        	
        	stats.getMaxSpeed().modifyFlat(id, SPEED_BONUS);
            stats.getMaxTurnRate().modifyFlat(id, TURN_BONUS);	
            // At effect level 0.5 during charge-up, acceleration gains 200 and turn acceleration
            // gains 150.
            stats.getAcceleration().modifyFlat(id, ACCEL_BONUS * effectLevel);
            stats.getTurnAcceleration().modifyFlat(id, TURN_BONUS * effectLevel);
        }


        if (stats.getEntity() instanceof ShipAPI) 
        {
            ShipAPI ship = (ShipAPI) stats.getEntity();
            
            if (!doOnce)
            {
            	doOnce = true;            	
            	
            	Global.getSoundPlayer().playSound("yrxp_fairy_jets", 1f, 1f, ship.getLocation(), ZERO);
            }
            
            // Blends the flame toward the green tint in proportion to effect level; the contrail
            // colour is fully transparent.
            ship.getEngineController().fadeToOtherColor(this, color, new Color(0,0,0,0), effectLevel, 0.67f);
            ship.getEngineController().extendFlame(this, 2f * effectLevel, 0f * effectLevel, 0f * effectLevel);
            
            float randRange = 20f;
            // Afterimage is drawn at a random offset within 20 units and given the negated ship
            // velocity, so it drifts behind the ship.
            Vector2f randLoc = MathUtils.getRandomPointInCircle(ZERO, randRange);            
            // Alpha is 75 * 0.15 = 11.25, rounded to 11; the clamp keeps any result within 0..255.
            Color afterimageColor = new Color(CONTRAIL_COLOR_STANDARD.getRed(), CONTRAIL_COLOR_STANDARD.getGreen(), CONTRAIL_COLOR_STANDARD.getBlue(), clamp255(Math.round(CONTRAIL_COLOR_STANDARD.getAlpha() * 0.15f)));
            ship.addAfterimage(afterimageColor, randLoc.x, randLoc.y, -ship.getVelocity().x, -ship.getVelocity().y, randRange, 0, 0.5f, 0.5f, true, false, false);
            
            // Each frame, two particles per engine fly backward: dir is facing + 180 plus a random
            // offset from -60 to 60 degrees, they start dist/5 from the engine and move at speed
            // dist (up to 100), with size 4 to 14 and a duration of 1 to 2 seconds.
            for (ShipEngineControllerAPI.ShipEngineAPI e : ship.getEngineController().getShipEngines()) {
            	 for (int i = 0; i < 2; i++) {
		            float dir = ship.getFacing() + 180f + ((float)Math.random() * 120f - 60f);
		            float dist = (float) Math.random() * 100f;
		            engine.addHitParticle(MathUtils.getPointOnCircumference(e.getLocation(), dist / 5f, dir), 
		                MathUtils.getPointOnCircumference(ZERO, dist, dir), 4f + (float) Math.random() * 10f,
		                1f, 1f + (float) Math.random(), color);      
            	 }
            }

            // The burst is larger and faster than the per-frame particles, with speed up to 300
            // and size 10 to 30.
            if (!hasShownParticles) 
            {
	            hasShownParticles = true;
	            for (ShipEngineControllerAPI.ShipEngineAPI e : ship.getEngineController().getShipEngines()) {
	                for (int i = 0; i < NUM_PARTICLES; i++) {
	                    float dir = ship.getFacing() + 180f + ((float)Math.random() * 120f - 60f);
	                    float dist = (float) Math.random() * 300f;
	
	                    engine.addHitParticle(MathUtils.getPointOnCircumference(e.getLocation(), dist / 5f, dir),
	                            MathUtils.getPointOnCircumference(ZERO, dist, dir), 10f + (float) Math.random() * 20f,
	                            1f, 1f + (float) Math.random(), particleColor);
	                }
	            }
            }
        }
    }

    /**
     * Mass is not touched here; it is restored only in the fade-out branch of apply.
     */
    public void unapply(MutableShipStatsAPI stats, String id) {
    	
    	hasShownParticles = false;
    	doOnce = false;
    	        
        stats.getMaxSpeed().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);                
    }

    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Index 0 and 1 give the two HUD lines; any other index returns null, which ends the list.
        if (index == 0) {
            return new StatusData("improved maneuverability", false);
        } else if (index == 1) {
            return new StatusData("+" + (int) (SPEED_BONUS) + " top speed", false);
        }
        
        return null;
    }
    
    /**
     * Limits x to the valid colour component range 0..255.
     */
    public int clamp255(int x) {
        return Math.max(0, Math.min(255, x));
    }
}
