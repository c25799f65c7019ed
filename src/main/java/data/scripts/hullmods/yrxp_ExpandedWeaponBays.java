/*
 * Trades away armor, hull, cargo space and resistance to weapon damage on the fitted ship. It also
 * registers the ship, or its matching player fleet member, with one shared background watcher
 * thread. While the watched variant's OP cost is above the hull's ordnance points, that watcher
 * adds the "yrxp_ordinance_bays" hullmod to it. Stat changes are applied before ship creation.
 * After creation, any blocked hullmod is swapped for a warning mod. The static watcher is created
 * lazily and replaced once it reports done, and each entry is queued before a new watcher thread
 * is started.
 */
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

import data.scripts.YRXPModPlugin;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class yrxp_ExpandedWeaponBays extends yrxp_ComplexHullMod {
    
    /**
     * Percentages that the methods below turn into multipliers: armor 50 gives x0.5, hull 25 gives
     * x0.75 and cargo 50 gives x0.5. damageTaken is applied with modifyPercent, so +100% doubles
     * the weapon damage taken.
     */
    private final float
            shipHull = 25f,
            shipArmor = 50f,
            cargoSpace = 50f,
            damageTaken = 100f;
    
    /**
     * Read only by the S-mod tooltip section, where it shows as "+100%".
     */
    private final float SMOD_missile_ammo_bonus = 100f;
    
    /**
     * Hullmod ids that this mod cannot share a variant with. They are checked in
     * isApplicableToShip, getUnapplicableReason and applyEffectsAfterShipCreation.
     */
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    static {
      BLOCKED_HULLMODS.add("heavyarmor");
      BLOCKED_HULLMODS.add("ii_armor_package");
      BLOCKED_HULLMODS.add("SCY_reactiveArmor");
      BLOCKED_HULLMODS.add("SCY_lightArmor");
      BLOCKED_HULLMODS.add("SKR_ancientArmor");
      BLOCKED_HULLMODS.add("yrxp_light_armor");
    }
    /**
     * Id of the hullmod added in place of each blocked hullmod that is removed after ship
     * creation.
     */
    private final String ERROR = "yrxp_IncompatibleHullmodWarning";

    /**
     * One watcher is shared by every caller. A new one is built only when this is null or the
     * previous watcher has set done.
     */
    private static yrxp_BlackMagicWeapon magic = null;

    /**
     * Reuses the running watcher if there is one, otherwise builds a new watcher and thread.
     * Registering the same member twice is ignored by the watcher's identity check.
     */
    public static void addMember(FleetMemberAPI member) {
        Thread magicThread = null;
        if (magic == null || magic.isDone()) {
            magic = new yrxp_BlackMagicWeapon();

            magicThread = new Thread(magic);
            // A daemon thread, so the watcher never keeps the game from exiting.
            magicThread.setDaemon(true);
        }

        magic.addMember(member);
        // Started only once the entry is queued, so its first pass can't find the lists empty and end.
        if (magicThread != null) magicThread.start();
    }

    /**
     * Same lifecycle as addMember, but the ShipAPI itself is watched. It is used when no player
     * fleet member matches the ship.
     */
    public static void addShip(ShipAPI ship) {
        Thread magicThread = null;
        if (magic == null || magic.isDone()) {
            magic = new yrxp_BlackMagicWeapon();

            magicThread = new Thread(magic);
            // A daemon thread, so the watcher never keeps the game from exiting.
            magicThread.setDaemon(true);
        }

        magic.addShip(ship);
        // Started only once the entry is queued, so its first pass can't find the lists empty and end.
        if (magicThread != null) magicThread.start();
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Example: a base armor rating of 1000 becomes 1000 * (1 - 50/100) = 500.
        stats.getArmorBonus().modifyMult(id, 1f - shipArmor / 100f);
        stats.getHullBonus().modifyMult(id, 1f - shipHull / 100f);
        stats.getCargoMod().modifyMult(id, 1f - cargoSpace / 100f);
        stats.getWeaponDamageTakenMult().modifyPercent(id, damageTaken);

        ShipAPI ship = (ShipAPI) stats.getEntity();
        // Without a ship entity the stat changes above still hold, but nothing is registered with
        // the watcher.
        if (ship == null) return;

        //Register the ship (or its player fleet member) with the background watcher that adds the ordnance bays hullmod when OP is exceeded
        SectorAPI sector = Global.getSector();

        // With no sector or no player fleet, the ship itself is watched.
        if (sector == null) {
            addShip(ship);
        } else {
            CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();

            if (playerFleet == null) {
                addShip(ship);
            } else {
                // Matching by fleet member id means the member's variant is watched instead of the
                // ship's. Members whose ids are null are skipped, and contentEquals compares the
                // id text.
                for (FleetMemberAPI member : playerFleet.getFleetData().getMembersListCopy()) {
                    if (member.getId() == null || ship.getFleetMemberId() == null) {
                        continue;
                    }

                    if (member.getId().contentEquals(ship.getFleetMemberId())) {
                        addMember(member);

                        return;
                    }
                }

                // No player fleet member matched the ship, so the ship object is registered
                // instead.
                addShip(ship);
            }
        }
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Each blocked mod found is removed and the warning mod is added in its place. A ship can
        // only carry these mods if they were added outside isApplicableToShip.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Maps description placeholders: indices 0 and 1 give the armor percent, 2 the hull
        // percent, 3 the damage-taken percent and 4 a mod name. Any other index gives null.
        if (index == 0) return "" + Math.round(shipArmor);
        if (index == 1) return "" + Math.round(shipArmor);
        if (index == 2) return "" + Math.round(shipHull);
        if (index == 3) return "" + Math.round(damageTaken);
        if (index == 3) return "Heavy Armor";
        if (index == 4) return "Minimal Armor Package";
        return null;
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Any single blocked mod makes the ship ineligible. A variant with none of them passes.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) return false;
        }
        return true;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // Names the first blocked mod met in HashSet order, using its spec display name. Returns
        // null when none is present, which matches isApplicableToShip returning true.
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                return "Can not be installed in conjunction with "
                        + Global.getSettings().getHullModSpec(hullmodId).getDisplayName();
            }
        }

        return null;
    }

    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        // Each line is built from the fields, so changing a field updates the tooltip. For
        // example, armor shows "-50%".
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Armor: %s", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), "-" + Math.round(shipArmor) + "%");
        tooltip.addPara("Hull Points: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), "-" + Math.round(shipHull) + "%");
        tooltip.addPara("Cargo Size: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), "-" + Math.round(cargoSpace) + "%");
        tooltip.addPara("Damage taken by weapons: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), "+" + Math.round(damageTaken) + "%");
        tooltip.setBulletedListMode(null);
    }

    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), "Heavy Armor");
        tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(), "Minimal Armor Package");
        // The third entry is listed only when the mod plugin's flag is set.
        if (YRXPModPlugin.imperiumExists) {
            tooltip.addPara("Incompatible with %s", 3f, Global.getSettings().getColor("standardTextColor"),
                                Misc.getNegativeHighlightColor(), "Imperial Armor Package");
        }
        tooltip.setBulletedListMode(null);
    }

    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        // N/A
    }

    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
        // The bonus shows as active only when "yrxp_ordinance_bays" is an S-mod on the variant. A
        // null ship always gets the grayed version.
        boolean isSMod = ship != null && ship.getMutableStats().getVariant().getSMods().contains("yrxp_ordinance_bays");
        if (isSMod) {
            tooltip.addSectionHeading("S-mod Bonus", Misc.getStoryOptionColor(), Misc.getStoryDarkColor(), Alignment.TMID, 10f);
            tooltip.setBulletedListMode("    • ");
            tooltip.addPara("Missile Ammo: %s ", 3f, Global.getSettings().getColor("standardTextColor"),
                    Misc.getPositiveHighlightColor(), "+" + Math.round(SMOD_missile_ammo_bonus) + "%");
        } else {
            // The grayed heading uses a gray at 40% brightness with alpha 175 as its background.
            tooltip.addSectionHeading("S-mod Bonus", Misc.getGrayColor(), Misc.setAlpha(Misc.scaleColorOnly(Misc.getGrayColor(), 0.4f), 175), Alignment.TMID, 10f);
            tooltip.setBulletedListMode("    • ");
            tooltip.addPara("Missile Ammo: %s ", 3f, Misc.getGrayColor(),
                    Misc.getGrayColor(), "+" + Math.round(SMOD_missile_ammo_bonus) + "%");
        }
    }

    /**
     * Runnable that polls its registered ships and fleet members every 250 ms. It adds the
     * ordnance bays mod to those over budget and drops the ones under budget. It ends when both
     * sets are empty or the thread is interrupted.
     */
    public static final class yrxp_BlackMagicWeapon implements Runnable {
        // Volatile, so the game thread sees at once that the watcher has stopped.
        private volatile boolean done = false;

        /**
         * WeakReference keeps identity equality, so the add methods skip an object that is
         * already registered rather than adding a second entry.
         */
        private final Set<WeakReference<FleetMemberAPI>> members = new LinkedHashSet<>(5);
        /**
         * The identity check covers ships as well. LinkedHashSet keeps the entries in the order
         * they were registered.
         */
        private final Set<WeakReference<ShipAPI>> ships = new LinkedHashSet<>(5);

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                // Player stats are read again on each pass. When there is no sector or player,
                // null is passed to the OP calculations.
                SectorAPI sector = Global.getSector();
                MutableCharacterStatsAPI stats = null;

                if (sector != null) {
                    PersonAPI player = sector.getPlayerPerson();

                    if (player != null) {
                        stats = player.getStats();
                    }
                }

                // Locks the watcher itself, the same monitor that the synchronized add methods
                // use. This keeps the sets from changing while they are iterated.
                synchronized (this) {
                    for (Iterator<WeakReference<ShipAPI>> iter = ships.iterator(); iter.hasNext();) {
                        WeakReference<ShipAPI> reference = iter.next();
                        ShipAPI ship = reference.get();

                        // The referent has been collected, so its entry is dropped.
                        if (ship == null) {
                            iter.remove();

                            continue;
                        }

                        // Entries that already have the mod are neither changed nor removed. They
                        // stay until their referent is collected. The variant is locked while it is
                        // read and changed, so no other watcher edits it in between.
                        synchronized (ship.getVariant()) {
                            if (!ship.getVariant().hasHullMod("yrxp_ordinance_bays")) {
                                // Example: an OP cost of 110 against 100 ordnance points adds the
                                // mod. Under budget, the entry is kept while there is no sector or
                                // the game is paused, and removed otherwise.
                                if (ship.getVariant().computeOPCost(stats) > ship.getHullSpec().getOrdnancePoints(stats)) {
                                    ship.getVariant().addMod("yrxp_ordinance_bays");
                                } else if (sector == null || sector.isPaused()) {
                                    // Keeps the entry so that it is checked again on the next
                                    // pass.
                                    continue;
                                } else {
                                    iter.remove();
                                }
                            }
                        }
                    }

                    // Fleet members follow the same rules as the ships above.
                    for (Iterator<WeakReference<FleetMemberAPI>> iter = members.iterator(); iter.hasNext();) {
                        WeakReference<FleetMemberAPI> reference = iter.next();
                        FleetMemberAPI member = reference.get();

                        if (member == null) {
                            iter.remove();

                            continue;
                        }

                        synchronized (member.getVariant()) {
                            if (!member.getVariant().hasHullMod("yrxp_ordinance_bays")) {
                                if (member.getVariant().computeOPCost(stats) > member.getHullSpec().getOrdnancePoints(stats)) {
                                    member.getVariant().addMod("yrxp_ordinance_bays");
                                } else if (sector == null || sector.isPaused()) {
                                    continue;
                                } else {
                                    iter.remove();
                                }
                            }
                        }
                    }

                    // Empty sets end the loop. done is set under the same lock the add methods take,
                    // so the next add call sees isDone() and starts a fresh watcher.
                    if (ships.isEmpty() && members.isEmpty()) {
                        done = true;
                        break;
                    }
                }

                try {
                    // The sleep runs outside the watcher lock, so add calls can get in between
                    // passes.
                    Thread.sleep(250);
                } catch (InterruptedException ex) {
                    // An interrupt during the sleep ends the loop.
                    break;
                }
            }

            // Also set when the loop exits by interruption. It is read by isDone() in addShip and
            // addMember.
            done = true;
        }

        /**
         * Scans by reference equality under the watcher lock, so it waits while a pass is running.
         * A collected entry returns null from get() and never matches a non-null member.
         */
        private synchronized void addMember(FleetMemberAPI member) {
            for (WeakReference<FleetMemberAPI> reference : members) if (reference.get() == member) return;
            members.add(new WeakReference<>(member));
        }

        private synchronized void addShip(ShipAPI ship) {
            for (WeakReference<ShipAPI> reference : ships) if (reference.get() == ship) return;
            ships.add(new WeakReference<>(ship));
        }

        /**
         * Read without the lock. The volatile field makes the latest write visible.
         */
        private boolean isDone() {
            return done;
        }
    }
}
