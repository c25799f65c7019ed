// Stand-in for the game's engine controller: engines with slots; flame changes are kept, nothing drawn.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class EngineController implements ShipEngineControllerAPI {
    public static class Engine implements ShipEngineAPI, EngineSlotAPI {
        public final Vector2f location = new Vector2f();
        public float width = 10f;

        public Vector2f getLocation() { return location; }
        public EngineSlotAPI getEngineSlot() { return this; }
        public float getWidth() { return width; }
    }

    public final List<ShipEngineAPI> engines = new ArrayList<>();
    public final Map<EngineSlotAPI, Float> flameLevels = new HashMap<>();
    public boolean flamedOut;
    public float lengthMult = 1f;
    public Color color;

    public List<ShipEngineAPI> getShipEngines() { return engines; }
    public boolean isFlamedOut() { return flamedOut; }
    /**
     * Each call replaces the length multiplier whatever the source, and widthMult and glowMult are
     * ignored, though the game applies them to the flame.
     */
    public void extendFlame(Object source, float lengthMult, float widthMult, float glowMult) { this.lengthMult = lengthMult; }
    public void fadeToOtherColor(Object source, Color color, Color contrailColor, float effectLevel, float maxBlend) {
        this.color = color;
    }
    public void setFlameLevel(EngineSlotAPI slot, float level) { flameLevels.put(slot, level); }
}
