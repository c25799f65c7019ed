/*
 * Runs on the campaign layer once per game second and, after a configured in-game date, upgrades
 * the Caparice market in the Sola system. advance ticks a one-second IntervalUtil, uses
 * checkSystem to confirm that both the system and the market exist, compares the clock with three
 * settings values, and then calls spawnSolaUpgrade1. That method swaps Caparice's industries and
 * adds an orbiting station whose market, industries and admin are built by generateSolaFort1. The
 * script never reports itself done, so it keeps checking each second, but the upgrade stops once
 * the orbital defenses industry is present.
 */
package data.scripts.everyframe;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.ArrayList;

public class yrxp_CampaignOperationsPlugin implements EveryFrameScript {

    /**
     * Trigger date as cycle, month and day, read once from settings when the class loads.
     */
    private static int[] dateToSpawnFirstUpgrade = new int[]{
            Global.getSettings().getInt("yrxp_year_for_sola_upgrade_1"),
            Global.getSettings().getInt("yrxp_month_for_sola_upgrade_1"),
            Global.getSettings().getInt("yrxp_day_for_sola_upgrade_1")};
    /**
     * Both bounds are equal, so the check fires every second of unpaused campaign time with no
     * random jitter.
     */
    private final IntervalUtil updateYuriSystemInterval = new IntervalUtil(1f, 1f);


    @Override
    public void advance(float amount) {
        // Skip frames before the sector and its economy exist, since every later step reads from
        // them.
        if (Global.getSector() == null) return;
        if (Global.getSector().getEconomy() == null) return;


        updateYuriSystemInterval.advance(amount);
        if (updateYuriSystemInterval.intervalElapsed()) {

            boolean doesYRXPSystemExist = checkSystem();

            // Without the system or the market there is nothing to upgrade, and spawnSolaUpgrade1
            // would dereference both.
            if (!doesYRXPSystemExist) return;

            // Compare the current date with the configured date as cycle, then month, then day
            int cycle = Global.getSector().getClock().getCycle();
            int month = Global.getSector().getClock().getMonth();
            int day = Global.getSector().getClock().getDay();
            // Example with a configured date of cycle 206, month 3, day 15: 206/3/15 and 207/1/1
            // pass, while 206/2/28 does not. Once reached, the condition stays true, so the
            // upgrade method is called every second afterwards and depends on its own guards to
            // act only once.
            if (cycle > dateToSpawnFirstUpgrade[0]
                    || (cycle == dateToSpawnFirstUpgrade[0]
                    && (month > dateToSpawnFirstUpgrade[1]
                    || (month == dateToSpawnFirstUpgrade[1] && day >= dateToSpawnFirstUpgrade[2])))) {
                spawnSolaUpgrade1();
            }
        }
    }

    /**
     * Returns true only when both the Sola star system and the yrxp_caparice market are
     * registered.
     */
    private boolean checkSystem() {

        if (Global.getSector().getStarSystem("Sola") == null) {
            return false;
        }

        if (Global.getSector().getEconomy().getMarket("yrxp_caparice") == null) {
            return false;
        }

        return true;
    }

