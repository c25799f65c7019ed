// Stand-in for the game's person: plain name, portrait, faction, rank, post, skills, personality and memory.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.*;

public class Person implements PersonAPI, PersonalityAPI {
    private static int nextId;

    public final String id = "person_" + (nextId++);
    public final FullName name = new FullName("", "", FullName.Gender.ANY);
    public String portraitSprite, factionId, rankId, postId, personality = "steady";
    public final CharacterStats stats = new CharacterStats();
    public final Memory memory = new Memory();

    public String getId() { return id; }
    public FullName getName() { return name; }
    public String getNameString() { return name.getFullName(); }
    public void setGender(FullName.Gender gender) { name.setGender(gender); }
    public String getPortraitSprite() { return portraitSprite; }
    public void setPortraitSprite(String sprite) { portraitSprite = sprite; }
    public FactionAPI getFaction() { return Global.getSector() == null ? null : Global.getSector().getFaction(factionId); }
    public void setFaction(String factionId) { this.factionId = factionId; }
    public void setRankId(String rankId) { this.rankId = rankId; }
    public void setPostId(String postId) { this.postId = postId; }
    public MutableCharacterStatsAPI getStats() { return stats; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    public PersonalityAPI getPersonalityAPI() { return this; }
}
