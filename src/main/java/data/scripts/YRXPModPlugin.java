/*
 * Wires a faction mod into the game's lifecycle and its plugin hooks. At startup it checks that
 * MagicLib is present, reads two settings for the utility class and caches which other mods are
 * enabled. On a new game it may build the sector and create the trading post's two characters. On
 * every load it re-tags those characters and, for a fresh Nexerelin start with this faction, adds
 * an officer, ships and cargo. Its pick methods map missile spec ids and drone hull ids to AI
 * plugins, and several hooks share one guarded step that adds the campaign script.
 */
package data.scripts;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.DroneLauncherShipSystemAPI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;

import data.campaign.intel.events.RinaQuestOmnibusIntel;
import data.scripts.ai.missiles.yrxp_AntiFighterAoEAI;
import data.scripts.ai.missiles.yrxp_AntiFighterSteelGrapeAI;
import data.scripts.ai.missiles.yrxp_AntiMissileLRTwoStageAI;
import data.scripts.ai.missiles.yrxp_AntiMissileTwoStageAI;
import data.scripts.ai.missiles.yrxp_AuroraCrownStageOneAI;
import data.scripts.ai.missiles.yrxp_BasicMissileAI;
import data.scripts.ai.missiles.yrxp_BottleRocketMissileAI;
import data.scripts.ai.missiles.yrxp_CrystalMissileAI;
import data.scripts.ai.missiles.yrxp_ICBMMissileFlaresAI;
import data.scripts.ai.missiles.yrxp_LRMissileAI;
import data.scripts.ai.missiles.yrxp_SparklerMissileAI;
import data.scripts.ai.missiles.yrxp_StrikeBladeAI;
import data.scripts.ai.missiles.yrxp_ThreeStageAntiFighterAI;
import data.scripts.ai.missiles.yrxp_TrueBallisticMissileAI;
import data.scripts.ai.missiles.yrxp_antiMissileAI;
import data.scripts.ai.missiles.yrxp_antiMissileLRAI;
import data.scripts.ai.missiles.yrxp_ballisticMissileFlaresAI;
import data.scripts.ai.projectiles.yrxp_ChainmineAI;
import data.scripts.ai.projectiles.yrxp_ChainmineBombletAI;
import data.scripts.ai.projectiles.yrxp_DreamlandBombletAI;
import data.scripts.ai.projectiles.yrxp_DroneSpawnerMissile;
import data.scripts.ai.projectiles.yrxp_HomingLaserAI;
import data.scripts.ai.projectiles.yrxp_ICBMBombletAI;
import data.scripts.ai.projectiles.yrxp_LaserArtilleryBombletAI;
import data.scripts.ai.projectiles.yrxp_MassDriver;
import data.scripts.ai.projectiles.yrxp_StarBreakerBombletAI;
import data.scripts.ai.projectiles.yrxp_StarBreakerBombletAIRandomFuse;
import data.scripts.ai.rockets.yrxp_AimingRocketAI;
import data.scripts.ai.rockets.yrxp_ClusterMLRSAI;
import data.scripts.ai.rockets.yrxp_DroneMLRSAI;
import data.scripts.ai.rockets.yrxp_FeatherRocket;
import data.scripts.ai.rockets.yrxp_FestivalMLRSAI;
import data.scripts.ai.rockets.yrxp_MIRVMLRSAI;
import data.scripts.ai.rockets.yrxp_ScissorsMissileAI;
import data.scripts.everyframe.yrxp_CampaignOperationsPlugin;
import data.scripts.utils.yrxp_SpellcastUtils;
import data.scripts.world.YRXPGen;

import exerelin.campaign.PlayerFactionStore;
import exerelin.campaign.SectorManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds no per-game state of its own: its static flags are set at application load, and its
 * lifecycle hooks work through the global sector and the economy.
 */
public class YRXPModPlugin extends BaseModPlugin {
    /**
     * Faction id given to every person this class creates, and compared against the faction chosen
     * at new-game creation in onGameLoad.
     */
    public static final String FACTION_ID = "yrxp";
    public static final String SUBFACTION_MIKINA_ID = "mkn";
    public static final boolean isTesting = true;
    /**
     * Public and mutable, filled once by the static block below when the class is loaded; a
     * HashSet ignores duplicate names.
     */
    public static final Set<String> APPROVED_MANUFACTURERS = new HashSet<>();
    /**
     * A multiplier of 1 leaves any value it scales unchanged.
     */
    public static final float YRXP_MISSILE_AMMO_MULT = 1f;

