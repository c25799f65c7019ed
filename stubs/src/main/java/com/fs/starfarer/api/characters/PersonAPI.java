// Stand-in for Starsector's PersonAPI.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface PersonAPI {
    String getId();
    FullName getName();
    String getNameString();
    void setGender(FullName.Gender gender);
    String getPortraitSprite();
    void setPortraitSprite(String sprite);
    FactionAPI getFaction();
    void setFaction(String factionId);
    void setRankId(String rankId);
    void setPostId(String postId);
    MutableCharacterStatsAPI getStats();
    MemoryAPI getMemoryWithoutUpdate();
    PersonalityAPI getPersonalityAPI();
}
