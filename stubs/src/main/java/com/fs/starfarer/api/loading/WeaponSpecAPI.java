// Stand-in for Starsector's weapon spec: id, manufacturer and the barrel offsets the mod edits.
package com.fs.starfarer.api.loading;

import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public interface WeaponSpecAPI {
    String getWeaponId();
    String getManufacturer();
    List<Vector2f> getTurretFireOffsets();
    List<Float> getTurretAngleOffsets();
    List<Float> getHardpointAngleOffsets();
    List<Float> getHiddenAngleOffsets();
}
