// Stand-in for Starsector's ApplyDamageResultAPI.
package com.fs.starfarer.api.combat.listeners;

public interface ApplyDamageResultAPI {
}
