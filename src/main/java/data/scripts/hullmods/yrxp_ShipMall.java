/*
 * Turns a ship into a once-a-day vendor. While the player fleet is inside a star system,
 * advanceInCampaign sells consumer commodities from the fleet cargo to the nearest in-economy
 * market. It pays credits plus a service charge and costs the ship CR. Prices and sale counts
 * start from settings read once in the constructor. They then scale with market demand minus
 * supply, legality, greed, faction relation, market size, hull size and CR. hasDoneToday keeps a
 * per-member day record in the combat engine's custom data, so each member sells at most once per
 * clock day, while the applicability pair requires the forge hullmod with no other forge installed
 * and the tooltip hooks describe the effect.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.YRXPModPlugin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Hull mod whose state is the settings-derived prices and limits held in instance fields, plus the
 * cached combat engine that hasDoneToday stores its day record in.
 */
@SuppressWarnings("unused")
public class yrxp_ShipMall extends yrxp_ComplexHullMod {
    //play some sfx when sale occurs
    private static final Set<String> OTHER_FORGE_HULLMODS = new HashSet<String>();

    static {
        // Each of these four ids fills the single forge slot, so isApplicableToShip and
        // getUnapplicableReason reject the mall when any one of them is installed.
        OTHER_FORGE_HULLMODS.add("yrex_FuelForge");
        OTHER_FORGE_HULLMODS.add("yrex_RefineryForge");
        OTHER_FORGE_HULLMODS.add("yrex_SuppliesForge");
        OTHER_FORGE_HULLMODS.add("yrex_LobsterPot");
    }

    /**
     * Key under which the DailyCountData map is kept in the combat engine's custom data; it is
     * public and not final, so reassigning it would point hasDoneToday at a fresh, empty map.
     */
    public static String DATA_KEY;
    private static final Color INCOME_COLOR;
    private static final Color SELL_COLOR;
    private static final Color TEXT_COLOR;
    private static final Vector2f ZERO;
    /**
     * Hull size multiplier on the daily customer count; advanceInCampaign looks it up by the
     * variant's hull size and unboxes the result in arithmetic, so a hull size absent from this
     * map would throw there.
     */
    private static final Map<ShipAPI.HullSize, Integer> shipSizeEffect = new HashMap<>();
    /**
     * Only shown in text; the real effect is the 1.5 multiplier in applyEffectsBeforeShipCreation,
     * which this +50% matches, so the two must change together.
     */
    private static final float REPAIR_RATE_BONUS = 50.0f;

    static {
        DATA_KEY = "yrxp_mall_ship_key";
        INCOME_COLOR = new Color(120, 200, 120, 255);
        SELL_COLOR = new Color(255, 255, 100, 255);
        TEXT_COLOR = new Color(255, 255, 255, 80);
        ZERO = new Vector2f();

        // Frigates get 1 here even though isApplicableToShip refuses them; getDescriptionParam
        // still lists the frigate figure first.
        shipSizeEffect.put(ShipAPI.HullSize.DEFAULT, 1);
        shipSizeEffect.put(ShipAPI.HullSize.CAPITAL_SHIP, 8);
        shipSizeEffect.put(ShipAPI.HullSize.CRUISER, 4);
        shipSizeEffect.put(ShipAPI.HullSize.DESTROYER, 2);
        shipSizeEffect.put(ShipAPI.HullSize.FRIGATE, 1);
    }

    /**
     * Per-member record of the clock day on which that member last sold or was first seen, keyed
     * by the fleet member object.
     */
    public static class DailyCountData {
        /**
         * The stored value is compared with the clock's current day in hasDoneToday to decide
         * whether a new day has begun.
         */
        Map<FleetMemberAPI, Integer> counter  = new LinkedHashMap<FleetMemberAPI, Integer>();
    }
    /**
     * Cost fields are cargo units consumed per purchase and serve as divisors for how many
     * purchases the cargo can cover, so each should be positive; a zero cost makes that count
     * infinite or NaN.
     */
    private float domesticGoodsCost;
    private float luxuriesCost;
    private float lobsterCost;
    private float popCDCost;
    private float fashionCost;
    private float candyCost;
    private float sunflowerCost;
    private float kitsCost;
    private float cakeCost;
    /**
     * Value fields are base credits per purchase, before the market's price multiplier is applied.
     */
    private float moneyProducedFromDomesticGoods;
    private float moneyProducedFromLuxuries;
    private float moneyProducedFromLobsters;
    private float moneyProducedFromCDs;
    private float moneyProducedFromFashion;
    private float moneyProducedFromCandy;
    private float moneyProducedFromSunflower;
    private float moneyProducedFromKits;
    private float moneyProducedFromCake;
    /**
     * Credits per sold unit, scaled by the luxury price multiplier, paid on top of the sales
     * whenever any units were sold that day.
     */
    private float serviceCharge;
    /**
     * Caps the market-size term of the customer count and is the base for the per-hull-size maxima
     * shown in the description.
     */
    private int maxShoppingTimes;
    /**
     * Weight of the relation term: the relation level's upper bound is multiplied by this and
     * added to the capped market size.
     */
    private int repBonusTimes;
    /**
     * CR taken from the ship once on each day it sells anything, regardless of quantity.
     */
    private final float crCost;
    /**
     * playSFX and showNotification gate only the sound and the campaign messages; selling itself
     * happens either way.
     */
    private boolean playSFX;
    private boolean showNotification;

