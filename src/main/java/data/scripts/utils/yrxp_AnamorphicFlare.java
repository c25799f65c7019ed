package data.scripts.utils;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

/**
 * Lens-flare burst drawn with zero-damage EMP arcs. Each arc crosses point, running out both ways
 * along angle plus a random offset within +-spread.
 */
public class yrxp_AnamorphicFlare {

    /**
     * Each arc reaches this far from the centre on either side.
     */
    private static final float HALF_LENGTH = 400f;
    /**
     * A fringeGain of this value lets the fringe reach full strength at brightness 1. The callers
     * pass 1 to 5.
     */
    private static final float FULL_FRINGE_GAIN = 5f;

    /**
     * thickness sets both the arc count (1 + 10 x thickness, rounded) and the arc width (100 x
     * thickness, at least 1). brightness scales the core alpha; brightness x fringeGain scales the
     * fringe alpha. Both are clamped to the colours' own alpha.
     */
    public static void createFlare(ShipAPI origin, Vector2f point, CombatEngineAPI engine, float brightness, float thickness,
                                   float angle, float spread, float fringeGain, Color fringe, Color core) {
        // Callers may pass a live location vector, so the centre is copied before anything moves it.
        Vector2f centre = new Vector2f(point);

        int count = 1 + Math.round(thickness * 10f);
        float width = Math.max(1f, thickness * 100f);

        Color coreColor = scaleAlpha(core, brightness);
        Color fringeColor = scaleAlpha(fringe, brightness * fringeGain / FULL_FRINGE_GAIN);

        for (int i = 0; i < count; i++) {
            float direction = angle + MathUtils.getRandomNumberInRange(-spread, spread);
            Vector2f from = MathUtils.getPointOnCircumference(centre, HALF_LENGTH, direction + 180f);
            Vector2f to = MathUtils.getPointOnCircumference(centre, HALF_LENGTH, direction);
            // Zero damage and zero EMP: the arc is only drawn.
            engine.spawnEmpArc(origin, from, null, new SimpleEntity(to),
                    DamageType.ENERGY, 0f, 0f, 100000f, null, width, fringeColor, coreColor);
        }
    }

    private static Color scaleAlpha(Color color, float factor) {
        float f = Math.max(0f, Math.min(1f, factor));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(color.getAlpha() * f));
    }
}
