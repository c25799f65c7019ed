/*
 * Lets the superclass steer the missile, then ejects decoy flares once it nears its target. Each
 * frame, advance runs the inherited guidance, ticks a flare cooldown and a lifetime clock, and
 * calls mirv when every firing condition holds. mirv picks a side offset from mirvIndex, spawns
 * one flare beside the missile, and resets the cooldown.
 */
package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_ballisticMissileFlaresAI extends yrxp_AuroraCrownStageTwoAI {


    private static final Color MIRV_SMOKE = new Color(90, 100, 80, 125);
    /**
     * Compared against squared distances, so this is 1000 units squared.
     */
    private static final float MIRV_DISTANCE = 1000000f;
    private static final float VELOCITY_DAMPING_FACTOR = 0.45f;

    private static final Vector2f ZERO = new Vector2f();

    private boolean aspectLocked = true;

    private float retargetTimer = 1f;

    private float timeLive = 0f;
    private final float minTimeToMirv;
    private float mirvCooldown = 0f;
    private int mirvIndex = 0;
    private int mirvCount = 0;
    private int MAX_MIRVS = 3;
    private float TIME_BETWEEN_MIRVS = 0.25f;



    /**
     * Only maxFlares and flareInterval are read here; they replace the default count and spacing.
     * ECCM is forced to 1 for this missile.
     */
    public yrxp_ballisticMissileFlaresAI(MissileAPI missile, ShipAPI launchingShip, float angleToOvershoot, float terminalVelocityDamping, int maxFlares, float flareInterval) {
        super(missile, launchingShip);

        MAX_MIRVS = maxFlares;
        TIME_BETWEEN_MIRVS = flareInterval;

        ECCM = 1f;

        // Each missile draws its own 0.3 to 0.4 s wait, so flares from a salvo do not all start on
        // the same frame.
        minTimeToMirv = MathUtils.getRandomNumberInRange(0.3f, 0.4f);

    }


    public void mirv(MissileAPI missile) {
        float angleOffset;
        // Offsets go 60, -60, 20, -20. Case 3 sets the index to 0 before the increment below, so
        // the flare after it uses index 1 (-60).
        switch (mirvIndex) {
            case 0:
                angleOffset = 60f;
                break;
            case 1:
                angleOffset = -60f;
                break;
            case 2:
                angleOffset = 20f;
                break;
            case 3:
                mirvIndex = 0;
                angleOffset = -20f;
                break;
            default:
                angleOffset = 60f;
                break;
        }
        float angle = missile.getFacing() + angleOffset;
        // Wraps the angle into 0..360, e.g. facing 330 plus 60 gives 390, stored as 30.
        if (angle < 0) {
            angle += 360f;
        } else if (angle >= 360f) {
            angle -= 360f;
        }
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);

        //smoke at the launch point
        Global.getCombatEngine().addSmokeParticle(location, missile.getVelocity(), 20f, 0.4f, 0.5f, MIRV_SMOKE);

        Global.getSoundPlayer().playSound("launch_flare_1", 1f, 1f, location, missile.getVelocity());

        // The flare takes the missile's source, weapon and velocity, so it starts moving with the
        // missile.
        MissileAPI newMissile = (MissileAPI) (Global.getCombatEngine().spawnProjectile(missile.getSource(), missile.getWeapon(), "flarelauncher1", location, angle, missile.getVelocity()));
        newMissile.setFromMissile(true);
        mirvIndex++;
        mirvCount++;
        mirvCooldown = TIME_BETWEEN_MIRVS;
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);

        // Both clocks advance even when no target is set, so the cooldown can go below zero while
        // waiting.
        mirvCooldown -= amount;
        timeLive += amount;

        if (target == null) return;
        if (missile == null) return;
        if (AIUtils.getNearestEnemy(missile) == null) return;

        float distance = MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation());
        float targetingRadius = Misc.getTargetingRadius(missile.getLocation(), target, true);
        // A rough squared-range test. For example, distance 1100 and radius 500 give 1,210,000 −
        // 250,000 = 960,000, which is within 1,000,000, so a flare can fire.
        float targetingDistance = distance - (targetingRadius * targetingRadius);
        // mirvCount is checked before increment, so it fires at 0 through MAX_MIRVS - 1, up to
        // MAX_MIRVS flares at least TIME_BETWEEN_MIRVS apart.
        if (targetingDistance <= MIRV_DISTANCE && timeLive >= minTimeToMirv && mirvCooldown <= 0 && mirvCount < MAX_MIRVS) mirv(missile);

    }


}
