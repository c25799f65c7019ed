/*
 * Swings two armour modules in the "RWS_LEFT" and "RWS_RIGHT" station slots between a deployed and
 * a retracted angle, and trades ship stats between the two states. advance waits out a start-up
 * delay and looks up the modules once. Each frame after that it picks the state from the ship
 * system and the engine boost flag, and plays a sound on each change. resolveEngines ramps
 * engineLevel toward 1 when retracted or toward 0 when deployed, applies speed, damage and flux
 * changes only at those ends, and drives the modules' engine flames; resolveWingAnimation rotates
 * the station slots toward their targets. Until engineLevel reaches 0, resolveWeaponCooldowns
 * holds the missile weapons collected from the ship's side slots and from each module.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class yrxp_ShawlArmorAnimation implements EveryFrameWeaponEffectPlugin {

    private String ID = "yrxp_combat_aether_shawl";
    /**
     * True means deployed: targets of -50/+50 and engineLevel ramping down. It starts false, so
     * the first frame after the delay in which the deploy condition holds plays the sound.
     */
    private boolean activation = false;
    private boolean runOnce = false;
    private boolean initWeaponRefs = false;

    private ShipSystemAPI system;
    private ShipAPI SHIP;
    private static final Vector2f ZERO = new Vector2f();
    private ShipEngineControllerAPI engineController;

    private float TimeDoors = 1f;
    private float delay = 0f;

    /**
     * platformMissiles are looked up on each module's own weapon list; the side IDs are looked up
     * on the ship's.
     */
    public static final String[] leftSideMissiles = {"WS0005", "WS0007"};
    public static final String[] rightSideMissiles = {"WS0006", "WS0008"};
    public static final String[] platformMissiles = {"WS0002", "WS0003", "WS0004"};

    private WeaponAPI[] leftSideMissileWeapons = new WeaponAPI[2];
    private WeaponAPI[] rightSideMissileWeapons = new WeaponAPI[2];
    /**
     * Separate arrays per side, because both modules use the same platform slot IDs.
     */
    private WeaponAPI[] leftPlatformMissileWeapons = new WeaponAPI[3];
    private WeaponAPI[] rightPlatformMissileWeapons = new WeaponAPI[3];

    private ShipAPI RWS_LEFT;
    private ShipAPI RWS_RIGHT;
    /**
     * True from lookup while the matching module is alive; once cleared on death it never becomes
     * true again.
     */
    private boolean RL = false;
    private boolean RR = false;

    /**
     * Recomputed every frame in resolveEngines, before resolveWeaponCooldowns reads it.
     */
    private boolean weaponsAllGreen = false;

    /**
     * Moves 1 per second in the range 0 to 1. Starting at 0.5, the first ramp to either end takes
     * 0.5 s.
     */
    private float engineLevel = 0.5f;

    /**
     * Set at lookup to +50.5 and -50.5, the retracted slot angles that the offsets are added to.
     */
    private float baseFacingLeft;
    private float baseFacingRight;
    private float facingOffsetLeft = 0f;
    private float facingOffsetRight = 0f;

    private float targetFacingOffsetLeft = 0f;
    private float targetFacingOffsetRight = 0f;

    private final int offsetFX = -7;
    private final int offsetFY = -22; //forward
    private final int offsetRX = 6;
    private final int offsetRY = -6; //right

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) {
            return;
        }
        if (!runOnce) {

            runOnce = true;
            SHIP = weapon.getShip();
            system = SHIP.getSystem();
            engineController = SHIP.getEngineController();

            // Ships whose original owner is not 0 wait 2.1 s. Owner 0 keeps delay 0, which still
            // enters this branch once and runs the lookup on the first frame.
            if (SHIP.getOriginalOwner() != 0) {
                delay = 2.1f;
            }
        }
        if (delay >= 0f) {
            delay -= amount;
            // Runs once; delay then stays negative and the branch is skipped, so any module
            // missing or dead at this point is never picked up.
            if (delay <= 0f && !SHIP.getChildModulesCopy().isEmpty()) {
                for (ShipAPI m : SHIP.getChildModulesCopy()) {
                    switch (m.getStationSlot().getId()) {
                        case "RWS_LEFT":
                            RWS_LEFT = m;
                            RL = true;
                            baseFacingLeft = 50.5f;
                            break;
                        case "RWS_RIGHT":
                            RWS_RIGHT = m;
                            RR = true;
                            baseFacingRight = -50.5f;
                            break;
                        default:
                            break;
                    }
                }
            }

            return;
        }

        // Clearing a flag stops animation, flames, weapon collection and stat bonuses for that
        // side.
        if (RL && !RWS_LEFT.isAlive()) {
            RL = false;
        }
        if (RR && !RWS_RIGHT.isAlive()) {
            RR = false;
        }

        // Retracts only when the system is off and the engine boost is active. Any other
        // combination deploys, so a ship with neither starts deployed after the delay.
        if (!system.isOn() && SHIP.getFluxTracker().isEngineBoostActive()) {
            if (activation) {
                activation = false;
                targetFacingOffsetLeft = 0f;
                targetFacingOffsetRight = 0f;
                Global.getSoundPlayer().playSound("yrxp_small_transform", 1f, 1f, SHIP.getLocation(), ZERO);
            }
        } else {
            if (!activation) {
                activation = true;
                targetFacingOffsetLeft = -50f;
                targetFacingOffsetRight = 50f;
                Global.getSoundPlayer().playSound("yrxp_small_transform", 1f, 1f, SHIP.getLocation(), ZERO);
            }
        }
        // resolveEngines runs first so weaponsAllGreen is current when cooldowns are resolved.
        resolveEngines(amount, engine);
        resolveWingAnimation(amount);

        // Runs on the first frame after the delay and fills only the sides whose module is alive
        // at that moment.
        if (!initWeaponRefs) {
            initWeaponRefs = true;

            List<WeaponAPI> weapons = SHIP.getAllWeapons();
            for (WeaponAPI w : weapons) {

                int l = 0;
                if (RL) {
                    for (l = 0; l < leftSideMissiles.length; l++) {
                        int compInt = w.getSlot().getId().compareTo(leftSideMissiles[l]);
                        if (compInt == 0) {
                            leftSideMissileWeapons[l] = w;
                        }
                    }
                }
                int r = 0;
                if (RR) {
                    for (r = 0; r < rightSideMissiles.length; r++) {
                        int compInt = w.getSlot().getId().compareTo(rightSideMissiles[r]);
                        if (compInt == 0) {
                            rightSideMissileWeapons[r] = w;
                        }
                    }
                }
            }

            // Each module's own weapons are matched against the shared platform IDs into that
            // side's array.
            if (RL) {
                List<WeaponAPI> weapons2 = RWS_LEFT.getAllWeapons();
                for (WeaponAPI w : weapons2) {
                    int l = 0;
                    for (l = 0; l < platformMissiles.length; l++) {
                        int compInt = w.getSlot().getId().compareTo(platformMissiles[l]);
                        if (compInt == 0) {
                            leftPlatformMissileWeapons[l] = w;
                        }
                    }
                }
            }

            if (RR) {
                List<WeaponAPI> weapons2 = RWS_RIGHT.getAllWeapons();
                for (WeaponAPI w : weapons2) {
                    int r = 0;
                    for (r = 0; r < platformMissiles.length; r++) {
                        int compInt = w.getSlot().getId().compareTo(platformMissiles[r]);
                        if (compInt == 0) {
                            rightPlatformMissileWeapons[r] = w;
                        }
                    }
                }
            }
            // Cooldowns are resolved once per frame both on this first pass and on every later
            // frame.
            resolveWeaponCooldowns(amount);
            return;

        }

        resolveWeaponCooldowns(amount);

    }

    /**
     * While engineLevel is above 0, each living module's side and platform missiles are pinned at
     * 0.5 s cooldown every frame, so they can fire only when fully deployed. For example, at
     * engineLevel 0.3 during a retract all four groups are held, and a dead module's group is
     * released.
     */
    private void resolveWeaponCooldowns(float amount) {

        if (RWS_LEFT != null && !weaponsAllGreen && RWS_LEFT.isAlive()) {
            for (WeaponAPI lw : leftSideMissileWeapons) {
                if (lw != null) {
                    lw.setRemainingCooldownTo(0.5f);
                }
            }
            for (WeaponAPI lw : leftPlatformMissileWeapons) {
                if (lw != null) {
                    lw.setRemainingCooldownTo(0.5f);
                }
            }

        }
        if (RWS_RIGHT != null && !weaponsAllGreen && RWS_RIGHT.isAlive()) {
            for (WeaponAPI rw : rightSideMissileWeapons) {
                if (rw != null) {
                    rw.setRemainingCooldownTo(0.5f);
                }
            }
            for (WeaponAPI rw : rightPlatformMissileWeapons) {
                if (rw != null) {
                    rw.setRemainingCooldownTo(0.5f);
                }
            }

        }
    }

    /**
     * Ramps engineLevel and applies the stat set of whichever end it has reached, then updates
     * weaponsAllGreen and flames. Between the ends the stats from the last reached end stay in
     * place.
     */
    private void resolveEngines(float amount, CombatEngineAPI engine) {
        if (!activation) {
            if (engineLevel < 1f) {
                engineLevel += amount;
            }
            // Once at full level, speed, damage and flux changes are reapplied every frame until
            // deploy starts the ramp down.
            if (engineLevel >= 1f) {
                engineLevel = 1f;

                // 0.5 per living module on top of 1. With both modules alive the bonus is 2, so
                // max speed and acceleration get +100; with one it is +75; with none it is +50.
                float bonusLevel = 1f + (RL ? 0.5f : 0f) + (RR ? 0.5f : 0f);

                MutableShipStatsAPI stats = SHIP.getMutableStats();
                stats.getMaxSpeed().modifyFlat(ID, 50f * bonusLevel);
                stats.getAcceleration().modifyFlat(ID, 50f * bonusLevel);

                // Only living child modules receive the damage reduction.
                List<ShipAPI> armors = new ArrayList<>();
                for (ShipAPI a : SHIP.getChildModulesCopy()) {
                    if (a.isAlive()) {
                        armors.add(a);
                    }
                }

                // Reads as (!RL && !RR) || armors.isEmpty(): with no usable panel the ship falls
                // back to doubled dissipation and loses the damage reduction.
                if (!RL && !RR || armors.isEmpty()) {
                    stats.getFluxDissipation().modifyMult(ID, 2f);
                    stats.getArmorDamageTakenMult().unmodify(ID);
                    stats.getHullDamageTakenMult().unmodify(ID);

                    if (SHIP == engine.getPlayerShip()) {
                        engine.maintainStatusForPlayerShip(
                                ID + "_TOOLTIP", //  the "key" that identifies which 'duplicate' to replace - any unique string will do
                                Global.getSettings().getSpriteName("ui", "yrxp_commission_safety"), //  sprite name
                                "Aether Shawl Destroyed", //  title
                                "Increased flux dissipation", //  data
                                false);
                    }
                } else {
                    // 10 percent less damage per living panel. For example, with both panels alive
                    // armor and hull damage taken drop by 20 percent on the ship and on each
                    // living module, and the dissipation multiplier is removed; with one panel it
                    // is 10 percent and dissipation is ×1.5.
                    int numPanels = 0 + (RL ? 1 : 0) + (RR ? 1 : 0);
                    float reduction = 0f + (RL ? 10f : 0f) + (RR ? 10f : 0f);

                    for (ShipAPI m : armors) {
                        m.getMutableStats().getArmorDamageTakenMult().modifyPercent(ID, -reduction);
                        m.getMutableStats().getHullDamageTakenMult().modifyPercent(ID, -reduction);
                    }

                    stats.getArmorDamageTakenMult().modifyPercent(ID, -reduction);
                    stats.getHullDamageTakenMult().modifyPercent(ID, -reduction);

                    if (numPanels == 2) {

                        stats.getFluxDissipation().unmodify(ID);
                    } else if (numPanels == 1) {
                        stats.getFluxDissipation().modifyMult(ID, 1.5f);
                    }

                    if (SHIP == engine.getPlayerShip()) {
                        engine.maintainStatusForPlayerShip(
                                ID + "_TOOLTIP", //  the "key" that identifies which 'duplicate' to replace - any unique string will do
                                Global.getSettings().getSpriteName("ui", "yrxp_commission_safety"), //  sprite name
                                "Aether Shawl Retracted", //  title
                                "Increased speed and armor", //  data
                                false);
                    }
                }
            }
        } else {
            // Ramps down at 1 per second, so a full retract-to-deploy swing of engineLevel takes 1
            // s.
            if (engineLevel > 0f) {
                engineLevel -= amount;

            }
            if (engineLevel <= 0f) {
                engineLevel = 0f;

                // Fully deployed: doubled dissipation, no speed bonus, and the damage reduction
                // removed.
                MutableShipStatsAPI stats = SHIP.getMutableStats();
                stats.getFluxDissipation().modifyMult(ID, 2f);
                stats.getMaxSpeed().unmodify(ID);
                stats.getAcceleration().unmodify(ID);

                // Removes the reduction from every child module, dead ones included.
                List<ShipAPI> armors = SHIP.getChildModulesCopy();
                if (!armors.isEmpty()) {
                    for (ShipAPI m : armors) {
                        m.getMutableStats().getArmorDamageTakenMult().unmodify(ID);
                        m.getMutableStats().getHullDamageTakenMult().unmodify(ID);
                    }

                    stats.getArmorDamageTakenMult().unmodify(ID);
                    stats.getHullDamageTakenMult().unmodify(ID);

                    if (SHIP == engine.getPlayerShip()) {
                        engine.maintainStatusForPlayerShip(
                                ID + "_TOOLTIP", //  the "key" that identifies which 'duplicate' to replace - any unique string will do
                                Global.getSettings().getSpriteName("ui", "yrxp_commission_safety"), //  sprite name
                                "Aether Shawl Deployed", //  title
                                "Increased flux dissipation", //  data
                                false);
                    }

                } else if (SHIP == engine.getPlayerShip()) {
                    // Without child modules the status reports the shawl as destroyed.
                    engine.maintainStatusForPlayerShip(
                            ID + "_TOOLTIP", //  the "key" that identifies which 'duplicate' to replace - any unique string will do
                            Global.getSettings().getSpriteName("ui", "yrxp_commission_safety"), //  sprite name
                            "Aether Shawl Destroyed", //  title
                            "Increased flux dissipation", //  data
                            false);
                }
            }
        }

        // True only at exactly 0, which the clamp at full deployment guarantees; any value in
        // between holds the missiles.
        if (engineLevel == 0f) {
            weaponsAllGreen = true;
        } else {
            weaponsAllGreen = false;
        }

        // Flames follow engineLevel, full when retracted and off when deployed; only the first
        // engine in each module's list gets its flame level set.
        if (RR) {
            RWS_RIGHT.getEngineController().extendFlame(this, engineLevel * 2f, 0f, 0f);
            RWS_RIGHT.getEngineController().setFlameLevel(RWS_RIGHT.getEngineController().getShipEngines().get(0).getEngineSlot(), engineLevel);
        }
        if (RL) {
            RWS_LEFT.getEngineController().extendFlame(this, engineLevel * 2f, 0f, 0f);
            RWS_LEFT.getEngineController().setFlameLevel(RWS_LEFT.getEngineController().getShipEngines().get(0).getEngineSlot(), engineLevel);

        }
    }

    /**
     * Each offset moves 50 degrees per second toward its target and is clamped so it cannot pass
     * it. A full swing from 0 to ±50 therefore takes 1 s, turning the left slot from 50.5 to 0.5
     * degrees and the right from -50.5 to -0.5.
     */
    private void resolveWingAnimation(float amount) {
        if (facingOffsetLeft != targetFacingOffsetLeft) {
            if (facingOffsetLeft < targetFacingOffsetLeft) {
                facingOffsetLeft += amount * 50f;
                if (facingOffsetLeft > targetFacingOffsetLeft) {
                    facingOffsetLeft = targetFacingOffsetLeft;
                }
            } else {
                facingOffsetLeft -= amount * 50f;
                if (facingOffsetLeft < targetFacingOffsetLeft) {
                    facingOffsetLeft = targetFacingOffsetLeft;
                }
            }
        }

        if (RL) {
            // The slot angle changes only while that module is alive; its offset keeps ramping
            // either way.
            RWS_LEFT.getStationSlot().setAngle(baseFacingLeft + facingOffsetLeft);
        }

        if (facingOffsetRight != targetFacingOffsetRight) {
            if (facingOffsetRight < targetFacingOffsetRight) {
                facingOffsetRight += amount * 50f;
                if (facingOffsetRight > targetFacingOffsetRight) {
                    facingOffsetRight = targetFacingOffsetRight;
                }
            } else {
                facingOffsetRight -= amount * 50f;
                if (facingOffsetRight < targetFacingOffsetRight) {
                    facingOffsetRight = targetFacingOffsetRight;
                }
            }
        }

        if (RR) {
            RWS_RIGHT.getStationSlot().setAngle(baseFacingRight + facingOffsetRight);
        }
    }
}
