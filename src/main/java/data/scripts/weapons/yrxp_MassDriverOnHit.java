/*
 * On a hit, shoves the target with a force of 5000 along a direction halfway between the
 * projectile's facing and the line to the target's center. It then sets the target spinning at a
 * rate taken from how far the target's facing is from the reverse of that line, limited to within
 * 90 degrees either way. Hit particles and two explosions are drawn only when the impact is near
 * the screen.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.util.MagicRender;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_MassDriverOnHit implements OnHitEffectPlugin {

    private Vector2f particleVelocity1, particleVelocity2;
    private Color particleColor = new Color(200, 100, 166, 225); //plasma is purple
    private float particleSize = 3f;
    private float particleBrightness = 1.48f;
    private float particleDuration = 1.75f;
    private float explosionSize = 360f;
    private float explosionSize2 = 150f;
    private float explosionDuration = 0.33f;
    private float explosionDuration2 = 1.4f;

    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {

        //Calculate Angle
        float interceptAngle = VectorUtils.getAngle(projectile.getLocation(), target.getLocation());
        // The reverse of the intercept line: 30 becomes 210 and 200 becomes 20.
        float complementOfIntercept = interceptAngle > 180 ? interceptAngle - 180 : interceptAngle + 180;
        // The midpoint of the two angles along the shorter arc: facing 10 and intercept 30 give 20,
        // and facing 340 and intercept 0 give 350.
        float correctAngle = projectile.getFacing() + MathUtils.getShortestRotation(projectile.getFacing(), interceptAngle) / 2;

        //Apply The Umph
        CombatUtils.applyForce(target, correctAngle, 5000);

        // Signed turn in -180 to 180 from the target's facing to the reversed intercept line.
        float offCourseAngle = MathUtils.getShortestRotation(target.getFacing(), complementOfIntercept);
        // A turn over 90 degrees is flipped and pulled 90 toward zero: 120 becomes -30 and -150
        // becomes 60. The result always lies within -90 to 90, and the second check cannot undo
        // the first because subtracting 90 leaves a positive value.
        if (Math.abs(offCourseAngle) > 90) {
            offCourseAngle = -offCourseAngle;
            if (offCourseAngle > 0) {
                offCourseAngle -= 90;
            }
            if (offCourseAngle < 0) {
                offCourseAngle += 90;
            }
        }

        // The clamped angle is used directly as the spin rate in degrees per second, replacing any
        // spin the target had.
        target.setAngularVelocity(offCourseAngle);

        //Impact particles and explosions, only when on screen
        if (MagicRender.screenCheck(0.2f, point)) {
            // Copies, so scaling them does not change the projectile's own velocity; they carry 5%
            // and 10% of it.
            particleVelocity1 = new Vector2f(projectile.getVelocity());
            particleVelocity2 = new Vector2f(projectile.getVelocity());
            particleVelocity1.scale(0.05f);
            particleVelocity2.scale(0.1f);

            engine.addHitParticle(point, particleVelocity1, particleSize, particleBrightness, particleDuration, particleColor);
            engine.addHitParticle(point, particleVelocity2, particleSize, particleBrightness, particleDuration, particleColor);

            // A large, short flash of 360 for 0.33 seconds and a smaller, longer one of 150 for
            // 1.4 seconds.
            engine.spawnExplosion(point, particleVelocity1, particleColor, explosionSize, explosionDuration);
            engine.spawnExplosion(point, particleVelocity2, particleColor, explosionSize2, explosionDuration2);
        }
    }
}
