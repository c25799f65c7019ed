// Stand-in for Starsector's TooltipMakerAPI: the members the mod calls.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface TooltipMakerAPI {
    void addPara(String format, float pad, Color color, Color highlight, String... values);
    void addPara(String text, float pad, Color color);
    void addPara(String format, float pad, Color highlight, String... values);
    void addSectionHeading(String text, Color textColor, Color bgColor, Alignment align, float pad);
    TooltipMakerAPI beginImageWithText(String spriteName, float imageHeight);
    void addImageWithText(float pad);
    void setBulletedListMode(String bullet);
    String getText();
}
