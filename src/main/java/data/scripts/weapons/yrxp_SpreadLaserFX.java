/*
 * Adds decorative EMP arcs to a beam while it fires, unless the VFX setting is off. After a random
 * wait of 0.2 to 2 seconds, it checks the beam. If the beam is hitting something that is not a
 * shield, and its end is on screen, it spawns an arc from the beam's origin to the target with
 * random width and colors. It also plays an impact sound at the beam's end.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.MagicRender;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class yrxp_SpreadLaserFX implements BeamEffectPlugin {

    private static final Map<Integer, Color> FRINGE_COLOR = new HashMap<Integer, Color>();
    private static final Map<Integer, Color> CORE_COLOR;

    static {
        FRINGE_COLOR.put(0, new Color(0, 200, 100, 255));
        FRINGE_COLOR.put(1, new Color(0, 0, 255, 255));
        FRINGE_COLOR.put(2, new Color(0, 180, 255, 255));
        CORE_COLOR = new HashMap<Integer, Color>();
        CORE_COLOR.put(0, new Color(200, 200, 0, 255));
        CORE_COLOR.put(1, new Color(255, 200, 0, 255));
        CORE_COLOR.put(2, new Color(0, 180, 255, 255));
    }

    /**
     * Random wait between arc attempts, from 0.2 to 2 seconds.
     */
    private IntervalUtil fxInterval = new IntervalUtil(0.2f, 2f);
    private boolean hasCheckedSettings = false, showVFX = true;

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {

        // The setting is read on the first frame and cached for the plugin's lifetime.
        if (!hasCheckedSettings) {
            showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
            hasCheckedSettings = true;
        }

        if (!showVFX) {return;}
        fxInterval.advance(amount);
        // The interval is re-randomized before the checks. So an attempt skipped for lack of a
        // target, or because of a shield hit, still waits a full new interval.
        if (fxInterval.intervalElapsed()) {
            fxInterval.randomize();
            if (beam.getDamageTarget() == null) return;
            if (beam.getDamageTarget() instanceof ShipAPI) {
                ShipAPI target = (ShipAPI) beam.getDamageTarget();
                // A ship whose shield arc covers the beam end counts as shielded and gets no arc.
                boolean hitShield = target.getShield() != null && target.getShield().isWithinArc(beam.getTo());
                if (hitShield) return;
            }
            Vector2f origin = beam.getFrom(), dest = beam.getTo();
            // The key range 0 to size()-1, here 0 to 2, matches the map keys. The arc starts at
            // the beam origin with a null anchor and deals 100 energy damage and 100 EMP.
            if (MagicRender.screenCheck(0.1f, beam.getTo())) {
                Global.getCombatEngine().spawnEmpArc(beam.getSource(), origin, null, beam.getDamageTarget(), DamageType.ENERGY, 100f, 100f, 100000f, null, MathUtils.getRandomNumberInRange(5f, 40f), FRINGE_COLOR.get(MathUtils.getRandomNumberInRange(0, FRINGE_COLOR.size()-1)), CORE_COLOR.get(MathUtils.getRandomNumberInRange(0, CORE_COLOR.size()-1)));
                Global.getSoundPlayer().playSound("tachyon_lance_emp_impact", 1f, 1f, dest, beam.getSource().getVelocity());
            }
        }
    }
}
