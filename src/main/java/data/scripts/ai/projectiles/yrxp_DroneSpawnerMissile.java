/*
 * Missile AI for launcher pods that never strike anything: each unpaused frame the pod brakes, and
 * once it starts fading or fizzling it is replaced by a spawned ship or fighter at its position
 * and facing. The projectile spec id picks the variant through a static table, and two sentinel
 * values are swapped for a weighted random pick. For ship spawns, the launching weapon is emptied,
 * hidden and may fire a debris projectile. The spawned unit copies the launching ship's CR, side,
 * ally flag and motion, gets smoke at its engines and weapons, and then the pod is removed.
 */
package data.scripts.ai.projectiles;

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
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.combat.CombatFleetManager;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_DroneSpawnerMissile implements MissileAIPlugin, GuidedMissileAI {
    /**
     * Projectile spec id to variant id, or to a sentinel ("select_dronepod" or "select_pixie")
     * that createDrone replaces with a random pick; ids not listed give null and nothing spawns.
     */
    private static final Map<String, String> PROJECTILE_ID_PAIR = new HashMap<>();
    /**
     * Relative weights 2, 0.8 and 0.5 sum to 3.3, so autofletch comes up about 61% of the time,
     * rocket about 24% and cannon about 15%.
     */
    private static final Map<String, Float> DRONEPOD_WEIGHT_PAIR;
    private static WeightedRandomPicker<String> DRONEPOD_PICKER;
    /**
     * Weights 1 and 0.5 make the AA drone twice as likely as the rocket drone, about two picks in
     * three.
     */
    private static final Map<String, Float> PIXIE_WEIGHT_PAIR;
    private static WeightedRandomPicker<String> PIXIE_PICKER;
    /**
     * Keyed by the launching weapon's id rather than the projectile id, so the left, right and
     * plain halo mounts all share one debris projectile.
     */
    private static final Map<String, String> WEAPON_ID_PAIR;
    /**
     * Keys run 0 to 3 so that an inclusive random int in [0, size - 1] always hits an entry; alpha
     * steps down from 255 to 225.
     */
    private static final Map<Integer, Color> SPAWN_SMOKE;
    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    /**
     * One shared vector is passed as the velocity to every smoke particle and sound, so it must
     * stay unmodified.
     */
    private static final Vector2f ZERO;

    static {
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_frigate", "yrxp_junk_frigate_std");
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_destroyer", "yrxp_junk_destroyer_std");
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_cruiser", "yrxp_junk_cruiser_std");
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_halo_frigate", "yrxp_drone_frigate_std");
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_rosebud_frigate", "yrxp_drone_frigate_rosebud_std");
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_ray_destroyer", "yrxp_drone_destroyer_std");
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_gunpod", "select_dronepod");
        PROJECTILE_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_pixie", "select_pixie");
        DRONEPOD_WEIGHT_PAIR = new HashMap<>();
        DRONEPOD_WEIGHT_PAIR.put("yrxp_konpeito_gunpod_autofletch", 2f);
        DRONEPOD_WEIGHT_PAIR.put("yrxp_konpeito_gunpod_rocket", 0.8f);
        DRONEPOD_WEIGHT_PAIR.put("yrxp_konpeito_gunpod_cannon", 0.5f);
        DRONEPOD_PICKER = new WeightedRandomPicker<>();
        // Copies each map entry into the picker once at class load; HashMap order does not matter
        // because each pick is weighted.
        Iterator<String> keyIterator = DRONEPOD_WEIGHT_PAIR.keySet().iterator();

        String spec;
        while(keyIterator.hasNext()) {
            spec = keyIterator.next();
            DRONEPOD_PICKER.add(spec, DRONEPOD_WEIGHT_PAIR.get(spec));
        }

        PIXIE_WEIGHT_PAIR = new HashMap<>();
        PIXIE_WEIGHT_PAIR.put("yrxp_drone_small_aa", 1f);
        PIXIE_WEIGHT_PAIR.put("yrxp_drone_small_rocket", 0.5f);
        PIXIE_PICKER = new WeightedRandomPicker<>();
        keyIterator = PIXIE_WEIGHT_PAIR.keySet().iterator();

        while(keyIterator.hasNext()) {
            spec = keyIterator.next();
            PIXIE_PICKER.add(spec, PIXIE_WEIGHT_PAIR.get(spec));
        }

        WEAPON_ID_PAIR = new HashMap<>();
        WEAPON_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_halo_frigate", "yrxp_SYSTEM_drone_spawner_halo_frigate_debris");
        WEAPON_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_halo_frigate_left", "yrxp_SYSTEM_drone_spawner_halo_frigate_debris");
        WEAPON_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_halo_frigate_right", "yrxp_SYSTEM_drone_spawner_halo_frigate_debris");
        WEAPON_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_rosebud_frigate", "yrxp_SYSTEM_drone_spawner_rosebud_frigate_debris");
        WEAPON_ID_PAIR.put("yrxp_SYSTEM_drone_spawner_destroyer", "yrxp_SYSTEM_drone_spawner_destroyer_debris");
        SPAWN_SMOKE = new HashMap<>();
        SPAWN_SMOKE.put(0, new Color(255, 211, 230, 255));
        SPAWN_SMOKE.put(1, new Color(255, 211, 211, 245));
        SPAWN_SMOKE.put(2, new Color(211, 255, 211, 235));
        SPAWN_SMOKE.put(3, new Color(211, 230, 255, 225));
        ZERO = new Vector2f();
    }

    public yrxp_DroneSpawnerMissile(MissileAPI missile, ShipAPI launchingShip) {
        // engine is still null during construction, so this always stores the current combat
        // engine.
        if (this.engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        this.missile = missile;
        // effectively never arms; the pod only spawns a drone when it expires
        missile.setArmingTime(1.0E5F);
    }

    /**
     * createDrone removes the pod only when a variant was found; otherwise the pod keeps
     * decelerating and this check repeats on later frames.
     */
    public void advance(float amount) {
        if(!Global.getCombatEngine().isPaused()) {
            if(missile.isFading() || missile.isFizzling()) {
                createDrone();
            }

            missile.giveCommand(ShipCommand.DECELERATE);
        }
    }

    private void createDrone() {
        WeaponAPI source = missile.getWeapon();
        Vector2f location = new Vector2f(missile.getLocation());
        ShipAPI ship = missile.getSource();
        float angle = missile.getFacing();
        int owner = missile.getOwner();
        String variantID = PROJECTILE_ID_PAIR.get(missile.getProjectileSpecId());
        // Ships spawn with SHIP collision; the random drone pods and pixies below switch to
        // FIGHTER.
        CollisionClass collision = CollisionClass.SHIP;
        boolean isDrone = false;
        // The null guard comes first because an unlisted projectile id leaves variantID null.
        if(variantID != null && variantID.contentEquals("select_dronepod")) {
            variantID = DRONEPOD_PICKER.pick();
            collision = CollisionClass.FIGHTER;
            isDrone = true;
        }

        if(variantID != null && variantID.contentEquals("select_pixie")) {
            variantID = PIXIE_PICKER.pick();
            collision = CollisionClass.FIGHTER;
            isDrone = true;
        }

        // Only for ship spawns: zero ammo and fully transparent sprites make the mount look spent.
        // This runs before the null check, so an unlisted projectile id still empties the weapon.
        if(source != null && !isDrone) {
            source.setAmmo(0);
            if(source.getSprite() != null) {
                source.getSprite().setColor(new Color(0, 0, 0, 0));
            }

            if(source.getUnderSpriteAPI() != null) {
                source.getUnderSpriteAPI().setColor(new Color(0, 0, 0, 0));
            }

            resolveWeaponDebris(source);
        }

        if(variantID == null) {
            return;
        }

        FleetMemberAPI missileMember;
        if(!variantID.contentEquals("select_dronepod") && !variantID.contentEquals("select_pixie")) {
            missileMember = Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantID);
        } else {
            missileMember = Global.getFactory().createFleetMember(FleetMemberType.FIGHTER_WING, variantID);
        }

        missileMember.getRepairTracker().setCrashMothballed(false);
        missileMember.getRepairTracker().setMothballed(false);
        // ship is the missile's source, so the spawn fights at the launcher's current combat
        // readiness.
        missileMember.getRepairTracker().setCR(ship.getCurrentCR());
        missileMember.setOwner(owner);
        missileMember.setAlly(ship.isAlly());
        missileMember.setShipName("Remote Drone");
        // Saves the current flag and forces suppression so the spawn posts no deployment message;
        // the saved value is restored once the AI is set.
        boolean suppress = engine.getFleetManager(owner).isSuppressDeploymentMessages();
        engine.getFleetManager(owner).setSuppressDeploymentMessages(true);
        ShipAPI drone = engine.getFleetManager(owner).spawnFleetMember(missileMember, location, angle, 0f);
        drone.setCollisionClass(collision);
        // Takes the launching ship's velocity, not the pod's, which has been decelerating.
        drone.getVelocity().set(ship.getVelocity());
        drone.setAngularVelocity(ship.getAngularVelocity());
        // Child modules get the same collision class, so a multi-module spawn collides as one
        // unit.
        Iterator iterator = drone.getChildModulesCopy().iterator();

        ShipAPI child;
        while(iterator.hasNext()) {
            child = (ShipAPI)iterator.next();
            child.setCollisionClass(collision);
        }

        // Random drones get an aggressive AI: reckless personality, constant offensive strafing
        // and no backing off while not venting.
        if(isDrone) {
            ShipAIConfig droneAI = new ShipAIConfig();
            droneAI.alwaysStrafeOffensively = true;
            droneAI.backingOffWhileNotVentingAllowed = false;
            droneAI.turnToFaceWithUndamagedArmor = true;
            droneAI.burnDriveIgnoreEnemies = false;
            droneAI.personalityOverride = "reckless";
            drone.setShipAI(Global.getSettings().createDefaultShipAI(drone, droneAI));
        }

        drone.setInvalidTransferCommandTarget(true);
        engine.getFleetManager(owner).setSuppressDeploymentMessages(suppress);
        iterator = drone.getEngineController().getShipEngines().iterator();

        Vector2f loc;
        // One puff per engine, sized at four times the slot width (a slot 10 wide gives 40), at
        // full opacity, lasting 0.3 to 1.2 seconds, in a random SPAWN_SMOKE color.
        while(iterator.hasNext()) {
            ShipEngineControllerAPI.ShipEngineAPI thruster = (ShipEngineControllerAPI.ShipEngineAPI)iterator.next();
            loc = thruster.getLocation();
            // LazyLib's int overload includes both ends, so the range 0 to 3 reaches all four
            // colors.
            engine.addSmokeParticle(loc, ZERO, thruster.getEngineSlot().getWidth() * 4f, 1f, MathUtils.getRandomNumberInRange(0.3f, 1.2f), SPAWN_SMOKE.get(MathUtils.getRandomNumberInRange(0, SPAWN_SMOKE.size() - 1)));
        }

        iterator = drone.getAllWeapons().iterator();

        // One puff per mounted weapon, randomly 50 to 150 in size, so the spawn appears to unfold
        // out of smoke.
        while(iterator.hasNext()) {
            WeaponAPI weapon = (WeaponAPI)iterator.next();
            loc = weapon.getLocation();
            engine.addSmokeParticle(loc, ZERO, MathUtils.getRandomNumberInRange(50f, 150f), 1f, MathUtils.getRandomNumberInRange(0.3f, 1.2f), SPAWN_SMOKE.get(MathUtils.getRandomNumberInRange(0, SPAWN_SMOKE.size() - 1)));
        }

        Global.getSoundPlayer().playSound("yrxp_drone_small_activate", 1f, 1f, drone.getLocation(), ZERO);
        // keep the spawned drone out of the deployed fleet list
        CombatFleetManager manager = (CombatFleetManager)engine.getFleetManager(ship.getOwner());
        // The lookup uses the launching ship's owner. The record is removed only when one exists,
        // so a missing entry does nothing.
        if(manager.getDeployedFleetMember(drone) != null) {
            manager.getDeployed().remove(manager.getDeployedFleetMember(drone));
        }

        // Reached only after a successful spawn, which stops advance from spawning a second drone.
        engine.removeEntity(missile);
    }

    /**
     * Only weapons listed in WEAPON_ID_PAIR react: they fire their debris projectile from the
     * mount at its current angle with the ship's velocity, plus smoke and a firing sound. Any
     * other weapon is left as it is.
     */
    private void resolveWeaponDebris(WeaponAPI weapon) {
        if(WEAPON_ID_PAIR.containsKey(weapon.getId())) {
            engine.spawnProjectile(weapon.getShip(), weapon, WEAPON_ID_PAIR.get(weapon.getId()), weapon.getLocation(), weapon.getCurrAngle(), weapon.getShip().getVelocity());
            engine.addSmokeParticle(weapon.getLocation(), ZERO, MathUtils.getRandomNumberInRange(50f, 150f), 1f, MathUtils.getRandomNumberInRange(0.3f, 1.2f), SPAWN_SMOKE.get(MathUtils.getRandomNumberInRange(0, SPAWN_SMOKE.size() - 1)));
            Global.getSoundPlayer().playSound("reaper_fire", 1f, 1f, weapon.getLocation(), ZERO);
        }
    }

    /**
     * Returns whatever setTarget last stored, or null until then; advance never steers toward it.
     */
    @Override
    public CombatEntityAPI getTarget() {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }
}
