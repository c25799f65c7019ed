// Stand-in for the game's armour grid: a plain grid of cells around the ship's centre cell.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.ArmorGridAPI;

public class ArmorGrid implements ArmorGridAPI {
    public final float[][] cells;
    public final int rightOf, above;
    public float maxArmorInCell;

    public ArmorGrid(int width, int height, float maxArmorInCell) {
        cells = new float[width][height];
        rightOf = width / 2;
        above = height / 2;
        this.maxArmorInCell = maxArmorInCell;
        for (float[] column : cells) java.util.Arrays.fill(column, maxArmorInCell);
    }

    public int getAbove() { return above; }
    public int getRightOf() { return rightOf; }
    public float getMaxArmorInCell() { return maxArmorInCell; }
    public float getArmorValue(int x, int y) { return cells[x][y]; }
    public void setArmorValue(int x, int y, float value) { cells[x][y] = value; }
}
