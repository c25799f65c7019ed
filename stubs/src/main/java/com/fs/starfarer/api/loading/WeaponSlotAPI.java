// Stand-in for Starsector's WeaponSlotAPI.
package com.fs.starfarer.api.loading;

public interface WeaponSlotAPI {
    String getId();
    float getAngle();
    void setAngle(float angle);
    boolean isHidden();
}
