package data.scripts.ai.rockets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Rocket that homes on the nearest enemy. It splits into FRAG_MAX sub-projectiles once close
 * enough after 0.3 seconds, or when it fades or fizzles.
 */
@SuppressWarnings({"unchecked", "unused"})
public class yrxp_ClusterMLRSAI implements MissileAIPlugin, GuidedMissileAI
{

// ==========================================================
// ==========================================================
// == Weapon-specific constants here                      ===
// ==========================================================
// ==========================================================
    private static final float MIRV_DISTANCE = 360000f;
    private float timeLive = 0f;
    private final float minTimeToMirv = 0.3f; //stops early MIRVs, also prevents MIRVing on weapon firing.
    private static final Color MIRV_SMOKE = new Color(255, 100, 255, 125);
    private CombatEngineAPI engine;
    private final MissileAPI missile;
    private CombatEntityAPI target;
    // Starting at 0 forces a nearest-enemy search on the first frame, then once every interval
    // seconds.
    private float count = 0f;
    private float interval = 1f;
    private final int FRAG_MAX = 8;

    public yrxp_ClusterMLRSAI(MissileAPI missile, ShipAPI launchingShip)
    {
        this.missile = missile;
    }

    @Override
    public void advance(float amount)
    {
        // Set up the engine ONCE
        if (engine != Global.getCombatEngine())
        {
            // The engine reference is refreshed whenever the combat engine changes, as in a new
            // battle.
            this.engine = Global.getCombatEngine();
        }
        // Halt all logic if the game is paused, so the AI doesn't compute and delete wanted missiles
        if (Global.getCombatEngine().isPaused())
        {
            return;
        }
        if (missile.isFading() || missile.isFizzling())
        {
            // A rocket that runs out of flight time still releases its sub-projectiles instead of
            // just vanishing.
            proximityFuse();
            return;
        }
        missile.giveCommand(ShipCommand.ACCELERATE);
        //lets stay on target if its there.
        if (target == null
                || !Global.getCombatEngine().isEntityInPlay(target)
                || target.getOwner() == missile.getOwner())
        {
            // A lost, dead or friendly target is replaced at once, without waiting for the
            // periodic search.
            setTarget(AIUtils.getNearestEnemy(missile));
        }
        //Counts down towards 0
        count -= amount;
        //if its 0 or negative, it finds the nearest enemy and sets that as the target
        if (count <= 0)
        {
            // The periodic search switches to the nearest enemy even when the current target is
            // still valid.
            setTarget(AIUtils.getNearestEnemy(missile));
            //restarts counter, so we run this again in 'interval' seconds
            count = interval;
        }
        timeLive += amount;
        //if we do have a target
        if (target != null)
        {
            //square of distance between missile and target, shortcut,
            //using square of distance is faster to compute
            float distance = MathUtils.getDistanceSquared(target.getLocation(), missile.getLocation());
            float targetingRadius = Misc.getTargetingRadius(missile.getLocation(), target, true);
            targetingRadius *= targetingRadius;
            // This gives d² − r², which is compared with MIRV_DISTANCE (600²). Example: d 700, r
            // 100: 490000 − 10000 = 480000, so no split. At d 600 it gives 350000, so it splits.
            distance -= targetingRadius;

            //if distance to target is less than distance set above
            if (distance <= MIRV_DISTANCE && timeLive >= minTimeToMirv)
            {
                //shut down the engine
                missile.flameOut();
                //make mirvs
                proximityFuse();
                //then stop running advance since the missile is not technically alive anymore
                return;
            }
        }
    }
// Remove the missile and spawn FRAG_MAX sub-projectiles around its facing
// This keeps same base trajectory

    void proximityFuse()
    {
        int i = 0;
        float correctAngle = missile.getFacing();
        //Smoke
        Global.getCombatEngine().addSmokeParticle(missile.getLocation(), missile.getVelocity(), 20f, 0.4f, 0.5f, MIRV_SMOKE);
        //Sound
        Global.getSoundPlayer().playSound("sabot_srm_split", 1f, 1f, missile.getLocation(), missile.getVelocity());

        // Create the 8 Sub Missiles at an angle
        for (i = 0; i < FRAG_MAX; i++)
        {
            // Each call draws its own ±15° offset, so the sub-projectiles spread out.
            mirv(missile, correctAngle);
        }
        // Remove the original missile from space so it cant be shotdown
        engine.removeEntity(missile);
    }

    // Spawns one sub-projectile 4.5 units ahead along the offset heading, carrying the parent's
    // velocity. The heading is wrapped into 0 to 360, so a facing of 355 plus 10 gives 5.
    public void mirv(MissileAPI missile, float correctAngle)
    {
        // Add some randomness to the angle, so all subs don't have the same trajectory
        float angleOffset = MathUtils.getRandomNumberInRange(-15, 15);
        float angle = correctAngle + angleOffset;
        // Change angle as needed
        if (angle < 0)
        {
            angle += 360;
        }
        else if (angle >= 360)
        {
            angle -= 360;
        }
        // Spawn SubMissile slightly ahead of missile so they don't blow up on the missile per instant.
        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, angle);

        // The engine owns the spawned projectile. No reference to it is kept here.
        DamagingProjectileAPI subProj = (DamagingProjectileAPI) engine.spawnProjectile(missile.getSource(), missile.getWeapon(), "yrxp_mlrs_c_sub", location, angle, missile.getVelocity());
    }

    @Override
    public CombatEntityAPI getTarget()
    {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target)
    {
        this.target = target;
    }

    public void init(CombatEngineAPI engine)
    {
    }
}
