package data.scripts.utils;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatAsteroidAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.plugins.MagicFakeBeamPlugin;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

import particleengine.Emitter;
import particleengine.Particles;

public class yrxp_SpellcastUtils {

    public static boolean SHOW_VFX;
    public static String DEFAULT_PERSONALITY;
    /**
     * One vector shared by every call below as a zero velocity or offset; nothing here writes to
     * it and it has to stay at (0,0).
     */
    private static final Vector2f ZERO = new Vector2f();
    
    /**
     * Each construction overwrites the shared static fields, so the last instance built sets
     * SHOW_VFX and the default personality for every caller; both stay at their defaults (false,
     * null) until one is built.
     */
    public yrxp_SpellcastUtils(boolean showVfx, String defaultPersonality) {
        SHOW_VFX = showVfx;
        DEFAULT_PERSONALITY = defaultPersonality;
    }
    
    /**
     * Every spawn method here builds a fresh emitter and fires one burst; nothing is kept, so each
     * call costs numParticles new particles.
     */
    public static void spawnPEExplosion(Vector2f loc, Vector2f vel, float circleOffset, float duration, float size, float fadeTime, Color color, int numParticles) {
        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/explosion1.png");
        emitterIris.circleOffset(circleOffset, circleOffset);  // emitterSize actually
        emitterIris.life(duration, duration);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                      // random initial rotation
        emitterIris.velocity(vel, vel);
        emitterIris.turnRate(-50.0f, 50.0f);
        emitterIris.turnAcceleration(-50.0f, 50.0f);
        emitterIris.color(color);
        emitterIris.randomHSVA(20.0f, 0.2f, 0.0f, 0.0f);
        emitterIris.colorShiftHSVA(0.0f, -0.3f, -0.3f, -0.05f);
        emitterIris.size(size, size);
        emitterIris.growthRate(50.0f, 100.0f);
        // Positive growth with negative acceleration: a particle rolling 50 and -5 stops growing
        // after 10 seconds.
        emitterIris.growthAcceleration(-5.0f, -10.0f);       // shrink 5-10 pixels per second, per second.
        Particles.burst(emitterIris, numParticles);     // set up and fire initial burst of particles    
    }
    public static void spawnPEExplosion(Vector2f loc, Vector2f velMin, Vector2f velMax, float circleOffset, float durationMin, float durationMax, float sizeMin, float sizeMax, float fadeTime, Color color, int numParticles) {
        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/explosion1.png");
        emitterIris.circleOffset(circleOffset, circleOffset);  // emitterSize actually
        emitterIris.life(durationMin, durationMax);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                      // random initial rotation
        emitterIris.velocity(velMin, velMax);
        emitterIris.turnRate(-50.0f, 50.0f);
        emitterIris.turnAcceleration(-50.0f, 50.0f);
        emitterIris.color(color);
        emitterIris.randomHSVA(20.0f, 0.2f, 0.0f, 0.0f);
        emitterIris.colorShiftHSVA(0.0f, -0.3f, -0.3f, -0.05f);
        emitterIris.size(sizeMin, sizeMax);
        emitterIris.growthRate(50.0f, 100.0f);
        emitterIris.growthAcceleration(-5.0f, -10.0f);       // shrink 5-10 pixels per second, per second.
        Particles.burst(emitterIris, numParticles);     // set up and fire initial burst of particles    
    }
    public static void spawnPEExplosionGlow(Vector2f loc, Vector2f velMin, Vector2f velMax, float circleOffset, float durationMin, float durationMax, float sizeMin, float sizeMax, float fadeTime, Color color, int numParticles) {
        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/hit_glow.png");
        emitterIris.circleOffset(circleOffset, circleOffset);  // emitterSize actually
        emitterIris.life(durationMin, durationMax);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                      // random initial rotation
        emitterIris.velocity(velMin, velMax);
        emitterIris.color(color);
        emitterIris.size(sizeMin, sizeMax);
        Particles.burst(emitterIris, numParticles);     // set up and fire initial burst of particles    
    }
    public static void spawnPEExplosionGlow(Vector2f loc, Vector2f vel, float circleOffset, float duration, float size, float fadeTime, Color color, int numParticles) {
        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/hit_glow.png");
        emitterIris.circleOffset(circleOffset, circleOffset);  // emitterSize actually
        emitterIris.life(duration, duration);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                      // random initial rotation
        emitterIris.velocity(vel, vel);
        emitterIris.color(color);
        emitterIris.size(size, size);
        Particles.burst(emitterIris, numParticles);     // set up and fire initial burst of particles    
    }
    public static void spawnPEHitSpray(Vector2f loc, float circleVelSpeed, float circleOffset, float duration, float size, float fadeTime, Color color, int numParticles) {

        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/hit_glow_small.png");
        emitterIris.circleOffset(circleOffset, circleOffset);
        emitterIris.life(duration, duration);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                          // random facing
        emitterIris.circleVelocity(circleVelSpeed, circleVelSpeed);
        emitterIris.color(color);
        emitterIris.size(size, size); 
        Particles.burst(emitterIris, numParticles);         // set up and fire initial burst of particles    
    }
    /**
     * The trailing min arguments are the lower bounds; the earlier duration, speed and size become
     * the upper bounds of each range.
     */
    public static void spawnPEHitSpray(Vector2f loc, float circleVelSpeed, float circleOffset, float duration, float size, float fadeTime, Color color, int numParticles, float minVelSpeed, float minDuration, float minsize) {

        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/hit_glow_small.png");
        emitterIris.circleOffset(circleOffset, circleOffset);
        emitterIris.life(minDuration, duration);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                          // random facing
        emitterIris.circleVelocity(minVelSpeed, circleVelSpeed);
        emitterIris.color(color);
        emitterIris.size(minsize, size); 
        Particles.burst(emitterIris, numParticles);         // set up and fire initial burst of particles
    }
    public static void spawnPEExplosionSpray(Vector2f loc, float circleVelSpeed, float circleOffset, float duration, float size, float fadeTime, Color color, int numParticles) {

        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/explosion1.png");
        emitterIris.circleOffset(circleOffset, circleOffset);
        emitterIris.life(duration, duration);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                          // random initial rotation
        emitterIris.circleVelocity(circleVelSpeed, circleVelSpeed);
        emitterIris.revolutionRate(-20.0f, 20.0f);
        emitterIris.turnRate(-50.0f, 50.0f);
        emitterIris.turnAcceleration(-50.0f, 50.0f);
        emitterIris.color(color);
        emitterIris.randomHSVA(20.0f, 0.2f, 0.0f, 0.0f);
        emitterIris.colorShiftHSVA(0.0f, -0.3f, -0.3f, -0.05f);
        emitterIris.size(size, size);
        emitterIris.growthRate(50.0f, 100.0f);
        emitterIris.growthAcceleration(-5.0f, -10.0f);                // shrink 5-10 pixels per second, per second.
        Particles.burst(emitterIris, numParticles);         // set up and fire initial burst of particles    
    }
    /**
     * Same bound order as the hit spray: the trailing min arguments are the lower ends of each
     * range.
     */
    public static void spawnPEExplosionSpray(Vector2f loc, float circleVelSpeed, float circleOffset, float duration, float size, float fadeTime, Color color, int numParticles, float minVelSpeed, float minDuration, float minsize) {

        Emitter emitterIris = Particles.initialize(loc, "graphics/fx/explosion1.png");
        emitterIris.circleOffset(circleOffset, circleOffset);
        emitterIris.life(minDuration, duration);
        emitterIris.fadeTime(fadeTime, fadeTime, fadeTime, fadeTime);
        emitterIris.facing(0.0f, 360.0f);                          // random initial rotation
        emitterIris.circleVelocity(minVelSpeed, circleVelSpeed);
        emitterIris.revolutionRate(-20.0f, 20.0f);
        emitterIris.turnRate(-50.0f, 50.0f);
        emitterIris.turnAcceleration(-50.0f, 50.0f);
        emitterIris.color(color);
        emitterIris.randomHSVA(20.0f, 0.2f, 0.0f, 0.0f);
        emitterIris.colorShiftHSVA(0.0f, -0.3f, -0.3f, -0.05f);
        emitterIris.size(minsize, size);
        emitterIris.growthRate(50.0f, 100.0f);
        emitterIris.growthAcceleration(-5.0f, -10.0f);                // shrink 5-10 pixels per second, per second.
        Particles.burst(emitterIris, numParticles);         // set up and fire initial burst of particles    
    }
    
