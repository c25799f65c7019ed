// Stand-in for Starsector's weapon damage.
package com.fs.starfarer.api.combat;

public interface DamageAPI {
    float getDamage();
    float computeDamageDealt(float elapsed);
}
