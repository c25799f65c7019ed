/*
 * Drives a bomblet missile that is set to collide with nothing and instead runs a timed sequence
 * from advance. A 1.5 s charge phase pulls nearby enemies inward and damages them in 0.1 s pulses.
 * A 0.3 s expanding phase is visual only, and a 0.1 s phase spawns a flare once. Then the blast
 * pushes ships outward, deals heavy energy damage and damages this missile to destroy it. The
 * countdowns and effectRadius are shared between advance and the particle stream callbacks, which
 * read effectRadius on every burst so the rings grow with the phase.
 */
package data.scripts.ai.projectiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;
import data.scripts.utils.yrxp_AnamorphicFlare;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

import particleengine.Emitter;
import particleengine.IEmitter;
import particleengine.Particles;

/**
 * The target accessors below only store a value, and advance issues no steering commands, so the
 * missile's path is not set here.
 */
public class yrxp_ICBMBombletAI implements MissileAIPlugin, GuidedMissileAI
{

    /**
     * Fringe colors keyed 0 to 2; explodeFX uses key 2 for the fireball and each key once for the
     * three EMP arcs.
     */
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();
    /**
     * Core colors keyed 0 to 2. Most callers pick a key with MathUtils.getRandomNumberInRange(0,
     * 2), whose integer form includes both ends, so every key can come up.
     */
    private static final Map<Integer, Color> PARTICLE_COLOR;
    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;

    /**
     * Fixed 0.1 s interval for the charge-phase damage pulse; over the 1.5 s charge that gives
     * about 15 pulses.
     */
    private final IntervalUtil explodeInterval = new IntervalUtil(0.1f, 0.1f);
    /**
     * Countdown for the flare phase; the blast branch runs once this reaches zero or below.
     */
    private float finalDelay = 0.1f;
    private boolean hasCreatedFinalFX = false;
    /**
     * Countdown and starting value for the expanding phase; their ratio gives the fraction done,
     * which grows effectRadius.
     */
    private float reverseExplodeDelay = 0.3f;
    private float reverseExplodeDelayMax = 0.3f;
    /**
     * Countdown and starting value for the charge phase; their ratio sizes both the charge ring
     * and the lingering damage radius.
     */
    private float explodeDelay = 1.5f;
    private float explodeDelayMax = 1.5f;
    /**
     * Blast radius in world units: the search radius of both damage passes, the full size of the
     * charge ring and half the size of the expanding ring.
     */
    private float explosionRadius = 600f;
    /**
     * Current visual ring radius, rewritten by advance each frame and read by the stream callbacks
     * on each burst; with VFX off it stays 0 through the charge phase.
     */
    private float effectRadius = 0f;
    private boolean doOnce = false;
    private boolean hasPlayedSound = false;

