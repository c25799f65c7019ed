// Stand-in for MagicLib's MagicRender (a renderer): only the screen check the mod calls, against the engine viewport.
package data.scripts.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import org.lwjgl.util.vector.Vector2f;

public final class MagicRender {
    private MagicRender() {
    }

    /**
     * True when {@code loc} lies inside the engine's visible rectangle with its width and height grown by the
     * fraction {@code margin} (0.1 = 10% larger, centred on the view); false without an engine or viewport.
     */
    public static boolean screenCheck(float margin, Vector2f loc) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || loc == null) {
            return false;
        }
        ViewportAPI viewport = engine.getViewport();
        if (viewport == null || viewport.getCenter() == null) {
            return false;
        }
        Vector2f center = viewport.getCenter();
        float halfW = viewport.getVisibleWidth() * (1f + margin) / 2f;
        float halfH = viewport.getVisibleHeight() * (1f + margin) / 2f;
        return Math.abs(loc.x - center.x) <= halfW && Math.abs(loc.y - center.y) <= halfH;
    }
}
