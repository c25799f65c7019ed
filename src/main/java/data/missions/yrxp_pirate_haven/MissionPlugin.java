/*
 * Runs a timed combat scenario each frame. On the first unpaused frame it spawns four player
 * ships. Once a countdown of 120 runs out it spawns a fifteen-ship enemy group, and once a
 * countdown of 180 runs out it spawns a six-ship player group, announcing each arrival in the
 * combat UI. advance drives the timers and calls makeShip with the stage number, and makeShip
 * hands each new member to spawnShip to be readied and placed. Both countdowns stop while the game
 * is paused, and the stage counter makes the second wave wait for the first.
 */
package data.missions.yrxp_pirate_haven;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.mission.FleetSide;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class MissionPlugin extends BaseEveryFrameCombatPlugin {

    /**
     * Cached engine, replaced at the start of advance whenever it differs from the global one, so
     * spawnShip uses the engine of the current battle.
     */
    private CombatEngineAPI engine;

    private boolean doOnce = false;
    /**
     * Spawn offsets come from these: enemy waves at x = -width*0.5 = -8500, player ships at y =
     * -height*0.4 = -6800 or -height*0.5 = -8500.
     */
    private float width = 17000f;
    private float height = 17000f;

    /**
     * Countdowns measured in the units of the frame amount; each falls until it drops below zero,
     * then stays there while its wave check runs every frame.
     */
    private float  spawnDelayType1 = 120;
    private float  spawnDelayType2 = 180;
    /**
     * Wave stage: 0 before any reinforcement, 1 after the enemy wave, 2 after the player wave;
     * each check needs the stage before it, so no wave spawns twice and the second waits for the
     * first.
     */
    private int  reinforcementType = 0;
    /**
     * Guards the starting spawn so the four ships appear exactly once.
     */
    private boolean runOnce = false;

    @SuppressWarnings("unchecked")
    @Override
    public void advance(float amount, List<InputEventAPI> events) {

        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        // Do nothing if the game is paused
        if (engine.isPaused()) {
            // Returning here also stops the countdowns, so paused time does not count toward the
            // wave delays.
            return;
        }

        if (!runOnce){
            runOnce = true;
            List<FleetMemberAPI> members = new ArrayList<FleetMemberAPI>(4);
            members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_SKIN_sapper_mikina_std"));
            members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_SKIN_sapper_mikina_std"));
            members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_SKIN_sapper_mikina_std"));
            members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_SKIN_sapper_mikina_std"));

            int index = 0;
            for (FleetMemberAPI member : members) {
                // x = 1000*index - 1500 gives -1500, -500, 500 and 1500 for the four ships, all at
                // y = -6800 facing 90.
                spawnShip(member, index, FleetSide.PLAYER, new Vector2f(0f+(1000*index-1500), -height*0.4f), 90f);
                index++;
            }
        }

        if (spawnDelayType1 < 0) {
            if (reinforcementType == 0) {
                // Pre-increment passes 1 and leaves the stage at 1, so this branch cannot fire
                // again and the second check becomes eligible.
                makeShip(++reinforcementType);
            }
        } else {
            spawnDelayType1 -= amount;
        }

        if (spawnDelayType2 < 0) {
            if (reinforcementType == 1) {
                // Passes 2, which makeShip handles in its default branch, and moves the stage past
                // both checks.
                makeShip(++reinforcementType);
            }
        } else {
            spawnDelayType2 -= amount;
        }
    }

    @Override
    public void init(CombatEngineAPI engine) {}

    /**
     * Builds one wave from the stage number: 1 gives the enemy group, any other value the player
     * group.
     */
    private void makeShip(int type) {
        List<FleetMemberAPI> members = new ArrayList<FleetMemberAPI>(15);
        int index = 0;
        switch (type) {
            case 1:
                members = new ArrayList<FleetMemberAPI>(15);
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "mudskipper2_Hellbore"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Support"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Attack"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Attack"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "buffalo2_Fighter_Support"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "buffalo2_Fighter_Support"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "shade_d_pirates_Assault"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "atlas2_Standard"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "shade_d_pirates_Assault"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "mule_d_pirates_Smuggler"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "mule_d_pirates_Standard"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "wolf_d_pirates_Attack"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "mule_d_pirates_Smuggler"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "mule_d_pirates_Smuggler"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "mule_d_pirates_Smuggler"));

                index = 0;
                for (FleetMemberAPI member : members) {
                    // The fifteen enemy ships line up at x = -8500 with y = 500*index, from 0 to
                    // 7000, facing 0.
                    spawnShip(member, index, FleetSide.ENEMY, new Vector2f((float)(-width*0.5), 500*index), 0f);
                    index++;
                }

                Global.getCombatEngine().getCombatUI().addMessage(1,"A large pirate fleet is en-route!");
                break;
            default:
                members = new ArrayList<FleetMemberAPI>(6);
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_assault_dropship_attack"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_assault_dropship_bombard"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_assault_dropship_strike"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_invasion_ship_aletto"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_destroyer_frills_sead"));
                members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "yrxp_destroyer_frills_sead"));

                index = 0;
                for (FleetMemberAPI member : members) {
                    // The six player reinforcements line up at y = -8500 with x = 500*index, from
                    // 0 to 2500, facing 90.
                    spawnShip(member, index, FleetSide.PLAYER, new Vector2f(0f+500*index, -height*0.5f), 90f);
                    index++;
                }

                Global.getCombatEngine().getCombatUI().addMessage(1,"The Yuri Mechanized Corps has arrived!");
                break;
        }
    }

    /**
     * Clears both mothball flags, adds the crew the member needs, sets CR to full and marks it not
     * an ally; enemy members also get owner 1. Each member goes into its side's reserves first and
     * is then spawned at location with the given facing.
     */
    private void spawnShip(FleetMemberAPI member, int shipIndex, FleetSide side, Vector2f location, float burnAngle) {
        if (side.equals(FleetSide.ENEMY)) {
            member.getRepairTracker().setCrashMothballed(false);
            member.getRepairTracker().setMothballed(false);
            member.getCrewComposition().addCrew(member.getNeededCrew());
            member.getRepairTracker().setCR(1.0f);
            member.setOwner(1);
            member.setAlly(false);
            engine.getFleetManager(FleetSide.ENEMY).addToReserves(member);
            engine.getFleetManager(FleetSide.ENEMY).spawnFleetMember(member, location, burnAngle, 3);
        } else {
            member.getRepairTracker().setCrashMothballed(false);
            member.getRepairTracker().setMothballed(false);
            member.getCrewComposition().addCrew(member.getNeededCrew());
            member.getRepairTracker().setCR(1.0f);
            member.setAlly(false);
            engine.getFleetManager(FleetSide.PLAYER).addToReserves(member);
            engine.getFleetManager(FleetSide.PLAYER).spawnFleetMember(member, location, burnAngle, 3);
        }
    }
}
