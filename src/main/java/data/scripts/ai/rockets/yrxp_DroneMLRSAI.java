package data.scripts.ai.rockets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Same approach and trigger logic as the cluster rocket. When it triggers, it swaps the rocket for
 * a randomly picked drone ship that has its own AI.
 */
@SuppressWarnings({"unchecked", "unused"})
public class yrxp_DroneMLRSAI implements MissileAIPlugin, GuidedMissileAI
{
    
    private static final float MIRV_DISTANCE = 360000f;
    private float timeLive = 0f;
    private final float minTimeToMirv = 0.3f; //stops early MIRVs, also prevents MIRVing on weapon firing.
    // With weights 1 and 0.5, the anti-air drone is picked two times in three and the rocket drone
    // one time in three.
    private static final Map<String, Float> DRONEPOD_WEIGHT_PAIR = new HashMap<>();
    private static WeightedRandomPicker<String> DRONEPOD_PICKER;
    // Keys 0 to 3. They are picked with an inclusive random index from 0 to size − 1.
    private static final Map<Integer, Color> SPAWN_SMOKE = new HashMap<>();
    // A single zero velocity is shared by every spawn effect and sound, so it must never be
    // modified.
    private static final Vector2f ZERO = new Vector2f();
    private static final Color MIRV_SMOKE = new Color(255, 100, 255, 125);
    private CombatEngineAPI engine;
    private final MissileAPI missile;
    private CombatEntityAPI target;
    private float count = 0f;
    private float interval = 1f;
    private final int FRAG_MAX = 8;

    static
    {
        DRONEPOD_WEIGHT_PAIR.put("yrxp_drone_small_aa", 1f);
        DRONEPOD_WEIGHT_PAIR.put("yrxp_drone_small_rocket", 0.5f);

        DRONEPOD_PICKER = new WeightedRandomPicker<>();
        for (String spec : DRONEPOD_WEIGHT_PAIR.keySet())
        {
            DRONEPOD_PICKER.add(spec, DRONEPOD_WEIGHT_PAIR.get(spec));
        }

        SPAWN_SMOKE.put(0, new Color(255, 211, 230, 255));
        SPAWN_SMOKE.put(1, new Color(255, 211, 211, 245));
        SPAWN_SMOKE.put(2, new Color(211, 255, 211, 235));
        SPAWN_SMOKE.put(3, new Color(211, 230, 255, 225));
    }
    
    public yrxp_DroneMLRSAI(MissileAPI missile, ShipAPI launchingShip)
    {
        this.missile = missile;
    }
    
    @Override
    public void advance(float amount)
    {
        // Set up the engine ONCE
        if (engine != Global.getCombatEngine())
        {
            this.engine = Global.getCombatEngine();
        }
        // Halt all logic if the game is paused, so the AI doesn't compute and delete wanted missiles
        if (Global.getCombatEngine().isPaused())
        {
            return;
        }
        if (missile.isFading() || missile.isFizzling())
        {
            // A fading or fizzling rocket still deploys its drone.
            createDrone();
            return;
        }
        missile.giveCommand(ShipCommand.ACCELERATE);
        //lets stay on target if its there.
        if (target == null
                || !Global.getCombatEngine().isEntityInPlay(target)
                || target.getOwner() == missile.getOwner())
        {
            setTarget(AIUtils.getNearestEnemy(missile));
        }
        //Counts down towards 0
        count -= amount;
        //if its 0 or negative, it finds the nearest enemy and sets that as the target
        if (count <= 0)
        {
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
            distance -= targetingRadius;

            //if distance to target is less than distance set above
            if (distance <= MIRV_DISTANCE && timeLive >= minTimeToMirv)
            {
                //shut down the engine
                missile.flameOut();
                //spawn the drone
                createDrone();
                //then stop running advance since the missile is not technically alive anymore
                return;
            }
        }
    }

    // Remove the missile and spawn a randomly picked drone in its place
    
