/*
 * Runs a timed reinforcement script for a combat mission: every unpaused frame, advance counts
 * down eight wave timers and, once a timer passes zero and every earlier wave has arrived, calls
 * makeShip with the next wave number. makeShip builds that wave's ship list, spawns each ship
 * through spawnShip in a row 500 units apart at one edge of a 15000 by 11000 area, and posts a
 * combat message. spawnShip readies each member and places it on the enemy side, or on the player
 * side as an ally. The only state shared between calls is the timers and the reinforcementType
 * counter, which make the waves arrive in order and each only once.
 */
package data.missions.yrex_talon;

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

public class MissionPlugin extends BaseEveryFrameCombatPlugin
{
	// General variables used in advance()
	private CombatEngineAPI engine;
	private boolean doOnce = false;

	/**
	 * Half of each dimension is used as a spawn edge, so ships appear at x = -7500 or 7500, or at
	 * y = -5500 or 5500.
	 */
	private float width = 15000;
	private float height = 11000;
	// Seconds of unpaused combat until each reinforcement wave arrives
	private float spawnDelayType1 = 60;
	/**
	 * All timers start counting at the same moment rather than after the previous wave, so wave 2
	 * arrives about 120 seconds in (60 after wave 1) and wave 8 about 480 seconds in.
	 */
	private float spawnDelayType2 = 60*2.0f;
	private float spawnDelayType3 = 60*3.0f;
	private float spawnDelayType4 = 60*4.0f;
	private float spawnDelayType5 = 60*5.0f;
	private float spawnDelayType6 = 60*6.0f;
	private float spawnDelayType7 = 60*7.0f;
	private float spawnDelayType8 = 60*8.0f;

	private int reinforcementType = 0; // last reinforcement wave spawned, 0 = none yet

	/**
	 * The engine calls this each frame with amount as the seconds elapsed; the engine reference is
	 * refreshed whenever Global returns a different one, so spawnShip works on the current combat.
	 */
	@Override
	public void advance(float amount, List<InputEventAPI> events)
	{
		/* GENERIC MISSION SPECIFIC STUFF */
		if (engine != Global.getCombatEngine())
			engine = Global.getCombatEngine();
        // Returning here freezes every timer while paused, so the delays count only unpaused time.
        if (engine.isPaused())
            return;

		// Add reinforcements
		if(spawnDelayType1 < 0) {
			if (reinforcementType == 0) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType1 -= amount;
		}

		// The blocks run in wave order within one frame, so if two timers go negative in the same
		// frame, both waves spawn in that frame, the lower number first; a later timer that
		// expired early would wait until the earlier wave had spawned.
		if(spawnDelayType2 < 0) {
			if (reinforcementType == 1) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType2 -= amount;
		}

		if(spawnDelayType3 < 0) {
			if (reinforcementType == 2) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType3 -= amount;
		}

		if(spawnDelayType4 < 0) {
			if (reinforcementType == 3) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType4 -= amount;
		}

		if(spawnDelayType5 < 0) {
			if (reinforcementType == 4) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType5 -= amount;
		}

		if(spawnDelayType6 < 0) {
			if (reinforcementType == 5) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType6 -= amount;
		}

		if(spawnDelayType7 < 0) {
			if (reinforcementType == 6) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType7 -= amount;
		}

		// Wave 8 is the last; after it reinforcementType stays 8 and no block matches again,
		// although the expired timers are still checked each frame.
		if(spawnDelayType8 < 0) {
			if (reinforcementType == 7) {
				makeShip(++reinforcementType);
			}
		} else {
			spawnDelayType8 -= amount;
		}
	}

	/**
	 * Left empty; advance takes the engine from Global instead of from this argument.
	 */
	@Override
	public void init(CombatEngineAPI engine)
	{
	}

	/**
	 * Spawns wave number type; a value outside 1 to 8 matches no case and does nothing. In every
	 * case, the ship at position index in the list is placed 500 * index units along one edge, so
	 * a four-ship wave spans 0 to 1500 units.
	 */
	private void makeShip(int type) {

		// Cases 2 and 3 add to this list directly; the other cases replace it with a new list
		// sized to their group.
		List<FleetMemberAPI> members = new ArrayList<>(4);
		int index = 0;

		switch (type) {
			case 1:
				// Pather fast attack craft (raiders)
				members = new ArrayList<>(4);
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "lasher_luddic_path_Raider"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "lasher_luddic_path_Raider"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Support"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "brawler_pather_Raider"));

				// Spawn
				index = 0;
				for(FleetMemberAPI member : members) {
					// Enemy wave from the left edge: x = -7500 and y = 0, 500, 1000, 1500, facing
					// 0 degrees.
					spawnShip(member, index, FleetSide.ENEMY, new Vector2f((float) (-width * 0.5), (500) * index),0f);
					index++;
				}

				Global.getCombatEngine().getCombatUI().addMessage(1, "A Pather fast attack group is en-route!");

				break;
			case 2:
				// Allies
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "hammerhead_Balanced"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "enforcer_Balanced"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "enforcer_Balanced"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Support"));

				index = 0;
				for(FleetMemberAPI member : members) {
					// Allied wave along the bottom edge: y = -5500, x rising from 0 in steps of
					// 500, facing 90 degrees.
					spawnShip(member, index, FleetSide.PLAYER, new Vector2f((float) (0 + (500) * index), -height * 0.5f),90f);
					index++;
				}
				Global.getCombatEngine().getCombatUI().addMessage(1, "A friendly Mercenary Fleet is en-route from Ilm!");

			break;
			case 3:



				// Allies
				// Cent polarity
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "centurion_Starting"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "centurion_Starting"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "buffalo2_FS"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "drover_Strike"));
				// Spawn
				index = 0;
				for(FleetMemberAPI member : members) {
					// Allied wave from the right edge at x = 7500, facing -180 degrees, the
					// opposite of wave 1.
					spawnShip(member, index, FleetSide.PLAYER, new Vector2f((float) (width * 0.5), (500) * index),-180f);
					index++;
				}

