/*
 * Drives the mod plugin's lifecycle hooks in the order the launcher calls them (onApplicationLoad,
 * onNewGame, onNewGameAfterEconomyLoad, onGameLoad), then checks the sector, markets, people,
 * player fleet and AI picks they leave behind. Each test starts a fresh host through Host.start
 * with the mod ids it enables, and reads the results back through Global cast to the host's
 * concrete Sector, Market and Settings classes. Nexerelin's static fields SectorManager.corvusMode
 * and PlayerFactionStore.playerFactionIdNGC outlive a single host. Any test that changes them
 * relies on the after-each reset.
 */
package data.scripts;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;
import com.fs.starfarer.campaign.Market;
import com.fs.starfarer.campaign.Sector;
import com.fs.starfarer.combat.Missile;
import com.fs.starfarer.combat.Ship;
import com.fs.starfarer.settings.Settings;
import data.scripts.ai.missiles.*;
import data.scripts.ai.projectiles.*;
import data.scripts.ai.rockets.*;
import data.scripts.everyframe.yrxp_CampaignOperationsPlugin;
import data.scripts.utils.yrxp_SpellcastUtils;
import exerelin.campaign.PlayerFactionStore;
import exerelin.campaign.SectorManager;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod plugin's hooks, called as the launcher calls them. */
class ModPluginJobsTest {
    /**
     * Casts to the host's Sector so tests can read fields the API hides, such as scripts and
     * playerFleet.
     */
    Sector sector() { return (Sector) Global.getSector(); }

    /**
     * Restores Nexerelin's static defaults after every test. Left at corvusMode false or player
     * faction "yrxp", they would change what onNewGame generates in whichever test runs next.
     */
    @AfterEach
    void resetNexerelin() {
        SectorManager.corvusMode = true;
        PlayerFactionStore.playerFactionIdNGC = "player";
    }

    @Test
    void applicationLoadSetsUtilsAndModFlags() throws Exception {
        // Enables Nexerelin and the commissioned-crews mod but not the one behind swpExists, so
        // the three flags must come out true, true, false.
        Host.start("nexerelin", "timid_commissioned_hull_mods");
        Host.plugin.onApplicationLoad();
        assertTrue(YRXPModPlugin.isExerelin);
        assertTrue(YRXPModPlugin.commissionedCrewsExists);
        assertFalse(YRXPModPlugin.swpExists);
        // The utility constants must mirror whatever the settings hold at load, so the test
        // compares against the settings rather than fixed values.
        assertEquals(Global.getSettings().getBoolean("yrxp_EnableVFX"), yrxp_SpellcastUtils.SHOW_VFX);
        assertEquals(Global.getSettings().getString("yrxp_DefaultPersonality"), yrxp_SpellcastUtils.DEFAULT_PERSONALITY);
    }