    private void createDrone()
    {

        // internal declarations
        WeaponAPI source = missile.getWeapon();
        // Copies the location so the spawn point stays fixed when the missile moves or is removed.
        Vector2f location = new Vector2f(missile.getLocation());
        // The launching ship provides the drone's combat readiness, ally flag, velocity and spin,
        // so it must not be null here.
        ShipAPI ship = missile.getSource();
        float angle = missile.getFacing();
        int owner = missile.getOwner();
        String variantID = DRONEPOD_PICKER.pick();
        CollisionClass collision = CollisionClass.FIGHTER;
        boolean isdrone = true;
        if (source != null && !isdrone)
        {
            // Remove weapon from ship
            source.setAmmo(0);

            // Invisibilify the weapon
            if (source.getSprite() != null)
            {
                source.getSprite().setColor(new Color(0, 0, 0, 0));
            }
            if (source.getUnderSpriteAPI() != null)
            {
                source.getUnderSpriteAPI().setColor(new Color(0, 0, 0, 0));
            }
        }
        if (variantID == null)
        {
            // With no variant picked, the rocket is left in place and no drone spawns.
            return;
        }
        FleetMemberAPI missileMember = Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantID);
        // Mothball flags are cleared and combat readiness is copied from the launcher, so the
        // drone spawns ready to fight.
        missileMember.getRepairTracker().setCrashMothballed(false);
        missileMember.getRepairTracker().setMothballed(false);
        missileMember.getRepairTracker().setCR(ship.getCurrentCR());
        missileMember.setOwner(owner);
        missileMember.setAlly(ship.isAlly());
        missileMember.setShipName("Remote Drone");
        // Saves the current suppression flag and mutes the deployment message for this spawn. The
        // flag is restored after setup.
        boolean suppress = engine.getFleetManager(owner).isSuppressDeploymentMessages();
        engine.getFleetManager(owner).setSuppressDeploymentMessages(true);
        // The drone faces the rocket's heading, with no initial burn.
        ShipAPI drone = engine.getFleetManager(owner).spawnFleetMember(missileMember, location, angle, 0f);

        // Drone collides as a fighter
        drone.setCollisionClass(collision);

        // add ship velocity and angular velocity
        drone.getVelocity().set(ship.getVelocity());
        // The drone inherits the launching ship's motion, not the rocket's.
        drone.setAngularVelocity(ship.getAngularVelocity());

        // Give child modules the same collision class
        for (final ShipAPI child : drone.getChildModulesCopy())
        {
            // Child modules get the same fighter collision class as the drone.
            child.setCollisionClass(collision);
        }

        if (isdrone)
        {
            // Add AI
            ShipAIConfig droneAI = new ShipAIConfig();
            // Aggressive setup: the drone keeps strafing, never backs off unless venting, turns
            // undamaged armour toward threats and uses a reckless personality.
            droneAI.alwaysStrafeOffensively = true;
            droneAI.backingOffWhileNotVentingAllowed = false;
            droneAI.turnToFaceWithUndamagedArmor = true;
            droneAI.burnDriveIgnoreEnemies = false;
            droneAI.personalityOverride = "reckless";
            drone.setShipAI(Global.getSettings().createDefaultShipAI(drone, droneAI));
        }

        // Exclude the drone from command transfer
        drone.setInvalidTransferCommandTarget(true);

        // Return FleetManager to previous state
        engine.getFleetManager(owner).setSuppressDeploymentMessages(suppress);

        //make the thrusters smoke a little
        for (ShipEngineControllerAPI.ShipEngineAPI thruster : drone.getEngineController().getShipEngines())
        {
            Vector2f loc = thruster.getLocation();
            // Puff size is 4 times the engine slot width, lasting 0.3 to 1.2 seconds, in a random
            // colour from SPAWN_SMOKE.
            engine.addSmokeParticle(loc, ZERO, thruster.getEngineSlot().getWidth() * 4, 1, MathUtils.getRandomNumberInRange(0.3f, 1.2f), SPAWN_SMOKE.get(MathUtils.getRandomNumberInRange(0, SPAWN_SMOKE.size() - 1)));
        }
        
        for (WeaponAPI weapon : drone.getAllWeapons())
        {
            Vector2f loc = weapon.getLocation();
            // Each weapon mount puffs 50 to 150 units of smoke.
            engine.addSmokeParticle(loc, ZERO, MathUtils.getRandomNumberInRange(50f, 150f), 1, MathUtils.getRandomNumberInRange(0.3f, 1.2f), SPAWN_SMOKE.get(MathUtils.getRandomNumberInRange(0, SPAWN_SMOKE.size() - 1)));
        }

        //drone activation sound
        Global.getSoundPlayer().playSound("yrxp_drone_small_activate", 1f, 1f, drone.getLocation(), ZERO);
        // Remove the original missile from space so it cant be shotdown
        engine.removeEntity(missile);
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
