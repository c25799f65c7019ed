package data.scripts.ai.projectiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.YRXPModPlugin;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Homing laser, steered as yrxp_HomingWeaponPlugin steers the lasers it spawns. The first
 * correction comes 0.3 s after spawn, then one every 0.1 s: the velocity is pointed at the
 * intercept point (the target itself when there is none) plus a fixed per-laser offset of -20 to
 * 20 degrees, and scaled up by 0.25% per degree of turn. Every frame the laser also turns its
 * facing toward that heading (its launch facing until the first correction) and thrusts. With
 * commissioned crews present, it steers only when the firing ship (or its parent station) has a
 * commission safety hullmod.
 */
public class yrxp_HomingLaserAI implements MissileAIPlugin {

    private static final float FIRST_DELAY = 0.3f;
    private static final float RETARGET_DELAY = 0.1f;
    private static final Vector2f ZERO = new Vector2f();

    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;

    private final int naturalOffsetAngle;
    private float delay = FIRST_DELAY;
    private float correctAngle;

    public yrxp_HomingLaserAI(MissileAPI missile, ShipAPI launchingShip) {
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        correctAngle = missile.getFacing();

        // The source's selected target, unless it is beyond the weapon's range; then the enemy
        // nearest the laser. Either may be null and is filled in at a later correction.
        ShipAPI source = missile.getSource();
        if (source != null && source.getShipTarget() != null && missile.getWeapon() != null
                && MathUtils.getDistance(source, source.getShipTarget()) > missile.getWeapon().getRange()) {
            target = AIUtils.getNearestEnemy(missile);
        } else if (source != null) {
            target = source.getShipTarget();
        }

        naturalOffsetAngle = MathUtils.getRandomNumberInRange(-20, 20);
    }

    @Override
    public void advance(float amount) {
        if (engine.isPaused() || missile.isFading()) {
            return;
        }

        if (!hasCommission()) {
            return;
        }

        delay -= amount;
        if (delay <= 0f) {
            // A lost target is replaced by the enemy nearest the laser. With none, the delay is not
            // reset, so the search repeats next frame.
            if (target == null || !engine.isEntityInPlay(target)) {
                target = AIUtils.getNearestEnemy(missile);
            }
            if (target != null) {
                Vector2f lead = AIUtils.getBestInterceptPoint(missile.getLocation(), missile.getMoveSpeed(),
                        target.getLocation(), target.getVelocity());
                if (lead == null) {
                    lead = target.getLocation();
                }

                correctAngle = VectorUtils.getAngle(missile.getLocation(), lead) + naturalOffsetAngle;
                float angleOffset = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

                missile.getVelocity().set(MathUtils.getPointOnCircumference(ZERO, missile.getMoveSpeed(), correctAngle));
                missile.getVelocity().scale(1f + Math.abs(angleOffset * 0.0025f));
                delay = RETARGET_DELAY;
            }
        }

        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);
        if (aimAngle < 0f) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
        }
        missile.giveCommand(ShipCommand.ACCELERATE);
    }

    /**
     * True unless commissioned crews is present and the firing ship, judged by its parent station
     * for a module, has neither "yrxp_commission_safety" nor "yrxp_commission_safety_boss".
     */
    private boolean hasCommission() {
        if (!YRXPModPlugin.commissionedCrewsExists) {
            return true;
        }
        ShipAPI ship = missile.getSource();
        if (ship == null) {
            return false;
        }
        if (ship.getParentStation() != null) {
            ship = ship.getParentStation();
        }
        return ship.getVariant().hasHullMod("yrxp_commission_safety")
                || ship.getVariant().hasHullMod("yrxp_commission_safety_boss");
    }
}
