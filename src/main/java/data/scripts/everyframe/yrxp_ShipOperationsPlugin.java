/*
 * Every combat frame, scans the engine's ships and replaces each one whose base hull id is a key
 * of SHIP_ID_PAIR with a newly spawned unit at the same spot, with the same owner, ally flag and
 * combat readiness. The map gives either a unit id directly or a select token, which a weighted
 * picker turns into one of three drone pods or one of three firebases. init must run first: it
 * stores the engine, without which advance does nothing, and registers a LocalData under DATA_KEY.
 * Once the unit is spawned, both fleet members are taken off the deployed list and the deployer
 * leaves the engine.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.combat.CombatFleetManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/*
    Replaces dummy deployer hulls in combat with the drone pods, firebases or infantry they stand for.
*/
public class yrxp_ShipOperationsPlugin extends BaseEveryFrameCombatPlugin {
    private static final String YRXP_HULLMOD = "yrxp_engineering";

    /**
     * Keys are deployer base hull ids. Values are either an infantry id used as is, or the token
     * select_firebase or select_dronepod, which resolveDroneReplace swaps for a weighted pick.
     * Hulls missing from this map are never touched.
     */
    private static final Map<String, String> SHIP_ID_PAIR = new HashMap<>();
    private static final Map<String, Float> DRONEPOD_WEIGHT_PAIR;
    /**
     * Filled from DRONEPOD_WEIGHT_PAIR. The weights 2, 0.8 and 0.5 sum to 3.3, so a pick gives the
     * autofletch gunpod about 61% of the time, the rocket pod about 24% and the cannon pod about
     * 15%.
     */
    private static WeightedRandomPicker<String> DRONEPOD_PICKER;

    private static final Map<String, Float> FIREBASE_WEIGHT_PAIR;
    /**
     * The weights 1, 0.3 and 0.5 sum to 1.8, so a pick gives the standard firebase about 56% of
     * the time, the rocket one about 17% and the raiko one about 28%.
     */
    private static WeightedRandomPicker<String> FIREBASE_PICKER;

    /**
     * Only these three ids are spawned as full ships; resolveDroneReplace spawns every other id as
     * a fighter wing.
     */
    public static final String FIREBASE_STD_ID = "yrxp_sapper_firebase_std";
    public static final String FIREBASE_RAIKO_ID = "yrxp_sapper_firebase_raiko";
    public static final String FIREBASE_RKT_ID = "yrxp_sapper_firebase_rocket";

    public static final String KONPEITO_GUNPOD_ID = "yrxp_konpeito_gunpod_autofletch";
    public static final String RINTEL_GUNPOD_ID = "yrxp_konpeito_gunpod_rocket";
    public static final String CANNON_GUNPOD_ID = "yrxp_konpeito_gunpod_cannon";

    public static final String INF_1DIV_ID = "yrxp_mobile_infantry_std";
    public static final String INF_2DIV_ID = "yrxp_mobile_light_infantry_std";
    public static final String INF_3DIV_ID = "yrxp_mobile_laser_infantry_std";

    private static final String DATA_KEY = "yrxp_ShipOperationsPlugin";
    /**
     * Centre point used when a firebase's random heading is turned into a velocity vector.
     */
    private static final Vector2f ZERO;

    private CombatEngineAPI engine;

    static {
        SHIP_ID_PAIR.put("yrxp_SYSTEM_sapper_firebase_dummy", "select_firebase");
        SHIP_ID_PAIR.put("yrxp_SYSTEM_konpeito_gunpod_dummy", "select_dronepod");
        SHIP_ID_PAIR.put("yrxp_SYSTEM_tank_div1_dummy", INF_1DIV_ID);
        SHIP_ID_PAIR.put("yrxp_SYSTEM_tank_div2_dummy", INF_2DIV_ID);
        SHIP_ID_PAIR.put("yrxp_SYSTEM_tank_div3_dummy", INF_3DIV_ID);

        DRONEPOD_WEIGHT_PAIR = new HashMap<>();
        DRONEPOD_WEIGHT_PAIR.put(KONPEITO_GUNPOD_ID, 2f);
        DRONEPOD_WEIGHT_PAIR.put(RINTEL_GUNPOD_ID, 0.8f);
        DRONEPOD_WEIGHT_PAIR.put(CANNON_GUNPOD_ID, 0.5f);

        DRONEPOD_PICKER = new WeightedRandomPicker<>();
        for (String spec : DRONEPOD_WEIGHT_PAIR.keySet()) {
            DRONEPOD_PICKER.add(spec, DRONEPOD_WEIGHT_PAIR.get(spec));
        }

        FIREBASE_WEIGHT_PAIR = new HashMap<>();
        FIREBASE_WEIGHT_PAIR.put(FIREBASE_STD_ID, 1f);
        FIREBASE_WEIGHT_PAIR.put(FIREBASE_RKT_ID, 0.3f);
        FIREBASE_WEIGHT_PAIR.put(FIREBASE_RAIKO_ID, 0.5f);

        FIREBASE_PICKER = new WeightedRandomPicker<>();
        for (String spec : FIREBASE_WEIGHT_PAIR.keySet()) {
            FIREBASE_PICKER.add(spec, FIREBASE_WEIGHT_PAIR.get(spec));
        }

        ZERO = new Vector2f();
    }

