// Stand-in for Starsector's skill spec.
package com.fs.starfarer.api.characters;

public interface SkillSpecAPI {
    String getId();
    String getGoverningAptitudeId();
}
