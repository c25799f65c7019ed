// Stand-in for Starsector's BaseIndustry: demand against the market's stock, stability and AI-core hooks, plain.
package com.fs.starfarer.api.impl.campaign.econ.impl;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.impl.campaign.ids.Commodities;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseIndustry implements Industry {
    public static float UPKEEP_MULT = 0.75f;
    public static int DEMAND_REDUCTION = 1;

    protected String id;
    protected MarketAPI market;
    protected String aiCoreId;
    /**
     * No method here writes to supply, so it stays empty; Starsector's industries fill it through
     * supply calls.
     */
    protected final Map<String, Integer> supply = new LinkedHashMap<>();
    protected final Map<String, Integer> demand = new LinkedHashMap<>();
    protected final MutableStat demandReduction = new MutableStat(0);
    /** Set by the host while the industry is being built or is disrupted. */
    public boolean building, disrupted;

    public void init(String id, MarketAPI market) {
        this.id = id;
        this.market = market;
    }

    public String getId() { return id; }
    public String getAICoreId() { return aiCoreId; }
    public void setAICoreId(String coreId) { aiCoreId = coreId; }
    public Map<String, Integer> getDemand() { return demand; }

    public void apply() { apply(true); }

    /**
     * Here withIncomeUpdate is ignored and only demand and AI-core effects are redone;
     * Starsector's apply also updates supply, upkeep and income.
     */
    public void apply(boolean withIncomeUpdate) {
        demand.clear();
        demandReduction.unmodify();
        // Only an alpha core gets its own branch; a beta or gamma core falls to
        // applyNoAICoreModifiers, unlike Starsector, which has hooks for each core.
        if (Commodities.ALPHA_CORE.equals(aiCoreId)) {
            applyAlphaCoreModifiers();
            applyAlphaCoreSupplyAndDemandModifiers();
        } else {
            applyNoAICoreModifiers();
        }
    }

    public void unapply() {
        demand.clear();
    }

    protected void demand(String commodityId, int quantity) {
        demand.put(commodityId, Math.max(0, quantity - Math.round(demandReduction.getModifiedValue())));
    }

    protected Pair<String, Integer> getMaxDeficit(String... commodityIds) {
        Pair<String, Integer> max = new Pair<>(null, 0);
        for (String c : commodityIds) {
            CommodityOnMarketAPI com = market.getCommodityData(c);
            int deficit = Math.max(0, demand.getOrDefault(c, 0) - com.getAvailable());
            if (deficit > max.two) {
                max.one = c;
                max.two = deficit;
            }
        }
        return max;
    }

    /** 1 when nothing is short, else 1 minus the largest share of a demand that is missing. */
    protected float getDeficitMult(String... commodityIds) {
        float worst = 0f;
        for (String c : commodityIds) {
            int wanted = demand.getOrDefault(c, 0);
            if (wanted <= 0) continue;
            int deficit = Math.max(0, wanted - market.getCommodityData(c).getAvailable());
            worst = Math.max(worst, deficit / (float) wanted);
        }
        return 1f - worst;
    }

    protected String getDeficitText(String commodityId) {
        return "Shortage of " + commodityId;
    }

    protected String getModId() { return "ind_" + id; }
    protected String getModId(int index) { return "ind_" + id + "_" + index; }
    protected String getNameForModifier() { return id; }

    protected int getBaseStabilityMod() { return 0; }

    protected Pair<String, Integer> getStabilityAffectingDeficit() { return new Pair<>(null, 0); }

    protected void modifyStabilityWithBaseMod() {
        int mod = getBaseStabilityMod() - getStabilityAffectingDeficit().two;
        market.getStability().modifyFlat(getModId(), mod, getNameForModifier());
    }

    protected void unmodifyStabilityWithBaseMod() {
        market.getStability().unmodifyFlat(getModId());
    }

    public boolean isHidden() { return false; }
    public boolean isFunctional() { return !building && !disrupted; }
    public boolean isAvailableToBuild() { return true; }
    public boolean showWhenUnavailable() { return true; }
    public boolean isDemandLegal(CommodityOnMarketAPI com) { return !com.isIllegal(); }
    public boolean isSupplyLegal(CommodityOnMarketAPI com) { return !com.isIllegal(); }

    protected void applyAlphaCoreModifiers() {}
    protected void applyNoAICoreModifiers() {}
    protected void applyAlphaCoreSupplyAndDemandModifiers() {
        demandReduction.modifyFlat(getModId(0), DEMAND_REDUCTION);
    }

    protected boolean hasPostDemandSection(boolean hasDemand, IndustryTooltipMode mode) { return false; }
    protected void addPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, IndustryTooltipMode mode) {}
    protected void addAlphaCoreDescription(TooltipMakerAPI tooltip, AICoreDescriptionMode mode) {}

    /** The tooltip the game shows for the industry: its demand, then the post-demand and AI-core sections. */
    public void createTooltip(IndustryTooltipMode mode, TooltipMakerAPI tooltip) {
        boolean hasDemand = !demand.isEmpty();
        for (Map.Entry<String, Integer> e : demand.entrySet()) {
            tooltip.addPara("Demand: %s " + e.getKey(), 3f, Misc.getHighlightColor(), "" + e.getValue());
        }
        if (hasPostDemandSection(hasDemand, mode)) addPostDemandSection(tooltip, hasDemand, mode);
        if (Commodities.ALPHA_CORE.equals(aiCoreId)) addAlphaCoreDescription(tooltip, AICoreDescriptionMode.INDUSTRY_TOOLTIP);
    }

    protected void addStabilityPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, IndustryTooltipMode mode) {
        int stability = getBaseStabilityMod();
        tooltip.addPara("Stability bonus: %s", 10f, Misc.getHighlightColor(), (stability >= 0 ? "+" : "") + stability);
    }

    protected void addGroundDefensesImpactSection(TooltipMakerAPI tooltip, float bonus, String... commodities) {
        float mult = getDeficitMult(commodities);
        tooltip.addPara("Ground defense strength: %s", 10f, Misc.getHighlightColor(), "\u00D7" + (1f + bonus * mult));
    }
}