    /**
     * Rebuilds Caparice's industries and adds the orbital station. It assumes checkSystem has
     * already confirmed that the system and the market exist.
     */
    private void spawnSolaUpgrade1() {
        StarSystemAPI system = Global.getSector().getStarSystem("Sola");
        MarketAPI capariceMarket = Global.getSector().getEconomy().getMarket("yrxp_caparice");
        PlanetAPI caparice = capariceMarket.getPlanetEntity();

        // Acts only while the yrxp faction owns the market, compared case-insensitively. If
        // another faction holds Caparice, the method leaves it alone and checks again next second.
        if (!capariceMarket.getFactionId().equalsIgnoreCase("yrxp")) {
            return;
        }
        // This industry doubles as the completion marker: once it is added, later calls return
        // here, so the station is not created twice.
        if (capariceMarket.hasIndustry("yrxp_OrbitalDefenses")) {
            return;
        }

        // Add the orbital defenses and clean up the old industries
        capariceMarket.addIndustry("yrxp_OrbitalDefenses");
        // Only one of heavy industry or orbital works is removed, and orbitalworks is tried
        // whenever heavyindustry is absent. Clearing orbitalworks here lets it be added again
        // below with the new item list.
        if (capariceMarket.hasIndustry("heavyindustry")) {
            capariceMarket.removeIndustry("heavyindustry", MarketAPI.MarketInteractionMode.REMOTE, true);
        } else {
            capariceMarket.removeIndustry("orbitalworks", MarketAPI.MarketInteractionMode.REMOTE, true);
        }

        if (capariceMarket.hasIndustry("militarybase")) {
            capariceMarket.removeIndustry("militarybase", MarketAPI.MarketInteractionMode.REMOTE, true);
        }

        // Create our new orbital works
        ArrayList<String> items = new ArrayList<>();
        // This list is passed as the parameter list for the orbital works added next.
        items.add("corrupted_nanoforge");
        capariceMarket.addIndustry("orbitalworks", (items));

        // Create our high command
        capariceMarket.addIndustry("highcommand");

        // Create a defense platform in orbit
        SectorEntityToken fort_1 = system.addCustomEntity("yrxp_caparice_habitat_1",
                "Foron Kahlua", "station_lowtech3", "yrxp");
        // generateSolaFort1 later assigns its newly created market to this entity, replacing
        // whatever this lookup returned.
        fort_1.setMarket(Global.getSector().getEconomy().getMarket("yrxp_caparice_habitat_1"));
        fort_1.setCustomDescriptionId("yrxp_caparice_habitat_1");
        // The station's market shares Caparice's economy group.
        generateSolaFort1(fort_1, capariceMarket.getEconGroup());
        // Orbits the Caparice planet at angle 256 and radius 675 with a 40-day period, keeping one
        // side facing it.
        fort_1.setCircularOrbitPointingDown(caparice, 256, 675, 40);
        fort_1.setCustomDescriptionId("yrxp_caparice_habitat_1");
        fort_1.setInteractionImage("illustrations", "orbital");
    }

    /**
     * Creates the size-3 yrxp market for the station, links it to the entity, registers it with
     * the economy and installs a named admin. reapplyIndustries and addMarket run only after
     * conditions, industries, the entity link and the econ group are set, so the economy receives
     * a complete market.
     */
    private void generateSolaFort1(SectorEntityToken entity, String econGroup) {
        MarketAPI market = Global.getFactory().createMarket("yrxp_caparice_habitat_1", "Foron Kahlua", 3);
        market.setSize(3);
        market.setFactionId("yrxp");
        market.setSurveyLevel(MarketAPI.SurveyLevel.FULL);

        market.setFactionId("yrxp");
        market.addCondition("population_3");

        // YRXP Specific
        market.addCondition("yrxp_orbital_fortress");
        market.addCondition("closed_immigration");

        // Add Industries
        market.addIndustry("population");
        market.addIndustry("spaceport");
        market.addIndustry("militarybase");
        market.addIndustry("heavybatteries");
        market.addIndustry("yrxp_MikinaBase");
        ArrayList<String> items = new ArrayList<>();
        items.add("beta_core");
        market.addIndustry("starfortress_mid", (items));
        market.addIndustry("waystation");

        // Add the market to an entity
        market.setPrimaryEntity(entity);
        entity.setMarket(market);
        entity.setSensorProfile(1f);
        entity.getDetectedRangeMod().modifyFlat("gen", 5000f);
        market.setEconGroup(econGroup);

        // Don't let the market decivilize
        market.getMemoryWithoutUpdate().set("$core_noDeciv", true);

        // Reapply the industries on the market
        market.reapplyIndustries();
        Global.getSector().getEconomy().addMarket(market, true);

        // Add submarkets and set shared stuff
        market.addSubmarket("yrxp_submarket_mkn");
        market.addSubmarket("generic_military");
        // The tariff comes from the owning faction's tariff fraction, so it depends on the faction
        // id set above.
        market.getTariff().modifyFlat("default_tariff", market.getFaction().getTariffFraction());

        // The new person is set as market admin, listed in the comm directory at index 0 and added
        // to the market's people.
        PersonAPI mikina = Global.getFactory().createPerson();
        mikina.setFaction("yrxp");
        mikina.setGender(FullName.Gender.FEMALE);
        mikina.setRankId("cdc");
        mikina.setPostId("cdc");
        mikina.getName().setFirst("Mikina");
        mikina.getName().setLast("Cypher");
        mikina.setPortraitSprite(Global.getSettings().getSpriteName("characters", "mikina"));
        mikina.getStats().setSkillLevel("industrial_planning", 3);
        mikina.getStats().setSkillLevel("planetary_operations", 3);
        market.setAdmin(mikina);
        market.getCommDirectory().addPerson(mikina, 0);
        market.addPerson(mikina);

    }

    /**
     * Never finishes, so the polling continues for the whole campaign.
     */
    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }



}