    // Handles a single fake beam instance from an attack. 
    public static void spawnFakeBeamFocused(CombatEngineAPI engine, Vector2f from, CombatEntityAPI to, float width, float full, float fading, float impactSize, Color core, Color fringe, float normalDamage, DamageType type, float emp, ShipAPI source) {
       // Gets the beam path
        CombatEntityAPI theTarget = to;
        float damage = normalDamage;
        // The angle is taken once from the target centre; the beam keeps this heading even when
        // end is moved to a shield or hull point.
        float angle = VectorUtils.getAngle(from, to.getLocation());
       
        Vector2f end = to.getLocation();
        
        // Returns before any damage, particles or beam are added, so a phased or non-colliding
        // target gets no visual at all.
        if (to.getCollisionClass() == CollisionClass.NONE) return;

            // Find something to collide with
            float newDamage = normalDamage;
           
            // Cache of the beam collision point (default to abnormally distant point)
            Vector2f col = new Vector2f(1000000, 1000000);

            // Only the given target is tested; no other entity along the path can intercept the
            // beam.
            CombatEntityAPI e = to;
       
                // Targeting ships
                if (e instanceof ShipAPI) {
                    
                    // The attacker, modules and non-collidables can't be hit;
                    // allied fighters can only be hit once they have flamed out
                    if (e != source
                            && ((ShipAPI) e).getParentStation() != e
                            && e.getCollisionClass() != CollisionClass.NONE
                            && (e.getCollisionClass() != CollisionClass.FIGHTER
                                    || e.getOwner() != source.getOwner()
                                    || ((ShipAPI) e).getEngineController().isFlamedOut())
                            && CollisionUtils.getCollides(from, end, e.getLocation(), e.getCollisionRadius())) {    

                        ShipAPI s = (ShipAPI) e;
                        // Check for shields
                        Vector2f hitPoint = getShipCollisionPoint(from, end, s, angle);
                        if (hitPoint != null) {
                        	col = hitPoint;
                        }
                        
                        // Exigency hulls take half damage
                    	if (s.getHullSpec().getBaseHullId().startsWith("exigency_")) {
                    		// Matched on the base hull id prefix, so every skin of such a hull is
                    		// halved too.
                    		newDamage = normalDamage/2f;
                    	}
                    }
                // Targeting asteroids and hostile missiles
                } else if (e instanceof CombatAsteroidAPI || e instanceof MissileAPI && e.getOwner() != source.getOwner()) {
                    if (CollisionUtils.getCollides(from, end, e.getLocation(), e.getCollisionRadius())) {
                        // Asteroids and missiles are treated as circles of their collision radius.
                        Vector2f cAst = getCollisionPointOnCircumference(from, end, e.getLocation(), e.getCollisionRadius());
                        if (cAst != null) col = cAst;
                    }
                }
                	    	

            
            // If we found a collision point
            if (col.x != 1000000 && MathUtils.getDistanceSquared(from, col) < MathUtils.getDistanceSquared(from, end)) 
            {
                // Without a closer hit point, end stays at the target centre and theTarget stays
                // `to`, so full normalDamage still lands there; the halved damage only takes
                // effect on this path.
                end = col;
                theTarget = e;
                // end also sets the drawn beam length, which runs 10 units past it so the beam
                // overlaps the impact.
                damage = newDamage;
            }
        
        // Damage whatever it is we've hit.
        if (theTarget != null){
        // The last flag makes shield hits soft flux; the hard-flux overload passes its negation
        // instead.
        engine.applyDamage(theTarget, end, damage, type, emp, false, true, source);
        
        // Add fancy particles
          engine.addHitParticle(end, new Vector2f(), (float)Math.random() * impactSize / 2f + impactSize, 1f, full + fading, fringe);
          // E.g. impactSize 20: fringe particle 20 to 30, core particle 10 to 15, explosion 20 to
          // 60.
          engine.addHitParticle(end, new Vector2f(), (float)Math.random() * impactSize / 4f + impactSize / 2f, 1f, full, core);
          engine.spawnExplosion(end, ZERO, core, (float)Math.random() * impactSize * 2f + impactSize, 1f);

        RippleDistortion wave = new RippleDistortion(end, ZERO);
        // E.g. impactSize 20: ripple size 40 to 60, intensity 2000.
        wave.setSize((float)Math.random() * impactSize + impactSize * 2f);
        wave.setIntensity(100f * impactSize);
        wave.setFrameRate(99.99999f);
        wave.fadeInSize(1f);
        wave.fadeOutIntensity(1f);
        DistortionShader.addDistortion(wave);
        
        }
    
        // Add our fake beam plugin
        MagicFakeBeamPlugin.addBeam(full, fading, width, from, angle, MathUtils.getDistance(from, end) + 10, core, fringe);
    }    
        
