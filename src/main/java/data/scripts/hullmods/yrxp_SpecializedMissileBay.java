/*
 * Checks whether a ship mounts any missile weapon whose manufacturer is outside an approved list
 * and, if so, adds a separate hullmod (SUBSTANDARD) to the variant; this class's own stat pass
 * changes nothing. The check runs once after ship creation. A static background worker can also be
 * handed ships to recheck every 250 ms. Blocked missile-rack mods are removed after creation and
 * replaced with a warning mod. The worker is shared: addShip and addMember start a new daemon
 * thread whenever none exists or the last one has finished.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.YRXPModPlugin;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class yrxp_SpecializedMissileBay extends yrxp_ComplexHullMod {
	
	// Handling variables and constants
	public static final float AMMO_MALUS = -100f;
	public static final float ROF_MALUS = -100f;
	
	/**
	 * Hullmod id added when an unapproved missile is found; the worker also treats its presence as
	 * meaning the ship is already marked.
	 */
	private static String SUBSTANDARD = "yrxp_OvercapacityMissileRacks";
	private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
	
	private String ERROR = "yrxp_IncompatibleHullmodWarning";
	private ShipAPI ship;
	
	static {
		BLOCKED_HULLMODS.add("missleracks");
		BLOCKED_HULLMODS.add("yrxp_ordinance_bays");
		}
	
	@Override
	public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) 
	{
	}

	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) 
	{
		for (String hullmodId : BLOCKED_HULLMODS) 
		{
			if (ship.getVariant().getHullMods().contains(hullmodId)) 
	    	{
	    		ship.getVariant().removeMod(hullmodId);
	    		ship.getVariant().addMod(ERROR);
	    	}
	    }
		// Example: a ballistic gun, an approved missile, then an unapproved missile. The gun is
		// skipped, the first missile matches so the scan goes on, and the second sets the flag and
		// ends the loop, so SUBSTANDARD is added once.
		@SuppressWarnings("unchecked")
		List<WeaponAPI> weapons = ship.getAllWeapons();
		boolean hasFoundUnstandardWeapon = false;
	    boolean isApprovedManufacturer = false;
	    for(WeaponAPI weapon:weapons)
	    {
	    	if (weapon.getType() != WeaponType.MISSILE) continue;
	    	isApprovedManufacturer = false;
		    for (String manufacturer: YRXPModPlugin.APPROVED_MANUFACTURERS)
		    {
		    	// Requires an exact name match, ignoring case only; a manufacturer string that
		    	// merely contains an approved name does not count.
		    	if (weapon.getSpec().getManufacturer().compareToIgnoreCase(manufacturer) == 0)
		    	{
		    		isApprovedManufacturer = true;
		    		break;
		    	}
		    }
		    if (!isApprovedManufacturer) hasFoundUnstandardWeapon = true;
		    // Stops at the first unapproved missile, since one is enough to mark the ship.
		    if (hasFoundUnstandardWeapon) break;
	    }
	    if(hasFoundUnstandardWeapon) ship.getVariant().addMod(SUBSTANDARD);
	}

	
	@Override
	public String getDescriptionParam(int index, HullSize hullSize) 
	{
		if (index == 0) return "Yuri Expedition";
		if (index == 1) return Math.round(AMMO_MALUS) + "%";
		if (index == 2) return Math.round(ROF_MALUS) + "%";
		if (index == 3) return "Expanded Missile Racks";
		if (index == 4) return "Expanded Ordinance Bays";
		return null;
	}
	
	public static void addMember(FleetMemberAPI member)
    {
        // Creates a worker when none has run yet or when the last one's loop has exited; a running
        // worker just receives the new entry.
        if(magic == null || magic.isDone())
        {
            magic = new yrxp_BlackMagicMissiles();
            Thread magicThread = new Thread(magic);
            // A daemon thread: it polls until interrupted, and must not keep the game from exiting.
            magicThread.setDaemon(true);
            magicThread.start();
        }
        magic.addMember(member);
    }

    public static void addShip(ShipAPI ship)
    {
        if(magic == null || magic.isDone())
        {
            magic = new yrxp_BlackMagicMissiles();
            Thread magicThread = new Thread(magic);
            // A daemon thread: it polls until interrupted, and must not keep the game from exiting.
            magicThread.setDaemon(true);
            magicThread.start();
        }
        magic.addShip(ship);
    }
    
    /**
     * Single worker shared by every instance of this hullmod.
     */
    private static yrxp_BlackMagicMissiles magic = null;
    public final static class yrxp_BlackMagicMissiles implements Runnable
    {
    	private boolean done = false;
        /**
         * Weak references let the garbage collector reclaim ships and members the game has
         * dropped; the run loop discards ships whose reference has cleared.
         */
        private final Set<WeakReference<FleetMemberAPI>> members = new LinkedHashSet<>(5);
        private final Set<WeakReference<ShipAPI>> ships = new LinkedHashSet<>(5);
        
        @Override
        public void run()
        {
        	WeakReference<ShipAPI> reference;
        	ShipAPI ship;
        	List<WeaponAPI> weapons;
        	SectorAPI sector;
        	Iterator<WeakReference<ShipAPI>> iter;
        	PersonAPI player;
        	MutableCharacterStatsAPI stats;
        	boolean hasFoundUnstandardWeapon;
        	boolean isApprovedManufacturer;
        	
        	// Runs until its thread is interrupted; each pass reads the sector, prunes and
        	// rechecks the ships, then sleeps 250 ms.
        	while (!Thread.currentThread().isInterrupted()){
        		stats=null;
        		sector = Global.getSector();
        		if(sector != null)
	            {
	                player = sector.getPlayerPerson();
	                if(player != null)
	                {
	                    stats = player.getStats();
	                }
	            }
        		// Locks the same monitor as the synchronized addShip, so a ship added from another
        		// thread cannot change the set while the iterator walks it.
        		synchronized (this){
        	        iter = ships.iterator();
	        		while(iter.hasNext()){
	        			reference = iter.next();
	        			ship = reference.get();
	        			// A ship leaves the watch list when it has been collected, when it no
	        			// longer carries "yrxp_full_missile_racks", or once it has SUBSTANDARD.
	        			if (ship == null){
	        	               iter.remove();
	        	               continue;
        				}
        				else if (!ship.getVariant().hasHullMod("yrxp_full_missile_racks"))  {
        		         iter.remove();//Hullmod was removed somehow
        		         continue;
        			    } else if (ship.getVariant().hasHullMod(SUBSTANDARD)) {//Already has the over-capacity hullmod, no need to check
        		      		iter.remove();
        	                  continue;
        	            }   else 
        	            {
        	            // Mark the ship if any mounted missile is not from an approved manufacturer
	        	            weapons = ship.getAllWeapons();
	        	            // Uses the same scan as applyEffectsAfterShipCreation. A ship that
	        	            // gets marked is dropped on the next pass by the SUBSTANDARD branch. A
	        	            // ship with only approved missiles stays listed while the sector is
	        	            // missing or paused, and is dropped on the first check made while it
	        	            // is running.
	        	            hasFoundUnstandardWeapon = false;
	        	            isApprovedManufacturer = false;
	        	            for(WeaponAPI weapon:weapons)
	        	            {
	        	            	if (weapon.getType() != WeaponType.MISSILE) continue;
	        	            	isApprovedManufacturer = false;
	        	    		    for (String manufacturer: YRXPModPlugin.APPROVED_MANUFACTURERS)
	        	    		    {
	        	    		    	if (weapon.getSpec().getManufacturer().compareToIgnoreCase(manufacturer) == 0)
	        	    		    	{
	        	    		    		isApprovedManufacturer = true;
	        	    		    		break;
	        	    		    	}
	        	    		    }
	        	    		    if (!isApprovedManufacturer) hasFoundUnstandardWeapon = true;
	        	    		    if (hasFoundUnstandardWeapon) break;
	        	            }
	        	            // The variant is locked while it is changed, so no other watcher edits it at once.
	        	            if(hasFoundUnstandardWeapon) synchronized (ship.getVariant()) { ship.getVariant().addMod(SUBSTANDARD); }
	        	            else if(sector != null && !sector.isPaused())iter.remove();
	        	            }
        		    }
	        		}
        		 try
                 {
                        Thread.sleep(250);
                 }
                 catch(InterruptedException ex)
                 {
                     // An interrupt during sleep clears the thread's interrupted flag, so this
                     // break, not the while condition, is what ends the loop.
                     break;
                 }
	            }
        		// Lets addShip and addMember see this worker as finished and start a replacement.
        		done = true;
        }
        
        private synchronized void addMember(FleetMemberAPI member)
        {
            members.add(new WeakReference<>(member));
        }

        private synchronized void addShip(ShipAPI ship)
        {
            ships.add(new WeakReference<>(ship));
        }

        private boolean isDone()
        {
            return done;
        }
    }
    

    
	
	// STANDARD TOOLTIP IMPLEMENTATION
	@Override
	protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) 
	{
		tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10);
		tooltip.addPara("If mounting a missile weapon not manufactured by %s:", 0, Global.getSettings().getColor("standardTextColor"), Misc.getPositiveHighlightColor(), "Caparice Trade Company");
		tooltip.setBulletedListMode("    • ");
		tooltip.addPara("Missile Ammo: %s", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "" + Math.round(AMMO_MALUS) + "%");
		tooltip.addPara("Missile Rate of Fire: %s", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "" + Math.round(ROF_MALUS) + "%");
		tooltip.setBulletedListMode(null);
	}

	@Override
	protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
	}

	@Override
	protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
	}
	
	@Override
	protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) 
	{
		tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10);
		tooltip.setBulletedListMode("    • ");
		tooltip.addPara("Incompatible with %s", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Expanded Missile Racks");
		tooltip.addPara("Incompatible with %s", 3, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "Expanded Ordinance Bays");
		tooltip.setBulletedListMode(null);
	}
	
	
}
