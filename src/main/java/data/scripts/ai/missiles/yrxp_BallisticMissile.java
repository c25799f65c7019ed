/*
 * Steers a missile toward a predicted intercept point, using an overshoot angle and a turn damping
 * passed in by the code that builds it. On each unpaused frame, advance() first checks the target.
 * If the target is missing, a hulk, out of play, non-colliding or phased, it picks a new one.
 * Otherwise it steers at the cached lead point. The lead is recomputed on a timer whose interval
 * grows with squared distance. Thrust waits until the nose is inside the overshoot angle, while
 * turning and strafing close the gap.
 */
package data.scripts.ai.missiles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

import data.scripts.util.MagicTargeting;
import data.scripts.utils.yrxp_Util;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_BallisticMissile implements MissileAIPlugin, GuidedMissileAI {
    /**
     * Width in degrees of the cone where the missile thrusts; a third of it is the angle beyond
     * which it also strafes.
     */
    private final float OVERSHOT_ANGLE;
    private final float WAVE_TIME = 2.0F;
    private final float WAVE_AMPLITUDE = 5.0F;

    /**
     * Must be nonzero, because advance() divides by it when capping spin.
     */
    private final float DAMPING;
    private final float MAX_SPEED;
    private final float OFFSET;
    private final int SEARCH_CONE = 90;
    private float PRECISION_RANGE = 600.0F;
    protected float ECCM = 2.0F;
    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    private Vector2f lead = new Vector2f();
    private boolean launch = true;
    private boolean hasZeroedIn = false;
    private float timer = 0.0F;
    private float check = 0.0F;
    private float originalAngularVelocity;

    public yrxp_BallisticMissile(MissileAPI missile, ShipAPI launchingShip, float angleToOvershoot, float terminalVelocityDamping) {
        if (this.engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }

        this.missile = missile;
        this.MAX_SPEED = missile.getMaxSpeed();
        this.OVERSHOT_ANGLE = angleToOvershoot;
        this.DAMPING = terminalVelocityDamping;
        this.originalAngularVelocity = missile.getAngularVelocity();
        if (this.missile.getSource().getVariant().getHullMods().contains("eccm")) {
            this.ECCM = 1.0F;
        }

        // Becomes (2 * 600)^2 = 1,440,000. A target 600 units away then gives 360000 / 1440000 =
        // 0.25 s between lead updates.
        this.PRECISION_RANGE = (float)Math.pow(2.0F * this.PRECISION_RANGE, 2.0);
        this.OFFSET = (float)(Math.random() * 3.1415927410125732 * 2.0);
    }

    @Override
    public void advance(float amount) {
        if (!Global.getCombatEngine().isPaused() && !this.missile.isFading() && !this.missile.isFizzling()) {
            if (this.target != null && (!(this.target instanceof ShipAPI) || !((ShipAPI)this.target).isHulk()) && this.engine.isEntityInPlay(this.target) && this.target.getCollisionClass() != CollisionClass.NONE && (!(this.target instanceof ShipAPI) || !((ShipAPI)this.target).isPhased())) {
                this.timer += amount;
                // launch forces a prediction on the first steering frame; after that, subtracting
                // check carries the leftover time into the next interval.
                if (this.launch || this.timer >= this.check) {
                    this.launch = false;
                    this.timer -= this.check;
                    // Clamped to 0.05–0.5 s: it stays at 0.5 beyond 1200 units and floors at 0.05
                    // inside about 268 units.
                    this.check = Math.min(0.5F, Math.max(0.05F, MathUtils.getDistanceSquared(this.missile.getLocation(), this.target.getLocation()) / this.PRECISION_RANGE));
                    boolean useBasic = false;
                    if (useBasic) {
                        this.lead = AIUtils.getBestInterceptPoint(this.missile.getLocation(), this.MAX_SPEED * this.ECCM, this.target.getLocation(), this.target.getVelocity());
                    } else {
                        // Predicts using the missile's current speed and acceleration, capped at
                        // MAX_SPEED; a null result falls back to the target's position.
                        this.lead = yrxp_Util.intercept(this.missile.getLocation(), this.missile.getMoveSpeed(), this.missile.getAcceleration(), this.MAX_SPEED, this.target.getLocation(), this.target.getVelocity());
                    }

                    if (this.lead == null) {
                        this.lead = this.target.getLocation();
                    }
                }

                float correctAngle = VectorUtils.getAngle(this.missile.getLocation(), this.lead);
                float aimAngle = MathUtils.getShortestRotation(this.missile.getFacing(), correctAngle);
                // With an overshoot angle of 30, the missile accelerates only when less than 30
                // degrees off, and strafes when more than 9.9 degrees off.
                if (Math.abs(aimAngle) < this.OVERSHOT_ANGLE) {
                    this.missile.giveCommand(ShipCommand.ACCELERATE);
                }

                if (aimAngle < 0.0F) {
                    this.missile.giveCommand(ShipCommand.TURN_RIGHT);
                    if (Math.abs(aimAngle) > this.OVERSHOT_ANGLE * 0.33) {
                        this.missile.giveCommand(ShipCommand.STRAFE_RIGHT);
                    }
                } else {
                    this.missile.giveCommand(ShipCommand.TURN_LEFT);
                    if (Math.abs(aimAngle) > this.OVERSHOT_ANGLE * 0.33) {
                        this.missile.giveCommand(ShipCommand.STRAFE_LEFT);
                    }
                }

                // If the current spin times DAMPING would pass the remaining angle, spin is set to
                // aimAngle / DAMPING. With DAMPING 0.5, 4 degrees left and 20 deg/s spin: 4 < 10,
                // so spin becomes 8 deg/s.
                if (Math.abs(aimAngle) < Math.abs(this.missile.getAngularVelocity() * this.DAMPING)) {
                    this.missile.setAngularVelocity(aimAngle / this.DAMPING);
                }

            } else {
                // Searches a 90-degree cone within weapon range, or 6000 with no weapon, then
                // falls back to the nearest enemy; the missile keeps accelerating until steering
                // resumes next frame.
                this.setTarget(MagicTargeting.pickTarget(this.missile, MagicTargeting.targetSeeking.NO_RANDOM, (int)(this.missile.getWeapon() == null ? 6000.0F : this.missile.getWeapon().getRange()), this.SEARCH_CONE, 0, 1, 1, 1, 1, true));
                if (this.target == null) {
                    this.setTarget(AIUtils.getNearestEnemy(this.missile));
                }

                this.missile.giveCommand(ShipCommand.ACCELERATE);
            }

        }
    }

    @Override
    public CombatEntityAPI getTarget() {
        return this.target;
    }

    @Override
    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }
}
