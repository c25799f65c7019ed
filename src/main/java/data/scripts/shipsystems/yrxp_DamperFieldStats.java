/*
 * Cuts the damage taken by the user and by every ally within MAX_RANGE of it, draws zero-damage
 * arcs from the user to those allies on fxInterval's schedule, and shows a status line when the
 * player ship is the user or one of those allies. unapply clears the same id-keyed modifiers from
 * the user and from all allies on the map. Traced through the cap, the hull, armor and EMP
 * damage-taken multipliers always come out at 0.6, whatever the ally count or the effect level
 * passed in.
 */
package data.scripts.shipsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.yrxp_SpellcastUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;

public class yrxp_DamperFieldStats extends BaseShipSystemScript{
    
    private static Map mag = new HashMap();
    static {
        mag.put(ShipAPI.HullSize.FIGHTER, 0.33f);
        mag.put(ShipAPI.HullSize.FRIGATE, 0.33f);
        mag.put(ShipAPI.HullSize.DESTROYER, 0.33f);
        mag.put(ShipAPI.HullSize.CRUISER, 0.5f);
        mag.put(ShipAPI.HullSize.CAPITAL_SHIP, 0.5f);
    }
    
    protected Object STATUSKEY1 = new Object();
    
    public static final float INCOMING_DAMAGE_CAPITAL = 0.5f;
    public static final float MAX_RANGE = 2000f;
    //VFX
    public static final Color JITTER_COLOR = new Color(50, 50, 255, 25);
    public static final Color JITTER_UNDER_COLOR = new Color(100, 100, 255, 75);
    //Bonus % = (BASE + ALLY * allies_nearby) * 100
    public static final float BONUS_BASE = 0.1f;
    public static final float BONUS_PER_ALLY = 0.1f;
    public static final float BONUS_CAP = 0.6f;

    
    private final IntervalUtil fxInterval = new IntervalUtil(0.5f,1f);

        @Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
            
            ShipAPI ship = null;
            float mult;
            // Overrides the level the engine passes in, so the effect does not ramp up or down
            // with the system's state.
            effectLevel = 1;
            
            if (stats.getEntity() instanceof ShipAPI) {
                ship = (ShipAPI) stats.getEntity();
                List<ShipAPI> allies = AIUtils.getNearbyAllies(ship, MAX_RANGE);
                float numAllies = allies.size();
                boolean showStats = ship == Global.getCombatEngine().getPlayerShip();
                
                // With no allies this is 1.1; with three allies it is 1.4.
                mult = 1 + (BONUS_BASE + BONUS_PER_ALLY * numAllies) * effectLevel;
                // The value above is never below 1.1, which exceeds BONUS_CAP of 0.6, so mult is
                // set to 0.6 on every call.
                if(mult > BONUS_CAP)
                {
                    mult = BONUS_CAP;
                }
                
                // With mult at 0.6 and effectLevel 1, each multiplier is 1 - 0.4 = 0.6, so hull,
                // armor and EMP damage taken drop by 40%. A modifier keyed by the same id replaces
                // the entry from the previous frame instead of stacking with it.
                stats.getHullDamageTakenMult().modifyMult(id, 1 - (1 - mult)*effectLevel);
                stats.getArmorDamageTakenMult().modifyMult(id, 1 - (1 - mult)*effectLevel);
                stats.getEmpDamageTakenMult().modifyMult(id, 1 - (1 - mult)*effectLevel);
                
                // Advanced once per apply call and then checked for each ally, so arcs are drawn
                // to the allies only in frames where the interval reports elapsed.
                fxInterval.advance(Global.getCombatEngine().getElapsedInLastFrame());
                
                for (ShipAPI ally : allies)
                {
                    // The status line also shows when the player ship receives the bonus as an
                    // ally rather than as the user.
                    if(ally == Global.getCombatEngine().getPlayerShip()) {showStats = true;}
                    if(mult > BONUS_CAP)
                    {
                        mult = BONUS_CAP;
                    }
                    ally.getMutableStats().getHullDamageTakenMult().modifyMult(id, 1 - (1 - mult)*effectLevel);
                    ally.getMutableStats().getArmorDamageTakenMult().modifyMult(id, 1 - (1 - mult)*effectLevel);
                    ally.getMutableStats().getEmpDamageTakenMult().modifyMult(id, 1 - (1 - mult)*effectLevel);
                    
                    
                    //Special effects
                    if(fxInterval.intervalElapsed())
                    {
                        // Zero damage and zero EMP make the arc a purely visual link from the user
                        // to the ally.
                        Global.getCombatEngine().spawnEmpArc(ship, ship.getLocation(), null, new SimpleEntity(ally.getLocation()),
                        DamageType.ENERGY,
                        0f, // damage
                        0f, // emp 
                        100000f, // max range 
                        "tachyon_lance_emp_impact", // impact sound 
                        40f, // thickness of the lightning bolt
                        JITTER_COLOR, // central color
                        JITTER_UNDER_COLOR //fringe color
                        );
                    }
                }
                
                if(showStats)
                {
                    // Shows (int)(mult * 100), which reads 60% while mult sits at the cap of 0.6.
                    Global.getCombatEngine().maintainStatusForPlayerShip(id + "_TOOLTIP", 
                    Global.getSettings().getSpriteName("ui", "yrxp_commission_safety"), 
                    "Steel Dance :", "Defense bonus: " + (int) (mult * 100) + "%", false);
                }
                
        
    }
    else
    {
        return;
    }
    
}

	/**
	 * Removes the id-keyed modifiers from the user and from every ally on the map, so no ally that
	 * apply reached keeps them.
	 */
	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
            ShipAPI ship = null;
            if (stats.getEntity() instanceof ShipAPI) {
                ship = (ShipAPI) stats.getEntity();
                
                List<ShipAPI> allies = AIUtils.getAlliesOnMap(ship);




                // Each unmodify removes only the entry keyed by this id, so modifiers from other
                // sources on the same three stats stay in place.
                stats.getHullDamageTakenMult().unmodify(id);
                stats.getArmorDamageTakenMult().unmodify(id);
                stats.getEmpDamageTakenMult().unmodify(id);

            for (ShipAPI ally : allies) {
                
                ally.getMutableStats().getHullDamageTakenMult().unmodify(id);
                ally.getMutableStats().getArmorDamageTakenMult().unmodify(id);
                ally.getMutableStats().getEmpDamageTakenMult().unmodify(id);
            }

            }
            else
            {
                return;
            }
    }
}
