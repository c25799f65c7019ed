package data.scripts.world.systems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorGeneratorPlugin;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/**
 * The yrxp home system: star system "Sola" with the planet caparice and its yrxp market. It runs
 * before the economy loads, so it adds the market to the economy itself. People, the later orbital
 * defenses and the fort are added elsewhere (YRXPModPlugin and yrxp_CampaignOperationsPlugin).
 */
public class yrxp_homeplate implements SectorGeneratorPlugin {

    public void generate(SectorAPI sector) {
        // getStarSystem("Sola") finds the system by this name.
        StarSystemAPI system = sector.createStarSystem("Sola");
        PlanetAPI star = system.initStar("yrxp_sola", "star_yellow", 600f, 400f);

        // Starting angle 90, radius 150, orbit radius 3000, period of 120 days.
        PlanetAPI caparice = system.addPlanet("caparice", star, "Caparice", "terran", 90f, 150f, 3000f, 120f);

        generateCapariceMarket(caparice);
    }

    /**
     * Creates a size-6 yrxp market on the planet and registers it with the economy. Heavy industry
     * and the military base are the two that the Sola upgrade later replaces.
     */
    private void generateCapariceMarket(PlanetAPI planet) {
        MarketAPI market = Global.getFactory().createMarket("yrxp_caparice", "Caparice", 6);
        market.setFactionId("yrxp");
        market.setSurveyLevel(MarketAPI.SurveyLevel.FULL);

        market.addCondition("population_6");

        market.addIndustry("population");
        market.addIndustry("spaceport");
        market.addIndustry("heavyindustry");
        market.addIndustry("militarybase");

        // Add the market to the planet
        market.setPrimaryEntity(planet);
        planet.setMarket(market);

        market.reapplyIndustries();
        Global.getSector().getEconomy().addMarket(market, true);

        market.addSubmarket("open_market");
        market.addSubmarket("generic_military");
        // The tariff is the owning faction's tariff fraction, as for the fort.
        market.getTariff().modifyFlat("default_tariff", market.getFaction().getTariffFraction());
    }
}
