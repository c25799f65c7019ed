/*
 * Combat plugin that replaces two kinds of placeholder projectiles with real ones and steers them.
 * Each frame, advance walks the engine's projectile list. resolveHomingLaser and
 * resolveLaserArtillery remove matching placeholders, spawn replacements with the same source,
 * weapon, position and facing, and record them in sets held by a LocalData object that init stores
 * in the engine's custom data. Homing lasers are re-aimed every 0.1 s after a 0.3 s delay until
 * they leave play. Artillery shots change course once after 0.2 s and are then dropped from
 * tracking.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.YRXPModPlugin;
import data.scripts.util.MagicTargeting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_HomingWeaponPlugin extends BaseEveryFrameCombatPlugin {

    private static final String DATA_KEY = "yrxp_HomingWeapon"; //for storing data in the combat engine
    private CombatEngineAPI engine;
    private Vector2f ZERO = new Vector2f();


    public static final String HOMING_LASER_PROJ_BASE_ID = "yrxp_homing_laser_dummy";
    public static final String HOMING_LASER_WPN_COPY_PREFIX = "yrxp_SYSTEM_homing_laser";
    public static final float HOMING_LASER_DEFAULT_SPEED = 900f;
    /**
     * Maps each color suffix to a pick weight. The suffix is appended to
     * HOMING_LASER_WPN_COPY_PREFIX to form the spec id of the spawned laser.
     */
    private final static HashMap<String, Float> HOMING_LASER_SPECS = new HashMap<String, Float>();

    static {
        HOMING_LASER_SPECS.put("orange", 1.0f);
        HOMING_LASER_SPECS.put("blue", 0.6f);
        HOMING_LASER_SPECS.put("green", 0.7f);
    }
    /**
     * Drained one pick at a time and refilled from HOMING_LASER_SPECS when empty, so each run of
     * three lasers uses every color once, in a weighted random order.
     */
    private WeightedRandomPicker<String> specs = new WeightedRandomPicker<>();


    public static final String LASER_ARTILLERY_PROJ_BASE_ID = "yrxp_laser_artillery";
    public static final String LASER_ARTILLERY_SPEC_ID = "yrxp_SYSTEM_laser_artillery";

    public static final float LASER_ARTILLERY_DEFAULT_SPEED = 1500f;
    public static final float LASER_ARTILLERY_DEFAULT_DEVIATION_RADIUS = 300f;


    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // init must run first, because it sets engine and creates the LocalData that is cast from
        // custom data below.
        if (engine == null) return;
        if (engine.isPaused()) return;

        //get the data Set from engine
        LocalData localData = (LocalData) engine.getCustomData().get(DATA_KEY);
        Set<HomingLaserData> projectileSet = localData.projectileSet;
        Set<LaserArtilleryData> laserArtillerySet = localData.laserArtillerySet;

        List<DamagingProjectileAPI> projectiles = engine.getProjectiles();
        // Replacements carry different spec ids from the placeholders, so the resolvers never
        // match their own output.
        int size = projectiles.size();
        for (int i = 0; i < size; i++) {                            //for each projectile
            DamagingProjectileAPI proj = projectiles.get(i);

            //check if the projectile has a spec
            String spec = proj.getProjectileSpecId();
            if (spec == null) continue;                //spec can be null, in this case: continue
            // Each projectile is offered to both resolvers, and at most one of them matches its
            // spec id.
            resolveHomingLaser(localData, proj);
            resolveLaserArtillery(localData, proj);
            //if it's the right spec, extract the data then remove the projectile

        }

        //then for each projectile stored in the Set, update its trajectory
        size = projectileSet.size();
        for (Iterator<HomingLaserData> it = projectileSet.iterator(); it.hasNext();) {
            HomingLaserData hominglaser = it.next();
            updateHomingLaser(hominglaser, amount);

        }

        //then for each projectile stored in the Set, update its trajectory
        size = laserArtillerySet.size();
        for (Iterator<LaserArtilleryData> it = laserArtillerySet.iterator(); it.hasNext();) {
            LaserArtilleryData laserArtillery = it.next();
            updateLaserArtillery(laserArtillery, amount);

        }

        //at the end of frame, for each projectile in the Set
        for (Iterator<HomingLaserData> iter = projectileSet.iterator(); iter.hasNext();) {
            HomingLaserData hominglaser = iter.next();

            //if game engine think it's not in play, remove it from the Set
            if (!engine.isEntityInPlay(hominglaser.proj)) {
                iter.remove();
            }
        }

        //at the end of frame, for each projectile in the Set
        for (Iterator<LaserArtilleryData> iterL = laserArtillerySet.iterator(); iterL.hasNext();) {
            LaserArtilleryData laserArtillery = iterL.next();

            //once retargeted, or if game engine think it's not in play, remove it from the Set
            if (laserArtillery.retargetComplete || !engine.isEntityInPlay(laserArtillery.proj)) {
                iterL.remove();
            }
        }


    }


    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
        // A fresh LocalData for each combat discards tracking left over from a previous battle.
        Global.getCombatEngine().getCustomData().put(DATA_KEY, new LocalData());
    }


    /**
     * Per-combat tracking sets. The data classes don't override equals, so entries are compared by
     * identity.
     */
    private static final class LocalData {

        final Set<HomingLaserData> projectileSet = new HashSet<>(100);
        final Set<LaserArtilleryData> laserArtillerySet = new HashSet<>(100);
    }

    //project specific class for tracking and updating data on a per projectile basis
    private static final class HomingLaserData {

        DamagingProjectileAPI proj;
        /**
         * Entity being chased. It may start null and is replaced by the enemy nearest the laser
         * whenever it is missing or out of play.
         */
        CombatEntityAPI target;
        /**
         * Seconds until the next steering update: 0.3 s at spawn, then 0.1 s between updates.
         */
        float delay;
        /**
         * Bearing from laser to target, written only on updates where the existing target is still
         * in play.
         */
        float targetFacing;
        boolean retargetComplete = false;
        /**
         * Fixed per-laser bias in whole degrees from -20 to 20, added to every aim so the lasers
         * fan out instead of following one line.
         */
        public int naturalOffsetAngle;
    }

    private void resolveHomingLaser(LocalData localData, DamagingProjectileAPI proj) {

        // Replace the dummy projectile with a homing laser
        if (HOMING_LASER_PROJ_BASE_ID.equals(proj.getProjectileSpecId())) {

            //collect the data from the original projectile
            ShipAPI source = proj.getSource();
            WeaponAPI weapon = proj.getWeapon();
            Vector2f loc = proj.getLocation();
            float angle = proj.getFacing();
            // The replacement inherits the firing ship's velocity, not the placeholder's.
            Vector2f shipVelocity = proj.getSource().getVelocity();


            // Pick our color, cycling through the set at random for each laser fired
            if (specs.isEmpty()) {
                for (String spec : HOMING_LASER_SPECS.keySet()) {
                    specs.add(spec, HOMING_LASER_SPECS.get(spec));
                }
            }
            String pickedSpec = specs.pickAndRemove();

            String spec = HOMING_LASER_WPN_COPY_PREFIX + "_" + pickedSpec;
            // The placeholder is removed before the replacement spawns, so only one projectile
            // remains at that spot.
            engine.removeEntity(proj);


            //then create the projectile object
            HomingLaserData newLaser = new HomingLaserData();

            newLaser.proj = (DamagingProjectileAPI) engine.spawnProjectile(source, weapon, spec, loc, angle, shipVelocity);
            newLaser.delay = 0.3f;
            // If the ship's target is beyond the weapon's range, the laser chases the enemy
            // nearest to itself instead. Otherwise it uses the ship target, which may be null and
            // is then resolved on the first update.
            if (source.getShipTarget() != null && MathUtils.getDistance(source, source.getShipTarget()) > newLaser.proj.getWeapon().getRange()) {
                newLaser.target = AIUtils.getNearestEnemy(newLaser.proj);
            }
            else {
                newLaser.target = source.getShipTarget();
            }
            newLaser.naturalOffsetAngle = MathUtils.getRandomNumberInRange(-20, 20);
            localData.projectileSet.add(newLaser);


        }
    }

    private void updateHomingLaser(HomingLaserData hominglaser, float amount) {

        // Keeps the cached engine in step with the current combat engine.
        if (engine != Global.getCombatEngine()){
            engine = Global.getCombatEngine();
        }

        // Commission Handling
        boolean hasCommission = true;
        // When the source is a module, the commission hullmods are checked on its parent station.
        ShipAPI ship = hominglaser.proj.getSource();
        if (ship.getParentStation() != null) {
            ship = ship.getParentStation();
        }

        // When the commissioned-crews flag is set, steering needs one of two hullmods. Without
        // one, the laser keeps flying straight and its delay never counts down.
        if (YRXPModPlugin.commissionedCrewsExists) {
            hasCommission = false;

            if (ship.getVariant().hasHullMod("yrxp_commission_safety")) {
                hasCommission = true;
            }
            if (ship.getVariant().hasHullMod("yrxp_commission_safety_boss")) {
                hasCommission = true;
            }
        }

        if (!hasCommission) return;

        hominglaser.delay -= amount;

        if (hominglaser.delay <= 0f) {

            Vector2f lead = new Vector2f();

            // Keeps a live target, or else picks the enemy nearest the laser. If there is no
            // enemy, the method returns before the delay is reset, so the search repeats next
            // frame.
            if (hominglaser.target != null && Global.getCombatEngine().isEntityInPlay(hominglaser.target)) {
                hominglaser.targetFacing = VectorUtils.getAngle(hominglaser.proj.getLocation(), hominglaser.target.getLocation());
            } else {
                hominglaser.target = AIUtils.getNearestEnemy(hominglaser.proj);
                if (hominglaser.target == null) {
                    return;
                }
            }


            //aim at the intercept point, falling back to the target's location
            lead = AIUtils.getBestInterceptPoint(hominglaser.proj.getLocation(),
                    hominglaser.proj.getMoveSpeed(),
                    hominglaser.target.getLocation(),
                    hominglaser.target.getVelocity());
            if (lead == null) {
                lead = hominglaser.target.getLocation();
            }

            // Example: an intercept bearing of 90 with a bias of -12 gives a heading of 78.
            float correctAngle = VectorUtils.getAngle(hominglaser.proj.getLocation(), lead) + hominglaser.naturalOffsetAngle;

            float angleOffset = MathUtils.getShortestRotation(hominglaser.proj.getFacing(), correctAngle);


            //then set its velocity toward the corrected angle, faster for sharper turns
            hominglaser.proj.getVelocity().set(MathUtils.getPointOnCircumference(ZERO, hominglaser.proj.getMoveSpeed(), correctAngle));

            // The speed boost grows with the turn: a 90-degree correction multiplies speed by
            // 1.225 and a 180-degree one by 1.45, while a straight course keeps moveSpeed.
            hominglaser.proj.getVelocity().scale(1f + Math.abs(angleOffset * 0.0025f));
            hominglaser.delay = 0.1f;
        }
    }

    /**
     * Tracking data for one artillery shot. The completion flag makes advance drop the shot after
     * its single course change.
     */
    private static final class LaserArtilleryData {

        DamagingProjectileAPI proj;
        /**
         * Point to fly toward. When it is null, naturalOffsetAngle holds an absolute heading
         * instead of a bias.
         */
        Vector2f targetLocation;
        float delay;
        boolean retargetComplete = false;
        /**
         * Either a bias of -5 to 5 degrees added to the bearing, or, when there is no target
         * location, the whole heading.
         */
        public int naturalOffsetAngle;
    }

    private void resolveLaserArtillery(LocalData localData, DamagingProjectileAPI proj) {

        // Replace the base projectile with the artillery projectile
        if (LASER_ARTILLERY_PROJ_BASE_ID.equals(proj.getProjectileSpecId())) {

            //collect the data from the original projectile
            ShipAPI source = proj.getSource();
            WeaponAPI weapon = proj.getWeapon();
            Vector2f loc = proj.getLocation();
            float angle = proj.getFacing();
            Vector2f shipVelocity = proj.getSource().getVelocity();

            engine.removeEntity(proj);

            //then create the projectile object
            LaserArtilleryData newLaser = new LaserArtilleryData();

            newLaser.proj = (DamagingProjectileAPI) engine.spawnProjectile(source, weapon, LASER_ARTILLERY_SPEC_ID, loc, angle, shipVelocity);
            newLaser.delay = 0.2f;

            // Target priority is the source ship's own target, then a ship chosen by
            // MagicTargeting; if neither exists, the shot keeps roughly the ship's facing.
            if (source.getShipTarget() != null) {
                newLaser.targetLocation = source.getShipTarget().getLocation();
                newLaser.naturalOffsetAngle = MathUtils.getRandomNumberInRange(-5, 5);
            } else {
                ShipAPI differentTarget = MagicTargeting.pickShipTarget(source, MagicTargeting.targetSeeking.LOCAL_RANDOM, 2500, 30, 1, 10, 20, 40, 100);
                if (differentTarget != null) {
                    newLaser.targetLocation = differentTarget.getLocation();
                    newLaser.naturalOffsetAngle = MathUtils.getRandomNumberInRange(-5, 5);
                } else {
                    newLaser.targetLocation = null;
                    // Example: a source facing of 133.7 plus a random 2.4 gives 136.1, which the
                    // int cast truncates to 136 degrees.
                    newLaser.naturalOffsetAngle = (int) (source.getFacing() + MathUtils.getRandomNumberInRange(-5f, 5f));
                }
            }
            localData.laserArtillerySet.add(newLaser);

        }
    }

    private void updateLaserArtillery(LaserArtilleryData laserArtillery, float amount) {

        if (engine != Global.getCombatEngine()){
            engine = Global.getCombatEngine();
        }

        laserArtillery.delay -= amount;

        // Once 0.2 s have passed, the shot is pointed along the chosen angle at the fixed
        // LASER_ARTILLERY_DEFAULT_SPEED, whatever its own projectile speed is.
        if (laserArtillery.delay <= 0f) {

                // Bearing to the stored location plus the bias, or else the stored heading used
                // directly.
                final float correctAngle;
                if(laserArtillery.targetLocation != null) {
                    correctAngle = VectorUtils.getAngle(laserArtillery.proj.getLocation(), laserArtillery.targetLocation) + laserArtillery.naturalOffsetAngle;
                } else {
                    correctAngle = laserArtillery.naturalOffsetAngle;
                }




            //then set its velocity toward the corrected angle
            laserArtillery.proj.getVelocity().set(MathUtils.getPointOnCircumference(ZERO, LASER_ARTILLERY_DEFAULT_SPEED, correctAngle));

            laserArtillery.delay = 0.1f;
            // This flag makes advance stop tracking the shot at the end of the current frame.
            laserArtillery.retargetComplete = true;
        }
    }

}
