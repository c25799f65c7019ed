/*
 * Drives a missile that damages enemy ships repeatedly while overlapping their shields or hulls.
 * advance runs the parent guidance while the launching ship lives, and otherwise only commands
 * acceleration. Every 0.05 s it calls aoeDamage, which damages ships whose raised shield or hull
 * contains the missile point, then spins and pushes the missile away and plays hit effects. A
 * particle trail is added only when the yrxp_EnableVFX setting is on.
 */
package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_StrikeBladeAI extends yrxp_BasicMissileAI {

    private static final Vector2f ZERO = new Vector2f();

    /**
     * Keys 0 to 2 match the random index drawn in aoeDamage, which also picks from HIT_COLOR, so
     * both maps need the same keys.
     */
    private static final Map<Integer,Color> EXPLOSION_COLOR = new HashMap<>(); // hull hit explosions
    static {
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255));
    }

    private final Color PARTICLE_COLOR = new Color(220, 0, 255, 255);
    private static final Map<Integer,Color> HIT_COLOR = new HashMap<>(); // hit particles
    static {
        HIT_COLOR.put(0, new Color(240, 0, 100, 255));
        HIT_COLOR.put(1, new Color(240, 0, 255, 255));
        HIT_COLOR.put(2, new Color(0, 255, 0, 255));
    }

    private final IntervalUtil particleTimer = new IntervalUtil(0.1f, 0.3f);
    /**
     * The fixed 0.05 s period means aoeDamage runs about 20 times per second.
     */
    private final IntervalUtil damageTimer = new IntervalUtil(0.05f, 0.05f);
    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);

    // Radius of AoE damage
    private float explosionRadius = 1f;

    private static final int NUM_PARTICLES = 10;

    private boolean showVFX = false;

    private SoundAPI hitSFX = null;
    private ShipAPI launchingShip;

    public yrxp_StrikeBladeAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
        this.launchingShip = launchingShip;

        missile.setArmingTime(10f);

        // Read once at construction, so changing the setting does not affect missiles already in
        // flight.
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");

        particleTimer.randomize();
    }

    @Override
    public void advance(float amount) {

        if (engine.isPaused()) return;
        // With the launching ship dead, parent guidance is skipped and the missile only gets an
        // accelerate command. Damage and the trail below still run.
        if (launchingShip.isAlive()) {
            super.advance(amount);
        } else {
            missile.giveCommand(ShipCommand.ACCELERATE);
        }

        // Periodic AoE damage
        damageTimer.advance(amount);
            // Damage runs before the VFX check, so it does not depend on the yrxp_EnableVFX
            // setting.
            if (damageTimer.intervalElapsed()) {
            aoeDamage();
        }

        if (!showVFX) return;

        particleTimer.advance(amount);
        if (particleTimer.intervalElapsed()) {
            // Add a particle every so often to make light trail
            float axis = (float) Math.random() * 360f;
            float range = (float) Math.random() * 100f;

            if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
                // Each trail particle starts up to 20 units from the missile and drifts outward at
                // up to 100 units per second along the same random axis.
                engine.addHitParticle(MathUtils.getPointOnCircumference(missile.getLocation(), range / 5f, axis),
                        MathUtils.getPointOnCircumference(new Vector2f(), range, axis),
                        3f + (float) Math.random() * 10f, 1f,
                        0.2f + (float) Math.random() * 3f, PARTICLE_COLOR);
            }
        }
    }

    private void aoeDamage() {
        // AoE damage
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        boolean hasHit = false;
        boolean hasHitShield = false;
        for (ShipAPI ce : closeEnemies) {
            ShieldAPI shield = ce.getShield();
            // A shield hit needs the shield on, facing the missile, and the missile within the
            // shield radius. Such a ship takes only the shield branch, even if the point is also
            // inside its hull.
            if (shield != null && shield.isOn() && shield.isWithinArc(missile.getLocation())
                    && MathUtils.getDistanceSquared(missile.getLocation(), shield.getLocation()) <=
                        shield.getRadius() * shield.getRadius()) {
                hasHitShield = true;
                hasHit = true;
                // Deals 5% of the missile's damage per tick as kinetic, with no EMP and without
                // bypassing shields. For example, damage 100 gives 5 per tick, about 100 per
                // second.
                engine.applyDamage(ce, missile.getLocation(), 0.05f * missile.getDamageAmount(),
                        DamageType.KINETIC, 0f, false, false, missile.getSource());
            } else if (CollisionUtils.isPointWithinBounds(missile.getLocation(), ce)) {

                hasHit = true;
                // Damage to the enemy
                engine.applyDamage(ce, missile.getLocation(), 0.5f * missile.getDamageAmount(),
                        DamageType.KINETIC, 0f, false, false, missile.getSource());
            }
        }
        if (hasHit) {
            // The first ship in the list sets the direction used for the spin and push below.
            ShipAPI targetEnemy = closeEnemies.get(0);
            float angleToEnemy = VectorUtils.getAngle(missile.getLocation(), targetEnemy.getLocation());
            float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), angleToEnemy);

            int explosionColor = MathUtils.getRandomNumberInRange(0, 2);

            // Subtracting the shortest rotation turns the spin away from that ship. For example,
            // aimAngle 30 lowers angular velocity by 30 degrees per second on each hit tick.
            missile.setAngularVelocity(missile.getAngularVelocity() - aimAngle);

            // Shield contact pushes the missile back with force 4 instead of 1 and adds a
            // distortion ring. Hull contact instead has a one in four chance per tick of an
            // explosion.
            if (hasHitShield) {
                CombatUtils.applyForce(missile, angleToEnemy+180f, 4f);

                WaveDistortion wave = new WaveDistortion(missile.getLocation(), ZERO);
                wave.setSize(100); // radius of the ring
                wave.setIntensity(8.0f);
                wave.fadeInSize(1f);
                wave.fadeOutIntensity(1f);
                DistortionShader.addDistortion(wave);

                hitSFX = Global.getSoundPlayer().playSound("hit_shield_solid_gun",
                        1f, 1f, missile.getLocation(), missile.getVelocity());
            } else
            {
                if (Math.random() < 0.25) {
                    engine.spawnExplosion(missile.getLocation(), ZERO,
                            EXPLOSION_COLOR.get(explosionColor),
                            MathUtils.getRandomNumberInRange(50f, 100f), 0.6f);

                    Global.getSoundPlayer().playSound("explosion_from_damage",
                            1f, 1f, missile.getLocation(), missile.getVelocity());
                }

                hitSFX = Global.getSoundPlayer().playSound("yrxp_slash",
                        1f, 1f, missile.getLocation(), missile.getVelocity());

                CombatUtils.applyForce(missile, angleToEnemy+180f, 1f);
            }

            // Sparks start 1 unit from the missile and fly outward at up to 500 units per second,
            // coloured by the same index as the explosion.
            for (int i = 0; i < NUM_PARTICLES; i++) {
                float axis = (float) Math.random() * 360f;
                float range = (float) Math.random() * 500f;

                engine.addHitParticle(MathUtils.getPointOnCircumference(missile.getLocation(), 1f, axis),
                        MathUtils.getPointOnCircumference(ZERO, range, axis),
                        5f + (float) Math.random() * 20f, 1f,
                        0.1f + (float) Math.random(), HIT_COLOR.get(explosionColor));
            }
        }
    }
}