    static
    {
        APPROVED_MANUFACTURERS.add("Aletto Ordinance Plant");
        APPROVED_MANUFACTURERS.add("Alpina Weapons Factory");
        APPROVED_MANUFACTURERS.add("Alto Research Labs");
        APPROVED_MANUFACTURERS.add("Yuri Sapper Corps");
        APPROVED_MANUFACTURERS.add("Aletto Heavy Machinery");
        APPROVED_MANUFACTURERS.add("Illusion Works");
        APPROVED_MANUFACTURERS.add("Caparice Research Group");
        APPROVED_MANUFACTURERS.add("Caparice Shipworks");
        APPROVED_MANUFACTURERS.add("Caparice Arms Industry");
    }
    /**
     * Wing ids kept as a fixed public array; it is neither read nor changed in this class.
     */
    public static final String[] MECH_IDS = new String[] { "yrxp_mobile_armor_wing", "yrxp_mobile_infantry_wing","yrxp_mobile_sniper_wing",
            "yrxp_mobile_light_infantry_wing","yrxp_mobile_laser_infantry_wing", "yrxp_mobile_sam_infantry_wing",
            "yrxp_mobile_witch_laser_wing","yrxp_mobile_witch_alte_wing", "yrxp_mobile_tank_div1_wing",
            "yrxp_mobile_tank_div2_wing","yrxp_mobile_tank_div3_wing", "yrxp_mobile_sapper_wing"
    };

