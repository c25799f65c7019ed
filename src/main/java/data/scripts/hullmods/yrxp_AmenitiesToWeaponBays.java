package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class yrxp_AmenitiesToWeaponBays extends yrxp_ComplexHullMod{
    private final float maxCR = 15;
    private final float peakDuration = 20;
    private final float CRDecay = 25;
    
    /**
     * Mods listed here block installation, and any already present are swapped for the ERROR
     * warning mod after ship creation.
     */
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    static {
        BLOCKED_HULLMODS.add("yrxp_ship_spa");
    }
    private final String ERROR = "yrxp_IncompatibleHullmodWarning";
    
    // Background worker that keeps adding the OP hullmod to tracked ships and fleet members while they are over budget.
    public static final class yrxp_BlackMagicAmenities implements Runnable {
      /**
       * Set, under the same lock as the add methods, once run() decides to leave its loop. The
       * static add methods check it so they can start a fresh worker instead of feeding a finished
       * one; volatile, so they see it at once.
       */
      private volatile boolean done = false;
      /**
       * Weak references stop tracking from keeping ships alive. WeakReference uses identity
       * equality, so the add methods skip an object that is already tracked.
       */
      private final Set<WeakReference<FleetMemberAPI>> members = new LinkedHashSet<>(5);
      private final Set<WeakReference<ShipAPI>> ships = new LinkedHashSet<>(5);
        
      @Override
      public void run() {
        // Polls every 250 ms. It stops when interrupted or when both sets are empty.
        while (!Thread.currentThread().isInterrupted()) {
          SectorAPI sector = Global.getSector();
          MutableCharacterStatsAPI stats = null;
          if (sector != null) {
            PersonAPI player = sector.getPlayerPerson();
            if (player != null) {
              stats = player.getStats();
            }
          }
          
          // Locks on the worker so addShip/addMember cannot change the sets while they are being
          // iterated.
          synchronized (this) {
            Iterator<WeakReference<ShipAPI>> iter = ships.iterator();
            while (iter.hasNext()) {
              WeakReference<ShipAPI> reference = iter.next();
              ShipAPI ship = reference.get();
              if (ship == null) {
                iter.remove();
              } else {
                // An entry is dropped only when its reference is cleared, or when it lacks the
                // mod, fits its OP budget and the sector is running. Once the mod is added, the
                // entry stays until the object is collected. The variant is locked while it is read
                // and changed, so no other watcher edits it in between.
                synchronized (ship.getVariant()) {
                  if (!ship.getVariant().hasHullMod("yrxp_amenities_to_ordinance")) {
                    if (ship.getVariant().computeOPCost(stats) > ship.getHullSpec().getOrdnancePoints(stats)) {
                      ship.getVariant().addMod("yrxp_amenities_to_ordinance");
                    } else if (sector == null || sector.isPaused()) { //no sector or paused
                      continue;
                    } else {
                      iter.remove();
                    }
                  }
                }
              }
            }

            Iterator<WeakReference<FleetMemberAPI>> iter2 = members.iterator();
            while (iter2.hasNext()) {
              WeakReference<FleetMemberAPI> reference = iter2.next();
              FleetMemberAPI member = reference.get();
              if (member == null) {
                iter2.remove();
              } else {
                synchronized (member.getVariant()) {
                  if (!member.getVariant().hasHullMod("yrxp_amenities_to_ordinance")) {
                    if (member.getVariant().computeOPCost(stats) > member.getHullSpec().getOrdnancePoints(stats)) {
                      member.getVariant().addMod("yrxp_amenities_to_ordinance");
                    } else if (sector == null || sector.isPaused()) { //no sector or paused
                      continue;
                    } else {
                      iter2.remove();
                    }
                  }
                }
              }
            }

            if (ships.isEmpty() && members.isEmpty()) {
              done = true;
              break;
            }
          }

          // Sleeps outside the lock, so callers adding entries are not blocked for the 250 ms
          // wait.
          try {
            Thread.sleep(250);
          } catch (InterruptedException ex) {
            break;
          }
        }
        done = true;
      }
      
      private synchronized void addMember(FleetMemberAPI member) {
        for (WeakReference<FleetMemberAPI> reference : members) if (reference.get() == member) return;
        members.add(new WeakReference<>(member));
      }
      
      private synchronized void addShip(ShipAPI ship){
        for (WeakReference<ShipAPI> reference : ships) if (reference.get() == ship) return;
        ships.add(new WeakReference(ship));
      }
      
      private boolean isDone() {
        return done;
      }
    }
    
    private static yrxp_BlackMagicAmenities magic = null;
    /**
     * Starts the worker lazily, and starts a new one if the previous worker has finished.
     */
    public static void addMember(FleetMemberAPI member) {
      Thread magicThread = null;
      if (magic == null || magic.isDone()) {
        magic = new yrxp_BlackMagicAmenities();
        magicThread = new Thread(magic);
        // A daemon thread, so the worker never keeps the game from exiting.
        magicThread.setDaemon(true);
      }
      magic.addMember(member);
      // Started only once the entry is queued, so its first pass can't find the lists empty and end.
      if (magicThread != null) magicThread.start();
    }
    
    public static void addShip(ShipAPI ship) {
      Thread magicThread = null;
      if (magic == null || magic.isDone()) {
        magic = new yrxp_BlackMagicAmenities();
        magicThread = new Thread(magic);
        // A daemon thread, so the worker never keeps the game from exiting.
        magicThread.setDaemon(true);
      }
      magic.addShip(ship);
      // Started only once the entry is queued, so its first pass can't find the lists empty and end.
      if (magicThread != null) magicThread.start();
    }
    
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Worked values: max CR drops by a flat 0.15, peak duration is multiplied by 0.8, and CR
        // loss per second by 1.25.
        stats.getMaxCombatReadiness().modifyFlat(id, -maxCR * 0.01F);
        stats.getPeakCRDuration().modifyMult(id, 1 - peakDuration * 0.01F);
        stats.getCRLossPerSecondPercent().modifyMult(id, 1 + CRDecay * 0.01F);

        ShipAPI ship = (ShipAPI)stats.getEntity();
        // With no ship entity yet, the stat changes above still apply but nothing is tracked.
        if (ship == null) {
          return;
        }
        SectorAPI sector = Global.getSector();
        if (sector != null) {
          CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
          if (playerFleet != null) {
            // A ship whose fleet member id matches a player fleet member is tracked through that
            // member. Every other case tracks the ship itself.
            for (FleetMemberAPI shipMember : playerFleet.getFleetData().getMembersListCopy()) {
              if (shipMember.getId() != null && ship.getFleetMemberId() != null && shipMember.getId().contentEquals(ship.getFleetMemberId())) {
                addMember(shipMember);
                return;
              }
            }
            addShip(ship);
          } else {
            addShip(ship);
          }
        } else {
          addShip(ship);
        }
    }
    
    /**
     * Replaces any blocked mod with the ERROR warning mod rather than removing it silently.
     */
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) { 
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
    }
    
    public String getDescriptionParam(int index, HullSize hullSize) {
        if (index == 0) {
            return "" + (Math.round(maxCR));
        }
        if (index == 1) {
            return "" + (Math.round(peakDuration));
        }
        if (index == 2) {
            return "" + (Math.round(CRDecay));
        }
        // Fixed text that must match the display name of the mod in BLOCKED_HULLMODS.
        if (index == 3){
            return "Shipborne Spa";
        }
        return null;
    }
    
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                // Names only the first blocked mod found.
                return "Can not be installed in conjunction with " + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
            }
        }
        return null;
    }
    
    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
        
        tooltip.addSectionHeading("Effect Details",Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"),Global.getSettings().getColor("buttonBgDark"),Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Maximum CR: %s (based on hull size)", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "-" + Math.round(maxCR) + "%");
        tooltip.addPara("Peak Performance Duration: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "-" + Math.round(peakDuration) + "%");
        tooltip.addPara("CR Decay: %s ", 3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(), "-" + Math.round(CRDecay) + "%");
        tooltip.setBulletedListMode(null);
    }

    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
    }

    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
    }

    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship){
        // Starfarer-like "compatible / incompatible" notification
        tooltip.addSectionHeading("Compatibility Notes",Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"),Global.getSettings().getColor("buttonBgDark"),Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Incompatible with %s",3f, Global.getSettings().getColor("standardTextColor"), Misc.getNegativeHighlightColor(),"Shipborne Spa");
        tooltip.setBulletedListMode(null);
    }
}
