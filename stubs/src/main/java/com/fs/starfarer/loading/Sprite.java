// Stand-in for the game's sprite: kept angle, centre and colour; nothing drawn.
package com.fs.starfarer.loading;

import com.fs.starfarer.api.graphics.SpriteAPI;
import java.awt.Color;

public class Sprite implements SpriteAPI {
    public float angle, centerX, centerY;
    public Color color = Color.WHITE;

    public float getAngle() { return angle; }
    public void setAngle(float angle) { this.angle = angle; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public void setCenter(float x, float y) { centerX = x; centerY = y; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
}
