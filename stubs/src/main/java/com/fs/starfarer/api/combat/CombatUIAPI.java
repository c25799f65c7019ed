// Stand-in for Starsector's combat UI: messages shown to the player.
package com.fs.starfarer.api.combat;

public interface CombatUIAPI {
    void addMessage(int priority, Object... parts);
}
