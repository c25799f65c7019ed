// Stand-in for Starsector's ArmorGridAPI.
package com.fs.starfarer.api.combat;

public interface ArmorGridAPI {
    int getAbove();
    int getRightOf();
    float getMaxArmorInCell();
    float getArmorValue(int x, int y);
    void setArmorValue(int x, int y, float value);
}
