// Stand-in for Starsector's tooltip: keeps every heading and paragraph as text with its %s values filled in.
package com.fs.starfarer.settings;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Tooltip implements TooltipMakerAPI {
    public final List<String> lines = new ArrayList<>();
    public String bullet;

    private void add(String format, String... values) {
        String text = format;
        for (String v : values) {
            int i = text.indexOf("%s");
            if (i < 0) break;
            text = text.substring(0, i) + v + text.substring(i + 2);
        }
        lines.add((bullet != null ? bullet : "") + text.replace("%%", "%"));
    }

    /**
     * pad and both colours are ignored here, while the game's tooltip uses pad as space above the
     * paragraph and draws the text and its highlighted values in those colours.
     */
    public void addPara(String format, float pad, Color color, Color highlight, String... values) { add(format, values); }
    public void addPara(String text, float pad, Color color) { add(text); }
    public void addPara(String format, float pad, Color highlight, String... values) { add(format, values); }
    public void addSectionHeading(String text, Color textColor, Color bgColor, Alignment align, float pad) { lines.add(text); }
    public TooltipMakerAPI beginImageWithText(String spriteName, float imageHeight) { return this; }
    public void addImageWithText(float pad) {}
    public void setBulletedListMode(String bullet) { this.bullet = bullet; }
    public String getText() { return String.join("\n", lines); }
}
