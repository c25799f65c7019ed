// Stand-in for Starsector's Misc: the colour helpers and targeting radius the mod calls, plain.
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public class Misc {
    public static Color getHighlightColor() { return new Color(255, 200, 0); }
    public static Color getGrayColor() { return new Color(128, 128, 128); }
    public static Color getPositiveHighlightColor() { return new Color(100, 255, 100); }
    public static Color getNegativeHighlightColor() { return new Color(255, 80, 80); }
    public static Color getStoryDarkColor() { return new Color(60, 120, 150); }
    public static Color getStoryOptionColor() { return new Color(120, 220, 255); }

    public static Color scaleColorOnly(Color c, float factor) {
        return new Color(Math.min(255, Math.round(c.getRed() * factor)), Math.min(255, Math.round(c.getGreen() * factor)),
                Math.min(255, Math.round(c.getBlue() * factor)), c.getAlpha());
    }

    public static Color setAlpha(Color c, int alpha) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, alpha)));
    }

    /** Distance from the target's centre to its edge toward `from` (its collision radius; shield radius when asked and on). */
    public static float getTargetingRadius(Vector2f from, CombatEntityAPI target, boolean considerShield) {
        if (considerShield && target instanceof ShipAPI && ((ShipAPI) target).getShield() != null
                && ((ShipAPI) target).getShield().isOn()) {
            return ((ShipAPI) target).getShield().getRadius();
        }
        return target.getCollisionRadius();
    }
}