    private static final class LocalData {
        final Set<DamagingProjectileAPI> projectileSet = new HashSet<>(100);
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // Nothing runs before init has stored an engine, and nothing runs while the game is
        // paused.
        if (engine == null) return;
        if (engine.isPaused()) return;
        List<ShipAPI> ships = engine.getShips();
        int size = ships.size();
        for (int i = 0; i < size; i++) {
            ShipAPI ship = ships.get(i);
            // Ships whose base hull id is not in SHIP_ID_PAIR return from resolveDroneReplace
            // unchanged.
            if (ship.getHullSpec().getBaseHullId() != null) {
                resolveDroneReplace(ship);
            }
        }
    }

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
        // Each init puts a fresh LocalData into the current engine's custom data.
        Global.getCombatEngine().getCustomData().put(DATA_KEY, new LocalData());
    }

    private void resolveDroneSpawn(DamagingProjectileAPI proj) {
        //Unused.
    }

    private void resolveDroneReplace(ShipAPI ship) {
        // The position is copied into a new vector, so the spawn point does not share the
        // deployer's own location object.
        String variantID = SHIP_ID_PAIR.get(ship.getHullSpec().getBaseHullId());
        Vector2f location = new Vector2f(ship.getLocation());
        float angle = ship.getFacing();
        int owner = ship.getOwner();
        if (variantID == null) return;

        // A token is resolved once for each replacement, so two dummies of the same hull can turn
        // into different units.
        if(variantID.contentEquals("select_dronepod")){
            variantID = DRONEPOD_PICKER.pick();
        }

        if(variantID.contentEquals("select_firebase")){
            variantID = FIREBASE_PICKER.pick();
        }

        FleetMemberAPI shipMember;
        if(variantID.contentEquals(FIREBASE_STD_ID) || variantID.contentEquals(FIREBASE_RAIKO_ID) || variantID.contentEquals(FIREBASE_RKT_ID))
        {
            shipMember = Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantID);
        } else {
            shipMember = Global.getFactory().createFleetMember(FleetMemberType.FIGHTER_WING, variantID);
        }

        // The member is readied before it spawns: not mothballed, given the crew it needs, and set
        // to the deployer's current CR, so the replacement fights at the deployer's readiness.
        shipMember.getRepairTracker().setCrashMothballed(false);
        shipMember.getRepairTracker().setMothballed(false);
        shipMember.getCrewComposition().addCrew(shipMember.getNeededCrew());
        shipMember.getRepairTracker().setCR(ship.getCurrentCR());
        shipMember.setOwner(owner);
        shipMember.setAlly(ship.isAlly());
        // The manager's message setting is saved here and forced on so this spawn posts no
        // deployment message. The saved value is restored after the spawn.
        boolean suppress = engine.getFleetManager(owner).isSuppressDeploymentMessages();
        engine.getFleetManager(owner).setSuppressDeploymentMessages(true);
        ShipAPI newShip = engine.getFleetManager(owner).spawnFleetMember(shipMember, location, angle, 0f);
        // The unit gets the fighter collision class, and so does each of its child modules below.
        newShip.setCollisionClass(CollisionClass.FIGHTER);
        shipMember.setShipName(newShip.getHullSpec().getHullName());
        switch(variantID) {
            case KONPEITO_GUNPOD_ID: //Drone pods and infantry get an aggressive AI and keep the deployer's velocity
            case RINTEL_GUNPOD_ID:
            case CANNON_GUNPOD_ID:
            case INF_1DIV_ID:
            case INF_2DIV_ID:
            case INF_3DIV_ID:
                ShipAIConfig droneAI = new ShipAIConfig();
                droneAI.alwaysStrafeOffensively = true;
                droneAI.backingOffWhileNotVentingAllowed = false;
                droneAI.turnToFaceWithUndamagedArmor = true;
                droneAI.burnDriveIgnoreEnemies = false;
                droneAI.personalityOverride = "reckless";
                newShip.setShipAI(Global.getSettings().createDefaultShipAI(newShip, droneAI));

                newShip.getVelocity().set(ship.getVelocity());
                break;
            case FIREBASE_STD_ID: //Firebases drift off in a random direction
            case FIREBASE_RAIKO_ID:
            case FIREBASE_RKT_ID:
                // Example: a moveAngle of 90 gives a velocity of (0, 100), a 100-unit point from
                // ZERO at that angle in degrees. The firebase is also turned to face the way it
                // drifts.
                float moveAngle = (float) Math.random() * 360f;
                float moveSpeed = 100f;
                Vector2f randomHeading = MathUtils.getPointOnCircumference(ZERO, moveSpeed, moveAngle);
                newShip.getVelocity().set(randomHeading);
                newShip.setFacing(moveAngle);
                break;
            default:
                newShip.getVelocity().set(ship.getVelocity());
        }
        newShip.setAngularVelocity(ship.getAngularVelocity());

        for (ShipAPI child : newShip.getChildModulesCopy()) {
            child.setCollisionClass(CollisionClass.FIGHTER);
        }
        newShip.setInvalidTransferCommandTarget(true);
        engine.getFleetManager(owner).setSuppressDeploymentMessages(suppress);
        // The owner's fleet manager is cast to its concrete class to reach getDeployed. The fleet
        // members of both the deployer and the new unit are dropped from that list. The deployer
        // entity is removed last, after everything needed from it has been copied.
        CombatFleetManager manager = (CombatFleetManager) engine.getFleetManager(ship.getOwner());
        if (manager.getDeployedFleetMember(ship) != null) {
            manager.getDeployed().remove(manager.getDeployedFleetMember(ship));
        }

        if (manager.getDeployedFleetMember(newShip) != null) {
            manager.getDeployed().remove(manager.getDeployedFleetMember(newShip));
        }
        engine.removeEntity(ship);
    }
}
