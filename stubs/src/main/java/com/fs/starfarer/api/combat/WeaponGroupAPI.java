// Stand-in for Starsector's WeaponGroupAPI.
package com.fs.starfarer.api.combat;

import java.util.List;

public interface WeaponGroupAPI {
    List<WeaponAPI> getWeaponsCopy();
    boolean isAutofiring();
    void toggleOn();
}