    /**
     * Cached combat engine used only as the holder of the daily record; while it is null,
     * hasDoneToday reports done and nothing sells.
     */
    private CombatEngineAPI engine;

    /**
     * Reads every tunable from game settings once per instance, so a change to those settings only
     * affects instances created afterwards.
     */
    public yrxp_ShipMall() {
        domesticGoodsCost = Global.getSettings().getFloat("yrxp_mall_domestic_goods_cost");
        luxuriesCost = Global.getSettings().getFloat("yrxp_mall_luxuries_cost");
        lobsterCost = Global.getSettings().getFloat("yrxp_mall_lobster_cost");
        popCDCost = Global.getSettings().getFloat("yrxp_mall_pop_cd_cost");
        fashionCost = Global.getSettings().getFloat("yrxp_mall_fashion_cost");
        candyCost = Global.getSettings().getFloat("yrxp_mall_candy_cost");
        sunflowerCost = Global.getSettings().   getFloat("yrxp_mall_sunflower_cost");
        kitsCost = Global.getSettings().getFloat("yrxp_mall_kits_cost");
        cakeCost = Global.getSettings().getFloat("yrxp_mall_cake_cost");

        moneyProducedFromDomesticGoods = Global.getSettings().getFloat("yrxp_mall_domestic_goods_value");
        moneyProducedFromLuxuries = Global.getSettings().getFloat("yrxp_mall_luxuries_value");
        moneyProducedFromLobsters = Global.getSettings().getFloat("yrxp_mall_lobsters_value");
        moneyProducedFromCDs = Global.getSettings().getFloat("yrxp_mall_pop_cd_value");
        moneyProducedFromFashion = Global.getSettings().getFloat("yrxp_mall_fashion_value");
        moneyProducedFromCandy = Global.getSettings().getFloat("yrxp_mall_candy_value");
        moneyProducedFromSunflower = Global.getSettings().getFloat("yrxp_mall_sunflower_value");
        moneyProducedFromKits = Global.getSettings().getFloat("yrxp_mall_kits_value");
        moneyProducedFromCake = Global.getSettings().getFloat("yrxp_mall_cake_value");
        serviceCharge = Global.getSettings().getFloat("yrxp_service_value");
        maxShoppingTimes = Global.getSettings().getInt("yrxp_mall_max_shopping_per_day");
        repBonusTimes = 3;

        crCost = Global.getSettings().getFloat("yrxp_mall_cr_cost_per_day");
        playSFX = Global.getSettings().getBoolean("yrxp_mall_play_sfx");
        showNotification = Global.getSettings().getBoolean("yrxp_mall_show_notification");
    }