        //Option for Hard Flux
        public static void spawnFakeBeamFocused(CombatEngineAPI engine, Vector2f from, CombatEntityAPI to, float width, float full, float fading, float impactSize, Color core, Color fringe, float normalDamage, DamageType type, float emp, ShipAPI source, boolean isHardFlux) {
       // Gets the beam path
        if (to == null) return;
        // Both ends are needed for the angle, so a null either way returns before any damage or
        // visuals.
        if (from == null) return;
        
        CombatEntityAPI theTarget = to;
        float damage = normalDamage;
        float angle = VectorUtils.getAngle(from, to.getLocation());
       
        Vector2f end = to.getLocation();
        
        if (to.getCollisionClass() == CollisionClass.NONE) {
            return;
        }
            // Find something to collide with
            float newDamage = normalDamage;
           
            // Cache of the beam collision point (default to abnormally distant point)
            Vector2f col = new Vector2f(1000000, 1000000);

            CombatEntityAPI e = to;

                // Targeting ships
                if (e instanceof ShipAPI) {

                    // The attacker, modules and non-collidables can't be hit;
                    // allied fighters can only be hit once they have flamed out.
                    // Then check for a collision
                    if (e != source
                            && ((ShipAPI) e).getParentStation() != e
                            && e.getCollisionClass() != CollisionClass.NONE
                            && (e.getCollisionClass() != CollisionClass.FIGHTER
                                    || e.getOwner() != source.getOwner()
                                    || ((ShipAPI) e).getEngineController().isFlamedOut())
                            && CollisionUtils.getCollides(from, end, e.getLocation(), e.getCollisionRadius())) {    

                        ShipAPI s = (ShipAPI) e;
                        // Check for shields
                        Vector2f hitPoint = getShipCollisionPoint(from, end, s, angle);
                        if (hitPoint != null) {
                        	col = hitPoint;
                        }
                        
                        // Exigency hulls take half damage
                    	if (s.getHullSpec().getBaseHullId().startsWith("exigency_")) {
                    		newDamage = normalDamage/2f;
                    	}
                    }

                // Targeting asteroids and hostile missiles
                } else if (e instanceof CombatAsteroidAPI || e instanceof MissileAPI && e.getOwner() != source.getOwner()) {
                    if (CollisionUtils.getCollides(from, end, e.getLocation(), e.getCollisionRadius())) {
                        Vector2f cAst = getCollisionPointOnCircumference(from, end, e.getLocation(), e.getCollisionRadius());
                        if (cAst != null) {
                         col = cAst;
                        }
                    }
                }
            
            // If we found a collision point
            if (col.x != 1000000 && MathUtils.getDistanceSquared(from, col) < MathUtils.getDistanceSquared(from, end)) 
            {
                end = col;
                theTarget = e;
                damage = newDamage;
            }

        // Damage whatever it is we've hit.
        if (theTarget != null){
        // isHardFlux true turns off soft flux, so shield hits build hard flux.
        engine.applyDamage(theTarget, end, damage, type, emp, false, !isHardFlux, source);
        
        // Add fancy particles
        engine.addHitParticle(end, new Vector2f(), (float)Math.random() * impactSize / 2f + impactSize, 1f, full + fading, fringe);
        engine.addHitParticle(end, new Vector2f(), (float)Math.random() * impactSize / 4f + impactSize / 2f, 1f, full, core);
        engine.spawnExplosion(end, ZERO, core, (float)Math.random() * impactSize * 2f + impactSize, 1f);

        RippleDistortion wave = new RippleDistortion(end, ZERO);
        wave.setSize((float)Math.random() * impactSize + impactSize * 2f);
        wave.setIntensity(100f * impactSize);
        wave.setFrameRate(99.99999f);
        wave.fadeInSize(1f);
        wave.fadeOutIntensity(1f);
        DistortionShader.addDistortion(wave);
        
        }
    
        // Add our fake beam plugin
        MagicFakeBeamPlugin.addBeam(full, fading, width, from, angle, MathUtils.getDistance(from, end) + 10, core, fringe);
    }    
    /**
     * Gets the location where the beam first hits the ship. Used for shield hits.
     */
    public static Vector2f getShipCollisionPoint(Vector2f segStart, Vector2f segEnd, ShipAPI ship, float aim) {
    	
    	// Phasing ships cannot be hit
        if (ship.getCollisionClass() == CollisionClass.NONE) {
            // Also covers any other ship without collision; callers treat null as no hit.
            return null;
        }

        // Activated shield check
        ShieldAPI shield = ship.getShield();
        if (shield != null && !shield.isOff()) {
        	Vector2f circleCenter = shield.getLocation();
            float circleRadius = shield.getRadius();

            // Check whether the beam will hit the shield (or start inside)
            if (MathUtils.isPointWithinCircle(segStart, circleCenter, circleRadius)) {
            	// The beam starts inside the shield circle and inside its arc, so the hit is
            	// placed 15 units ahead along the aim.
            	if (shield.isWithinArc(segStart)) {
            		return MathUtils.getPoint(segStart, 15, aim);
            	}  

				// Inside the shield circle but outside its arc, the shield is passed over and the
				// hull point is used.
				return CollisionUtils.getCollisionPoint(segStart, segEnd, ship);

            }

			// Entry point of the segment into the full shield circle; only counts if it lies
			// within the arc.
			Vector2f shieldEntryPoint = getCollisionPointOnCircumference(segStart, segEnd, circleCenter, circleRadius);
            if (shieldEntryPoint != null && shield.isWithinArc(shieldEntryPoint)) {
				// Nudged 1 unit along the aim so the point sits just past the shield edge.
				return MathUtils.getPoint(shieldEntryPoint, 1, aim);
			}
                
     		// Shield up but not crossed within its arc: the hull point, nudged 1 unit along the
     		// aim.
     		return MathUtils.getPoint(CollisionUtils.getCollisionPoint(segStart, segEnd, ship), 1, aim);

        }
        
        // No shields present
        return CollisionUtils.getCollisionPoint(segStart, segEnd, ship);
    }
        
