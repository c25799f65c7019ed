// Stand-in for Starsector's MutableCharacterStatsAPI: skill levels by id.
package com.fs.starfarer.api.characters;

import java.util.List;

public interface MutableCharacterStatsAPI {
    interface SkillLevelAPI {
        SkillSpecAPI getSkill();
        float getLevel();
    }

    float getSkillLevel(String skillId);
    void setSkillLevel(String skillId, float level);
    List<SkillLevelAPI> getSkillsCopy();
}
