// Stand-in for the game's fleet member: a variant named the game's way (<hullId>_<variantName>) that becomes a ship.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.*;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.loading.HullSpec;
import com.fs.starfarer.loading.Variant;

public class FleetMember implements FleetMemberAPI, RepairTrackerAPI, CrewCompositionAPI {
    private static int nextId;

    public final String id = "member_" + (nextId++);
    public final FleetMemberType type;
    public String shipName;
    public final Variant variant;
    public final Ship prototype;
    public FleetDataAPI fleetData;
    public PersonAPI captain;
    public int owner;
    public boolean ally, mothballed, crashMothballed;
    public float cr = 0.7f, crew, neededCrew = 10f;
    public final java.util.List<String> crEvents = new java.util.ArrayList<>();

    /** A variant id names its hull: everything before the last '_' (e.g. yrxp_destroyer_carrier_std). */
    public static String hullIdOf(String variantId) {
        int cut = variantId.lastIndexOf('_');
        return cut > 0 ? variantId.substring(0, cut) : variantId;
    }

    public FleetMember(FleetMemberType type, String variantId, ShipAPI.HullSize hullSize) {
        this.type = type;
        String hullId = type == FleetMemberType.FIGHTER_WING ? variantId : hullIdOf(variantId);
        this.prototype = new Ship(hullId, type == FleetMemberType.FIGHTER_WING ? ShipAPI.HullSize.FIGHTER : hullSize);
        this.variant = (Variant) prototype.getVariant();
        this.variant.variantId = variantId;
        this.shipName = hullId;
    }

    /** The ship the member becomes in combat (the same one each time, as a plain stand-in). */
    public Ship createShip() {
        prototype.fleetMemberId = id;
        prototype.currentCR = cr;
        prototype.captain = captain;
        return prototype;
    }

    public String getId() { return id; }
    public String getShipName() { return shipName; }
    public void setShipName(String name) { shipName = name; }
    public ShipVariantAPI getVariant() { return variant; }
    public ShipHullSpecAPI getHullSpec() { return variant.getHullSpec(); }
    public HullSpec hullSpec() { return variant.hullSpec; }
    public MutableShipStatsAPI getStats() { return prototype.getMutableStats(); }
    public FleetDataAPI getFleetData() { return fleetData; }
    public RepairTrackerAPI getRepairTracker() { return this; }
    public CrewCompositionAPI getCrewComposition() { return this; }
    public float getNeededCrew() { return neededCrew; }
    public PersonAPI getCaptain() { return captain; }
    public void setCaptain(PersonAPI captain) { this.captain = captain; }
    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }
    public boolean isAlly() { return ally; }
    public void setAlly(boolean ally) { this.ally = ally; }

    public float getCR() { return cr; }
    public void setCR(float cr) { this.cr = cr; }
    public void applyCREvent(float delta, String description) {
        cr = Math.max(0f, Math.min(1f, cr + delta));
        crEvents.add(description);
    }
    public void setMothballed(boolean mothballed) { this.mothballed = mothballed; }
    public void setCrashMothballed(boolean crashMothballed) { this.crashMothballed = crashMothballed; }

    public void addCrew(float crew) { this.crew += crew; }
}