    /**
     * Finds the closest collision point on a circle's edge between segStart and segEnd, with range equal to circle's radius
     */
    public static Vector2f getCollisionPointOnCircumference(Vector2f segStart, Vector2f segEnd, Vector2f circleCenter, float circleRadius) {
    	// Line Segment being tested i start, end
    	Vector2f lineSegment = Vector2f.sub(segEnd, segStart, null);
    	// Start to center
    	Vector2f StartToCenter = Vector2f.sub(circleCenter, segStart, null);
    	// Pt distance to line squared
    	double ptLineDistSq = (float) Line2D.ptLineDistSq(segStart.x, segStart.y, segEnd.x, segEnd.y, circleCenter.x, circleCenter.y);
    	// Circle Radius squared
    	float circleRadiusSq = circleRadius * circleRadius;

    	// Start point is within circle
    	if (StartToCenter.lengthSquared() < circleRadiusSq) {
    		// Returns the caller's own segStart object, not a copy.
    		return segStart;
    	}

    	// Line doesn't intersect circle, or line segment is too short to reach circle circumference
    	if (ptLineDistSq > circleRadiusSq || StartToCenter.length() - circleRadius > lineSegment.length()) {
    		// Past this check, e.g. start (0,0), end (100,0), centre (50,0), radius 10: projection
    		// 50, half-chord 10, so the entry point is 40 along, at (40,0).
    		return null;
    	}

    	// Normalize lineSegment
    	lineSegment.normalise(lineSegment);
    	// Get trianglePointDistance
    	double trianglePointDistance = Vector2f.dot(StartToCenter, lineSegment) - Math.sqrt(circleRadiusSq - ptLineDistSq);
    	// Set length of lineSegment
    	lineSegment.scale((float)trianglePointDistance);
    	// Translate lineSegment relative to startPoint
    	return Vector2f.add(segStart, lineSegment, null);
    }
    
