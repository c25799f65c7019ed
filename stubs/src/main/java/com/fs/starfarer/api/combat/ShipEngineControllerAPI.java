// Stand-in for Starsector's engine controller.
package com.fs.starfarer.api.combat;

import java.awt.Color;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public interface ShipEngineControllerAPI {
    interface ShipEngineAPI {
        Vector2f getLocation();
        EngineSlotAPI getEngineSlot();
    }

    List<ShipEngineAPI> getShipEngines();
    boolean isFlamedOut();
    void extendFlame(Object source, float lengthMult, float widthMult, float glowMult);
    void fadeToOtherColor(Object source, Color color, Color contrailColor, float effectLevel, float maxBlend);
    void setFlameLevel(EngineSlotAPI slot, float level);
}
