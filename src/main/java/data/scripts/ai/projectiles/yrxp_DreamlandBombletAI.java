/*
 * Drives a time-fused bomblet that never collides and instead deals its own damage. For the fuse
 * length after launch it pulls nearby enemy ships toward itself and, every 0.1 seconds, deals
 * small energy damage inside a zone that grows to its 300-unit radius, while also hitting nearby
 * enemy missiles. When the fuse runs out, advance adds a screen ripple, spawns the final particles
 * and calls explodeDamage, which lands one large energy hit on each enemy ship, damages enemy
 * missiles and then destroys the bomblet. The fuse countdown, the growing radius and the emitter
 * flags are fields shared by advance, the damage methods and the particle stream callbacks.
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
import org.lwjgl.util.vector.Vector2f;

import particleengine.Emitter;
import particleengine.IEmitter;
import particleengine.Particles;

/**
 * Serves as the bomblet's per-frame AI and as its guided-missile target holder; the target is only
 * stored and returned.
 */
public class yrxp_DreamlandBombletAI implements MissileAIPlugin, GuidedMissileAI {

    /**
     * Explosion tints keyed 0 to 2; the final spark burst reads key 2.
     */
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();

    static {
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255)); //core
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255)); //fringe
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255)); //flash
    }

    /**
     * The streams pick a key with getRandomNumberInRange(0, 2), which includes both ends, so the
     * keys must stay 0, 1 and 2.
     */
    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put(0, new Color(240, 0, 100, 255));
        PARTICLE_COLOR.put(1, new Color(240, 0, 255, 255));
        PARTICLE_COLOR.put(2, new Color(0, 180, 255, 255));
    }

    /**
     * Base pull strength per hull size during the lingering phase; explodeLingeringDamage adds 10
     * to it on every tick.
     */
    private static Map<ShipAPI.HullSize, Float> force = new HashMap<>();

    static {
        force.put(ShipAPI.HullSize.FIGHTER, 100f);
        force.put(ShipAPI.HullSize.FRIGATE, 100f);
        force.put(ShipAPI.HullSize.DESTROYER, 200f);
        force.put(ShipAPI.HullSize.CRUISER, 400f);
        force.put(ShipAPI.HullSize.CAPITAL_SHIP, 800f);
    }

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;

    /**
     * Fixed 0.1 s timer that paces lingering damage and pull at about ten ticks per second,
     * whatever the frame rate.
     */
    private final IntervalUtil explodeInterval = new IntervalUtil(0.1f, 0.1f);
    /**
     * Fuse countdown in seconds; advance subtracts frame time and detonates on the first frame
     * that starts with it at zero or below.
     */
    private float explodeDelay = 1.5f; //1.5 normal fuze
    /**
     * Starting fuse length, used to turn the remaining delay into a growth fraction from 0 to 1.
     */
    private float explodeDelayMax = 1.5f; //1.5 normal fuze
    private float explosionRadius = 300f;
    /**
     * Visual radius of the growing cloud, read at each step by the iris stream callback; it stays
     * 0 when VFX are off.
     */
    private float effectRadius = 0f;

    private boolean doOnce = false;
    private boolean hasPlayedSound = false;
    private static final Vector2f ZERO = new Vector2f();

    private float particleFXCount = 0f;
    private float particleFXMaxDelay = 0.1f;

    private boolean showVFX = false;

    /**
     * Keep each set of emitters to a single creation, since advance and explodeFX run every frame.
     */
    private boolean createdExplodeEmitter = false;
    private boolean createdFinalEmitter = false;

    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);

    private static final int NUM_PARTICLES = 20;
    private static final float ADDITIONAL_DAMAGE_AMOUNT = 2500f;

    public yrxp_DreamlandBombletAI(MissileAPI missile, ShipAPI launchingShip) {
        // The field is still null at this point, so this takes the current combat engine whenever
        // one exists.
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        this.missile = missile;
        // With no collision class the bomblet passes through everything, and all the damage it
        // deals comes from the methods below.
        missile.setCollisionClass(CollisionClass.NONE);
        // An arming time far beyond the fuse keeps the bomblet from arming during its flight.
        missile.setArmingTime(999999);

        // Read once per bomblet; when false, neither phase creates emitters, but the damage, pull
        // and distortion ripple still happen.
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
    }

    @Override
    public void advance(float amount) {
        // A paused frame is skipped entirely, so neither the fuse nor the damage interval
        // advances.
        if (engine.isPaused() || missile.isFading()) {
            return;
        }


        // The start-up sound plays on the first frame that gets past the check above.
        if(!hasPlayedSound){
            hasPlayedSound = true;
            Global.getSoundPlayer().playSound("yrxp_vacuum_fx", 1f, 1f, missile.getLocation(), missile.getVelocity());
        }


        if (explodeDelay > 0) { //timefuze
            //updates explosion radius so it grows
            explodeDelay -= amount;
            if (showVFX) {
                // The fraction rises from 0 at launch to 1 at detonation; with 0.6 s left of 1.5
                // s, the cloud is 300 * (1 - 0.4) = 180 units.
                effectRadius = explosionRadius * (1f - explodeDelay / explodeDelayMax);
                if (!createdExplodeEmitter) {
                    createdExplodeEmitter = true;

                    //trail for the cloud
                    Emitter emitter = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
                    emitter.life(0.75f, 1.25f);
                    emitter.fadeTime(0.1f, 0.1f, 1f, 1f);
                    emitter.facing(0f, 360f);
                    emitter.velocity(ZERO, ZERO);
                    emitter.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    emitter.randomHSVA(20f, 0.1f, 0f, 0f);
                    emitter.size(10f, 25f);
                    // At each step a particle is placed on a ring 200 to 300 units out at a random
                    // angle, with its velocity aimed back at the centre at 100 to 400 speed, so
                    // the glow seems to be sucked inward. The callback returns false once the
                    // missile has expired.
                    Particles.stream(emitter, 1, 100f, explodeDelayMax, new Particles.StreamAction() {
                        @Override
                        public boolean apply(IEmitter emitter) {
                            Emitter emt = (Emitter) emitter;

                            float randomAngle = MathUtils.getRandomNumberInRange(0, 360);
                            Vector2f posmin = MathUtils.getPointOnCircumference(ZERO, explosionRadius - 100f, randomAngle);
                            Vector2f posmax = MathUtils.getPointOnCircumference(ZERO, explosionRadius, randomAngle);
                            Vector2f velmin = MathUtils.getPointOnCircumference(ZERO, 100f, randomAngle + 180f);
                            Vector2f velmax = MathUtils.getPointOnCircumference(ZERO, 400f, randomAngle + 180f);

                            emt.offset(posmin, posmax);
                            emt.velocity(velmin, velmax);

                            emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));

                            return !missile.isExpired();
                        }
                    });

                    Emitter emitterIris = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
                    emitterIris.circleOffset(10f, 50f);
                    emitterIris.life(0.75f, 1.25f);
                    emitterIris.fadeTime(0.1f, 0.1f, 1f, 1f);
                    emitterIris.velocity(ZERO, ZERO);
                    emitterIris.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    emitterIris.size(20f, 50f);
                    emitterIris.growthRate(10f, 50f);
                    emitterIris.growthAcceleration(-2f, -5f);
                    // This stream reads effectRadius at each step, so spread and size grow with
                    // the cloud: at effectRadius 180 particles are 90 to 180 units across and are
                    // offset 50 to 54 units out.
                    Particles.stream(emitterIris, 4, 200f, explodeDelayMax, new Particles.StreamAction() {
                        @Override
                        public boolean apply(IEmitter emitter) {
                            Emitter emt = (Emitter) emitter;

                            emt.circleOffset(50f, effectRadius * 0.3f);
                            emt.size(effectRadius * 0.5f, effectRadius);

                            emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));

                            return !missile.isExpired();
                        }
                    });


                }
            }
            // Lingering damage runs only on frames where the 0.1 s interval has elapsed. The
            // return keeps the detonation below from running until the fuse is spent.
            explodeInterval.advance(amount);
            if (explodeInterval.intervalElapsed()) {
                explodeLingeringDamage();
            }
            return;
        }

        // Detonation ripple three times the blast radius, 900 units, which grows in and fades out
        // over one second.
        RippleDistortion wave = new RippleDistortion(missile.getLocation(), ZERO);
        wave.setSize(explosionRadius * 3f);
        wave.setIntensity(150f);
        wave.setFrameRate(99.99999f);
        wave.fadeInSize(1f);
        wave.fadeOutIntensity(1f);
        DistortionShader.addDistortion(wave);

        // The visuals are spawned before explodeDamage, whose last step destroys the bomblet.
        explodeFX();
        explodeDamage();
    }

    /**
     * One blast on every enemy ship and enemy missile within 300 units. Ships take 1250 plus the
     * scaling term as energy damage; at 150 units the term is 250 * (90000 - 22500) / 90000 =
     * 187.5, for 1437.5 in total.
     */
    private void explodeDamage() {
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius);

        Global.getSoundPlayer().playSound("yrxp_dreamland_explosion", 1f, 1f, missile.getLocation(), missile.getVelocity());

        float minimumDamage, scalingDamage, damageDealt;
        int k = 0;
        float explosionRadiusSquared = explosionRadius * explosionRadius;

        for (ShipAPI ce : closeEnemies) {

            minimumDamage = 1250;
            // scalingDamage is at most 250 (at zero distance) and goes negative past the radius,
            // where only the 1250 minimum applies.
            scalingDamage = 250f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared;
            damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;

            float interceptAngle = VectorUtils.getAngle(ce.getLocation(), missile.getLocation());
            float complementOfIntercept = interceptAngle > 180 ? interceptAngle - 180 : interceptAngle + 180;

            // Fighters are hit at their centre with 500 EMP; larger ships get 2000.
            if (ce.getHullSize() == ShipAPI.HullSize.FIGHTER) {
                minimumDamage = 1250;
                scalingDamage = 250f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared;
                damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 500f, false, true, missile.getSource());
            } else if (ce.getShield() != null && ce.getShield().isOn() && ce.getShield().isWithinArc(missile.getLocation())) {
                // Points are drawn uniformly from a 600-unit square centred on the bomblet. Up to
                // 1000 draws are tried, and the first one inside the ship's bounds takes the hit.
                // If none lands inside, this ship takes no blast damage.
                k = 0;

                // try random points around the blast until one lands inside the ship's bounds
                do {
                    k++;

                    Vector2f point = new Vector2f(missile.getLocation());
                    point.x += explosionRadius * ((float) Math.random() * 2f - 1f);
                    point.y += explosionRadius * ((float) Math.random() * 2f - 1f);

                    if (CollisionUtils.isPointWithinBounds(point, ce)) {
                        minimumDamage = 1250;
                        scalingDamage = 250f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared;
                        damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                        engine.applyDamage(ce, point, damageDealt, DamageType.ENERGY, 2000f, false, true, missile.getSource());
                        break;
                    }
                } while (k < 1000);
            }

            else {
                // Shield missing, lowered or facing away: the hit lands at the ship's centre.
                minimumDamage = 1250;
                scalingDamage = 250f * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared;
                damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 2000f, false, true, missile.getSource());
            }
        }

        // Each enemy missile in range takes the bomblet's own damage amount as fragmentation
        // damage, with no EMP.
        for (MissileAPI cm : closeMissiles) {
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }

        //destroys the bomblet itself
        engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0f, false, false, missile);

    }

    /**
     * Runs on each 0.1 s tick of the fuse, and the damage zone grows with time: with 0.75 s left
     * of 1.5 s, the lingering radius is 300 * 0.5 = 150. Ships and missiles are still gathered out
     * to the full 300 units, so every ship in range is pulled even before the zone reaches it.
     */
    private void explodeLingeringDamage() {
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius);

        float lingeringExplosionRadius = explosionRadius * (1f - explodeDelay / explodeDelayMax);
        float lingeringExplosionRadiusSquared = lingeringExplosionRadius * lingeringExplosionRadius;
        float explosionRadiusSquared = explosionRadius * explosionRadius;


        int k = 0;
        for (ShipAPI ce : closeEnemies) {

            float interceptAngle = VectorUtils.getAngle(ce.getLocation(), missile.getLocation());
            float complementOfIntercept = interceptAngle > 180 ? interceptAngle - 180 : interceptAngle + 180;

            // The angle points from the ship toward the bomblet, so the force drags enemies
            // inward, with a strength of 10 plus the hull-size entry, for example 810 for a
            // capital ship.
            CombatUtils.applyForce(ce, interceptAngle, 10 + force.get(ce.getHullSize()));

            if (ce.getHullSize() == ShipAPI.HullSize.FIGHTER) {
                // At lingering radius 150 and zero distance the term is 25 * 22500 / 90000 = 6.25,
                // so the fighter takes 31.25 per tick, with no EMP.
                float minimumDamage = 25;
                // Fighters take the 25 minimum per tick plus a scaling term of at most
                // 25 * lingering² / radius², which grows as the lingering radius does.
                float scalingDamage = 25f * (lingeringExplosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared;
                float damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 0f, false, true, missile.getSource());

            } else if (ce.getShield() != null && ce.getShield().isOn() && ce.getShield().isWithinArc(missile.getLocation())) {
                k = 0;

                // This uses the same sampling as the blast, but the square's half-width is the
                // current lingering radius. Early ticks search a small area, and if that area does
                // not reach the hull, the ship takes no damage that tick.
                do {
                    k++;

                    Vector2f point = new Vector2f(missile.getLocation());
                    point.x += lingeringExplosionRadius * ((float) Math.random() * 2f - 1f);
                    point.y += lingeringExplosionRadius * ((float) Math.random() * 2f - 1f);

                    if (CollisionUtils.isPointWithinBounds(point, ce)) {
                        float minimumDamage = 25;
                        // The divisor here is the lingering radius squared, not the full radius,
                        // so the term stays at or below 25 on top of the 25 minimum.
                        float scalingDamage = 25f * (lingeringExplosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / lingeringExplosionRadiusSquared;
                        float damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                        // Damage is applied at the sampled point, so it can land past the shield arc.
                        engine.applyDamage(ce, point, damageDealt, DamageType.ENERGY, 0f, false, true, missile.getSource());
                        break;
                    }
                } while (k < 1000);

            } else {
                float minimumDamage = 25;
                // With lingering radius 150 and the ship 100 units away, 25 * (22500 - 10000) /
                // 22500 is about 13.9, giving about 38.9 per tick; beyond the lingering radius
                // only the 25 minimum applies.
                float scalingDamage = 25f * (lingeringExplosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / lingeringExplosionRadiusSquared;
                float damageDealt = (scalingDamage < 0) ? minimumDamage : minimumDamage + scalingDamage;
                engine.applyDamage(ce, ce.getLocation(), damageDealt, DamageType.ENERGY, 0f, false, true, missile.getSource());
            }
        }

        // Enemy missiles within the full radius take the bomblet's full damage amount on every
        // tick, not a scaled share.
        for (MissileAPI cm : closeMissiles) {
            engine.applyDamage(cm, cm.getLocation(), missile.getDamageAmount(), DamageType.FRAGMENTATION, 0f, false, true, missile.getSource());
        }
    }


    /**
     * Spawns the detonation particles once, and only when the bomblet is on or near the screen and
     * VFX are enabled. Damage and pull never depend on it.
     */
    private void explodeFX() {
        if (MagicRender.screenCheck(0.1f, missile.getLocation())){

            int particleCount = MathUtils.getRandomNumberInRange(0, 2);

            if (showVFX) {
                if (!createdFinalEmitter) {
                    createdFinalEmitter = true;

                    //bright central spark
                    Emitter emitterIris = Particles.initialize(missile.getLocation(), "graphics/fx/explosion1.png");
                    emitterIris.circleOffset(10f, explosionRadius * 0.5f);
                    emitterIris.life(1f, 2f);
                    emitterIris.fadeTime(0.1f, 0.1f, 1f, 1f);
                    emitterIris.facing(0f, 360f);
                    emitterIris.velocity(ZERO, ZERO);
                    emitterIris.turnRate(-50f, 50f);
                    emitterIris.turnAcceleration(-50f, 50f);
                    emitterIris.alphaShift(-.5f, 0f);
                    emitterIris.color(EXPLOSION_COLOR.get(2));
                    emitterIris.randomHSVA(20f, 0.2f, 0f, 0f);
                    emitterIris.colorShiftHSVA(0f, -0.3f, -.3f, -0.05f); //alpha
                    emitterIris.size(explosionRadius * 0.3f, explosionRadius * 0.5f);
                    emitterIris.growthRate(50f, 100f);
                    emitterIris.growthAcceleration(-5f, -10f);
                    // All 40 spark sprites are emitted at once, spread between 10 and 150 units
                    // from the centre.
                    Particles.burst(emitterIris, 40);

                    //trail for the cloud
                    Emitter emitter = Particles.initialize(missile.getLocation(), "graphics/fx/hit_glow.png");
                    emitter.circleOffset(50, 300f);
                    emitter.circleVelocity(400, 600f);
                    emitter.life(1f, 2.25f);
                    emitter.fadeTime(0.1f, 0.1f, 1f, 1f);
                    emitter.facing(0f, 360f);
                    emitter.velocity(ZERO, ZERO);
                    emitter.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));
                    emitter.randomHSVA(20f, 0.1f, 0f, 0f);
                    emitter.size(10f, 25f);
                    // Trail particles start 50 to 300 units out, move at 400 to 600 speed and are
                    // recoloured at random at each step; the callback returns false once the
                    // missile has expired.
                    Particles.stream(emitter, 4, 100f, 1f, new Particles.StreamAction() {
                        @Override
                        public boolean apply(IEmitter emitter) {
                            Emitter emt = (Emitter) emitter;

                            emt.color(PARTICLE_COLOR.get(MathUtils.getRandomNumberInRange(0, 2)));

                            return !missile.isExpired();
                        }
                    });


                }
            }
        }
    }

    /**
     * Returns whatever was last set. The fuse and damage logic never read it and act on every
     * enemy in range instead.
     */
    public CombatEntityAPI getTarget() {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }
}