    /**
     * Checks the currently playing character's skills for governing aptitudes, and calculates the single "best" one.
     * If there are no ambiguities, it picks the most-developed aptitude; otherwise, picks Steady.
     * This does not check for governing aptitudes being unlocked.
     */
    public static String getPlayerPersonalityFromSkills(CombatEngineAPI engine, ShipAPI ship) {
    	// With no sector loaded the result is the static default, which is null until an instance
    	// has been built.
    	if (Global.getSector() == null) return getDefaultPersonality();
    	
    	CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
    	if (playerFleet == null) {
    		// Without a player fleet the ship's original captain decides, so ship must be non-null
    		// on this path.
    		return ship.getOriginalCaptain().getPersonalityAPI().getId();
    	}
    	
    	// Both scores start at 1 so the ratio below never divides by zero.
    	int levelRecklessness = 1;
    	int levelTimidity = 1;
    	
    	// Go through each skill the player character knows, and add score based on its aptitude
    	for (MutableCharacterStatsAPI.SkillLevelAPI skill : playerFleet.getCommanderStats().getSkillsCopy()) {
    		String aptitudeID = skill.getSkill().getGoverningAptitudeId();
    		float level = skill.getLevel();
    		// Combat and Leadership aptitudes add to aggression, Technology and Industry to timidity
    		if (aptitudeID.compareTo("combat") == 0 || aptitudeID.compareTo("leadership") == 0) {
    			// Compound assignment truncates the float sum to int each time, so a fractional
    			// level can be lost.
    			levelRecklessness += level;
    		} else if (aptitudeID.compareTo("technology") == 0 || aptitudeID.compareTo("industry") == 0) {
    			levelTimidity += level;
    		}
    	}
    	
    	float aggressionVsTimidityRatio = (float) levelRecklessness / levelTimidity;
    	float deltaPersona = Math.abs(levelRecklessness - levelTimidity);
    	
    	// R equal to T always lands here (difference 0, ratio 1); e.g. R 4, T 3 gives steady, but
    	// R 2, T 1 has ratio exactly 2 and falls through to aggressive.
    	if (deltaPersona < 3 && aggressionVsTimidityRatio < 2 && aggressionVsTimidityRatio > 0.5) {
    		return "steady";
    	} else if (levelRecklessness > levelTimidity) {
    		// E.g. R 10, T 3: difference 7, ratio 3.3, so aggressive; R 12, T 2: difference 10, so
    		// reckless.
    		if (deltaPersona > 8 || aggressionVsTimidityRatio > 5) {
    			return "reckless";
    		} else {
    			return "aggressive";
    		}
    	} else {
    		// Only reached with T above R; e.g. T 11, R 2 gives difference 9, so timid.
    		if (deltaPersona > 8 || aggressionVsTimidityRatio < 0.2) {
    			return "timid";
    		} else {
    			return "cautious";
    		}
    	}
    }
    
