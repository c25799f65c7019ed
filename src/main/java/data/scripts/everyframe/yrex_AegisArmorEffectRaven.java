/*
 * Runs as a per-frame weapon effect that makes the ship's protective modules block the weapons
 * behind them. On the first unpaused frame it finds the ship's weapons by slot id and its child
 * modules by station slot id, then returns. On later frames, while a front module is alive, the
 * missiles on that side are held on cooldown and disabled, and a decorative weapon shows frame 1.
 * While a rear module is alive, the side turret is treated the same way. Once a module is gone,
 * its decoration switches to frame 0 and the blocking stops.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.List;

public class yrex_AegisArmorEffectRaven implements EveryFrameWeaponEffectPlugin {
    
    private ShipAPI ship;
    /**
     * Only checked for null to decide whether setup must run again; nothing else reads it.
     */
    private ShipSystemAPI system;                      

    /**
     * These four ids are matched against the station slot ids of child modules, not against weapon
     * slots.
     */
    public static final String leftshieldID = "FR_LEFT";
    public static final String rightshieldID = "FR_RIGHT";
 
    public static final String leftBackGuardID = "BR_LEFT";
    public static final String rightBackGuardID = "BR_RIGHT";
    
    /**
     * These are weapon slot ids of decorative weapons whose animation frame reflects whether the
     * matching module is alive.
     */
    public static final String DECO_leftFrontGuardID = "DECO_FR_LEFT";
    public static final String DECO_rightFrontGuardID = "DECO_FR_RIGHT";
    
    public static final String DECO_leftBackGuardID = "DECO_BR_LEFT";
    public static final String DECO_rightBackGuardID = "DECO_BR_RIGHT";

    /**
     * Index positions matter: a weapon found in slot "WS0013" is stored at index 1 of the left
     * array.
     */
    public static final String[] leftSideMissiles = {"WS0009","WS0013","WS0017","WS0021"};
    public static final String[] rightSideMissiles = {"WS0010","WS0014","WS0018","WS0022"};
    public static final String leftSideTurret = "WS0005";
    public static final String rightSideTurret = "WS0006";

    /**
     * Indexes follow the four-entry id lists, so only entries 0 to 3 ever get filled; the loops
     * below skip the null entries.
     */
    private WeaponAPI[] leftSideMissileWeapons = new WeaponAPI[8];
    private WeaponAPI[] rightSideMissileWeapons = new WeaponAPI[8];
    private WeaponAPI leftSideTurretWeapon;
    private WeaponAPI rightSideTurretWeapon;

    private ShipAPI leftShield;
    private ShipAPI rightShield;
    private ShipAPI leftBackGuard;
    private ShipAPI rightBackGuard;
    private WeaponAPI DECO_leftFrontGuard;
    private WeaponAPI DECO_rightFrontGuard;
    private WeaponAPI DECO_leftBackGuard;
    private WeaponAPI DECO_rightBackGuard;
    /**
     * Marks that the slot and module lookup has run; the effects below start only on the frame
     * after it.
     */
    private boolean runOnce = false;
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        // Nothing runs while paused, including the first lookup.
        if (Global.getCombatEngine().isPaused()) {
            return;
        }
        // A ship whose getSystem() is null stays in this branch every frame, so the blocking logic
        // below never runs for it.
        if(!runOnce || ship == null || system == null){
            
            ship = weapon.getShip();
            system = ship.getSystem();
            ship.getMutableStats();
            List<WeaponAPI>  weapons = ship.getAllWeapons();
            // Each weapon is checked against every id, so a slot id listed in several places would
            // be stored in each of them.
            for (WeaponAPI w : weapons) {
                int l = 0;
                for(l = 0; l < leftSideMissiles.length; l++){
                    // compareTo returning 0 means the slot id and the listed id are equal strings.
                    int compInt = w.getSlot().getId().compareTo(leftSideMissiles[l]);
                    if(compInt == 0){
                        leftSideMissileWeapons[l] = w;
                    }
                }
                int r = 0;
                for(r = 0; r < rightSideMissiles.length; r++){
                    int compInt = w.getSlot().getId().compareTo(rightSideMissiles[r]);
                    if(compInt == 0){
                        rightSideMissileWeapons[r] = w;
                    }
                }
                int compTInt = w.getSlot().getId().compareTo(leftSideTurret);
                if(compTInt == 0){
                    leftSideTurretWeapon = w;
                }
                compTInt = w.getSlot().getId().compareTo(rightSideTurret);
                if(compTInt == 0){
                    rightSideTurretWeapon = w;
                }   
                compTInt = w.getSlot().getId().compareTo(DECO_leftBackGuardID);
                if(compTInt == 0){
                    DECO_leftBackGuard = w;
                }   
                compTInt = w.getSlot().getId().compareTo(DECO_rightBackGuardID);
                if(compTInt == 0){
                    DECO_rightBackGuard = w;
                }
                compTInt = w.getSlot().getId().compareTo(DECO_leftFrontGuardID);
                if(compTInt == 0){
                    DECO_leftFrontGuard = w;
                }   
                compTInt = w.getSlot().getId().compareTo(DECO_rightFrontGuardID);
                if(compTInt == 0){
                    DECO_rightFrontGuard = w;
                } 
            }    
            if(!ship.getChildModulesCopy().isEmpty()) {
                // Modules whose station slot matches none of the four ids are ignored, and their
                // fields stay null.
                for (ShipAPI m : ship.getChildModulesCopy()) {//look for modules and get the protective drones
                    
                    switch(m.getStationSlot().getId()){
                        case leftshieldID:
                            leftShield = m;
                            break;
                        case rightshieldID:
                            rightShield = m;
                            break;
                        case leftBackGuardID:
                            leftBackGuard = m;
                            break;
                        case rightBackGuardID:
                            rightBackGuard = m;
                            break;
                    }
                }    
            } 
            runOnce = true;
            // Returning here means the cooldown and animation changes first apply on the next
            // frame.
            return;
        }
        // Blocking also needs the decorative weapon; if that slot is empty, the left missiles are
        // not blocked at all.
        if (leftShield != null && DECO_leftFrontGuard != null){
            if (leftShield.isAlive()){
                for(WeaponAPI lw : leftSideMissileWeapons){
                    if (lw != null){
                        // Resetting to one second every frame keeps the cooldown from ever
                        // reaching zero while the shield lives.
                        lw.setRemainingCooldownTo(1.0f);
                        lw.disable();
                    }
                }
                // Frame 1 marks the guard as present and frame 0 as gone; the frame is set again
                // on every frame.
                DECO_leftFrontGuard.getAnimation().setFrame(1);
            }
            else{
                // After the module dies these missiles are no longer reset here each frame.
                DECO_leftFrontGuard.getAnimation().setFrame(0);
            }
        }
        if (rightShield != null && DECO_rightFrontGuard != null){
            if (rightShield.isAlive()){
                for(WeaponAPI rw : rightSideMissileWeapons){
                    if (rw != null){
                        rw.setRemainingCooldownTo(1.0f);
                        rw.disable();
                    }
                }
                DECO_rightFrontGuard.getAnimation().setFrame(1);
            }
            else{
                DECO_rightFrontGuard.getAnimation().setFrame(0);
            }
        }
        // The rear guard needs its module, the turret and the decoration all found; if any is
        // missing, nothing happens for that side.
        if (leftBackGuard != null && leftSideTurretWeapon != null && DECO_leftBackGuard != null){
            if (leftBackGuard.isAlive()){
                leftSideTurretWeapon.setRemainingCooldownTo(1.0f);
                leftSideTurretWeapon.disable();
                DECO_leftBackGuard.getAnimation().setFrame(1);
            }
            else{
                DECO_leftBackGuard.getAnimation().setFrame(0);
            }
        }
        if (rightBackGuard != null && rightSideTurretWeapon != null && DECO_rightBackGuard != null){
            if (rightBackGuard.isAlive()){
                rightSideTurretWeapon.setRemainingCooldownTo(1.0f);
                rightSideTurretWeapon.disable();
                DECO_rightBackGuard.getAnimation().setFrame(1);
            }
            else{
                DECO_rightBackGuard.getAnimation().setFrame(0);
            }
        }        
    }
}
