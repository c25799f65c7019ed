// Stand-in for the game's weapon group: its weapons and autofire toggle.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import java.util.ArrayList;
import java.util.List;

public class WeaponGroup implements WeaponGroupAPI {
    public final List<WeaponAPI> weapons = new ArrayList<>();
    public boolean autofiring;

    public List<WeaponAPI> getWeaponsCopy() { return new ArrayList<>(weapons); }
    public boolean isAutofiring() { return autofiring; }
    public void toggleOn() { autofiring = true; }
    public void toggleOff() { autofiring = false; }
}