    /**
     * Null until an instance of this class has been constructed.
     */
    public static String getDefaultPersonality() {
    	return DEFAULT_PERSONALITY;
    }
    
    public static ShipAPI getNearestAllyWithExclusions(CombatEntityAPI entity, ShipAPI.HullSize[] hullSizeExclusions) {
    	ShipAPI closest = null;
    	
    	// Starts at the largest float so the first candidate is always taken.
    	float closestDistance = Float.MAX_VALUE;
    	
    	// Label lets the exclusion loop skip straight to the next ship.
    	ships:
    	for (ShipAPI ship : Global.getCombatEngine().getShips()) {	
    		if (ship == entity) continue; // Don't self-target
    		if (ship.getOwner() != entity.getOwner()) continue; // Fleetmate checks
    		if (ship.isHulk() || ship.isShuttlePod()) continue; // Almost dead checks
    		// Modules are never returned, only their stations or standalone ships.
    		if (ship.getParentStation() != null) continue; // Makes more sense to target stations themselves
    		if (hullSizeExclusions != null) {
    			for (ShipAPI.HullSize exclusion : hullSizeExclusions) {
    				// Compared by enum order, so only an exact size match is excluded.
    				if (ship.getHullSize().compareTo(exclusion) == 0) continue ships;
    			}
    		}
    		
    		// Squared distances are compared, which keeps the ordering without a square root.
    		float distance = MathUtils.getDistanceSquared(ship, entity.getLocation());
    		if (distance < closestDistance) {
    			closest = ship;
    			closestDistance = distance;
    		}
    	}
    	
    	// Null when no ship passes every filter.
    	return closest;
    }
    
