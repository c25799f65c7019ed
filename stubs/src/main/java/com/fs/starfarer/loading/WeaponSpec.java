// Stand-in for the game's weapon spec: id, manufacturer and barrel offsets.
package com.fs.starfarer.loading;

import com.fs.starfarer.api.loading.WeaponSpecAPI;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

/**
 * Every spec starts with the same fixed manufacturer, whatever its weapon id, whereas the game
 * reads each weapon's manufacturer from its loaded data.
 */
public class WeaponSpec implements WeaponSpecAPI {
    public String weaponId, manufacturer = "Yuri Expedition";
    public List<Vector2f> turretFireOffsets = new ArrayList<>();
    public List<Float> turretAngleOffsets = new ArrayList<>(), hardpointAngleOffsets = new ArrayList<>(),
            hiddenAngleOffsets = new ArrayList<>();

    public WeaponSpec(String weaponId) { this.weaponId = weaponId; }

    public WeaponSpec copy() {
        WeaponSpec c = new WeaponSpec(weaponId);
        c.manufacturer = manufacturer;
        for (Vector2f v : turretFireOffsets) c.turretFireOffsets.add(new Vector2f(v));
        c.turretAngleOffsets.addAll(turretAngleOffsets);
        c.hardpointAngleOffsets.addAll(hardpointAngleOffsets);
        c.hiddenAngleOffsets.addAll(hiddenAngleOffsets);
        return c;
    }

    public String getWeaponId() { return weaponId; }
    public String getManufacturer() { return manufacturer; }
    public List<Vector2f> getTurretFireOffsets() { return turretFireOffsets; }
    public List<Float> getTurretAngleOffsets() { return turretAngleOffsets; }
    public List<Float> getHardpointAngleOffsets() { return hardpointAngleOffsets; }
    public List<Float> getHiddenAngleOffsets() { return hiddenAngleOffsets; }
}
