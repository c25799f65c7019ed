/*
 * On a hit that misses shields and strikes a ship that is not a fighter, pulls the shooter and the
 * struck ship toward each other, turns the shooter a little toward its target, plays a reel sound
 * and registers a boarding with yrutl_BoardingPlugin. When the struck ship is a module, the forces
 * go to its parent station, but the boarding is still registered against the module itself. Shield
 * hits, non-ship targets and fighters end the call with no effect.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.everyframe.yrutl_BoardingPlugin;
import data.scripts.util.MagicRender;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_BoardingPikeOnHit implements OnHitEffectPlugin 
{
	private Vector2f particleVelocity1;
	private Vector2f particleVelocity2;

	private Color particleColor = new Color(200, 100, 166, 225);
	private float particleSize = 3f;
	private float particleBrightness = 1.48f;
	private float particleDuration = 1.75f;

	private float explosionSize = 360f;
	private float explosionSize2 = 150f;
	private float explosionDuration = 0.33f;
	private float explosionDuration2 = 1.4f;


	@Override
	public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit,
			ApplyDamageResultAPI damageResult, CombatEngineAPI engine)
	{
            //Only reel on hits that did not strike a shield
            boolean shouldReel = !shieldHit;
            
            //if doesn't reel, do nothing
            if(!shouldReel)
            {
                return;
            }
            
            //if not a ship, do nothing
            if(!(target instanceof ShipAPI))
            {
                return;
            }
            
            //if fighter, do nothing
            ShipAPI targetShip = (ShipAPI)target;
            // compareTo returning 0 means the hull size is exactly FIGHTER.
            if(targetShip.getHullSize().compareTo(ShipAPI.HullSize.FIGHTER)==0)
            {
                return;
            }
            
            //Check if module and set move ship
            ShipAPI targetParent = targetShip.getParentStation();
            
            boolean isModule = false;
            if(targetParent!=null)
            {
                isModule = true;
            }
            
            // A module cannot be moved on its own, so the force goes to the parent station and
            // moves the whole combined ship.
            ShipAPI moveShip = targetShip;
            if(isModule)
            {
                moveShip = targetParent;
            }
            
            //Get angle between source ship and target
            float parentShipAngle = VectorUtils.getAngle(projectile.getSource().getLocation(), moveShip.getLocation());
            
            //Flip for target ship
            float targetShipAngle = parentShipAngle + 180f;
            
            //Move target ship and source ship
            CombatUtils.applyForce(moveShip, targetShipAngle, 1000f);
            // The angle points from the shooter to the target, so the +180 above pulls the target
            // back toward the shooter, while this line pushes the shooter along the original angle
            // toward the target, each with a force of 1000.
            CombatUtils.applyForce(projectile.getSource(), parentShipAngle, 1000f);
            
            //Get rotate to face target ship
            float offCourseAngle = MathUtils.getShortestRotation(projectile.getSource().getFacing(), parentShipAngle);
            
            //Clamp the turn towards the target to 10 degrees
            if(offCourseAngle > 10f)
            {
                // Example: a shooter facing 35 degrees off the target gets an angular velocity of
                // 10, and -35 gives -10; offsets inside plus or minus 10 pass unchanged.
                offCourseAngle = 10f;
            }
            if(offCourseAngle < -10f)
            {
                offCourseAngle = -10f;
            }
            
            //Set angular velocity
            projectile.getSource().setAngularVelocity(offCourseAngle);
            
            // The sound
            if (MagicRender.screenCheck(0.2f, point)) 
            {
                // The sound plays at the impact point and takes the velocity of the ship being
                // moved.
                Global.getSoundPlayer().playSound("yrxp_harpoon_reel", 1f, 1f, point, moveShip.getVelocity());
            }
            
            // The boarding is placed at the impact point against the struck ship, the module if a
            // module was hit, with the shooter as its source.
            yrutl_BoardingPlugin.addBoarding(point, targetShip, projectile.getSource(), 50f, 1, 7f);
	}
}