    // Same, but find all allies within a given range
    // Will never add target
    public static List<ShipAPI> getAlliesInRangeWithExclusions(CombatEntityAPI entity, ShipAPI.HullSize[] hullSizeExclusions, float range, Boolean yuriOnly, Boolean includeModules) {  	
    	// A new list on every call; empty when nothing qualifies.
    	List<ShipAPI> allies = new ArrayList<>();
    	
    	ships:
    	for (ShipAPI ship : Global.getCombatEngine().getShips()) {	
    		if (ship == entity) continue; // Don't self-target
    		if (ship.getOwner() != entity.getOwner()) continue; // Fleetmate checks
    		if (ship.isHulk() || ship.isShuttlePod()) continue; // Almost dead checks
    		// Modules are kept when includeModules is true and skipped when false; a null flag
    		// throws on unboxing.
    		if (!includeModules && ship.getParentStation() != null) continue; // Makes more sense to target stations themselves
    		// Also unboxed, so yuriOnly must not be null either.
    		if (yuriOnly && !ship.getVariant().hasHullMod("yrxp_engineering")) continue;
    		if (!MathUtils.isWithinRange(entity, ship, range)) continue; // Radius checks
    		if (hullSizeExclusions != null) {
    			for (ShipAPI.HullSize exclusion : hullSizeExclusions) {
    				if (ship.getHullSize().compareTo(exclusion) == 0) continue ships;
    			}
    		}
    		
    		allies.add(ship);
    	}
    	
    	return allies;
    }
}
