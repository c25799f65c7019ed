package data.scripts.ai.rockets;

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

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Rocket that boosts straight ahead for 1 second while it holds a valid target. It then replaces
 * itself with one "yrxp_rocket_24_sub" aimed at the target's intercept point, plus or minus 5°.
 */
@SuppressWarnings("unchecked")
public class yrxp_FeatherRocket implements MissileAIPlugin, GuidedMissileAI
{
    

    // ==========================================================
    // ==========================================================
    // == Weapon-specific constants here                      ===
    // ==========================================================
    // ==========================================================
    private final float MAX_SPEED;
    /**
     * A 360° cone means targets are searched for in every direction.
     */
    private final int SEARCH_CONE = 360;
    private float PRECISION_RANGE = 600f;
    protected CombatEngineAPI engine;
    protected final MissileAPI missile;
    protected CombatEntityAPI target;
    private Vector2f lead = new Vector2f();
    private float timer = 1f;
    private final int SMOKE_MAX = 7;
    private final int JINK_SMOKE = SMOKE_MAX * 2;
    private final Vector2f ZERO = new Vector2f();

    public yrxp_FeatherRocket(MissileAPI missile, ShipAPI launchingShip)
    {
        // Set up the missile AI

        if (engine != Global.getCombatEngine())
        {
            this.engine = Global.getCombatEngine();
        }
        this.missile = missile;
        // Top speed is read once at launch and used for every intercept calculation.
        this.MAX_SPEED = missile.getMaxSpeed();
        // (2 × 600)² = 1440000.
        this.PRECISION_RANGE = (float) Math.pow(2f * PRECISION_RANGE, 2);
    }
    /**
     * State 0 boosts ahead. State 1 spawns the sub-rocket and removes this one.
     */
    private int state = 0;

    public void advance(float amount)
    {

        // Halt all logic if the game is paused, so the AI doesn't compute and delete wanted missiles
        if (engine.isPaused() || missile.isFading())
        {
            return;
        }

        // if there is a target that is not a hulk, still in play and collidable
        if (target != null
                && !(target instanceof ShipAPI && ((ShipAPI) target).isHulk())
                && engine.isEntityInPlay(target)
                && target.getCollisionClass() != CollisionClass.NONE)
        {
            // Behaviour based on missile states and target
            switch (state)
            {

                case 1:
                    {
                        ////////////////////Deploy and track
                        //Calculates interception point
                        lead = AIUtils.getBestInterceptPoint(missile.getLocation(), MAX_SPEED, target.getLocation(), target.getVelocity());
                        // If it doesnt find one, aim at the target itself
                        if (lead == null)
                        {
                            // When no intercept solution exists, the rocket aims at the target's
                            // current position.
                            lead = target.getLocation();
                        }
                        // What does the missile currently believe is where it wants to go?
                        float correctAngle = VectorUtils.getAngle(
                                missile.getLocation(),
                                lead);  // Need to go to the lead spots location
                        // Add a small random offset to the angle
                        correctAngle += MathUtils.getRandomNumberInRange(-5, 5);
                        // Find the shortest distance to go around to his lead indicator
                        MathUtils.getShortestRotation(missile.getFacing(), correctAngle);

                        // The sub-rocket spawns 4.5 units ahead along the aim heading.
                        Vector2f location = MathUtils.getPointOnCircumference(missile.getLocation(), 4.5f, correctAngle);

                        Global.getSoundPlayer().playSound("launch_flare_1", 1f, 1f, location, missile.getVelocity());
                        MissileAPI newMissile = (MissileAPI) Global.getCombatEngine().spawnProjectile(missile.getSource(), missile.getWeapon(), "yrxp_rocket_24_sub", location, correctAngle, null);
                        newMissile.setFromMissile(true);
                        // The parent is removed only after the sub-rocket has been spawned.
                        engine.removeEntity(missile);
                        break;
                    }

                default:
                    {
                        missile.giveCommand(ShipCommand.ACCELERATE);
                        // The timer only runs while the target is valid. While searching, the
                        // rocket keeps accelerating and the split is postponed.
                        timer -= amount;
                        if (timer < 0)
                        {
                            // Once the timer runs out, the state moves to 1, and the split happens
                            // on the next frame that still has a valid target.
                            state++;
                        }
                        break;
                    }
            }

        }
        else
        {
            // Try to find a new target if the missile does not have a valid one
            setTarget(MagicTargeting.pickTarget(missile, MagicTargeting.targetSeeking.NO_RANDOM,
                    (int) missile.getWeapon().getRange(), SEARCH_CONE, 0, 1, 1, 1, 1, true));
            // The search radius is the weapon's range, so the rocket needs a non-null weapon here.
            missile.giveCommand(ShipCommand.ACCELERATE); // keep missile on track to target while searching
        }
    }

    @Override
    public CombatEntityAPI getTarget()
    {
        return target;
    }

    @Override
    public void setTarget(CombatEntityAPI target)
    {
        this.target = target;
    }
}