    //IDs
    public static final String SPARKLER_MISSILE_ID = "yrxp_srm_33";
    /**
     * These ids serve as case labels in the string switch of pickMissileAI, so they must stay
     * compile-time constants; two labels with the same value in one switch would not compile, so
     * each id that shares an AI is listed as its own case.
     */
    public static final String STICKER_MISSILE_ID = "yrxp_srm_34";
    public static final String PD_MISSILE_ID = "yrxp_aam_3";
    public static final String PD_MISSILE_FIGHTER_ID = "yrxp_aam_3_fighter";
    public static final String LCM_MISSILE_ID = "yrxp_lcm_3000";
    public static final String LRBM_MISSILE_ID = "yrxp_lrbm_10k";
    public static final String LRBM_STAGE_ONE_MISSILE_ID = "yrxp_lrbm_aurora_crown_stageone";
    public static final String TAC_MISSILE_ID = "yrxp_tac_missile";
    public static final String ATGM_ID = "yrxp_SPECIAL_coax_atgm";
    public static final String HYPERSONIC_MISSILE_ID = "yrxp_hypersonic";
    public static final String FEATHER_MISSILE_ID = "yrxp_rocket_24";
    public static final String LRSAM_MISSILE_ID = "yrxp_aam_7";
    public static final String LRSAM_SMALL_MISSILE_ID = "yrxp_aam_7_small";
    public static final String MASS_DRIVER_ID = "yrxp_mass_driver_bullet";
    public static final String SRM_37_ID = "yrxp_srm_37";
    public static final String LRM_66_ID = "yrxp_lrm_66";
    public static final String MLRS_CLUSTER_ID = "yrxp_mlrs_c";
    public static final String MLRS_MIRV_ID = "yrxp_mlrs_b";
    public static final String LRM_AW_ID = "yrxp_lrm_angel_wing";
    public static final String STEEL_GRAPE_ID = "yrxp_aam_10";
    public static final String SMALL_GRAPE_ID = "yrxp_aam_10_small";
    public static final String SCISSORS_ID = "yrxp_scissors_44";
    public static final String FIREWORKS_ID = "yrxp_bottle_rocket_35";
    public static final String FIREWORKS_LARGE_ID = "yrxp_bottle_rocket_large";
    public static final String CHAINMINE_ID = "yrxp_chainmine_bullet";
    public static final String CHAINMINE_BOMBLET_ID = "yrxp_chainmine_bomblet";
    public static final String HOMING_LASER_ORANGE_ID = "yrxp_homing_laser_orange";
    public static final String HOMING_LASER_GREEN_ID = "yrxp_homing_laser_green";
    public static final String HOMING_LASER_BLUE_ID = "yrxp_homing_laser_blue";
    public static final String HOMING_LASER_PINK_ID = "yrxp_homing_laser_pink";
    public static final String HOMING_LASER_ALTE_ID = "yrxp_homing_laser_alte";
    public static final String DREAMLAND_BOMBLET_ID = "yrxp_torpedo_8_bomblet";
    public static final String SAM_MISSILE_ID = "yrxp_aam_4";
    public static final String SAM_MISSILE_SMALL_ID = "yrxp_aam_spindle";
    public static final String STAR_BREAKER_BOMBLET_ID = "yrxp_star_breaker_bomblet";
    public static final String STAR_BREAKER_BOMBLET_RF_ID = "yrxp_star_breaker_bomblet_randomFuse";
    public static final String STRIKE_BLADE_ID = "yrxp_ma_strike_blade_missile";
    public static final String ASTEROID_SPAWNER_FRIGATE_ID = "yrxp_SYSTEM_drone_spawner_frigate";
    public static final String ASTEROID_SPAWNER_DESTROYER_ID = "yrxp_SYSTEM_drone_spawner_destroyer";
    public static final String ASTEROID_SPAWNER_CRUISER_ID = "yrxp_SYSTEM_drone_spawner_cruiser";
    public static final String HALO_FRIGATE_SPAWNER_ID = "yrxp_SYSTEM_drone_spawner_halo_frigate";
    public static final String ROSEBUD_FRIGATE_SPAWNER_ID = "yrxp_SYSTEM_drone_spawner_rosebud_frigate";
    public static final String RAY_SPINE_DESTOYER_SPAWNER_ID = "yrxp_SYSTEM_drone_spawner_ray_destroyer";
    public static final String GUNPOD_SPAWNER_ID = "yrxp_SYSTEM_drone_spawner_gunpod";
    public static final String PIXIE_SPAWNER_ID = "yrxp_SYSTEM_drone_spawner_pixie";
    public static final String MLRS_DRONE_ID = "yrxp_mlrs_d";
    public static final String ICBM_ID = "yrxp_icbm_40k";
    public static final String ICBM_BOMBLET_ID = "yrxp_icbm_40k_bomblet";
    public static final String SEAD_ID = "yrxp_sead_58";
    public static final String SPECIAL_CRYSTAL_ID = "yrxp_SPECIAL_aam_3_crystal";
    public static final String LASER_ARTILLERY_BOMBLET_ID = "yrxp_SYSTEM_laser_artillery_bomblet";
    public static final String FIREBASE_ID = "yrxp_sapper_firebase";
    public static final String KONPEITO_GUNPOD_ID = "yrxp_konpeito_gunpod";

    //variables
    protected PersonAPI aya;
    protected PersonAPI rina;

    /**
     * Runs once at application startup, before any game is created or loaded, so the static mod
     * flags set here are ready when the game hooks below read them.
     */
    public void onApplicationLoad() throws ClassNotFoundException {
        // Probes for a MagicLib class by name through the script class loader; if it is missing,
        // the ClassNotFoundException is rethrown with a readable message, which stops loading
        // before initUtils runs.
        try {
            Global.getSettings().getScriptClassLoader().loadClass("data.scripts.util.MagicAnim");
        } catch (ClassNotFoundException ex) {
            String message = System.lineSeparator() + System.lineSeparator() + "MagicLib is required to run at least one of the mods you have installed." + System.lineSeparator() + System.lineSeparator()
                    + "You can download MagicLib at http://fractalsoftworks.com/forum/index.php?topic=13718.0" + System.lineSeparator();
            throw new ClassNotFoundException(message);
        }
        try {
            Global.getSettings().getScriptClassLoader().loadClass("data.scripts.util.MagicAnim");
        } catch( ClassNotFoundException ex ) {
            String message = System.lineSeparator()
                    + System.lineSeparator() + "MagicLib is required to run at least one of the mods you have installed."
                    + System.lineSeparator() + System.lineSeparator() + "You can download MagicLib at http://fractalsoftworks.com/forum/index.php?topic=13718.0"
                    + System.lineSeparator();
            throw new ClassNotFoundException( message );
        }
        // Runs only after the MagicLib checks pass, since a failed check throws out of this method
        // first.
        initUtils();
        //check for mod connections
        initModConnections();
    }

