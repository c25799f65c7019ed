// Stand-in for the game's character stats: skill levels by id.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.SkillSpecAPI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CharacterStats implements MutableCharacterStatsAPI {
    /** Skill id -> aptitude id, for skills the host knows; an unknown skill has no aptitude. */
    public static final Map<String, String> APTITUDES = new LinkedHashMap<>();
    public final Map<String, Float> skills = new LinkedHashMap<>();

    public float getSkillLevel(String skillId) { return skills.getOrDefault(skillId, 0f); }
    public void setSkillLevel(String skillId, float level) { skills.put(skillId, level); }

    public List<SkillLevelAPI> getSkillsCopy() {
        List<SkillLevelAPI> list = new ArrayList<>();
        for (Map.Entry<String, Float> e : skills.entrySet()) {
            String id = e.getKey();
            float level = e.getValue();
            SkillSpecAPI spec = new SkillSpecAPI() {
                public String getId() { return id; }
                public String getGoverningAptitudeId() { return APTITUDES.get(id); }
            };
            list.add(new SkillLevelAPI() {
                public SkillSpecAPI getSkill() { return spec; }
                public float getLevel() { return level; }
            });
        }
        return list;
    }
}
