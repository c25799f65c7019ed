// Stand-in for the game's weapon slot.
package com.fs.starfarer.loading;

import com.fs.starfarer.api.loading.WeaponSlotAPI;

public class WeaponSlot implements WeaponSlotAPI {
    public String id;
    public float angle;
    public boolean hidden;

    public WeaponSlot(String id, float angle) {
        this.id = id;
        this.angle = angle;
    }

    public String getId() { return id; }
    public float getAngle() { return angle; }
    public void setAngle(float angle) { this.angle = angle; }
    public boolean isHidden() { return hidden; }
}
