/*
 * Guides a festival rocket that flies straight ahead and, once an enemy comes within range,
 * releases a stream of small rockets before bursting into rings of fragments. Each frame, advance
 * polls for the nearest enemy every 0.2 seconds while idle. Once isMirvActive is set, it instead
 * fires one sub-rocket every 0.1 seconds through subMirv, alternating sides. After MIRV_MAX
 * releases, or as soon as the missile fades or fizzles, proximityFuse spawns three fragment rings
 * through mirv and then destroys or removes the missile. The engine field is only assigned in
 * advance, so mirv, subMirv and the particle calls in proximityFuse need advance to have run
 * first.
 */
package data.scripts.ai.rockets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_FestivalMLRSAI implements MissileAIPlugin, GuidedMissileAI {

    /**
     * Flash colour per fragment id; proximityFuse reads only the small pink entry, for its central
     * flash.
     */
    private static final Map<String, Color> EXPLOSION_COLOR = new HashMap<>();

    static {
        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_pink", new Color(255, 150, 230, 255));
        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_large_pink", new Color(255, 150, 230, 255));

        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_red", new Color(255, 100, 100, 255));
        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_large_red", new Color(255, 100, 100, 255));

        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_orange", new Color(255, 180, 0, 255));
        EXPLOSION_COLOR.put("yrxp_bottle_rocket_frag_large_orange", new Color(255, 180, 0, 255));
    }

    /**
     * Spark tint per fragment id, looked up the same way; proximityFuse reads only the small pink
     * entry.
     */
    private static final Map<String, Color> PARTICLE_COLOR = new HashMap<>();

    static {
        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_pink", new Color(240, 0, 100, 255));
        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_large_pink", new Color(240, 0, 100, 255));

        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_red", new Color(240, 0, 255, 255));
        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_large_red", new Color(240, 0, 255, 255));

        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_orange", new Color(0, 180, 255, 255));
        PARTICLE_COLOR.put("yrxp_bottle_rocket_frag_large_orange", new Color(0, 180, 255, 255));
    }

    private final int NUM_PARTICLES = 20;

    /**
     * Squared trigger range of 1000 units, so it can be compared with squared distances without a
     * square root.
     */
    private static final float MIRV_DISTANCE = 1000f * 1000f;
    private static final float FRAG_DISTANCE = 200*200;

    private float timeLive = 0;
    private final float minTimeToMirv = 0.3f;

    private static final Vector2f ZERO = new Vector2f();
    private static final Color MIRV_SMOKE = new Color(255, 255, 120, 125);

    private CombatEngineAPI engine;
    private final MissileAPI missile;
    private CombatEntityAPI target;

    /**
     * Sub-rockets released so far; reaching MIRV_MAX ends the stream with a burst, and it also
     * keeps MIRV mode from being started again.
     */
    private float mirvCount = 0;
    private float interval = 1;
    /**
     * Toggles between 0 and 1 so that consecutive sub-rockets leave on opposite sides of the
     * facing.
     */
    private int mirvIndex = 0;

    /**
     * Fixed 0.2 s poll for targets while idle; mirvTimer sets the 0.1 s release rate once MIRV
     * mode is on.
     */
    private IntervalUtil timer = new IntervalUtil(0.2f, 0.2f);
    private IntervalUtil mirvTimer = new IntervalUtil(0.1f, 0.1f);

    // Config
    private final int FRAG_MAX = 12;
    private final int MIRV_MAX = 20;

    private boolean isMirvActive = false;

    public yrxp_FestivalMLRSAI(MissileAPI missile, ShipAPI launchingShip) {
        this.missile = missile;
    }

    @Override
    public void advance(float amount) {
        // Check if the engine has changed
        if (engine != Global.getCombatEngine()) {
            // Kept for proximityFuse, mirv and subMirv, which spawn projectiles and particles
            // through this field.
            engine = Global.getCombatEngine();
        }

        // Do nothing if paused
        if (Global.getCombatEngine().isPaused()) {
            return;
        }

        // Check if dying or being destroyed
        if (missile.isFading() || missile.isFizzling()) {
            //missile is assumed dead, spawn MIRVs
            proximityFuse();
            return;
        }

        timeLive += amount;
        missile.giveCommand(ShipCommand.ACCELERATE);

        if (isMirvActive) {
            mirvTimer.advance(amount);

            if (!mirvTimer.intervalElapsed()) {
                return;
            }

            // The post-increment passes the current side first, then the reset below folds 2 back
            // to 0.
            subMirv(missile, missile.getFacing(), mirvIndex++);

            if (mirvIndex > 1) {
                mirvIndex = 0;
            }

            mirvCount += 1;

            // With MIRV_MAX at 20 and a 0.1 s timer, the stream lasts about 2 seconds before the
            // final burst.
            if (mirvCount >= MIRV_MAX) {
                //spent MIRVs, despawn
                proximityFuse();
            }

            return;
        }

        //Not in MIRV mode, check to start it up
        timer.advance(amount);

        if (!timer.intervalElapsed()) {
            return;
        }

        // The target is overwritten on every poll, so any target set through setTarget only lasts
        // until the next one.
        target = AIUtils.getNearestEnemy(missile);

        if (target != null) {
            float distance = MathUtils.getDistanceSquared(target.getLocation(), missile.getLocation());
            float targetingRadius = Misc.getTargetingRadius(missile.getLocation(), target, true);
            // This subtracts the squared radius from the squared distance. A target 1100 units
            // away with radius 500 gives 1,210,000 - 250,000 = 960,000, which is within
            // MIRV_DISTANCE, so the stream starts.
            float targetingDistance = distance - (targetingRadius * targetingRadius);

            if (targetingDistance <= MIRV_DISTANCE && mirvCount < MIRV_MAX) {
                // In range and still have detonations left, begin MIRV routine
                if (!isMirvActive) {
                    // The sound plays only on the idle-to-active transition, because the active
                    // branch returns before reaching this check.
                    isMirvActive = true;
                    Global.getSoundPlayer().playSound("yrxp_festival_mirv", 1f, 1f, missile.getLocation(), missile.getVelocity());
                }
            }
        }
    }

    /**
     * Spawns the fragment rings, and then adds the on-screen effects and kills the missile by
     * damage, or simply removes it when it is off-screen.
     */
    void proximityFuse() {
        int i = 0;

        float correctAngle = missile.getFacing();

        Global.getCombatEngine().addNebulaParticle(missile.getLocation(), ZERO, 500, 1.4f, 0.5f, 0.8f, 3f, MIRV_SMOKE);
        Global.getSoundPlayer().playSound("yrxp_festival_expl", 1f, 1f, missile.getLocation(), missile.getVelocity());

        // Three rings of fragments with increasingly dense spacing
        for (i = 0; i < FRAG_MAX; i++) {
            // The ring angles are absolute, starting at 0 degrees, and do not follow the missile's
            // facing. For example, 12 fragments at 30 degrees cover the full circle.
            mirv(missile, i, 30, "yrxp_bottle_rocket_frag_large_red");
        }

        for (i = 0; i < FRAG_MAX * 2; i++) {
            mirv(missile, i, 15, "yrxp_bottle_rocket_frag_large_pink");
        }

        // The float bound 42.0 gives indices 0 to 41, so 42 fragments at 8 degrees span 0 to 328
        // degrees.
        for (i = 0; i < FRAG_MAX * 3.5f; i++) {
            mirv(missile, i, 8, "yrxp_bottle_rocket_frag_large_orange");
        }

        //yrxp_bottle_rocket_frag_pink
        if (MagicRender.screenCheck(0.1f, missile.getLocation())) {
            engine.addHitParticle(missile.getLocation(), new Vector2f(), 200, 1, 0.25f, EXPLOSION_COLOR.get("yrxp_bottle_rocket_frag_pink"));

            for (i = 0; i < NUM_PARTICLES; i++) {
                float dir = (float) Math.random() * 360;
                // Each spark starts one fifth of its range from the centre and moves outward along
                // the same direction at a speed equal to that range, so sparks spread by up to 100
                // units.
                float range = (float) Math.random() * 100f;

                engine.addHitParticle(
                        MathUtils.getPointOnCircumference(missile.getLocation(), range / 5f, dir),
                        MathUtils.getPointOnCircumference(new Vector2f(), range, dir),
                        (float) (2 + Math.random() * 2f),
                        1,
                        1 + (float) Math.random(), PARTICLE_COLOR.get("yrxp_bottle_rocket_frag_pink")
                );

            }

            //Finish up and remove the missile
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0, false, false, missile);
        } else {
            // Off-screen, the missile is removed directly, skipping the sparks and the
            // damage-based kill.
            engine.removeEntity(missile);
        }
    }

    /**
     * Spawns one fragment 4.5 units out from the missile at index times interval degrees, with a
     * null velocity; the single wrap handles one overflow of 360.
     */
    public void mirv(MissileAPI missile, int index, int interval, String weaponID) {
        float angle = index * interval;
        if (angle < 0) {
            angle += 360;
        } else if (angle >= 360) {
            angle -= 360;
        }

        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);
        DamagingProjectileAPI subProj = (DamagingProjectileAPI) engine.spawnProjectile(missile.getSource(), missile.getWeapon(), weaponID, location, angle, null);
    }

    /**
     * Fires one sub-rocket 15 degrees to either side of the facing at 250 units per second. For
     * example, a facing of 350 plus 15 gives 365, which wraps to 5.
     */
    public void subMirv(MissileAPI missile, float correctAngle, int index) {
        float angle = correctAngle + ((index == 0) ? -15 : 15);
        if (angle < 0) {
            angle += 360;
        } else if (angle >= 360) {
            angle -= 360;
        }

        Vector2f vel = MathUtils.getPointOnCircumference(ZERO, 250f, angle);
        DamagingProjectileAPI subProj = (DamagingProjectileAPI) engine.spawnProjectile(missile.getSource(), missile.getWeapon(), "yrxp_bottle_rocket_35", missile.getLocation(), angle, vel);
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