    /**
     * Multiplies base CR recovery per day by 1.5, the +50% that REPAIR_RATE_BONUS reports in the
     * description and tooltip.
     */
    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getBaseCRRecoveryRatePercentPerDay().modifyMult(id, 1.5f);
    }

    /**
     * Supplies the description placeholders by index; index 6 lists maxShoppingTimes times the
     * frigate, destroyer, cruiser and capital multipliers, so a limit of 5 gives 5/10/20/40.
     */
    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // REPAIR_RATE_BONUS is a float, so this renders as 50.0%, while the tooltip rounds it to
        // 50%.
        if (index == 0) return REPAIR_RATE_BONUS + "%";
        else if (index == 1) return "Domestic Goods";
        else if (index == 2) return "Luxury Goods";
        else if (index == 3) return "Volturnian Lobsters";
        else if (index == 4) return "Pop Music Singles";
        else if (index == 5) return "Xenofashion";
        else if (index == 6) return maxShoppingTimes * shipSizeEffect.get(ShipAPI.HullSize.FRIGATE) + "/" +
                                    maxShoppingTimes * shipSizeEffect.get(ShipAPI.HullSize.DESTROYER) + "/" +
                                    maxShoppingTimes * shipSizeEffect.get(ShipAPI.HullSize.CRUISER) + "/" +
                                    maxShoppingTimes * shipSizeEffect.get(ShipAPI.HullSize.CAPITAL_SHIP);
        else if (index == 7) return "Domestic Goods";
        else if (index == 8) return crCost + "%";
        // Reached for any index below 0 or above 8.
        return null;
    }

    /**
     * Runs each campaign frame for every member with the mod; the gates below let a member sell at
     * most once per clock day, and only while its fleet is the player's and outside hyperspace.
     */
    @Override
    public void advanceInCampaign(FleetMemberAPI member, float amount) {
        // Members not in a fleet, or in a fleet other than the player's, never sell.
        if (member.getFleetData() == null) return;
        if (member.getFleetData().getFleet() == null) return;
        if (!member.getFleetData().getFleet().isPlayerFleet()) return;
        // Refreshes the cached engine whenever the global one changes, so hasDoneToday reads and
        // writes the record on the current engine; a new engine starts with an empty record.
        if (engine != Global.getCombatEngine()) {
            engine = Global.getCombatEngine();
        }

        CampaignFleetAPI fleet = member.getFleetData().getFleet();

        // This runs before the hyperspace and market tests, and hasDoneToday stores the new day
        // whenever it returns false, so the day's one chance is used up even if the fleet is in
        // hyperspace or no market is found below.
        if (hasDoneToday(member)) return;

        float domesticGoods = fleet.getCargo().getCommodityQuantity("domestic_goods");
        float luxuries = fleet.getCargo().getCommodityQuantity("luxury_goods");
        float lobsters = fleet.getCargo().getCommodityQuantity("lobster");
        float cds = fleet.getCargo().getCommodityQuantity("yrxp_music");
        float clothes = fleet.getCargo().getCommodityQuantity("yrxp_clothes");
        float candy = 0;
        float sunflower = 0;
        float kits = 0;
        float cake = 0;
        // The four extra commodities are read only when the matching YRXPModPlugin flag is set;
        // otherwise their quantity stays 0 and none of them can sell.
        if (YRXPModPlugin.ryazExists) {
            candy = fleet.getCargo().getCommodityQuantity("ryaz_drugs");
            sunflower = fleet.getCargo().getCommodityQuantity("ryaz_sunflower_seeds");
        }
        if (YRXPModPlugin.ariaExists) {
            kits = fleet.getCargo().getCommodityQuantity("aria_model_kits");
            cake = fleet.getCargo().getCommodityQuantity("aria_baumkuchen");
        }

        // All selling happens inside this branch; in hyperspace the method ends without selling.
        if (!fleet.isInHyperspace()) {
            List<MarketAPI> marketsInSystem = new ArrayList<>();
            // A fleet outside any star system leaves the list empty, so market becomes null and
            // the method returns.
            if (fleet.getStarSystem() != null){
                for (SectorEntityToken ent : fleet.getStarSystem().getAllEntities()) {
                    if (ent.getMarket() == null) continue;
                    MarketAPI checkMarket = ent.getMarket();
                    // Only markets in the economy are candidates; an entity whose market is
                    // outside the economy is ignored.
                    if (!checkMarket.isInEconomy()) continue;
                    marketsInSystem.add(checkMarket);
                }
            }
            MarketAPI market;
            if (marketsInSystem.size() == 0)
                market = null;
            else
                market = getNearestMarket(fleet, marketsInSystem);
            // No candidate market means no sale today, and the day is still spent.
            if (market == null) return;


            //get rep bonus
            FactionAPI faction = null;
            // Relation is measured toward the member's fleet faction, falling back to the player
            // faction when that is missing.
            if (member.getFleetData() != null && member.getFleetData().getFleet() != null && member.getFleetData().getFleet().getFaction() != null)
                faction = member.getFleetData().getFleet().getFaction();
            if (faction == null)
                faction = Global.getSector().getPlayerFaction();
            RepLevel rep = market.getFaction().getRelationshipLevel(faction);
            //get commodity demand, commodity price, ill
            float priceBase = 1;
            // The relation level's upper bound is multiplied by repBonusTimes in the customer
            // count, so levels with a higher bound draw more customers.
            float repBonus = rep.getMax();

            // Each demand bonus is max demand minus max supply at this market; it goes negative
            // when supply exceeds demand, which lowers that price.
            float demandBonusDomestic = market.getCommodityData("domestic_goods").getMaxDemand() - market.getCommodityData("domestic_goods").getMaxSupply();
            float demandBonusLuxury = market.getCommodityData("luxury_goods").getMaxDemand() - market.getCommodityData("luxury_goods").getMaxSupply();
            float demandBonusLobster = market.getCommodityData("lobster").getMaxDemand() - market.getCommodityData("lobster").getMaxSupply();
            float demandBonusCD = market.getCommodityData("yrxp_music").getMaxDemand() - market.getCommodityData("yrxp_music").getMaxSupply();
            float demandBonusFashion = market.getCommodityData("yrxp_clothes").getMaxDemand() - market.getCommodityData("yrxp_clothes").getMaxSupply();
            float demandBonusCandy = 0;
            float demandBonusSunflower = 0;
            float demandBonusKits = 0;
            float demandBonusCake = 0;
            if (YRXPModPlugin.ryazExists) {
                demandBonusCandy = market.getCommodityData("ryaz_drugs").getMaxDemand() - market.getCommodityData("ryaz_drugs").getMaxSupply();
                demandBonusSunflower = market.getCommodityData("ryaz_sunflower_seeds").getMaxDemand() - market.getCommodityData("ryaz_sunflower_seeds").getMaxSupply();
            }
            if (YRXPModPlugin.ariaExists) {
                demandBonusKits = market.getCommodityData("aria_model_kits").getMaxDemand() - market.getCommodityData("aria_model_kits").getMaxSupply();
                demandBonusCake = market.getCommodityData("aria_baumkuchen").getMaxDemand() - market.getCommodityData("aria_baumkuchen").getMaxSupply();
            }

            // Flat price addition for a commodity when it, or luxury goods, is illegal at this
            // market.
            float illegalBonus = 2.75f;
            // Luxury illegality works as a master switch: when luxuries are illegal, every
            // commodity except domestic goods gets the illegal price bonus and a tenth of the
            // customers.
            boolean isLuxuryIllegal = market.getCommodityData("luxury_goods").isIllegal();
            // Scales the market's modified greed value into a small price addition; a greed of 100
            // adds 0.2.
            float greedMult = 0.002f;

            // Each multiplier is 1 + 0.1 × (demand − supply), plus the illegal bonus and greed
            // term where present; domestic goods use neither and luxuries skip greed. Demand 5
            // with supply 8 gives 1 + 0.1 × (−3) = 0.7.
            float domesticPriceMultiplier = priceBase + 0.1f * demandBonusDomestic;
            float luxuryPriceMultiplier = priceBase + 0.1f * demandBonusLuxury + (isLuxuryIllegal ? illegalBonus : 0);
            // From lobsters on, the illegal bonus applies when luxuries or the commodity itself
            // are illegal, and greed times greedMult is added. Demand 6, supply 4, both legal and
            // greed 50 give 1 + 0.2 + 0 + 0.1 = 1.3.
            float lobsterPriceMultiplier = priceBase + 0.1f * demandBonusLobster + (isLuxuryIllegal || market.getCommodityData("lobster").isIllegal() ? illegalBonus : 0) + market.getCommodityData("lobster").getGreed().getModifiedValue() * greedMult;
            float cdPriceMultiplier = priceBase + 0.1f * demandBonusCD + (isLuxuryIllegal || market.getCommodityData("yrxp_music").isIllegal() ? illegalBonus : 0)+ market.getCommodityData("yrxp_music").getGreed().getModifiedValue() * greedMult;
            float fashionPriceMultiplier = priceBase + 0.1f * demandBonusFashion + (isLuxuryIllegal || market.getCommodityData("yrxp_clothes").isIllegal() ? illegalBonus : 0)+ market.getCommodityData("yrxp_clothes").getGreed().getModifiedValue() * greedMult;
            // Multipliers of 1 for the optional commodities, recomputed only when their flag is
            // set; with the flag off they never sell.
            float candyPriceMultiplier = 1;
            float sunflowerPriceMultiplier = 1;
            float kitsPriceMultiplier = 1;
            float cakePriceMultiplier = 1;

            // Every multiplier is floored at 0.3 so heavy oversupply cannot push a price to zero
            // or below. Demand 2 with supply 10 gives 1 − 0.8 = 0.2, which is raised to 0.3.
            domesticPriceMultiplier = domesticPriceMultiplier < 0.3f ? 0.3f : domesticPriceMultiplier;
            luxuryPriceMultiplier = luxuryPriceMultiplier < 0.3f ? 0.3f : luxuryPriceMultiplier;
            lobsterPriceMultiplier = lobsterPriceMultiplier < 0.3f ? 0.3f : lobsterPriceMultiplier;
            cdPriceMultiplier = cdPriceMultiplier < 0.3f ? 0.3f : cdPriceMultiplier;
            fashionPriceMultiplier = fashionPriceMultiplier < 0.3f ? 0.3f : fashionPriceMultiplier;

            // The optional commodities use the same formula and the same 0.3 floor.
            if (YRXPModPlugin.ryazExists) {
                candyPriceMultiplier = priceBase + 0.1f * demandBonusCandy + (isLuxuryIllegal || market.getCommodityData("ryaz_drugs").isIllegal() ? illegalBonus : 0)+ market.getCommodityData("ryaz_drugs").getGreed().getModifiedValue() * greedMult;
                sunflowerPriceMultiplier = priceBase + 0.1f * demandBonusSunflower + (isLuxuryIllegal || market.getCommodityData("ryaz_sunflower_seeds").isIllegal() ? illegalBonus : 0)+ market.getCommodityData("ryaz_sunflower_seeds").getGreed().getModifiedValue() * greedMult;
                candyPriceMultiplier = candyPriceMultiplier < 0.3f ? 0.3f : candyPriceMultiplier;
                sunflowerPriceMultiplier = sunflowerPriceMultiplier < 0.3f ? 0.3f : sunflowerPriceMultiplier;
            }
            if (YRXPModPlugin.ariaExists) {
                kitsPriceMultiplier = priceBase + 0.1f * demandBonusKits + (isLuxuryIllegal || market.getCommodityData("aria_model_kits").isIllegal() ? illegalBonus : 0)+ market.getCommodityData("aria_model_kits").getGreed().getModifiedValue() * greedMult;
                cakePriceMultiplier = priceBase + 0.1f * demandBonusCake + (isLuxuryIllegal || market.getCommodityData("aria_baumkuchen").isIllegal() ? illegalBonus : 0)+ market.getCommodityData("aria_baumkuchen").getGreed().getModifiedValue() * greedMult;
                kitsPriceMultiplier = kitsPriceMultiplier < 0.3f ? 0.3f : kitsPriceMultiplier;
                cakePriceMultiplier = cakePriceMultiplier < 0.3f? 0.3f : cakePriceMultiplier;
            }

            //shopping volume scales with market size, faction relation, hull size and CR
            int shoppingTimes = (int) Math.ceil(((Math.min(market.getSize(), maxShoppingTimes) + repBonusTimes * repBonus)  * shipSizeEffect.get(member.getVariant().getHullSize()) * member.getRepairTracker().getCR()));
            //illegal commodities only get a tenth of the customers
            int shoppingTimesForLuxuries = (int) (shoppingTimes * (isLuxuryIllegal ? 0.10f : 1));
            // Legal commodities get the full shoppingTimes and illegal ones a tenth, truncated to
            // an int; domestic goods always use the full count. Take market size 6 capped at 5, a
            // relation bound of 0.5 adding 1.5, a cruiser's 4 and CR 0.7: that gives ceil(6.5 × 4
            // × 0.7) = ceil(18.2) = 19 customers, and an illegal lobster gets (int) 1.9 = 1.
            int shoppingTimesForLobsters =  (int) (shoppingTimes * (!isLuxuryIllegal && !market.getCommodityData("lobster").isIllegal() ? 1 : 0.10f));
            int shoppingTimesForCDs = (int) (shoppingTimes * (!isLuxuryIllegal && !market.getCommodityData("yrxp_music").isIllegal() ? 1 : 0.10f));
            int shoppingTimesForFashion = (int) (shoppingTimes * (!isLuxuryIllegal && !market.getCommodityData("yrxp_clothes").isIllegal() ? 1 : 0.10f));
            // Caps for the optional commodities when their flag is off; they have no effect,
            // because those cargo quantities stay 0 and the sale blocks check the same flags.
            int shoppingTimesForCandy = 1;
            int shoppingTimesForSunflower = 2;
            int shoppingTimesForKits = 1;
            int shoppingTimesForCake = 1;
            if (YRXPModPlugin.ryazExists) {
                shoppingTimesForCandy = (int) (shoppingTimes * (!isLuxuryIllegal && !market.getCommodityData("ryaz_drugs").isIllegal() ? 1 : 0.10f));
                shoppingTimesForSunflower = (int) (shoppingTimes * (!isLuxuryIllegal && !market.getCommodityData("ryaz_sunflower_seeds").isIllegal() ? 1 : 0.10f));
            }
            if (YRXPModPlugin.ariaExists) {
                shoppingTimesForKits = (int) (shoppingTimes * (!isLuxuryIllegal && !market.getCommodityData("aria_model_kits").isIllegal() ? 1 : 0.10f));
                shoppingTimesForCake = (int) (shoppingTimes * (!isLuxuryIllegal && !market.getCommodityData("aria_baumkuchen").isIllegal() ? 1 : 0.10f));
            }


            //how many purchases the cargo can cover

            float domesticGoodsShoppingTimes = domesticGoods / domesticGoodsCost;
            // Purchases the cargo can cover equal quantity divided by units per purchase, kept
            // fractional; 95 units at 10 per purchase give 9.5.
            float luxuriesShoppingTimes = luxuries / luxuriesCost;
            float lobsterShoppingTimes = lobsters / lobsterCost;
            float cdShoppingTimes = cds / popCDCost;
            float fashionShoppingTimes = clothes / fashionCost;
            float candyShoppingTimes = candy / candyCost;
            float sunflowerShoppingTimes = sunflower / sunflowerCost;
            float kitsShoppingTimes = kits / kitsCost;
            float cakeShoppingTimes = cake / cakeCost;

            //cap shopping times

            domesticGoodsShoppingTimes = Math.min(domesticGoodsShoppingTimes, shoppingTimes);
            // Each commodity is capped by its own customer count, domestic goods by the full
            // count; 9.5 against 19 customers stays 9.5, while against 1 it becomes 1.
            luxuriesShoppingTimes = Math.min(luxuriesShoppingTimes, shoppingTimesForLuxuries);
            lobsterShoppingTimes = Math.min(lobsterShoppingTimes, shoppingTimesForLobsters);
            cdShoppingTimes = Math.min(cdShoppingTimes, shoppingTimesForCDs);
            fashionShoppingTimes = Math.min(fashionShoppingTimes, shoppingTimesForFashion);
            candyShoppingTimes = Math.min(candyShoppingTimes, shoppingTimesForCandy);
            sunflowerShoppingTimes = Math.min(sunflowerShoppingTimes, shoppingTimesForSunflower);
            kitsShoppingTimes = Math.min(kitsShoppingTimes, shoppingTimesForKits);
            cakeShoppingTimes = Math.min(cakeShoppingTimes, shoppingTimesForCake);

            //randomize shopping times
            domesticGoodsShoppingTimes =  MathUtils.getRandomNumberInRange(0, domesticGoodsShoppingTimes);
            // Each day's sales are a random float between 0 and the cap, so a cap of 9.5 can yield
            // anything from 0 to 9.5 purchases.
            luxuriesShoppingTimes = MathUtils.getRandomNumberInRange(0, luxuriesShoppingTimes);
            lobsterShoppingTimes = MathUtils.getRandomNumberInRange(0, lobsterShoppingTimes);
            cdShoppingTimes = MathUtils.getRandomNumberInRange(0, cdShoppingTimes);
            fashionShoppingTimes = MathUtils.getRandomNumberInRange(0, fashionShoppingTimes);
            candyShoppingTimes = MathUtils.getRandomNumberInRange(0, candyShoppingTimes);
            sunflowerShoppingTimes = MathUtils.getRandomNumberInRange(0, sunflowerShoppingTimes);
            kitsShoppingTimes = MathUtils.getRandomNumberInRange(0, kitsShoppingTimes);
            cakeShoppingTimes = MathUtils.getRandomNumberInRange(0, cakeShoppingTimes);

            //remove commodities, add credits
            boolean hasSoldSomething = false;
            // Earnings exclude the service charge; sold units are summed over all commodities and
            // feed the service charge after the last block.
            float totalEarnings = 0;
            float totalSoldUnits = 0;


            // A commodity sells only if the random draw reaches at least one whole purchase, yet
            // the removed units and credits use the fractional count. A draw of 3.6 at 10 units
            // each removes 36 units and pays 3.6 × value × multiplier.
            if ((int) domesticGoodsShoppingTimes > 0) {
                fleet.getCargo().removeCommodity("domestic_goods", domesticGoodsCost * domesticGoodsShoppingTimes);
                fleet.getCargo().getCredits().add(moneyProducedFromDomesticGoods * domesticPriceMultiplier * domesticGoodsShoppingTimes);
                hasSoldSomething = true;
                totalEarnings += moneyProducedFromDomesticGoods * domesticPriceMultiplier * domesticGoodsShoppingTimes;
                totalSoldUnits += domesticGoodsCost * domesticGoodsShoppingTimes;
                if (showNotification)
                    Global.getSector().getCampaignUI().addMessage((int) (domesticGoodsCost * domesticGoodsShoppingTimes)  + " domestic goods were sold.", SELL_COLOR);
            }
            // Luxuries follow the same pattern with their own multiplier and the reduced customer
            // cap when illegal.
            if ((int) luxuriesShoppingTimes > 0) {
                fleet.getCargo().removeCommodity("luxury_goods", luxuriesCost * luxuriesShoppingTimes);
                fleet.getCargo().getCredits().add(moneyProducedFromLuxuries * luxuryPriceMultiplier * luxuriesShoppingTimes);
                hasSoldSomething = true;
                totalEarnings += moneyProducedFromLuxuries * luxuryPriceMultiplier * luxuriesShoppingTimes;
                totalSoldUnits += luxuriesCost * luxuriesShoppingTimes;
                if (showNotification)
                    Global.getSector().getCampaignUI().addMessage((int) (luxuriesCost * luxuriesShoppingTimes) + " luxury goods were sold.", SELL_COLOR);
            }
            if ((int) lobsterShoppingTimes > 0) {
                fleet.getCargo().removeCommodity("lobster", lobsterCost * lobsterShoppingTimes);
                fleet.getCargo().getCredits().add(moneyProducedFromLobsters * lobsterPriceMultiplier * lobsterShoppingTimes);
                hasSoldSomething = true;
                totalEarnings += moneyProducedFromLobsters * lobsterPriceMultiplier * lobsterShoppingTimes;
                totalSoldUnits += lobsterCost * lobsterShoppingTimes;
                if (showNotification)
                    Global.getSector().getCampaignUI().addMessage((int) (lobsterCost * lobsterShoppingTimes) + " lobsters were sold.", SELL_COLOR);
            }
            if ((int) cdShoppingTimes > 0) {
                fleet.getCargo().removeCommodity("yrxp_music", popCDCost * cdShoppingTimes);
                fleet.getCargo().getCredits().add(moneyProducedFromCDs * cdPriceMultiplier  * cdShoppingTimes);
                hasSoldSomething = true;
                totalEarnings += moneyProducedFromCDs * cdPriceMultiplier * cdShoppingTimes;
                totalSoldUnits += popCDCost * cdShoppingTimes;
                if (showNotification)
                    Global.getSector().getCampaignUI().addMessage((int) (popCDCost * cdShoppingTimes) + " cds were sold.", SELL_COLOR);
            }
            if ((int) fashionShoppingTimes > 0) {
                fleet.getCargo().removeCommodity("yrxp_clothes", fashionCost * fashionShoppingTimes);
                fleet.getCargo().getCredits().add(moneyProducedFromFashion * fashionPriceMultiplier * fashionShoppingTimes);
                hasSoldSomething = true;
                totalEarnings += moneyProducedFromFashion * fashionPriceMultiplier * fashionShoppingTimes;
                totalSoldUnits += fashionCost * fashionShoppingTimes;
                if (showNotification)
                    Global.getSector().getCampaignUI().addMessage((int) (fashionCost * fashionShoppingTimes) + " clothes were sold.", SELL_COLOR);
            }

            // The optional commodity blocks run only under their flag, matching the cargo reads at
            // the top of the method.
            if (YRXPModPlugin.ryazExists) {
                if ((int) candyShoppingTimes > 0) {
                    fleet.getCargo().removeCommodity("ryaz_drugs", candyCost * candyShoppingTimes);
                    fleet.getCargo().getCredits().add(moneyProducedFromCandy * candyPriceMultiplier * candyShoppingTimes);                    hasSoldSomething = true;
                    totalEarnings += moneyProducedFromCandy * candyPriceMultiplier * candyShoppingTimes;
                    totalSoldUnits += candyCost * candyShoppingTimes;
                    if (showNotification)
                        Global.getSector().getCampaignUI().addMessage((int) (candyCost * candyShoppingTimes) + " candies were sold.", SELL_COLOR);
                }
                if ((int) sunflowerShoppingTimes > 0) {
                    fleet.getCargo().removeCommodity("ryaz_sunflower_seeds", sunflowerCost * sunflowerShoppingTimes);
                    fleet.getCargo().getCredits().add(moneyProducedFromSunflower * sunflowerPriceMultiplier * sunflowerShoppingTimes);
                    hasSoldSomething = true;
                    totalEarnings += moneyProducedFromSunflower * sunflowerPriceMultiplier * sunflowerShoppingTimes;
                    totalSoldUnits += sunflowerCost * sunflowerShoppingTimes;
                    if (showNotification)
                        Global.getSector().getCampaignUI().addMessage((int) (sunflowerCost * sunflowerShoppingTimes) + " sunflower seeds were sold.", SELL_COLOR);
                }
            }

            if (YRXPModPlugin.ariaExists) {
                if ((int) kitsShoppingTimes > 0){
                    fleet.getCargo().removeCommodity("aria_model_kits", kitsCost * kitsShoppingTimes);
                    fleet.getCargo().getCredits().add(moneyProducedFromKits * kitsPriceMultiplier * kitsShoppingTimes);
                    hasSoldSomething = true;
                    totalEarnings += moneyProducedFromKits * kitsPriceMultiplier * kitsShoppingTimes;
                    totalSoldUnits += kitsCost * kitsShoppingTimes;
                    if (showNotification)
                        Global.getSector().getCampaignUI().addMessage((int) (kitsCost * kitsShoppingTimes) + " model kits were sold.", SELL_COLOR);
                }
                if ((int) cakeShoppingTimes > 0) {
                    fleet.getCargo().removeCommodity("aria_baumkuchen", cakeCost * cakeShoppingTimes);
                    fleet.getCargo().getCredits().add(moneyProducedFromCake * cakePriceMultiplier * cakeShoppingTimes);
                    hasSoldSomething = true;
                    totalEarnings += moneyProducedFromCake * cakePriceMultiplier * cakeShoppingTimes;
                    totalSoldUnits += cakeCost * cakeShoppingTimes;
                    if (showNotification)
                        Global.getSector().getCampaignUI().addMessage((int) (cakeCost * cakeShoppingTimes) + " cakes were sold.", SELL_COLOR);
                }
            }

            // Service income is serviceCharge × the luxury multiplier × total units sold; 50 units
            // at a charge of 2 and a multiplier of 1.3 add 130 credits.
            float serviceEarnings = 0;
            if (totalSoldUnits > 0) {
                serviceEarnings = serviceCharge * luxuryPriceMultiplier * totalSoldUnits;
                fleet.getCargo().getCredits().add(serviceEarnings);
            }

            // Any sale both sets hasSoldSomething and adds sold units, so the service payment only
            // happens on selling days. Days with no sale skip the sound, message, CR cost and
            // floating text.
            if (!hasSoldSomething) return;
            if (playSFX)
                Global.getSoundPlayer().playSound("yrxp_ui_income_report_positive_light", 1, 1, fleet.getLocation(), ZERO);
            // The summary truncates both totals to whole credits and appears only when
            // notifications are on and sales earned a positive amount.
            if (showNotification && totalEarnings > 0)
                Global.getSector().getCampaignUI().addMessage("Opened ship mall at " + market.getName() + ". Earned " + (int) totalEarnings + " credits from today's sales plus " + (int) serviceEarnings + " credits from consession stands and other services.", INCOME_COLOR);
            // The CR charge is made once per selling day, whatever the number of commodities or
            // units sold.
            member.getRepairTracker().applyCREvent(-crCost, "Opened ship mall at " + market.getName());
            // TEXT_COLOR is stored at alpha 80, so the floating text forces the alpha back to 255.
            fleet.addFloatingText("Sold Goods", Misc.setAlpha(TEXT_COLOR, 255), 0.5f);
        }
    }


    /**
     * Returns the market whose primary entity is closest to the fleet by squared distance, which
     * ranks the same as true distance without a square root. The first market seeds the search; it
     * returns null only for an empty list, which the caller never passes.
     */
    private MarketAPI getNearestMarket(CampaignFleetAPI fleet, List<MarketAPI> marketsInSystem) {
        MarketAPI closestMarket = null;
        float closestDistance = 0;
        float newDistance = 0;
        for (MarketAPI market : marketsInSystem) {
            if (closestMarket == null) {
                closestMarket = market;
                closestDistance = MathUtils.getDistanceSquared(fleet.getLocation(), market.getPrimaryEntity().getLocation());
                continue;
            }
            newDistance = MathUtils.getDistanceSquared(fleet.getLocation(), market.getPrimaryEntity().getLocation());
            // Strict less-than keeps the earlier of two equally distant markets.
            if (newDistance < closestDistance) {
                closestMarket = market;
                closestDistance = newDistance;
            }
        }
        return closestMarket;
    }

    /**
     * Returns true to mean skip: when no engine or custom data is available, on a member's first
     * sighting, and on every later call in the same clock day. It returns false once per change of
     * day, after storing the new day, so the caller sells at most once per day per member.
     */
    private boolean hasDoneToday(FleetMemberAPI member) {
        // With no engine there is nowhere to keep the record, so no selling happens until one is
        // available.
        if (engine == null) return true;
        if (engine.getCustomData() == null) return true;

        // The record is created on first use and lasts as long as this engine's custom data.
        DailyCountData dailyData = (DailyCountData) engine.getCustomData().get(DATA_KEY);
        if (dailyData == null) {
            dailyData = new DailyCountData();
            engine.getCustomData().put(DATA_KEY, dailyData);
        }

        // A member seen for the first time is stamped with today, so its first sale waits for the
        // next change of day.
        if (!dailyData.counter.containsKey(member))
            dailyData.counter.put(member, Global.getSector().getClock().getDay());

        //if the current (day) is the same as the "stored" day (e.g. has not yet turned over to a new day), return true
        if (dailyData.counter.get(member) == Global.getSector().getClock().getDay()) {
            // The stored Integer is unboxed for this comparison, so values are compared, not
            // references; only equality is tested, so any change in the day value counts as a new
            // day.
            return true;
        }
        // The new day is stored before returning false so that later calls on this day return
        // true.
        dailyData.counter.put(member, Global.getSector().getClock().getDay());
        return false;
    }

    /**
     * Refuses frigates and requires the base forge ship hullmod. The single forge slot must not
     * already be taken by any hullmod in OTHER_FORGE_HULLMODS.
     */
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Frigates are refused before any forge check.
        if (ship.getHullSize() == ShipAPI.HullSize.FRIGATE) return false;
        boolean isForgeShip = false;
        int forgeShipSlots = 0;

        if (ship.getVariant().hasHullMod("yrex_ForgeShip")) {
            isForgeShip = true;
            forgeShipSlots = 1; //number of slots the hull has available
        }
        if (!isForgeShip) return false;
        // Starts from one free forge slot and spends one for each other forge hullmod present, so
        // any one of the four leaves zero and blocks installation.
        for (String hullmodId : OTHER_FORGE_HULLMODS) {
            if (ship.getVariant().hasHullMod(hullmodId))
                forgeShipSlots--;
        }
        if (forgeShipSlots <= 0)
            return false;
        return true;
    }

    /**
     * Runs the same checks in the same order as isApplicableToShip and returns the matching
     * message, or null when the mod can be installed; edit both together so reasons and rules stay
     * in step.
     */
    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        if (ship.getHullSize() == ShipAPI.HullSize.FRIGATE) {
            return "Cannot be installed on a frigate";
        }

        boolean isForgeShip = false;
        int forgeShipSlots = 0; //number of slots the hull has available
        if (ship.getVariant().hasHullMod("yrex_ForgeShip")) {
            isForgeShip = true;
            forgeShipSlots = 1; //number of slots the hull has available
        }
        if (!isForgeShip)
            return "Must be installed on a common Forge Ship";
        for (String hullmodId : OTHER_FORGE_HULLMODS) {
            if (ship.getVariant().hasHullMod(hullmodId))
                forgeShipSlots--;
        }
        if (forgeShipSlots <= 0)
            return "This ship has no more space for new forges.";

        // Null signals that nothing blocks installation.
        return null;
    }

    /**
     * Builds the tooltip in three headed sections: the effect summary, the factors behind price
     * and customer count, and the sellable commodities. Bullet mode is switched off around each
     * lead-in line so that only the entries are bulleted.
     */
    @Override
    protected void addEffectDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Effect Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        // Rounds REPAIR_RATE_BONUS so the tooltip shows +50% rather than the float form.
        tooltip.addPara("CR Recovery Rate: %s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"+" + Math.round(REPAIR_RATE_BONUS) + "%"});
        tooltip.addPara("Sells commodities from cargo", 3.0f, Global.getSettings().
                getColor("standardTextColor"), new String[]{});
        tooltip.addPara("Earns extra income from visiting customers", 3.0f, Global.getSettings().
                getColor("standardTextColor"), new String[]{});
        tooltip.addSectionHeading("Retail Details", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode(null);
        tooltip.addPara("Sales Prices are effected by:", 0f, Global.getSettings().
                getColor("standardTextColor"), new String[]{});
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Commodity Price"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Faction Relation"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Commodity is illegal"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Commodity Demand"});
        // Supply is marked negative because it is subtracted from demand in every price
        // multiplier.
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getNegativeHighlightColor(),
                        new String[]{"Commodity Supply"});
        tooltip.setBulletedListMode(null);
        tooltip.addPara("Customer volume is affected by:", 0f, Global.getSettings().
                getColor("standardTextColor"), new String[]{});
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Market Size"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Ship Size"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Faction Relation"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getPositiveHighlightColor(),
                        new String[]{"Ship CR"});
        // Illegality is marked negative here because illegal commodities get a tenth of the
        // customers. The price list above marks it positive for the 2.75 price bonus.
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getNegativeHighlightColor(),
                        new String[]{"Commodity is illegal"});

        // Lists all nine commodities, including the four that sell only when their YRXPModPlugin
        // flag is set.
        tooltip.addSectionHeading("Commodities For Sale", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Domestic Goods"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Luxury Goods"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Volturnian Lobsters"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Pop Music Singles"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Xenofashion"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Candy Opium"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Sunflower Seeds"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Baumkuchen"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Model Kits"});
    }

    /**
     * Adds nothing to the tooltip for this section.
     */
    @Override
    protected void addComboDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }

    /**
     * Adds nothing to the tooltip for this section.
     */
    @Override
    protected void addSModDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {

    }

    /**
     * Lists the forge ship requirement and the S-Mod note, then turns bullet mode off so later
     * tooltip content is not bulleted.
     */
    @Override
    protected void addCompatDetails(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship) {
        tooltip.addSectionHeading("Compatibility Notes", Global.getSettings().getColor("tooltipTitleAndLightHighlightColor"), Global.getSettings().getColor("buttonBgDark"), Alignment.TMID, 10f);
        tooltip.setBulletedListMode("    • ");
        tooltip.addPara("Requires %s hullmod", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getHighlightColor(),
                        new String[]{"Forge Ship"});
        tooltip.addPara("%s", 3.0f, Global.getSettings().
                        getColor("standardTextColor"), Misc.getNegativeHighlightColor(),
                        new String[]{"Cannot be built-in as an S-Mod"});
        tooltip.setBulletedListMode(null);
    }
}