    /**
     * Shared by every instance as an origin and zero velocity, so it has to stay zero.
     */
    private static final Vector2f ZERO = new Vector2f();
    private float particleFXCount = 0;
    private float particleFXMaxDelay = 0.1f;
    private boolean showVFX = false;
    /**
     * Each flag makes its emitters get created once, although the code that checks it runs every
     * frame.
     */
    private boolean createdExplodeEmitter = false;
    private boolean createdReverseEmitter = false;
    private boolean createdFinalEmitter = false;
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);
    private static final int NUM_PARTICLES = 20;
    private static final float ADDITIONAL_DAMAGE_AMOUNT = 4000f;

    /**
     * Fills both color maps with three entries each, keys 0 to 2, before any instance reads them.
     */
    static
    {
        EXPLOSION_COLOR.put(0, new Color(127, 75, 115, 200));
        EXPLOSION_COLOR.put(1, new Color(255, 0, 0, 200));
        EXPLOSION_COLOR.put(2, new Color(127, 90, 0, 200));
        PARTICLE_COLOR = new HashMap<>();
        PARTICLE_COLOR.put(0, new Color(255, 0, 0, 255));
        PARTICLE_COLOR.put(1, new Color(0, 0, 255, 255));
        PARTICLE_COLOR.put(2, new Color(0, 255, 0, 255));

    }

    public yrxp_ICBMBombletAI(MissileAPI missile, ShipAPI launchingShip)
    {
        // The field starts as null, so this stores the current combat engine whenever one exists.
        if (engine != Global.getCombatEngine())
        {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;

        // With no collision class the bomblet strikes nothing, and the huge arming time keeps
        // contact from setting it off, leaving detonation to the timed phases in advance.
        missile.setCollisionClass(CollisionClass.NONE);
        //Set the arming time super high
        missile.setArmingTime(999999.0f);

        // Read once per bomblet. When false, the charge and expanding rings are skipped and
        // explodeFX draws nothing, but damage, forces, sounds, ripple and flare still run.
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");

    }

    @Override
    public void advance(float amount)
    {
        // While paused no countdown moves. The blast branch has no countdown of its own, so it
        // repeats on every frame until the missile is fading.
        if (engine.isPaused() || missile.isFading())
        {
            return;
        }

        if (!hasPlayedSound)
        {
            // Set before playing so the sound starts only on the first unpaused frame.
            hasPlayedSound = true;
            Global.getSoundPlayer().playSound("yrxp_vacuum_fx", 1f, 1f, missile.getLocation(), missile.getVelocity());
        }

        if (explodeDelay > 0f)
        {
            // The countdown drops before the radius is computed, so effectRadius is already above
            // 0 on the first frame.
            explodeDelay -= amount;
            if (showVFX)
            {
                // Grows from 0 to explosionRadius as the charge runs; halfway, with 0.75 of 1.5
                // left, it is 600 * 0.5 = 300.
                effectRadius = explosionRadius * (1.0f - (explodeDelay / explodeDelayMax));
                //Charging FX
                if (!createdExplodeEmitter)
                {
                    createdExplodeEmitter = true;
                    // Inward stream: each burst re-rolls a spawn point 500 to 600 units out on a
                    // random bearing, with a speed of 100 to 400 toward the center.
                    Emitter emitter = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
                    emitter.life(0.75f, 1.25f);
                    emitter.fadeTime(0.1f, 0.1f, 1, 1);
                    emitter.facing(0, 360f);
                    emitter.velocity(ZERO, ZERO);
                    emitter.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    emitter.randomHSVA(20f, 0.1f, 0f, 0f);
                    emitter.size(10.0f, 25.0f);
                    // Streams for explodeDelayMax seconds; the callback returns false once the
                    // missile has expired, so the stream ends with it.
                    Particles.stream(emitter, 1, 100.0f, explodeDelayMax, new Particles.StreamAction()
                    {
                        @Override
                        public boolean apply(IEmitter emitter)
                        {
                            Emitter emt = (Emitter) emitter;
                            float randomAngle = MathUtils.getRandomNumberInRange(0, 360);
                            Vector2f posmin = MathUtils.getPointOnCircumference(ZERO, explosionRadius - 100f, randomAngle);
                            Vector2f posmax = MathUtils.getPointOnCircumference(ZERO, explosionRadius, randomAngle);
                            // Adding 180 reverses the bearing, so the velocity points from the
                            // spawn point back at the missile.
                            Vector2f velmin = MathUtils.getPointOnCircumference(ZERO, 100f, (randomAngle + 180));
                            Vector2f velmax = MathUtils.getPointOnCircumference(ZERO, 400f, (randomAngle + 180));
                            emt.offset(posmin, posmax);
                            emt.velocity(velmin, velmax);
                            emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                            return !missile.isExpired();
                        }
                    });
                    // Iris around the center, re-sized from effectRadius each burst: at
                    // effectRadius 300, particles spawn 50 to 90 units out with size 150 to 300.
                    Emitter emitterIris = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
                    emitterIris.circleOffset(10.0f, 50.0f);
                    emitterIris.life(0.75f, 1.25f);
                    emitterIris.fadeTime(0.1f, 0.1f, 1, 1);
                    emitterIris.velocity(ZERO, ZERO);
                    emitterIris.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    emitterIris.size(20.0f, 50.0f);
                    emitterIris.growthRate(10.0f, 50.0f);
                    emitterIris.growthAcceleration(-2.0f, -5.0f);
                    Particles.stream(emitterIris, 4, 200.0f, explodeDelayMax, new Particles.StreamAction()
                    {
                        @Override
                        public boolean apply(IEmitter emitter)
                        {
                            Emitter emt = (Emitter) emitter;
                            emt.circleOffset(50f, effectRadius * 0.3f);
                            emt.size(effectRadius * 0.5f, effectRadius);
                            emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                            return !missile.isExpired();
                        }
                    });
                }
            }
            // explodeDelay has already dropped by this point, so on the first pulse the lingering
            // radius is about 600 * (0.1 / 1.5) = 40 rather than 0.
            explodeInterval.advance(amount);
            if (explodeInterval.intervalElapsed())
            {
                explodeLingeringDamage();
            }
        }
        else if (reverseExplodeDelay > 0f)
        {
            // Expanding phase, with no damage. effectRadius grows from 0 to twice explosionRadius,
            // e.g. 1200 * (1 - 0.15 / 0.3) = 600 at the midpoint, and unlike the charge phase it
            // is computed even with VFX off.
            reverseExplodeDelay -= amount;
            effectRadius = explosionRadius * 2.0f * (1.0f - (reverseExplodeDelay / reverseExplodeDelayMax));

            //Charging FX
            if (showVFX)
            {
                if (!createdReverseEmitter)
                {
                    createdReverseEmitter = true;
                    // Outward stream: spawn points 1100 to 1200 out with speed 400 to 800 along
                    // the same bearing, so particles fly away from the center, the reverse of the
                    // charge stream.
                    Emitter emitter = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
                    emitter.life(0.75f, 1.25f);
                    emitter.fadeTime(0.1f, 0.1f, 1, 1);
                    emitter.facing(0, 360f);
                    emitter.velocity(ZERO, ZERO);
                    emitter.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    emitter.randomHSVA(20f, 0.1f, 0f, 0f);
                    emitter.size(10.0f, 25.0f);
                    Particles.stream(emitter, 1, 100.0f, reverseExplodeDelayMax, new Particles.StreamAction()
                    {
                        @Override
                        public boolean apply(IEmitter emitter)
                        {
                            Emitter emt = (Emitter) emitter;
                            float randomAngle = MathUtils.getRandomNumberInRange(0, 360);
                            Vector2f posmin = MathUtils.getPointOnCircumference(ZERO, explosionRadius * 2.0f - 100f, randomAngle);
                            Vector2f posmax = MathUtils.getPointOnCircumference(ZERO, explosionRadius * 2.0f, randomAngle);
                            Vector2f velmin = MathUtils.getPointOnCircumference(ZERO, 400f, randomAngle);
                            Vector2f velmax = MathUtils.getPointOnCircumference(ZERO, 800f, randomAngle);
                            emt.offset(posmin, posmax);
                            emt.velocity(velmin, velmax);
                            emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                            return !missile.isExpired();
                        }
                    });

                    Emitter emitterIris = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
                    // This first offset uses effectRadius from the first frame of the phase, which
                    // is small; the callback replaces it each burst with 100 to half of
                    // effectRadius.
                    emitterIris.circleOffset(100f, effectRadius);
                    emitterIris.life(0.25f, 0.5f);
                    emitterIris.fadeTime(0.1f, 0.1f, 0.25f, 0.25f);
                    emitterIris.velocity(ZERO, ZERO);
                    emitterIris.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    emitterIris.size(10.0f, 25.0f);
                    emitterIris.growthRate(10.0f, 50.0f);
                    emitterIris.growthAcceleration(-2.0f, -5.0f);
                    Particles.stream(emitterIris, 4, 500.0f, reverseExplodeDelayMax, new Particles.StreamAction()
                    {
                        @Override
                        public boolean apply(IEmitter emitter)
                        {
                            Emitter emt = (Emitter) emitter;
                            emt.circleOffset(100f, effectRadius * 0.5f);
                            emt.size(effectRadius * 0.5f, effectRadius);
                            emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                            return !missile.isExpired();
                        }
                    });
                }
            }
        }
        else if (finalDelay > 0f)
        {
            // Flare phase: the flare is spawned on the first frame only, whatever showVFX says;
            // the rest of the 0.1 s only runs down the countdown.
            finalDelay -= amount;
            if (!hasCreatedFinalFX)
            {
                hasCreatedFinalFX = true;
                float angle = 0.0f;
                yrxp_AnamorphicFlare.createFlare(missile.getSource(), missile.getLocation(), engine, 1f, 0.04f, angle, 10f, 5f, PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)), PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
            }
        }
        else
        {
            //Actual explosion
            final RippleDistortion wave = new RippleDistortion(missile.getLocation(), ZERO);
            // Ripple size is 3 * 600 = 1800, set before the distortion is handed to the shader.
            wave.setSize(explosionRadius * 3.0f);
            wave.setIntensity(150f);
            wave.setFrameRate(99.99999f);
            wave.fadeInSize(1f);
            wave.fadeOutIntensity(1f);
            DistortionShader.addDistortion(wave);
            // explodeFX keeps its emitters to one creation, but its EMP arcs and the ripple above
            // are issued again on any later frame this branch runs.
            explodeFX();
            explodeDamage();
        }
    }

    /**
     * Final blast: finds enemy ships and enemy missiles within explosionRadius, pushes each ship
     * outward, hits it once through one of three branches, damages each missile, then damages this
     * bomblet to destroy it.
     */
    private void explodeDamage()
    {
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius);
        // Played here, so the blast sound plays once per call to this method.
        Global.getSoundPlayer().playSound("yrxp_icbm_blast", 1f, 1f, missile.getLocation(), missile.getVelocity());
        float minimumDamage;
        float scalingDamage;
        float damageDealt;
        float interceptAngle;
        float complementOfIntercept;
        int k = 0;

        // Squared values spare square roots; because ratios below compare squared distances, both
        // the push and the damage change with the square of distance.
        float explosionRadiusSquared = explosionRadius * explosionRadius;

        for (ShipAPI ce : closeEnemies)
        {
            // Angle from the missile to the ship, so the force pushes the ship away from the
            // blast.
            interceptAngle = VectorUtils.getAngle(missile.getLocation(), ce.getLocation());
            complementOfIntercept = (interceptAngle > 180.0f) ? interceptAngle - 180.0f : interceptAngle + 180.0f;
            // The push grows with distance: 5 * (20 + 180 * d²/r²) gives 100 at the center, 1000
            // at 600 units, and 5 * (20 + 45) = 325 for a ship 300 units out.
            CombatUtils.applyForce(ce, interceptAngle, 5.0f * (20.0f + 180.0f * (MathUtils.getDistanceSquared(ce.getLocation(), missile.getLocation()) / (explosionRadiusSquared))));
            //Explosion damage
            minimumDamage = 2000.0f;
            // The scaling term runs from 400 at the center to 0 at the edge, on top of the 2000
            // minimum: each ship hit here takes 2000 to 2400.
            scalingDamage = 400.0f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (explosionRadiusSquared);
            damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
            
            // Fighters are hit at their center with 500 EMP, against 2000 for the other two
            // branches.
            if (ce.getHullSize() == ShipAPI.HullSize.FIGHTER)
            {
                minimumDamage = 2000.0f;
                scalingDamage = 400.0f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (explosionRadiusSquared);
                damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 500f, false, true, missile.getSource());
            }
            else if (ce.getShield() != null && ce.getShield() != null && ce.getShield().isOn() && ce.getShield().isWithinArc(missile.getLocation()))
            {
                // Shield raised toward the blast: points are drawn uniformly from the square of
                // side 2 * explosionRadius around the missile, up to 1000 tries. The hit lands at
                // the first one inside the ship's bounds; if none does, this ship takes no blast
                // damage.
                k = 0;
                do //Keep trying new points until a point is within the bounds of the ship.
                {
                    k++;
                    Vector2f point = new Vector2f(missile.getLocation());
                    point.x += explosionRadius * ((float) Math.random() * 2.0f - 1.0f);
                    point.y += explosionRadius * ((float) Math.random() * 2.0f - 1.0f);
                    if (CollisionUtils.isPointWithinBounds(point, ce))
                    {
                        minimumDamage = 2000.0f;
                        scalingDamage = 400.0f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (explosionRadiusSquared);
                        damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                        engine.applyDamage(ce, point, damageDealt, DamageType.ENERGY, 2000f, false, true, missile.getSource());
                        break;
                    }
                }
                while (k < 1000);
            }
            else
            { //Deal the max damage to the hull
                // Reached by ships with no shield, a lowered shield, or a shield whose arc doesn't
                // cover the missile; the hit is placed at the ship's center.
                minimumDamage = 2000.0f;
                scalingDamage = 400.0f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (explosionRadiusSquared);
                damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 2000f, false, true, missile.getSource());
            }
        }
        //A separate damage loop for missiles
        for (MissileAPI cm : closeMissiles)
        {
            // Each enemy missile in range takes this bomblet's own damage amount as fragmentation,
            // with no distance falloff.
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }
        //Destroy this missile
        engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2.0f, DamageType.FRAGMENTATION, 0f, false, false, missile);
    }

    /**
     * Charge-phase pulse, called every 0.1 s by advance: pulls each enemy ship within
     * explosionRadius toward the missile, deals it at least 200 energy damage, more inside the
     * current lingering radius, and damages enemy missiles in range.
     */
    private void explodeLingeringDamage()
    {
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius);

        // Lingering radius follows the charge, 600 * (1 - explodeDelay / 1.5), reaching about 600
        // near the end; ships are still gathered from the full 600 at every pulse.
        float lingeringExplosionRadius = explosionRadius * (1.0f - (explodeDelay / explodeDelayMax));
        float lingeringExplosionRadiusSquared = lingeringExplosionRadius * lingeringExplosionRadius;
        float explosionRadiusSquared = explosionRadius * explosionRadius;
        float minimumDamage;
        float scalingDamage;
        float damageDealt;
        float interceptAngle;
        float complementOfIntercept;
        int k = 0;

        for (ShipAPI ce : closeEnemies)
        {
            // Angle from the ship to the missile, the reverse of the blast, so the force draws
            // ships in.
            interceptAngle = VectorUtils.getAngle(ce.getLocation(), missile.getLocation());
            complementOfIntercept = (interceptAngle > 180.0f) ? interceptAngle - 180.0f : interceptAngle + 180.0f;
            // The pull grows with d²/L², and L is small early, so early pulses pull distant ships
            // hard: on the first pulse L is about 40, and a ship 400 out gets 20 + 180 * 100 =
            // 18020.
            CombatUtils.applyForce(ce, interceptAngle, 20.0f + 180.0f * (MathUtils.getDistanceSquared(ce.getLocation(), missile.getLocation()) / (lingeringExplosionRadiusSquared)));
            //Explosion damage
            if (ce.getHullSize() == ShipAPI.HullSize.FIGHTER)
            {
                minimumDamage = 200.0f;
                // This divides by the full radius, not the lingering one. The term is negative
                // outside the lingering radius, where fighters take only the minimum per pulse.
                scalingDamage = 200.0f * (lingeringExplosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (explosionRadiusSquared);
                damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                // Fighters take the pulse at their center, with 200 EMP as in the other branches.
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 200f, false, true, missile.getSource());
            }
            else if (ce.getShield() != null && ce.getShield().isOn() && ce.getShield().isWithinArc(missile.getLocation()))
            {
                // Same sampling as the blast, but over a square of half-width L, so a ship whose
                // bounds lie wholly outside that square can't be hit by this pulse.
                k = 0;
                do //Keep trying new points until a point is within the bounds of the ship.
                {
                    k++;
                    Vector2f point = new Vector2f(missile.getLocation());
                    point.x += lingeringExplosionRadius * ((float) Math.random() * 2.0f - 1.0f);
                    point.y += lingeringExplosionRadius * ((float) Math.random() * 2.0f - 1.0f);
                    if (CollisionUtils.isPointWithinBounds(point, ce))
                    {
                        minimumDamage = 200.0f;
                        // Example: L = 300 and a ship 150 out gives 200 * (90000 - 22500) / 90000
                        // = 150, so 350 damage.
                        scalingDamage = 200.0f * (lingeringExplosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (lingeringExplosionRadiusSquared);
                        damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                        // The hit is placed at the sampled point, as in the final blast.
                        engine.applyDamage(ce, point, damageDealt, DamageType.ENERGY, 200f, false, true, missile.getSource());
                        break;
                    }
                }
                while (k < 1000);
            }
            else
            { //Deal the max damage to the hull
                minimumDamage = 200.0f;
                // The term is at most 200 at the center and negative beyond the lingering radius,
                // where ships take only the minimum per pulse.
                scalingDamage = 200.0f * (lingeringExplosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / (lingeringExplosionRadiusSquared);
                damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 200f, false, true, missile.getSource());
            }
        }
        //A separate damage loop for missiles
        for (MissileAPI cm : closeMissiles)
        {
            // Missiles anywhere in the full explosionRadius take the bomblet's damage amount on
            // every pulse, so one that stays in range is hit about 15 times before the blast.
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }
    }

    /**
     * Blast visuals: a one-time fireball burst and outward spark stream, then three EMP arcs from
     * near the center out to 300 to 1200 units.
     */
    private void explodeFX()
    {
        //If it's not on-screen or VFX are disabled then don't render the effects!
        if (!MagicRender.screenCheck(0.1f, missile.getLocation())
                || !showVFX)
        {
            // This return skips the EMP arcs as well, so off-screen or with VFX off, only the
            // ripple and the earlier flare show the blast.
            return;
        }
        if (!createdFinalEmitter)
        {
            // This method runs on every frame of the blast branch, so the flag keeps the emitters
            // from being created twice.
            createdFinalEmitter = true;
            // 100 fireball puffs at once within half the blast radius, sized 180 to 300, whose
            // color shift lowers saturation, brightness and alpha as they age.
            Emitter emitterIris = Particles.initialize(missile.getLocation(), "graphics/fx/explosion1.png");
            emitterIris.circleOffset(10.0f, explosionRadius * 0.5f);
            emitterIris.life(1f, 2f);
            emitterIris.fadeTime(0.1f, 0.1f, 1f, 1f);
            emitterIris.facing(0, 360f);
            emitterIris.velocity(ZERO, ZERO);
            emitterIris.alphaShift(-0.5f, 0.0f);
            emitterIris.turnRate(-50.0f, 50.0f);
            emitterIris.turnAcceleration(-50.0f, 50.0f);
            emitterIris.color(EXPLOSION_COLOR.get(2));
            emitterIris.randomHSVA(20.0f, 0.2f, 0f, 0f);
            emitterIris.colorShiftHSVA(0.0f, -0.3f, -0.3f, -0.05f);
            emitterIris.size(explosionRadius * 0.3f, explosionRadius * 0.5f);
            emitterIris.growthRate(50.0f, 100.0f);
            emitterIris.growthAcceleration(-5.0f, -10.0f);
            Particles.burst(emitterIris, 100);
            //Spew particles outward from the explosion
            Emitter emitter = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
            // Sparks start 50 to 300 units out with a radial speed of 400 to 600; the callback
            // below only re-rolls their color each burst.
            emitter.circleOffset(50f, 300f);
            emitter.circleVelocity(400f, 600f);
            emitter.life(1f, 2.25f);
            emitter.fadeTime(0.1f, 0.1f, 1, 1);
            emitter.facing(0, 360f);
            emitter.velocity(ZERO, ZERO);
            emitter.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
            emitter.randomHSVA(20f, 0.1f, 0f, 0f);
            emitter.size(10.0f, 25.0f);
            Particles.stream(emitter, 4, 100.0f, 1.0f, new Particles.StreamAction()
            {
                @Override
                public boolean apply(IEmitter emitter)
                {
                    Emitter emt = (Emitter) emitter;
                    emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    return !missile.isExpired();

                }
            });
        }
        // k walks the keys from 2 down to 0, pairing EXPLOSION_COLOR.get(k) with
        // PARTICLE_COLOR.get(k), so each color pair is used once.
        for (int k = 2; k >= 0; k--)
        {
            Vector2f point1 = MathUtils.getPointOnCircumference(missile.getLocation(), (MathUtils.getRandomNumberInRange(5.0f, 60.0f)), (MathUtils.getRandomNumberInRange(0.0f, 360.0f)));
            // The far end lies 300 to twice explosionRadius out; the arc ends on a SimpleEntity at
            // that point rather than on a ship.
            Vector2f point2 = MathUtils.getPointOnCircumference(missile.getLocation(), MathUtils.getRandomNumberInRange(300.0f, explosionRadius * 2), MathUtils.getRandomNumberInRange(0.0f, 360.0f));
            Global.getCombatEngine().spawnEmpArc(missile.getSource(), point1, null, new SimpleEntity(point2),
                    DamageType.ENERGY, 100.0f, 200.0f, 100000f, null, MathUtils.getRandomNumberInRange(5.0f, 40.0f), EXPLOSION_COLOR.get(k), PARTICLE_COLOR.get(k));
        }
    }

    @Override
    public CombatEntityAPI getTarget()
    {
        // Returns whatever setTarget last stored, or null if it was never called.
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target)
    {
        // Only stores the value; nothing else in this class reads it.
        this.target = target;
    }

}
