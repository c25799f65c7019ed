package data.scripts.ai.projectiles;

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

/**
 * Missile AI that steers toward a lead point and picks a new target by itself whenever the current
 * one is lost. The lead is recomputed on a timer that runs faster as the missile nears its target.
 */
public class yrxp_KineticAccelerator implements MissileAIPlugin, GuidedMissileAI {
    private final float OVERSHOT_ANGLE;
    private final float WAVE_TIME = 2f;
    private final float WAVE_AMPLITUDE = 5f;
    private final float DAMPING;
    private final float MAX_SPEED;
    private final float OFFSET;
    private final int SEARCH_CONE = 360; //how far off from target facing we search for new targets
    private float PRECISION_RANGE = 600f; //how far the target can be before missile goes at full frequency tracking
    protected float ECCM = 2f; //speed multiplier for the basic intercept; lowered by the ECCM hullmod
    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    private Vector2f lead = new Vector2f();
    private boolean launch = true;
    private boolean hasZeroedIn = false;
    private float timer = 0f;
    private float check = 0f;
    private float originalAngularVelocity;

    public yrxp_KineticAccelerator(MissileAPI missile, ShipAPI launchingShip, float angleToOvershoot, float terminalVelocityDamping) {
        if (engine != Global.getCombatEngine()) {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        this.MAX_SPEED = missile.getMaxSpeed();
        this.OVERSHOT_ANGLE = angleToOvershoot;
        this.DAMPING = terminalVelocityDamping;
        this.originalAngularVelocity = missile.getAngularVelocity();
        if (missile.getSource().getVariant().getHullMods().contains("eccm")) {
            ECCM = 1f;
        }
        //cache the square of twice the precision range
        PRECISION_RANGE = (float) Math.pow(2f * PRECISION_RANGE, 2f);
        // Random phase in the range 0 to 2π, drawn once per missile.
        OFFSET = (float) (Math.random() * (float) Math.PI * 2f);
    }

    public void advance(float amount) {
        //do nothing if the game is paused or the missile is fading
        if (Global.getCombatEngine().isPaused() || missile.isFading() || missile.isFizzling()) {
            return;
        }

        //has target died? If so, find a new one
        if (target == null
                || (target instanceof ShipAPI && ((ShipAPI) target).isHulk())
                || !engine.isEntityInPlay(target)
                || target.getCollisionClass() == CollisionClass.NONE) {
            // Searches the full weapon range in every direction. The missile keeps accelerating
            // and skips steering this frame. If no target is found, the search repeats next frame.
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM, (int) missile.getWeapon().getRange(), SEARCH_CONE, 0, 1, 1, 1, 1, true));
            missile.giveCommand(ShipCommand.ACCELERATE);
            return;
        }

        timer += amount;
        // launch forces a lead on the first frame, since lead starts at the origin and check
        // starts at 0.
        if (launch || timer >= check) {
            launch = false;
            // Keeps the overshoot so the update rhythm does not drift. PRECISION_RANGE now holds
            // 1200², so at 600 units check is 360000/1440000 = 0.25 s, and it reaches the 0.5 s
            // cap at about 849 units.
            timer -= check;
            //time until the next lead update, shorter when closer to the target
            check = Math.min(0.5f, Math.max(0.05f, MathUtils.getDistanceSquared(missile.getLocation(), target.getLocation()) / PRECISION_RANGE));
            //general usage
            boolean useBasic = false;
            if (useBasic) {
                lead = AIUtils.getBestInterceptPoint(
                        missile.getLocation(),
                        MAX_SPEED * ECCM,
                        target.getLocation(),
                        target.getVelocity()
                );
            } else {
                //my version
                lead = yrxp_Util.intercept(
                        missile.getLocation(),
                        missile.getMoveSpeed(),
                        missile.getAcceleration(),
                        MAX_SPEED,
                        target.getLocation(),
                        target.getVelocity()
                );
                //if i can't find a lead, just head to target, it'll sort out eventually
                if (lead == null) {
                    // Falls back to the target's current position, so steering never sees a null
                    // lead.
                    lead = target.getLocation();
                }
            }

        }


        //turn towards target
        float correctAngle = VectorUtils.getAngle(missile.getLocation(), lead);
        // Signed angle in degrees. A negative value means the lead is clockwise from the facing,
        // so the missile turns right.
        float aimAngle = MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

        //accelerate
        if (Math.abs(aimAngle) < OVERSHOT_ANGLE) {
            // Thrust only when the lead lies within OVERSHOT_ANGLE of the facing.
            missile.giveCommand(ShipCommand.ACCELERATE);
        }

        //And turn to decrease aim angle, strafing as well when far off
        if (aimAngle < 0) {
            missile.giveCommand(ShipCommand.TURN_RIGHT);
            // Strafe only when well off line. For example, with OVERSHOT_ANGLE 30 this means more
            // than about 10 degrees off.
            if (Math.abs(aimAngle) > OVERSHOT_ANGLE * 0.33) {
                missile.giveCommand(ShipCommand.STRAFE_RIGHT);
            }
        } else {
            missile.giveCommand(ShipCommand.TURN_LEFT);
            if (Math.abs(aimAngle) > OVERSHOT_ANGLE * 0.33) {
                missile.giveCommand(ShipCommand.STRAFE_LEFT);
            }
        }

        //try to stabilize rotation
        if (Math.abs(aimAngle) < Math.abs(missile.getAngularVelocity() * DAMPING)) {
            // If the current spin would carry past the lead within DAMPING seconds, the spin is
            // reset so the remaining angle closes over exactly DAMPING seconds. For example, 6
            // degrees with DAMPING 0.5 gives 12 degrees per second.
            missile.setAngularVelocity(aimAngle / (DAMPING));
        }
    }

    public CombatEntityAPI getTarget() {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target) {
        this.target = target;
    }
}