    /**
     * Reads a VFX toggle and a default personality name from the game settings and passes them to
     * the utility class's constructor; the new instance is not kept here.
     */
    private void initUtils(){
        boolean showVFX = Global.getSettings().getBoolean("yrxp_EnableVFX");
        String defaultPersonality = Global.getSettings().getString("yrxp_DefaultPersonality");
        new yrxp_SpellcastUtils(showVFX, defaultPersonality);
    }

    @Override
    public void onNewGame() {
        super.onNewGame();
        //only generate the sector if Nexerelin is absent or running in Corvus mode
        boolean haveNexerelin = Global.getSettings().getModManager().isModEnabled("nexerelin");
        // Because || short-circuits, SectorManager is queried only when Nexerelin is enabled;
        // without it the first operand is already true.
        if (!haveNexerelin || SectorManager.getCorvusMode()) {
            // Generation comes first, so the campaign script is added to a sector that already
            // holds this mod's content.
            new YRXPGen().generate(Global.getSector());
            addScriptsIfNeeded();
        }
    }

    @Override
    public void onNewGameAfterEconomyLoad() {
        super.onNewGameAfterEconomyLoad();
        MarketAPI caparice = Global.getSector().getEconomy().getMarket("yrxp_caparice");
        // The lookup gives null when no market with this id is in the economy; then no characters
        // are made, but the campaign script is still added below.
        if (caparice != null) {
            caparice.setName("Heisel Trading Post");

            // This local hides the field of the same name, so the new person is reached later
            // through the market's admin slot and the $yrxp_isAya memory flag.
            PersonAPI aya = Global.getFactory().createPerson();
            aya.setFaction(FACTION_ID);
            aya.setGender(FullName.Gender.FEMALE);
            aya.setRankId(Ranks.FACTION_LEADER);
            aya.setPostId(Ranks.POST_FACTION_LEADER);
            aya.getName().setFirst("Ayame");
            aya.getName().setLast("Ringelblume");
            aya.setPortraitSprite(Global.getSettings().getSpriteName("characters", "ayame"));
            //setting aya's skills
            aya.getStats().setSkillLevel("industrial_planning", 1);
            aya.getStats().setSkillLevel("carrier_group", 1);
            aya.getStats().setSkillLevel("crew_training", 1);
            aya.getStats().setSkillLevel("fighter_uplink", 1);
            aya.getStats().setSkillLevel("flux_regulation", 1);
            aya.getStats().setSkillLevel("impact_mitigation", 1);
            aya.getStats().setSkillLevel("damage_control", 2);
            aya.getStats().setSkillLevel("missile_specialization", 2);
            aya.getStats().setSkillLevel("combat_endurance", 2);
            // Setting the admin is what loadAya later reads through getAdmin, and listing her in
            // the comm directory at index 0 puts her before the trader added at index 1.
            caparice.setAdmin(aya);
            caparice.getCommDirectory().addPerson(aya, 0);
            // loadAya sets this same flag again on every load if it is missing or false.
            aya.getMemoryWithoutUpdate().set("$yrxp_isAya", true);

            // This local also hides the field of the same name.
            PersonAPI rina = Global.getFactory().createPerson();
            rina.setFaction(FACTION_ID);
            rina.setGender(FullName.Gender.FEMALE);
            rina.setRankId(Ranks.CITIZEN);
            rina.setPostId(Ranks.POST_TRADER);
            rina.getName().setFirst("Rina");
            rina.getName().setLast("Ririncanshiina");
            rina.setPortraitSprite(Global.getSettings().getSpriteName("characters", "rina"));
            caparice.getCommDirectory().addPerson(rina, 1);
            // Adding her to the market's people list is what lets loadRina find her later, since
            // it scans getPeopleCopy by full name.
            caparice.addPerson(rina);
            rina.getMemoryWithoutUpdate().set("$yrxp_isRina", true);
        }
        addScriptsIfNeeded();
    }

