// Stand-in for the game's market: plain industries (created from the class the industries list names),
// conditions, submarkets, people, comm directory, admin, memory, commodities, tariff and stability.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.econ.*;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.DynamicStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.settings.Settings;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Market implements MarketAPI, CommDirectoryAPI, MutableMarketStatsAPI {
    public static class Commodity implements CommodityOnMarketAPI {
        public final String id;
        public int maxSupply, maxDemand, available;
        public boolean illegal;
        public final MutableStat greed = new MutableStat(0f);

        public Commodity(String id) { this.id = id; }

        public String getId() { return id; }
        public int getMaxSupply() { return maxSupply; }
        public int getMaxDemand() { return maxDemand; }
        public int getAvailable() { return available; }
        public boolean isIllegal() { return illegal; }
        public MutableStat getGreed() { return greed; }
    }

    public final String id;
    public String name, factionId, econGroup;
    public int size;
    public SectorEntityToken primaryEntity;
    public SurveyLevel surveyLevel = SurveyLevel.NONE;
    public final List<String> conditions = new ArrayList<>(), submarkets = new ArrayList<>();
    public final Map<String, Industry> industries = new LinkedHashMap<>();
    public PersonAPI admin;
    public final List<PersonAPI> people = new ArrayList<>(), commDirectory = new ArrayList<>();
    public final Memory memory = new Memory();
    public final Map<String, Commodity> commodities = new LinkedHashMap<>();
    public final MutableStat tariff = new MutableStat(0f), stability = new MutableStat(5f);
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();

    public Market(String id, String name, int size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getFactionId() { return factionId; }
    public void setFactionId(String id) { factionId = id; }
    public FactionAPI getFaction() { return Global.getSector().getFaction(factionId); }
    public SectorEntityToken getPrimaryEntity() { return primaryEntity; }
    public void setPrimaryEntity(SectorEntityToken entity) { primaryEntity = entity; }
    /**
     * Every entity made by these stubs is a Token, which implements PlanetAPI, so a non-planet
     * primary entity is returned here too, where the game gives null.
     */
    public PlanetAPI getPlanetEntity() { return primaryEntity instanceof PlanetAPI ? (PlanetAPI) primaryEntity : null; }
    public String getEconGroup() { return econGroup; }
    public void setEconGroup(String group) { econGroup = group; }
    public boolean isInEconomy() {
        return Global.getSector() != null && Global.getSector().getEconomy().getMarket(id) == this;
    }
    public void setSurveyLevel(SurveyLevel level) { surveyLevel = level; }
    public void addCondition(String id) { conditions.add(id); }
    public void addSubmarket(String id) { submarkets.add(id); }

    public void addIndustry(String id) { addIndustry(id, null); }

    public void addIndustry(String id, ArrayList<String> params) {
        if (industries.containsKey(id)) return;
        Industry industry;
        String plugin = Settings.INDUSTRY_PLUGINS.get(id);
        try {
            industry = plugin == null ? new BaseIndustry() : (Industry) Class.forName(plugin).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Industry class " + plugin + " not found", e);
        }
        industry.init(id, this);
        industries.put(id, industry);
        industry.apply();
    }

    public void removeIndustry(String id, MarketInteractionMode mode, boolean forUpgrade) {
        Industry industry = industries.remove(id);
        if (industry != null) industry.unapply();
    }

    public boolean hasIndustry(String id) { return industries.containsKey(id); }
    public Industry getIndustry(String id) { return industries.get(id); }
    public List<Industry> getIndustries() { return new ArrayList<>(industries.values()); }
    public void reapplyIndustries() {
        for (Industry i : industries.values()) {
            i.unapply();
            i.apply();
        }
    }
    public PersonAPI getAdmin() { return admin; }
    public void setAdmin(PersonAPI admin) { this.admin = admin; }
    public void addPerson(PersonAPI person) { if (!people.contains(person)) people.add(person); }
    public List<PersonAPI> getPeopleCopy() { return new ArrayList<>(people); }
    public CommDirectoryAPI getCommDirectory() { return this; }
    public void addPerson(PersonAPI person, int index) { commDirectory.add(Math.min(index, commDirectory.size()), person); }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    public CommodityOnMarketAPI getCommodityData(String commodityId) { return commodities.computeIfAbsent(commodityId, Commodity::new); }
    public MutableStat getTariff() { return tariff; }
    public MutableStat getStability() { return stability; }
    public MutableMarketStatsAPI getStats() { return this; }
    public DynamicStatsAPI getDynamic() { return dynamic; }
}
