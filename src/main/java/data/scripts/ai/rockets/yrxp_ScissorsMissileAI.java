/*
 * Drives a missile that weaves back and forth around the angle its launching weapon pointed at
 * when it fired. The constructor records that aim and picks the first turn side from where the
 * facing sits relative to it. Each frame, advance keeps turning one way and reverses once the
 * facing passes 45 degrees from the recorded aim. A missile that fades or fizzles is destroyed by
 * damage.
 */
package data.scripts.ai.rockets;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.ai.missiles.yrxp_BasicMissileAI;

import org.lazywizard.lazylib.MathUtils;

public class yrxp_ScissorsMissileAI extends yrxp_BasicMissileAI {

    /**
     * Captured once at launch, so later weapon rotation does not shift the weave axis.
     */
    private float weaponAngle;
    private float direction;

    public yrxp_ScissorsMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        super(missile, launchingShip);

        weaponAngle = missile.getWeapon().getCurrAngle();
        float relativeAngle = MathUtils.getShortestRotation(missile.getFacing(), weaponAngle);
        // For example, facing 80 with an aim of 30 gives -50, so the missile starts with direction
        // -1 and turns left.
        direction = (relativeAngle < 0) ? -1 : 1;
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused()) {
            return;
        }

        if (missile.isFizzling() || missile.isFading()) {
            // Double the hitpoints guarantees destruction; no return follows, so steering still
            // runs this frame.
            engine.applyDamage(missile, missile.getLocation(), missile.getHitpoints() * 2f, DamageType.FRAGMENTATION, 0, true, false, missile.getSource());
        }

        MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        // Weave left and right within 45 degrees of the launching weapon's aim
        if (direction > 0) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }

        float relativeAngle = MathUtils.getShortestRotation(missile.getFacing(), weaponAngle);

        // The flips only trigger on the side that matches the current direction, so one frame
        // beyond the limit cannot make the missile reverse twice.
        if ((direction == 1) && (relativeAngle > 45)) {
            direction = -1;
        } else if ((direction == -1) && (relativeAngle < -45)) {
            direction = 1;
        }

        missile.giveCommand(ShipCommand.ACCELERATE);
    }

}
