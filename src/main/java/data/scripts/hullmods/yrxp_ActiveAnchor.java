package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.WeaponSlotAPI;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;

// This hullmod rotates the module's station slot towards an enemy inside the slot's traverse envelope,
// falling back to the nearest enemy, and clamps the slot angle to [MIN_ANGLE, MAX_ANGLE].
public class yrxp_ActiveAnchor extends BaseHullMod{
    
    public static final float ROTATION_DEGREES_PER_SECOND = 10f;
    public static final float MIN_ANGLE = 70;
    public static final float MAX_ANGLE = 250;
    
    private final int SEARCH_RANGE = 2200;
    private float timer = 0f;
    private float delay = 0.05f;
    // The game shares one instance of this hullmod across all ships, so the kept target and its
    // re-pick countdown are kept per ship.
    private final Map<ShipAPI, Float> count = new WeakHashMap<>();
    private float interval = 1f;
    private final Map<ShipAPI, CombatEntityAPI> targets = new WeakHashMap<>();
    private ShipAPI master;
    
    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {return null;}
    
    @Override
    public boolean isApplicableToShip(ShipAPI ship){return true;}
    
    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {}
    
    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        super.advanceInCombat(ship, amount); 
        // Gives this ship its own copy of the station slot spec, so the setAngle call below edits
        // this module's slot and not a spec shared with other ships.
        ship.ensureClonedStationSlotSpec();
        float desired = 180; //initializes the desired angle
        WeaponSlotAPI slot = ship.getStationSlot();
        // Only ships mounted as station modules have both a slot and a parent station; any other
        // ship returns here with no effect.
        if (slot == null) {return;}
        master = ship.getParentStation();
        if (master == null) {return;}
        CombatEntityAPI target = targets.get(ship);
        // A kept target is reused only while it is still in play and still hostile. Otherwise the
        // else branch picks a new one, and the slot does not turn this frame.
        if (target != null && Global.getCombatEngine().isEntityInPlay(target) 
                && target.getOwner()!=ship.getOwner()) {
            count.merge(ship, -amount, Float::sum);
            // The target is re-picked once per interval (1 s), so the enemy scan does not run
            // every frame.
            if (count.get(ship) <= 0) {
                target = getTargetWithinEnvelope(master);
                if (target == null) {target = AIUtils.getNearestEnemy(ship);}
                count.put(ship, interval);
            }
            if (target == null) {desired = 180;}
            else {desired = VectorUtils.getAngle(ship.getLocation(), target.getLocation());}
            // Turns the world angle into one relative to the parent's facing. For example, a
            // target at 90 with a facing of 300 gives -210, which the loops below turn into 150.
            desired-=master.getFacing();
            while(desired>360) {desired-=360;} // sanitizes the desired value
            while(desired<0) {desired+=360;} // to lie in the range [0,360]
            float angle = slot.getAngle(); //gets the slot's current angle
            float x = angle;
            // The envelope 70..250 never crosses 0/360, so a plain comparison gives the turn
            // direction. At 10 deg/s, a 0.016 s frame moves the slot 0.16 degrees.
            if (angle<desired) {
                x+=amount*ROTATION_DEGREES_PER_SECOND; //checks to see if the slot needs
            } else {
                x-=amount*ROTATION_DEGREES_PER_SECOND; //to be rotated clockwise or anticlockwise
            }
            // If the desired angle is outside the envelope, the slot stays parked at the nearer
            // bound.
            if (x<MIN_ANGLE) {
                x = MIN_ANGLE; //makes sure it can't go past the min and max angles
            }
            if (x>MAX_ANGLE) {
                x = MAX_ANGLE;
            }
            slot.setAngle(x);
        } else {
            target = getTargetWithinEnvelope(master);
            if (target == null) {target = AIUtils.getNearestEnemy(ship);}
        }
        targets.put(ship, target);
    }
    
    /**
     * Both envelope bounds are exclusive. If the nearest enemy is outside the envelope, the first
     * enemy in map order that is inside wins, which need not be the nearest one.
     */
    private CombatEntityAPI getTargetWithinEnvelope(ShipAPI ship) {
        CombatEntityAPI target = AIUtils.getNearestEnemy(ship);
        if (target == null) {return null;}
        float angle = VectorUtils.getAngle(ship.getLocation(), target.getLocation());
        angle-=master.getFacing(); // gets global angle between target and CoM and sets it
        while(angle>360) {angle-=360;} //to a local angle; then makes sure it's in range [0,360]
        while(angle<0) {angle+=360;}
        if (angle>MIN_ANGLE && angle<MAX_ANGLE) {
            return target; //the nearest enemy is inside the envelope
        } else {
            List<ShipAPI> targets = AIUtils.getEnemiesOnMap(ship);
            for (ShipAPI enemy : targets) {
                float ang = VectorUtils.getAngle(ship.getLocation(), enemy.getLocation());
                ang-=master.getFacing();
                while(ang>360) {ang-=360;}
                while(ang<0) {ang+=360;}
                if (ang>MIN_ANGLE && ang<MAX_ANGLE) {return enemy;}
            }
        }
        return null;
    }
    
}
