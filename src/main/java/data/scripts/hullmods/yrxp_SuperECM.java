/*
 * Hull modification that adds a flat 10-point electronic warfare bonus under the key ID. In combat
 * the bonus is dropped while the ship system has any effect level and restored once the system is
 * idle. advanceInCombat also draws a glow every unpaused frame and, on a randomised timer, a
 * zero-damage EMP arc with a sound. It uses a small radius and yellow-red colours while the system
 * runs, and a large radius and purple-blue colours otherwise. After ship creation the standard
 * "ecm" hullmod is removed from the variant and replaced by a warning hullmod.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Adds a flat electronic warfare bonus while the ship system is inactive.<br/>
 * Not compatible with the normal ECM hullmod.
 */
public class yrxp_SuperECM extends BaseHullMod {

    /**
     * Arc colours keyed by the literal strings "active" and "inactive"; any other key returns
     * null.
     */
    private static final Map<String, Color> FRINGE_COLOR = new HashMap<>();
    private static final Map<String, Color> CORE_COLOR = new HashMap<>();
    /**
     * Time between arcs while the system runs; IntervalUtil picks a random interval between 0.05
     * and 0.2 seconds.
     */
    private final IntervalUtil activeTimer = new IntervalUtil(
            0.05f, 0.2f
    );
    /**
     * Time between arcs while the system is idle, between 0.1 and 2 seconds, so idle arcs come
     * less often.
     */
    private final IntervalUtil inactiveTimer = new IntervalUtil(
            0.1f, 2f
    );
    private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
    private final String ERROR = "yrxp_IncompatibleHullmodWarning";

    static {
        FRINGE_COLOR.put("active", new Color(200, 200, 100, 200));
        FRINGE_COLOR.put("inactive", new Color(200, 100, 200, 255));
        CORE_COLOR.put("active", new Color(250, 100, 100, 200));
        CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));

        BLOCKED_HULLMODS.add("ecm");
    }

    /**
     * Added as flat points to electronic_warfare_flat, while getDescriptionParam prints it as
     * "10%".
     */
    public static float ECM_BONUS = 10f;
    public static String ID = "yrxp_super_ecm";

    
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) {
            return (Math.round(ECM_BONUS)) + "%";
        }
        return null;
    }


    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Uses the constant ID rather than the id argument, so that advanceInCombat can unmodify
        // and reapply this same modifier entry.
        stats.getDynamic().getMod("electronic_warfare_flat").modifyFlat(ID, ECM_BONUS);
    }


    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        for (String hullmodId : BLOCKED_HULLMODS) {
            if (ship.getVariant().getHullMods().contains(hullmodId)) {
                ship.getVariant().removeMod(hullmodId);
                ship.getVariant().addMod(ERROR);
            }
        }
    }


    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {

        //adjust ECM rating here
        if (ship.getSystem() != null && ship.getSystem().getEffectLevel() > 0.0F) {
            // The bonus is dropped on every frame the system has any effect level and restored on
            // the first frame it is back at zero. A ship without a system counts as idle.
            ship.getMutableStats().getDynamic().getMod("electronic_warfare_flat").unmodify(ID);

            // The glow particle is drawn at twice this size, 500, with brightness 1 and a 0.01
            // second life, so it is re-added on every unpaused frame to stay visible.
            float fxRadius = 250;
            if (!Global.getCombatEngine().isPaused()) {
                Global.getCombatEngine().addSmoothParticle(ship.getLocation(), ship.getVelocity(), fxRadius * 2, 1, 0.01F, new Color(0.1F, 0.1F, 0.0F));
            }

            // Only this timer advances while the system runs; inactiveTimer keeps its progress
            // until the system stops.
            activeTimer.advance(amount);
            if (activeTimer.intervalElapsed()) {
                MathUtils.getPointOnCircumference(ship.getLocation(), MathUtils.getRandomNumberInRange(5f, 20f), MathUtils.getRandomNumberInRange(0f, 360f));
                // The arc ends 5 to 250 units from the ship at a random angle. Zero damage and
                // zero EMP make it purely visual, and the 100000 range is far beyond any end point
                // within fxRadius.
                Vector2f point2 = MathUtils.getPointOnCircumference(ship.getLocation(), MathUtils.getRandomNumberInRange(5f, fxRadius), MathUtils.getRandomNumberInRange(0f, 360f));
                Global.getSoundPlayer().playSound("tachyon_lance_emp_impact", 1.0F, 1.0F, ship.getLocation(), ship.getVelocity());
                Global.getCombatEngine().spawnEmpArc(ship, point2, null, ship,
                        DamageType.ENERGY,
                        0f, // damage
                        0f, // emp
                        100000f, // max range
                        null, // impact sound
                        8f, // thickness
                        FRINGE_COLOR.get("active"), // fringe
                        CORE_COLOR.get("active") // core
                );
            }

        } else {
            // Re-applied on every idle frame; modifyFlat with the same ID replaces the entry
            // rather than stacking it.
            ship.getMutableStats().getDynamic().getMod("electronic_warfare_flat").modifyFlat(ID, ECM_BONUS);

            // Idle effects reach five times further: a 2500 glow and arc end points up to 1250
            // units out.
            float fxRadius = 1250;
            if (!Global.getCombatEngine().isPaused()) {
                Global.getCombatEngine().addSmoothParticle(ship.getLocation(), ship.getVelocity(), fxRadius * 2, 1, 0.01F, new Color(0.1F, 0.0F, 0.15F));
            }

            inactiveTimer.advance(amount);
            if (inactiveTimer.intervalElapsed()) {
                MathUtils.getPointOnCircumference(ship.getLocation(), MathUtils.getRandomNumberInRange(5f, 20f), MathUtils.getRandomNumberInRange(0f, 360f));
                Vector2f point2 = MathUtils.getPointOnCircumference(ship.getLocation(), MathUtils.getRandomNumberInRange(5f, fxRadius), MathUtils.getRandomNumberInRange(0f, 360f));
                Global.getSoundPlayer().playSound("tachyon_lance_emp_impact", 1.0F, 1.0F, ship.getLocation(), ship.getVelocity());
                Global.getCombatEngine().spawnEmpArc(ship, point2, null, ship,
                        DamageType.ENERGY,
                        0f, // damage
                        0f, // emp
                        100000f, // max range
                        null, // impact sound
                        10f, // thickness
                        FRINGE_COLOR.get("inactive"), // fringe
                        CORE_COLOR.get("inactive") // core
                );
            }
        }
    }
}
