/*
 * Steers a short-lived carrier missile that weaves erratically while scattering bomblets, then
 * bursts when its flight ends. The constructor caps flight at 1.8 seconds and picks a first turn
 * direction. While the missile is not fading, each unpaused frame of advance holds acceleration,
 * applies the current turn, rerolls the turn every 0.01–0.03 seconds, and spawns a bomblet through
 * dropMine about every 0.1 seconds. Once the missile is fading, advance runs explodeFX and
 * explodeDamage instead and steers no more. Both color maps are indexed by one shared random roll,
 * so an explosion and its particles match.
 */
package data.scripts.ai.projectiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_ChainmineAI implements MissileAIPlugin {

    /**
     * Keyed 0 to 2 to match MathUtils.getRandomNumberInRange(0, 2) in explodeFX; PARTICLE_COLOR
     * uses the same keys.
     */
    private static final Map<Integer, Color> EXPLOSION_COLOR = new HashMap<>();

    static {
        EXPLOSION_COLOR.put(0, new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put(1, new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put(2, new Color(255, 180, 0, 255));
    }

    private static final Map<Integer, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put(0, new Color(240, 0, 100, 255));
        PARTICLE_COLOR.put(1, new Color(240, 0, 255, 255));
        PARTICLE_COLOR.put(2, new Color(0, 180, 255, 255));
    }

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    /**
     * Short, randomized period for rerolling the turn direction, so the path jitters instead of
     * curving one way.
     */
    private final IntervalUtil changeOrderInterval = new IntervalUtil(0.01f, 0.03f);
    /**
     * Fixed 0.1-second period, so a full 1.8-second flight drops about eighteen bomblets.
     */
    private final IntervalUtil mineDropInterval = new IntervalUtil(0.1f, 0.1f);
    private int currentOrder = 0;
    private boolean showVFX = false;

    private static final Color MIRV_SMOKE = new Color(255, 100, 80, 125);

    private float explosionRadius = 100f;
    private static final int NUM_PARTICLES = 5;

    public yrxp_ChainmineAI(MissileAPI missile, ShipAPI launchingShip) {
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        // A huge arming time keeps the missile from arming during its flight, leaving the burst to
        // advance.
        missile.setArmingTime(999999f);
        // The integer range is inclusive, so this yields 1 (turn left) or 2 (turn right).
        currentOrder = MathUtils.getRandomNumberInRange(1, 2);
        changeOrderInterval.randomize();
        // Read once per missile; it gates only the extra particles in explodeFX.
        showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
        missile.setMaxFlightTime(1.8f);
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }

        // This branch returns before any steering, so while fading the missile only bursts.
        if (missile.isFading()) {
            explodeFX();
            explodeDamage();
            return;
        }

        missile.giveCommand(ShipCommand.ACCELERATE);

        switch (currentOrder) {
            case 1:
                missile.giveCommand(ShipCommand.TURN_LEFT);
                break;
            case 2:
                missile.giveCommand(ShipCommand.TURN_RIGHT);
                break;
            default:
                missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        changeOrderInterval.advance(amount);
        if (changeOrderInterval.intervalElapsed()) {
            currentOrder = MathUtils.getRandomNumberInRange(1, 2);
        }

        mineDropInterval.advance(amount);
        if (mineDropInterval.intervalElapsed()) {
            dropMine(missile);
        }
    }


    /**
     * Spawns one bomblet from the missile's source ship and weapon, 10 units from the missile
     * center along a random angle, facing outward along that same angle.
     */
    public void dropMine(MissileAPI missile) {

        float angle = MathUtils.getRandomNumberInRange(0f, 360f);

        //makes sure our angle is between 0 and 360 degrees

        if (angle < 0) {

            angle += 360;

        } else if (angle >= 360) {

            angle -= 360;

        }
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 10f, angle);

        DamagingProjectileAPI subProj = (DamagingProjectileAPI) engine.spawnProjectile(missile.getSource(),
                missile.getWeapon(), "yrxp_chainmine_bomblet", location, angle, null);
    }

    private void explodeDamage() {
        List<ShipAPI> closeEnemies = AIUtils.getNearbyEnemies(missile, explosionRadius);
        List<MissileAPI> closeMissiles = AIUtils.getNearbyEnemyMissiles(missile, explosionRadius);
        Global.getSoundPlayer().playSound("yrxp_explode_clean", 1f, 1f, missile.getLocation(), missile.getVelocity());

        float explosionRadiusSquared = explosionRadius * explosionRadius;

        // Each enemy is hit at most once: random points in a square of side 2 × radius are tried
        // up to 1000 times, and the first point inside the ship's bounds takes the damage, so a
        // ship that no sample lands on takes nothing.
        for (ShipAPI ce : closeEnemies) {
            int k = 0;
            do {
                k++;
                // pick random points around the missile until one lands within the ship's bounds
                Vector2f point = new Vector2f(missile.getLocation());
                point.x += explosionRadius * ((float) Math.random() * 2f - 1f);
                point.y += explosionRadius * ((float) Math.random() * 2f - 1f);

                if (CollisionUtils.isPointWithinBounds(point, ce)) {
                    // Damage falls off with squared distance: with radius 100 and the ship 50
                    // units away, (10000 − 2500) / 10000 = 0.75, and 0.2 × 0.75 gives 15% of the
                    // missile's damage, as high explosive that does not bypass shields and is
                    // credited to the launching ship.
                    engine.applyDamage(ce, point, 0.2f * missile.getDamageAmount() * (explosionRadiusSquared - MathUtils.getDistanceSquared(ce, missile)) / explosionRadiusSquared, DamageType.HIGH_EXPLOSIVE, 0f, false, true, missile.getSource());
                    break;
                }
            } while (k < 1000);
        }

        // Applying twice the missile's own hitpoints to itself destroys it once the burst is done.
        engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2, DamageType.FRAGMENTATION, 0f, false, false, missile);
    }

    private void explodeFX() {

        // All effects are skipped when the missile's location is off screen.
        if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
            int explosionColor = MathUtils.getRandomNumberInRange(0, 2);

            engine.spawnExplosion(missile.getLocation(), new Vector2f(), EXPLOSION_COLOR.get(explosionColor),
                    explosionRadius, 0.6f);

            if (showVFX) {

                for (int i = 0; i < NUM_PARTICLES; i++) {
                    float axis = (float) Math.random() * 360;
                    // Each particle starts at a fifth of its range from the center and moves
                    // outward along the same axis at a speed equal to that range, which is at most
                    // 100.
                    float range = (float) Math.random() * 100;
                    engine.addHitParticle(
                            MathUtils.getPointOnCircumference(missile.getLocation(), range / 5f, axis),
                            MathUtils.getPointOnCircumference(new Vector2f(), range, axis),
                            2f + (float) Math.random() * 2f,
                            1f,
                            1f + (float) Math.random(),
                            PARTICLE_COLOR.get(explosionColor)
                    );
                }
            }
        }
    }
}
