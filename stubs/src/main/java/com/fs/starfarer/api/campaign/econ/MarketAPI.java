// Stand-in for Starsector's MarketAPI: the members the mod calls.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableStat;
import java.util.ArrayList;
import java.util.List;

public interface MarketAPI {
    enum SurveyLevel { NONE, SEEN, PRELIMINARY, FULL }
    enum MarketInteractionMode { LOCAL, REMOTE }

    String getId();
    String getName();
    void setName(String name);
    int getSize();
    void setSize(int size);
    String getFactionId();
    void setFactionId(String id);
    FactionAPI getFaction();
    SectorEntityToken getPrimaryEntity();
    void setPrimaryEntity(SectorEntityToken entity);
    PlanetAPI getPlanetEntity();
    String getEconGroup();
    void setEconGroup(String group);
    boolean isInEconomy();
    void setSurveyLevel(SurveyLevel level);
    void addCondition(String id);
    void addSubmarket(String id);
    void addIndustry(String id);
    void addIndustry(String id, ArrayList<String> params);
    void removeIndustry(String id, MarketInteractionMode mode, boolean forUpgrade);
    boolean hasIndustry(String id);
    Industry getIndustry(String id);
    List<Industry> getIndustries();
    void reapplyIndustries();
    PersonAPI getAdmin();
    void setAdmin(PersonAPI admin);
    void addPerson(PersonAPI person);
    List<PersonAPI> getPeopleCopy();
    CommDirectoryAPI getCommDirectory();
    MemoryAPI getMemoryWithoutUpdate();
    CommodityOnMarketAPI getCommodityData(String commodityId);
    MutableStat getTariff();
    MutableStat getStability();
    MutableMarketStatsAPI getStats();
}
