// Stand-in for MagicLib's MagicFakeBeamPlugin (a renderer): plain, records each beam and logs it, draws nothing.
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public final class MagicFakeBeamPlugin {
    /** One visual beam as it was added. */
    public record Beam(float fullDuration, float fadeDuration, float width, Vector2f from, float angle, float length,
                       Color coreColor, Color fringeColor) {
    }

    /** Every beam added, in order. */
    public static final List<Beam> BEAMS = new ArrayList<>();

    private MagicFakeBeamPlugin() {
    }

    /** Records a purely visual beam and writes a line to the engine's visual log. */
    public static void addBeam(float fullDuration, float fadeDuration, float width, Vector2f from, float angle,
                               float length, Color coreColor, Color fringeColor) {
        Vector2f start = from == null ? null : new Vector2f(from);
        BEAMS.add(new Beam(fullDuration, fadeDuration, width, start, angle, length, coreColor, fringeColor));
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine != null) {
            engine.addVisualLog("fake beam from " + start + " angle " + angle + " length " + length
                    + " width " + width + " for " + fullDuration + "+" + fadeDuration + "s");
        }
    }
}