    @Override
    public void onGameLoad(boolean newGame) {
        super.onGameLoad(newGame);
        MarketAPI caparice = Global.getSector().getEconomy().getMarket("yrxp_caparice");
        // Without this market the method ends here, so the re-tagging, the campaign script and the
        // partner setup are all skipped.
        if (caparice == null) {
            return;
        }
        // Both lookups only set memory flags; their returned persons are not used here.
        loadAya(caparice);
        loadRina(caparice);

        // Safe to call on every load because the script is added only when the sector does not
        // have one yet.
        addScriptsIfNeeded();

        //if using Nexerelin and starting with this faction, add a partner character and free ship.
        if (newGame && isExerelin) {
            // Reads the faction picked during new-game creation; the partner and ships are granted
            // only when it matches this mod's faction id.
            if (PlayerFactionStore.getPlayerFactionIdNGC().equals(FACTION_ID)) {
                boolean typeCarrier = false;
                boolean typeSuper = false;
                FleetMemberAPI partnerShip;
                CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
                // Scans a copy of the member list; the loop only sets the two flags, and ships are
                // added after it ends.
                for (FleetMemberAPI member : playerFleet.getFleetData().getMembersListCopy()) {
                    if (member.getVariant().getHullSpec().getHullId().equals("yrxp_destroyer_carrier")) {
                        typeCarrier = true;
                    }
                    if (member.getVariant().getHullSpec().getHullId().equals("yrxp_fighter_frigate_2")) {
                        typeSuper = true;
                    }
                }
                //character setup with a partner
                PersonAPI partner = Global.getFactory().createPerson();
                partner.setFaction(FACTION_ID);
                partner.setGender(FullName.Gender.FEMALE);
                partner.setRankId(Ranks.GROUND_LIEUTENANT);
                partner.setPostId(Ranks.POST_OFFICER);
                partner.getName().setFirst("Sakuna");
                partner.getName().setLast("Apricot");
                partner.setPortraitSprite(Global.getSettings().getSpriteName("characters", "apricot"));
                //setting apricot's skills
                partner.getStats().setSkillLevel("missile_specialization", 2);
                partner.getStats().setSkillLevel("combat_endurance", 1);
                playerFleet.getFleetData().addOfficer(partner);

                // The flags are checked in a fixed order, so a fleet holding both hulls takes only
                // this branch, e.g. one fleet frigate plus one carrier yields the fleet carrier
                // variant with 120 crew, 300 supplies and 200 fuel, not the 48 crew and 80
                // supplies of the carrier branch.
                if (typeSuper) {
                    partnerShip = playerFleet.getFleetData().addFleetMember("yrxp_fleet_carrier_2_skn");
                    partnerShip.setShipName("Angela");
                    partnerShip.setCaptain(partner);
                    playerFleet.getCargo().addCommodity("crew", 120);
                    playerFleet.getCargo().addCommodity("supplies", 300);
                    playerFleet.getCargo().addCommodity("fuel", 200);
                } else if (typeCarrier) {
                    partnerShip = playerFleet.getFleetData().addFleetMember("yrxp_destroyer_carrier_std");
                    partnerShip.setShipName("Angela");
                    partnerShip.setCaptain(partner);
                    playerFleet.getCargo().addCommodity("crew", 48);
                    playerFleet.getCargo().addCommodity("supplies", 80);

                } else {
                    // A fleet with neither hull gets the scout frigate plus 40 crew and 40
                    // supplies.
                    partnerShip = playerFleet.getFleetData().addFleetMember("yrxp_scout_frigate_b_std");
                    partnerShip.setShipName("Angela");
                    partnerShip.setCaptain(partner);
                    playerFleet.getCargo().addCommodity("crew", 40);
                    playerFleet.getCargo().addCommodity("supplies", 40);
                }
                PersonAPI player = Global.getSector().getPlayerPerson();
                // compareTo returning 0 means the strings match exactly, so the first name, last
                // name and portrait path must all match character for character for the extra ship
                // to be added.
                if (player.getName().getFirst().compareTo("Kurimu") == 0 && player.getName().getLast().compareTo("Mallow") == 0 && player.getPortraitSprite().compareTo("graphics/portraits/yrxp_player_kurimu.png") == 0) {
                    partnerShip = playerFleet.getFleetData().addFleetMember("yrxp_SKIN_missile_frigate_suisaki_std");
                    partnerShip.setShipName("Suiseki");
                    // The player becomes this ship's captain, and the cargo is added on top of
                    // whatever the branch above gave.
                    partnerShip.setCaptain(player);
                    playerFleet.getCargo().addCommodity("crew", 40);
                    playerFleet.getCargo().addCommodity("supplies", 40);
                }
            }
        }
    }

