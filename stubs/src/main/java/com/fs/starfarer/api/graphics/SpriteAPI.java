// Stand-in for Starsector's SpriteAPI: kept values only, nothing drawn.
package com.fs.starfarer.api.graphics;

import java.awt.Color;

public interface SpriteAPI {
    float getAngle();
    void setAngle(float angle);
    float getCenterX();
    float getCenterY();
    void setCenter(float x, float y);
    Color getColor();
    void setColor(Color color);
}