    @Test
    void applicationLoadWithoutMagicLibStopsWithAReadableMessage() throws Exception {
        // Installs a parentless loader that refuses every class, so any lookup of MagicLib made
        // through the script loader during load fails.
        Host.start();
        ((Settings) Global.getSettings()).scriptClassLoader = new ClassLoader(null) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                throw new ClassNotFoundException(name);
            }
        };
        // The load must surface ClassNotFoundException itself, with a message saying MagicLib is
        // required, rather than failing later on some unrelated missing class.
        ClassNotFoundException e = assertThrows(ClassNotFoundException.class, () -> Host.plugin.onApplicationLoad());
        assertTrue(e.getMessage().contains("MagicLib is required"));
    }

    @Test
    void newGameGeneratesSolaWithRelationsBountiesAndOneScript() throws Exception {
        Host.start();
        // Launcher order: application load, then onNewGame, which builds Sola, then the
        // after-economy hook.
        Host.plugin.onApplicationLoad();
        Host.plugin.onNewGame();
        Host.plugin.onNewGameAfterEconomyLoad();
        assertNotNull(sector().getStarSystem("Sola"));
        assertTrue(sector().getEconomy().getMarket("yrxp_caparice").isInEconomy());
        FactionAPI yrxp = sector().getFaction("yrxp");
        assertEquals(RepLevel.HOSTILE, yrxp.getRelationshipLevel(sector().getFaction("pirates")));
        assertTrue(SharedData.getData().getPersonBountyEventData().getParticipatingFactions().contains("yrxp"));
        // Counting instances rather than checking presence catches a hook that registers the
        // operations script more than once.
        long scripts = sector().scripts.stream().filter(s -> s instanceof yrxp_CampaignOperationsPlugin).count();
        assertEquals(1, scripts);
    }

    @Test
    void newGameWithNexerelinOutsideCorvusModeGeneratesNothing() throws Exception {
        Host.start("nexerelin");
        // Outside Corvus mode, onNewGame must create no Sola and register no script at all.
        SectorManager.corvusMode = false;
        Host.plugin.onNewGame();
        assertNull(sector().getStarSystem("Sola"));
        assertTrue(sector().scripts.isEmpty());
    }

    @Test
    void economyLoadRenamesMarketAndSeatsAyameAndRina() throws Exception {
        // This test skips onApplicationLoad; the economy-load hook alone must rename the market
        // the generator called "Caparice" and seat both people.
        Host.start();
        Host.plugin.onNewGame();
        Host.plugin.onNewGameAfterEconomyLoad();
        Market market = (Market) sector().getEconomy().getMarket("yrxp_caparice");
        assertEquals("Heisel Trading Post", market.getName());
        PersonAPI aya = market.getAdmin();
        assertEquals("Ayame Ringelblume", aya.getNameString());
        assertEquals(2f, aya.getStats().getSkillLevel("damage_control"));
        assertEquals(true, aya.getMemoryWithoutUpdate().get("$yrxp_isAya"));
        // Rina is read from the comm directory and must also be among the market's people, so she
        // is both listed and present.
        PersonAPI rina = market.commDirectory.get(1);
        assertEquals("Rina Ririncanshiina", rina.getNameString());
        assertTrue(market.getPeopleCopy().contains(rina));
        assertEquals(true, rina.getMemoryWithoutUpdate().get("$yrxp_isRina"));
    }

    @Test
    void gameLoadResetsTheFlagsOfAyameAndRina() throws Exception {
        Host.start();
        Host.plugin.onNewGame();
        Host.plugin.onNewGameAfterEconomyLoad();
        MarketAPI market = sector().getEconomy().getMarket("yrxp_caparice");
        PersonAPI rina = market.getPeopleCopy().get(0);
        // Clearing both memory flags before onGameLoad(false) shows the hook sets them again on an
        // ordinary load, not only on a new game.
        rina.getMemoryWithoutUpdate().set("$yrxp_isRina", false);
        market.getAdmin().getMemoryWithoutUpdate().set("$yrxp_isAya", false);
        Host.plugin.onGameLoad(false);
        assertEquals(true, rina.getMemoryWithoutUpdate().get("$yrxp_isRina"));
        assertEquals(true, market.getAdmin().getMemoryWithoutUpdate().get("$yrxp_isAya"));
    }

    @Test
    void nexerelinYrxpStartGetsApricotAndTheCarrierPartner() throws Exception {
        Host.start("nexerelin");
        Host.plugin.onApplicationLoad();
        // Set before onNewGame, as a Nexerelin yrxp start would leave it; the after-each reset
        // puts it back to "player".
        PlayerFactionStore.playerFactionIdNGC = "yrxp";
        Host.plugin.onNewGame();
        Host.plugin.onNewGameAfterEconomyLoad();
        // The carrier is added before onGameLoad(true), so the hook must find it and name it
        // "Angela".
        sector().playerFleet.addFleetMember("yrxp_destroyer_carrier_std");
        Host.plugin.onGameLoad(true);
        assertEquals("Sakuna Apricot", sector().playerFleet.officers.get(0).getNameString());
        FleetMemberAPI partner = sector().playerFleet.getMembersListCopy().get(1);
        assertEquals("yrxp_destroyer_carrier_std", partner.getVariant().getHullVariantId());
        assertEquals("Angela", partner.getShipName());
        // Exact crew and supply amounts the yrxp start must leave in the fleet's cargo.
        assertEquals(48f, sector().playerFleet.getCommodityQuantity("crew"));
        assertEquals(80f, sector().playerFleet.getCommodityQuantity("supplies"));
    }

    @Test
    void pickMissileAIGivesEachSpecItsAIAndOthersNothing() throws Exception {
        Host.start();
        Ship ship = Host.ship("yrxp_frigate", HullSize.FRIGATE, 0, 0, 0);
        // Insertion order is kept, and the spec id is passed as the assertion message, so a
        // failure names the spec that got the wrong AI.
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("yrxp_srm_33", yrxp_SparklerMissileAI.class);
        expected.put("yrxp_lcm_3000", yrxp_AimingRocketAI.class);
        expected.put("yrxp_homing_laser_pink", yrxp_HomingLaserAI.class);
        expected.put("yrxp_aam_4", yrxp_AntiFighterAoEAI.class);
        expected.put("yrxp_lrbm_10k", yrxp_ballisticMissileFlaresAI.class);
        expected.put("yrxp_mass_driver_bullet", yrxp_MassDriver.class);
        expected.put("yrxp_SPECIAL_aam_3_crystal", yrxp_CrystalMissileAI.class);
        expected.put("yrxp_mlrs_b", yrxp_MIRVMLRSAI.class);
        for (Map.Entry<String, Class<?>> e : expected.entrySet()) {
            // Built directly rather than spawned, so pickMissileAI is called here exactly once per
            // spec.
            Missile missile = new Missile(e.getKey());
            missile.source = ship;
            PluginPick<MissileAIPlugin> pick = Host.plugin.pickMissileAI(missile, ship);
            assertEquals(e.getValue(), pick.plugin.getClass(), e.getKey());
        }
        // A spec outside the mod must get null, not a pick.
        assertNull(Host.plugin.pickMissileAI(new Missile("harpoon"), ship));
    }

    @Test
    void pickDroneAIGivesTheFirebaseADefaultAIWithItsConfig() throws Exception {
        Host.start();
        Ship firebase = Host.ship(YRXPModPlugin.FIREBASE_ID, HullSize.FRIGATE, 0, 0, 0);
        PluginPick<ShipAIPlugin> pick = Host.plugin.pickDroneAI(firebase, null, null);
        // The pick's plugin is the host's BasicShipAI, which exposes the ship and the config the
        // plugin built it with.
        Settings.BasicShipAI ai = (Settings.BasicShipAI) pick.plugin;
        assertSame(firebase, ai.ship);
        assertEquals("reckless", ai.config.personalityOverride);
        assertTrue(ai.config.alwaysStrafeOffensively);
        assertFalse(ai.config.backingOffWhileNotVentingAllowed);
        // Any hull other than the firebase must get null.
        assertNull(Host.plugin.pickDroneAI(Host.ship("other", HullSize.FRIGATE, 0, 0, 0), null, null));
    }
}