    /**
     * Maps a missile's projectile spec id to a new AI instance at MOD_SPECIFIC priority; each call
     * builds a fresh AI bound to that one missile and its launching ship.
     */
    public PluginPick<MissileAIPlugin> pickMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        switch (missile.getProjectileSpecId()) {
            case SPARKLER_MISSILE_ID:
            case LRM_66_ID:
                return new PluginPick<>(new yrxp_SparklerMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case STICKER_MISSILE_ID:
            case LCM_MISSILE_ID:
                return new PluginPick<>(new yrxp_AimingRocketAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            // Eight spawner ids share one AI class by falling through to the same return.
            case ASTEROID_SPAWNER_CRUISER_ID:
            case ASTEROID_SPAWNER_FRIGATE_ID:
            case ASTEROID_SPAWNER_DESTROYER_ID:
            case HALO_FRIGATE_SPAWNER_ID:
            case ROSEBUD_FRIGATE_SPAWNER_ID:
            case RAY_SPINE_DESTOYER_SPAWNER_ID:
            case GUNPOD_SPAWNER_ID:
            case PIXIE_SPAWNER_ID:
                return new PluginPick<>(new yrxp_DroneSpawnerMissile(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            // The five colour variants of the homing laser share one AI class.
            case HOMING_LASER_PINK_ID:
            case HOMING_LASER_BLUE_ID:
            case HOMING_LASER_ALTE_ID:
            case HOMING_LASER_GREEN_ID:
            case HOMING_LASER_ORANGE_ID:
                return new PluginPick<>(new yrxp_HomingLaserAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case PD_MISSILE_FIGHTER_ID:
                return new PluginPick<>(new yrxp_antiMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case PD_MISSILE_ID:
                return new PluginPick<>(new yrxp_AntiMissileTwoStageAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case SAM_MISSILE_ID:
                return new PluginPick<>(new yrxp_AntiFighterAoEAI(missile, launchingShip, 100f), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case SAM_MISSILE_SMALL_ID:
                return new PluginPick<>(new yrxp_ThreeStageAntiFighterAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            // The two grape ids map to the same AI class through separate but identical cases.
            case STEEL_GRAPE_ID:
                return new PluginPick<>(new yrxp_AntiFighterSteelGrapeAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case SMALL_GRAPE_ID:
                return new PluginPick<>(new yrxp_AntiFighterSteelGrapeAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case LRBM_STAGE_ONE_MISSILE_ID:
                return new PluginPick<>(new yrxp_AuroraCrownStageOneAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case LRBM_MISSILE_ID:
                return new PluginPick<>(new yrxp_ballisticMissileFlaresAI(missile, launchingShip,30f, 0.01f, 4, 0.1f), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case ICBM_ID:
                return new PluginPick<>(new yrxp_ICBMMissileFlaresAI(missile, launchingShip, 24, 0.02f), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case MLRS_DRONE_ID:
                return new PluginPick<>(new yrxp_DroneMLRSAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case MASS_DRIVER_ID:
                return new PluginPick<>(new yrxp_MassDriver(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            // This id and LRM_AW_ID share the same AI class.
            case SRM_37_ID:
                return new PluginPick<>(new yrxp_LRMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case LRM_AW_ID:
                return new PluginPick<>(new yrxp_LRMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case LRSAM_MISSILE_ID:
                return new PluginPick<>(new yrxp_AntiMissileLRTwoStageAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case LRSAM_SMALL_MISSILE_ID:
                return new PluginPick<>(new yrxp_antiMissileLRAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case SEAD_ID:
                return new PluginPick<>(new yrxp_TrueBallisticMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case ICBM_BOMBLET_ID:
                return new PluginPick<>(new yrxp_ICBMBombletAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case MLRS_CLUSTER_ID:
                return new PluginPick<>(new yrxp_ClusterMLRSAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case FEATHER_MISSILE_ID:
                return new PluginPick<>(new yrxp_FeatherRocket(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case FIREWORKS_ID:
                return new PluginPick<>(new yrxp_BottleRocketMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case FIREWORKS_LARGE_ID:
                return new PluginPick<>(new yrxp_FestivalMLRSAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case MLRS_MIRV_ID:
                return new PluginPick<>(new yrxp_MIRVMLRSAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case STAR_BREAKER_BOMBLET_ID:
                return new PluginPick<>(new yrxp_StarBreakerBombletAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case CHAINMINE_ID:
                return new PluginPick<>(new yrxp_ChainmineAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case CHAINMINE_BOMBLET_ID:
                return new PluginPick<>(new yrxp_ChainmineBombletAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case SCISSORS_ID:
                return new PluginPick<>(new yrxp_ScissorsMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            // Both ids fall through to the basic missile AI.
            case ATGM_ID:
            case TAC_MISSILE_ID:
                return new PluginPick<>(new yrxp_BasicMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case LASER_ARTILLERY_BOMBLET_ID:
                return new PluginPick<>(new yrxp_LaserArtilleryBombletAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case SPECIAL_CRYSTAL_ID:
                return new PluginPick<>(new yrxp_CrystalMissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case STRIKE_BLADE_ID:
                return new PluginPick<>(new yrxp_StrikeBladeAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case STAR_BREAKER_BOMBLET_RF_ID:
                return new PluginPick<>(new yrxp_StarBreakerBombletAIRandomFuse(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            case DREAMLAND_BOMBLET_ID:
                return new PluginPick<>(new yrxp_DreamlandBombletAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            default:
                // Returning null means this plugin makes no pick for any id not listed above.
                return null;
        }
    }

    @Override
    public PluginPick<ShipAIPlugin> pickDroneAI(ShipAPI drone, ShipAPI mothership, DroneLauncherShipSystemAPI system) {
        boolean isYRXPDrone = false;
        // Matching on the base hull id means skins or variants built on the firebase hull qualify
        // too; any other hull leaves the flag false and the method returns null.
        switch (drone.getHullSpec().getBaseHullId()) {
            case FIREBASE_ID:
                isYRXPDrone = true;
                break;
            default:
                break;
        }
        if (!isYRXPDrone) return null;

        // The config makes the drone strafe offensively, stop backing off when not venting, turn
        // undamaged armour toward threats and take on a reckless personality.
        ShipAIConfig droneAI = new ShipAIConfig();
        droneAI.alwaysStrafeOffensively = true;
        droneAI.backingOffWhileNotVentingAllowed = false;
        droneAI.turnToFaceWithUndamagedArmor = true;
        droneAI.burnDriveIgnoreEnemies = false;
        droneAI.personalityOverride = "reckless";
        // The AI itself is built by the game's default ship AI factory from this config, so only
        // these settings differ from the default.
        return new PluginPick<>(Global.getSettings().createDefaultShipAI(drone, droneAI), CampaignPlugin.PickPriority.MOD_SET);
    }

    //Find Aya (the market admin) and make sure her memory flag is set
    private PersonAPI loadAya(MarketAPI caparice){
        // Set when there is no admin or the admin's name differs; in both cases the flag below is
        // left alone.
        boolean createAya = false;
        PersonAPI aya = caparice.getAdmin();
        if (aya == null){
            createAya = true;
        } else if (!aya.getNameString().equals("Ayame Ringelblume")){
            createAya = true;
        }

        //make sure that the memory flag for Aya is true
        if (aya != null && !createAya) {
            // get returns null when the flag was never set. In that case, or when it holds false,
            // it is set to true. This happens only when the admin passed the name check above.
            if (aya.getMemoryWithoutUpdate().get("$yrxp_isAya") == null || aya.getMemoryWithoutUpdate().get("$yrxp_isAya").equals(false)) {
                aya.getMemoryWithoutUpdate().set("$yrxp_isAya", true);
            }
        }

        // The result is the current admin, not a newly created person.
        return aya;
    }

    //Find Rina on the market and make sure her memory flag is set
    private PersonAPI loadRina(MarketAPI caparice){
        PersonAPI rina = null;
        boolean createRina = true;

        //get caparice
        caparice = Global.getSector().getEconomy().getMarket("yrxp_caparice");
        //look for Rina among the market's people
        for (PersonAPI person : caparice.getPeopleCopy()) {
            // The loop does not stop at a match, so if two people share this name the last one in
            // the list wins.
            if (person.getNameString().equals("Rina Ririncanshiina")){
                rina = person;
                createRina = false;
            }
        }

        //if rina was found, check the tag
        if (rina != null && (rina.getMemoryWithoutUpdate().get("$yrxp_isRina") == null || rina.getMemoryWithoutUpdate().get("$yrxp_isRina").equals(false))) {
            rina.getMemoryWithoutUpdate().set("$yrxp_isRina", true);
        }

        return rina;
    }

    /**
     * Creates the quest intel for the given person unless one is already stored under
     * $rna_eventRef in that person's memory.
     */
    private void loadRinaOmnibusQuest(MarketAPI caparice, PersonAPI rina){
        //get caparice
        caparice = Global.getSector().getEconomy().getMarket("yrxp_caparice");
        // The cast throws ClassCastException if that memory key holds an object of another type;
        // null passes the cast and leads to creation below.
        RinaQuestOmnibusIntel intel  = (RinaQuestOmnibusIntel) rina.getMemoryWithoutUpdate().get("$rna_eventRef");
        if (intel == null){

            // Only the constructor runs here; the new object is not stored by this method.
            new RinaQuestOmnibusIntel(caparice.getPlanetEntity(), rina);
        }
    }

    //cached flags for which other mods are enabled
    public static boolean swpExists = false;
    /**
     * Each flag stays false until initModConnections runs, so code reading them earlier sees every
     * mod as absent.
     */
    public static boolean yrexExists = false;
    public static boolean ariaExists = false;
    public static boolean ryazExists = false;
    public static boolean yrxpyrexExists = false;
    /**
     * Read in onGameLoad to gate the new-game partner setup.
     */
    public static boolean isExerelin = false;
    public static boolean commissionedCrewsExists = false;
    public static boolean imperiumExists = false;
    public static boolean scyExists = false;
    public static boolean diableExists = false;
    public static boolean hasUnderworld = false;

    /**
     * Caches the enabled state of each listed mod id once at application load; mod ids are passed
     * as they stand, including mixed-case ones.
     */
    private void initModConnections(){
        isExerelin = Global.getSettings().getModManager().isModEnabled("nexerelin");
        swpExists = Global.getSettings().getModManager().isModEnabled("swp");
        yrexExists = Global.getSettings().getModManager().isModEnabled("yrex");
        ariaExists = Global.getSettings().getModManager().isModEnabled("aria");
        ryazExists = Global.getSettings().getModManager().isModEnabled("ryaz");
        yrxpyrexExists = Global.getSettings().getModManager().isModEnabled("yrxpyrex");
        commissionedCrewsExists = Global.getSettings().getModManager().isModEnabled("timid_commissioned_hull_mods");
        hasUnderworld =  Global.getSettings().getModManager().isModEnabled("underworld");
        imperiumExists = Global.getSettings().getModManager().isModEnabled("Imperium");
        scyExists = Global.getSettings().getModManager().isModEnabled("SCY");
        diableExists = Global.getSettings().getModManager().isModEnabled("diableavionics");
    }

    /**
     * Adds the campaign operations script if it is not already present, then the bar events.
     */
    protected void addScriptsIfNeeded()
    {
        // Called from onNewGame, onNewGameAfterEconomyLoad and onGameLoad, so the hasScript check
        // is what stops one sector from getting a second copy of the script.
        SectorAPI sector = Global.getSector();
        if( !sector.hasScript( yrxp_CampaignOperationsPlugin.class ) )
        {
            sector.addScript( new yrxp_CampaignOperationsPlugin() );
        }

        // Runs on every call, whether or not the script was just added, so any override of
        // addBarEvents must tolerate being called more than once.
        addBarEvents();
    }

    /**
     * Protected and empty, so a subclass can override it to register bar events and it runs from
     * addScriptsIfNeeded.
     */
    protected void addBarEvents() { }
}
