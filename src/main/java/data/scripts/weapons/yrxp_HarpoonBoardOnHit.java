/*
 * On a hull hit, pulls the struck entity and the firing ship toward each other with an equal force
 * of 1000 each, and plays a reel sound when the impact is near the screen. Shield hits do nothing
 * at all.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.util.MagicRender;

import java.awt.Color;

import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_HarpoonBoardOnHit implements OnHitEffectPlugin {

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
        boolean shouldReel = !shieldHit;
        if (!shouldReel) {
            return;
        }

        // Angle from the firing ship to the target's center, not to the impact point.
        float parentShipAngle = VectorUtils.getAngle(projectile.getSource().getLocation(), target.getLocation());

        // Reverses the line so it points from the target back toward the shooter; 30 becomes 210.
        // The value may go past 360, which the force direction still handles as the same heading.
        float targetShipAngle = parentShipAngle + 180;

        CombatUtils.applyForce(target, targetShipAngle, 1000);
        CombatUtils.applyForce(projectile.getSource(), parentShipAngle, 1000);

        // The sound plays only if the impact point is on screen, allowing a 0.2 margin.
        if (MagicRender.screenCheck(0.2f, point)) {
            Global.getSoundPlayer().playSound("yrex_harpoon_reel", 1f, 1f, point, target.getVelocity());
        }
    }
}
