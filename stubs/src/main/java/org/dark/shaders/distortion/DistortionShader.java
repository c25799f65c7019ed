// Stand-in for GraphicsLib's DistortionShader (a renderer): plain, keeps every distortion added, draws nothing.
package org.dark.shaders.distortion;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import java.util.ArrayList;
import java.util.List;

public final class DistortionShader {
    /** Every distortion added, in order. */
    public static final List<DistortionAPI> ADDED = new ArrayList<>();

    private DistortionShader() {
    }

    /** Keeps the distortion and writes a line to the engine's visual log. */
    public static void addDistortion(DistortionAPI distortion) {
        ADDED.add(distortion);
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine != null) {
            engine.addVisualLog("distortion " + distortion);
        }
    }
}