				Global.getCombatEngine().getCombatUI().addMessage(1, "A Persean League patrol fleet is en-route to support you!");

				break;
			case 4:
				// Pather junk
				members = new ArrayList<>(4);
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "gremlin_luddic_path_Strike"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "hound_luddic_path_Attack"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "kite_luddic_path_Strike"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "lasher_luddic_path_Raider"));
				// Spawn
				index = 0;
				for (FleetMemberAPI member : members) {
					// Enemy waves 4, 5 and 7 use the top edge at y = 5500, facing 90 degrees; wave
					// 5's six ships span x = 0 to 2500.
					spawnShip(member, index, FleetSide.ENEMY, new Vector2f((float) (0 + (500) * index), height * 0.5f), 90f);
					index++;
				}

				Global.getCombatEngine().getCombatUI().addMessage(1, "A Pather raiding party is en-route!");

				break;
			case 5:
				// Pirate enemy aggressor fleet
				members = new ArrayList<>(6);
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "dominator_Fighter_Support"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Attack"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Support"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP,"enforcer_d_pirates_Strike"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP,"enforcer_d_pirates_Strike"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP,"enforcer_Overdriven"));
				// Spawn
				index = 0;
				for (FleetMemberAPI member : members) {
					spawnShip(member, index, FleetSide.ENEMY, new Vector2f((float) (0 + (500) * index), height * 0.5f), 90f);
					index++;
				}

				Global.getCombatEngine().getCombatUI().addMessage(1, "A large enemy assault force is approaching!");

				break;
			case 6:
				// SOTF stranded local fleet
				members = new ArrayList<>(8);
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Support"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "condor_Attack"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "gemini_Standard"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "monitor_Escort"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP,"mudskipper2_Hellbore"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP,"shepherd_Frontier"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP,"kite_Interceptor"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP,"venture_Outdated"));
				// Spawn
				index = 0;
				for (FleetMemberAPI member : members) {
					// Eight ships reach x = 3500 along the bottom edge, the widest group.
					spawnShip(member, index, FleetSide.PLAYER, new Vector2f((float) (0 + (500) * index), -height * 0.5f),90f);
					index++;
				}

				Global.getCombatEngine().getCombatUI().addMessage(1, "A large fleet of scavengers and local mercs have sortied to aid in the defense!");

				break;
			case 7:
				// Pather secondary reinforcements
				members = new ArrayList<>(4);
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "buffalo2_Fighter_Support"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "buffalo2_Fighter_Support"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "shade_d_pirates_Assault"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "atlas2_Standard"));
				// Spawn
				index = 0;
				for (FleetMemberAPI member : members) {
					spawnShip(member, index, FleetSide.ENEMY, new Vector2f((float) (0 + (500) * index), height * 0.5f), 90f);
					index++;
				}

				Global.getCombatEngine().getCombatUI().addMessage(1, "The Pathers have deployed dedicated fire support ships!");

				break;
			case 8:
				// Pather tertiary reinforcements
				members = new ArrayList<>(4);
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "colossus2_Pather"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "brawler_Assault"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "wayfarer_Standard"));
				members.add(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "wayfarer_Standard"));
				// Spawn
				index = 0;
				for (FleetMemberAPI member : members) {
					// Wave 8 reuses wave 1's left-edge spawn points and facing.
					spawnShip(member, index, FleetSide.ENEMY, new Vector2f((float) (-width * 0.5), (500) * index),0f);
					index++;
				}

				Global.getCombatEngine().getCombatUI().addMessage(1, "The Pather fleet has deployed all their reserves and are en-route!");

				break;
		}
	}

	/**
	 * Both branches ready the member the same way: they clear both mothball flags, add the crew it
	 * needs and set readiness to 1. They then add it to that side's reserves and spawn it at
	 * location, facing burnAngle.
	 */
	private void spawnShip(FleetMemberAPI member, int shipIndex, FleetSide side, Vector2f location, float burnAngle) {

		// Add and spawn a new ship to play area
		if(side.equals(FleetSide.ENEMY)) {
			member.getRepairTracker().setCrashMothballed(false);
			member.getRepairTracker().setMothballed(false);
			member.getCrewComposition().addCrew(member.getNeededCrew());
			member.getRepairTracker().setCR(1f);
			// Owner 1 and ally false place the ship with the enemy fleet manager used just below.
			member.setOwner(1);
			member.setAlly(false);
			engine.getFleetManager(FleetSide.ENEMY).addToReserves(member);
			engine.getFleetManager(FleetSide.ENEMY).spawnFleetMember(member, location, burnAngle, 3f);

		} else {
			member.getRepairTracker().setCrashMothballed(false);
			member.getRepairTracker().setMothballed(false);
			member.getCrewComposition().addCrew(member.getNeededCrew());
			member.getRepairTracker().setCR(1f);
			// Player-side ships are flagged as allies, and their owner is left unchanged here.
			member.setAlly(true);
			engine.getFleetManager(FleetSide.PLAYER).addToReserves(member);
			engine.getFleetManager(FleetSide.PLAYER).spawnFleetMember(member, location, burnAngle, 3f);
		}
	}
}
