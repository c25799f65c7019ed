/*
 * Animates a shield module in the "SHIELD" station slot from the ship's phase cloak, and uses the
 * animation state to decide which of two missile groups may fire. advance waits out a start-up
 * delay and looks up the module once. After that it turns each cloak on/off change into an opening
 * or closing direction and hands every frame to resolveWingAnimation. That method moves the
 * module's offset and facing from a 0–1 progress value. The fully open and fully closed ends set
 * weaponsAllGreen, which resolveWeaponCooldowns reads to pick the group it holds on cooldown; once
 * the module dies, no weapon is held any more.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.util.MagicAnim;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class yrxp_LineFrigateArmorAnimation implements EveryFrameWeaponEffectPlugin {

    private String ID = "yrxp_combat_sapphrite";
    /**
     * Remembers the cloak state from the last frame, so the direction change and the sound happen
     * only on the frame the cloak switches.
     */
    private boolean activation = false;
    private boolean runOnce = false;
    private boolean initWeaponRefs = false;

    private ShipAPI SHIP;
    private static final Vector2f ZERO = new Vector2f();

    public static final String[] rightSideMissiles = {"WS0005", "WS0006"};
    public static final String[] frontMissiles = {"WS0002"};

    private WeaponAPI[] rightSideMissileWeapons = new WeaponAPI[2];
    /**
     * Only index 0 is ever filled, because frontMissiles has one entry; the cooldown loop skips
     * the null entries.
     */
    private WeaponAPI[] frontMissileWeapons = new WeaponAPI[3];

    private ShipAPI SHIELD_MODULE;
    private boolean isShieldModuleExist = false;
    private boolean weaponsAllGreen = true;

    /**
     * Progress of the animation, 0 closed and 1 open; DirDoors adds ±0.5 per second to it, so a
     * full swing takes 2 s.
     */
    private float TimeDoors = 0f;
    private float delay = 0f;
    private float DirDoors = 0f;

    private float engineLevel = 0.5f;

    private float baseFacingRight = 0f;
    private float facingOffsetRight = 0f;

    private float targetFacingOffsetRight = 0f;

    /**
     * Largest sideways and forward shift of the module, scaled by the two animation curves.
     */
    private final int offsetFX = 30;
    private final int offsetFY = 20;


    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) {
            return;
        }
        if (!runOnce) {
            runOnce = true;
            SHIP = weapon.getShip();

            // Ships whose original owner is not 0 wait 2.1 s. With owner 0 the delay stays 0, so 0
            // >= 0 enters the branch on the first frame and subtracting amount drops it below zero
            // at once.
            if (SHIP.getOriginalOwner() != 0) {
                delay = 2.1f;
            }
        }
        if (delay >= 0f) {
            delay -= amount;
            // The lookup runs once, since delay then stays negative and this branch is skipped for
            // good; returning here starts the animation on the next frame.
            if (delay <= 0f && !SHIP.getChildModulesCopy().isEmpty()){
                for (ShipAPI m : SHIP.getChildModulesCopy()) {
                    switch (m.getStationSlot().getId()) {
                        case "SHIELD":
                            SHIELD_MODULE = m;
                            isShieldModuleExist = true;
                            baseFacingRight = 0f;
                            break;
                        default:
                            break;
                    }
                }
            }
            return;
        }
        // A dead module clears the flag, so the animation and cooldown code stop touching it.
        if (isShieldModuleExist && !SHIELD_MODULE.isAlive()) {
            isShieldModuleExist = false;
        }
        if (SHIP.getPhaseCloak().isActive()) {
            if (!activation) {
                activation = true;
                DirDoors = 0.5f;
                // Both edges set the same target of 50, so the module turns back only because the
                // facing scales this offset by the animation curve, which falls as the doors
                // close.
                targetFacingOffsetRight = 50f;
                Global.getSoundPlayer().playSound("yrxp_small_transform", 1f, 1f, SHIP.getLocation(), ZERO);
            }
        } else {
            if (activation) {
                activation = false;
                DirDoors = -0.5f;
                targetFacingOffsetRight = 50f;
                Global.getSoundPlayer().playSound("yrxp_small_transform", 1f, 1f, SHIP.getLocation(), ZERO);
            }
        }

        // Runs before the existence check, so progress and weaponsAllGreen keep updating after the
        // module is gone.
        resolveWingAnimation(amount);

        if (!isShieldModuleExist) {
            return;
        }

        // Weapon references are collected once, on the first frame the module exists, by matching
        // slot IDs exactly (compareTo returning 0).
        if (!initWeaponRefs) {
            initWeaponRefs = true;

            List<WeaponAPI> weapons = SHIP.getAllWeapons();
            for (WeaponAPI w : weapons) {

                int r = 0;
                for (r = 0; r < rightSideMissiles.length; r++) {
                    int compInt = w.getSlot().getId().compareTo(rightSideMissiles[r]);
                    if (compInt == 0) {
                        rightSideMissileWeapons[r] = w;
                    }
                }
                for (r = 0; r < frontMissiles.length; r++) {
                    int compInt = w.getSlot().getId().compareTo(frontMissiles[r]);
                    if (compInt == 0) {
                        frontMissileWeapons[r] = w;
                    }
                }
            }
        }
        resolveWeaponCooldowns(amount);
    }

    /**
     * weaponsAllGreen starts true and becomes false only when fully open, then true again only
     * when fully closed. So the right-side missiles are pinned at 0.5 s cooldown every frame until
     * the module is fully open, and the front missile from then until fully closed.
     */
    private void resolveWeaponCooldowns(float amount) {

        if (SHIELD_MODULE != null) {
            if (!weaponsAllGreen && SHIELD_MODULE.isAlive()) {
                for (WeaponAPI rw : frontMissileWeapons) {
                    if (rw != null) {
                        rw.setRemainingCooldownTo(0.5f);
                    }
                }
            }
            if (weaponsAllGreen && SHIELD_MODULE.isAlive()) {
                for (WeaponAPI rw : rightSideMissileWeapons) {
                    if (rw != null) {
                        rw.setRemainingCooldownTo(0.5f);
                    }
                }
            }
        }
    }

    private void resolveWingAnimation(float amount) {

        if (DirDoors != 0f) {
            // For example, at amount 1/60 progress moves about 0.0083 per frame, reaching 1 after
            // 120 frames.
            TimeDoors += DirDoors * amount;
            // Two curves over overlapping windows of progress: the first for the X shift and the
            // second for the Y shift and the rotation.
            float smoothedAnimFirst = MagicAnim.SO(TimeDoors, 0f, 0.75f);
            float smoothedAnimLast = MagicAnim.SO(TimeDoors, 0.25f, 1f);
            if (DirDoors > 0f) {
                // Clamping stops the animation at the end, and only this point flips
                // weaponsAllGreen.
                if (TimeDoors > 1f) {
                    TimeDoors = 1f;
                    DirDoors = 0f;
                    weaponsAllGreen = false;
                }

                // While opening, this ramp and the one below both run in the same frame, so the
                // offset can rise by up to 100 per second.
                if (isShieldModuleExist) {
                    if (facingOffsetRight != targetFacingOffsetRight) {
                        if (facingOffsetRight < targetFacingOffsetRight) {
                            facingOffsetRight += amount * 50f;
                            if (facingOffsetRight > targetFacingOffsetRight) {
                                facingOffsetRight = targetFacingOffsetRight;
                            }
                        }
                    }
                }
            } else {
                if (TimeDoors < 0f) {
                    TimeDoors = 0f;
                    DirDoors = 0f;
                    weaponsAllGreen = true;
                }
                if (isShieldModuleExist) {
                    if (facingOffsetRight != targetFacingOffsetRight) {
                        if (facingOffsetRight > targetFacingOffsetRight) {
                            facingOffsetRight -= amount * 50f;
                            if (facingOffsetRight < targetFacingOffsetRight) {
                                facingOffsetRight = targetFacingOffsetRight;
                            }
                        }
                    }
                }
            }

            if (isShieldModuleExist) {
                SHIELD_MODULE.getModuleOffset().set(-(smoothedAnimFirst * offsetFX), -(smoothedAnimLast * offsetFY));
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

                // Final facing is the ship's facing plus base plus offset times curve. For
                // example, with offset at 50 and the curve at 1 the module sits 50 degrees off the
                // hull.
                SHIELD_MODULE.setFacing(SHIP.getFacing() + baseFacingRight + facingOffsetRight * smoothedAnimLast);
            }
        } else {
            if (isShieldModuleExist) {
                // When idle, progress is 0 or 1 after clamping, so the facing is either base or
                // base plus the full offset.
                SHIELD_MODULE.setFacing(SHIP.getFacing() + baseFacingRight + facingOffsetRight * TimeDoors);
            }
        }
    }
}
