/*
 * Guides a missile with the parent class's logic and splits it once it has lived at least 0.3
 * seconds and is within 200 units of its target. advance runs the parent first, then checks the
 * squared distance and calls proximityFuse. proximityFuse spawns one submunition through mirv,
 * adds a particle burst if the spot is on screen, and removes the missile.
 */
package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_CrystalMissileAI extends yrxp_SparklerMissileAI {
    // Sub munition splits off at this range
    private static final float MIRV_DISTANCE = 200f * 200f; // 40000

    private float timeLive = 0f;
    private final float minTimeToMirv = 0.3f; // min time before it can explode

    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);

    private static final Color PARTICLE_COLOR = new Color(255, 180, 255, 255);
    private static final Color EXPLOSION_COLOR = new Color(150, 200, 255, 255);
    private static final Vector2f ZERO = new Vector2f();
    private static final int NUM_PARTICLES = 20;

    private final IntervalUtil dampTimer = new IntervalUtil(0.1f, 0.1f);
    private final IntervalUtil particleTimer = new IntervalUtil(0.1f, 0.3f);
    private boolean showVFX = false;

    public yrxp_CrystalMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);
        // The parent's advance runs first, even while paused. Everything below, including the
        // fuse, is skipped when the engine is paused or no target is set.
        if (engine.isPaused()) return;

        if (target == null) return;

        if (missile == null) return;

        timeLive += amount;

        // Determine distance to target, prox fuse
        float distance = MathUtils.getDistanceSquared(target, missile.getLocation());
        // Both conditions must hold. For example, at 150 units (22500 ≤ 40000) with only 0.2 s
        // alive, the missile keeps flying and is checked again next frame.
        if (distance <= MIRV_DISTANCE && timeLive >= minTimeToMirv) {
            proximityFuse();
        }
    }

    void proximityFuse()
    {
        // launch submunition
        mirv(missile);

        // The submunition is spawned whether or not the point is on screen. Only the particles
        // depend on the check, and the missile is removed on both branches.
        if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
            // Explosion VFX
            engine.addHitParticle(missile.getLocation(),
                    new Vector2f(), 100f, 1f, 0.25f, EXPLOSION_COLOR);

            for (int i = 0; i < NUM_PARTICLES; i++) {
                float axis = (float) Math.random() * 360f;
                float range = (float) Math.random() * 100f;

                // Each particle starts range/5 from the centre and moves outward at range units
                // per second along the same axis. For example, range 50 starts 10 units out and
                // moves at 50.
                engine.addHitParticle(MathUtils.getPointOnCircumference(missile.getLocation(), range / 5f, axis),
                        MathUtils.getPointOnCircumference(new Vector2f(), range, axis),
                        5f + (float) Math.random() * 20f, 1f,
                        1f + (float) Math.random(), PARTICLE_COLOR);
            }
            engine.removeEntity(missile);
        } else {
            engine.removeEntity(missile);
        }
    }

    public void mirv(MissileAPI missile) {
        // Spawn the submunition aimed at the lead point with a small random spread
        float angleOffset = MathUtils.getRandomNumberInRange(-10f, 10f);

        if (lead == null) {
            // Falls back to the target's own position when no lead point has been set, and stores
            // it in the inherited field.
            lead = target.getLocation();
        }

        float correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);
        float angle = correctAngle + angleOffset;
        // Wraps the aimed angle back into 0 to 360. For example, 355 plus an offset of 8 gives
        // 363, stored as 3.
        if (angle < 0f) {
            angle = angle + 360f;
        } else if (angle >= 360f) {
            angle = angle - 360f;
        }

        // Slightly move the MIRV out
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);

        // MIRV VFX
        Global.getCombatEngine().addSmokeParticle(location,
                missile.getVelocity(), 20f, 0.4f, 0.5f, MIRV_SMOKE);

        Global.getSoundPlayer().playSound("sabot_srm_split",
                1f, 1f, location, missile.getVelocity());

        // The submunition takes the missile's source, weapon and current velocity, so it keeps the
        // parent's motion while facing the spread angle.
        engine.spawnProjectile(missile.getSource(),
                missile.getWeapon(), "yrxp_SPECIAL_aam_3_crystal_shot",
                location, angle, missile.getVelocity());
    }
}
