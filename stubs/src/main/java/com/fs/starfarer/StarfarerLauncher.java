// Stand-in for the game's launcher: does the host's part and no more. It reads mod_info.json, creates the mod
// plugin named there and calls its hooks for a new game, runs the campaign for some days, then plays a mission by
// id for some seconds of combat with the settings' combat plugins, and prints what happened.
package com.fs.starfarer;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;
import com.fs.starfarer.campaign.Sector;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.settings.Factory;
import com.fs.starfarer.settings.Mission;
import com.fs.starfarer.settings.Settings;
import com.fs.starfarer.settings.SoundPlayer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;

public class StarfarerLauncher {
    /** Sets up the host (settings, factory, sound player, a new sector and engine) and creates the mod plugin. */
    public static BaseModPlugin load(File modRoot, List<String> enabledMods) throws Exception {
        JSONObject modInfo = new JSONObject(Files.readString(new File(modRoot, "mod_info.json").toPath()));
        Settings settings = Settings.load(modRoot);
        settings.enabledMods.add(modInfo.getString("id"));
        settings.enabledMods.addAll(enabledMods);
        Global.setSettings(settings);
        Global.setFactory(new Factory());
        Global.setSoundPlayer(new SoundPlayer());
        Global.setSector(new Sector());
        SharedData.resetData();
        Global.setCombatEngine(new CombatEngine());
        Class<?> pluginClass = settings.getScriptClassLoader().loadClass(modInfo.getString("modPlugin"));
        BaseModPlugin plugin = (BaseModPlugin) pluginClass.getDeclaredConstructor().newInstance();
        CombatEngine.modPlugin = plugin;
        return plugin;
    }

    /** A new combat engine with an instance of each every-frame combat plugin the settings name. */
    public static CombatEngine startCombat() throws Exception {
        CombatEngine engine = new CombatEngine();
        Settings settings = (Settings) Global.getSettings();
        for (String name : settings.getCombatPlugins()) {
            engine.addPlugin((EveryFrameCombatPlugin) settings.getScriptClassLoader().loadClass(name)
                    .getDeclaredConstructor().newInstance());
        }
        Global.setCombatEngine(engine);
        return engine;
    }

    /** Finds a mission as the game does, by its folder: data.missions.<id>.MissionDefinition. */
    public static Mission defineMission(String id) throws Exception {
        Mission mission = new Mission();
        ((MissionDefinitionPlugin) Global.getSettings().getScriptClassLoader()
                .loadClass("data.missions." + id + ".MissionDefinition").getDeclaredConstructor().newInstance())
                .defineMission(mission);
        return mission;
    }

    public static void main(String[] args) throws Exception {
        String missionId = args.length > 0 ? args[0] : "yrxp_simulation";
        List<String> mods = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of();
        BaseModPlugin plugin = load(new File("."), mods);
        plugin.onApplicationLoad();
        plugin.onNewGame();
        plugin.onNewGameAfterEconomyLoad();
        plugin.onGameLoad(true);
        Sector sector = (Sector) Global.getSector();
        for (int i = 0; i < 40 * 10; i++) sector.advance(1f);
        System.out.println("Campaign: " + sector.getClock().getCycle() + "." + sector.getClock().getMonth() + "."
                + sector.getClock().getDay() + ", systems " + sector.systems.keySet() + ", scripts " + sector.scripts.size());
        for (MarketAPI m : sector.getMarketsCopy()) {
            StringBuilder ind = new StringBuilder();
            for (Industry i : m.getIndustries()) ind.append(i.getId()).append(' ');
            StringBuilder people = new StringBuilder();
            for (PersonAPI p : m.getPeopleCopy()) people.append(p.getNameString()).append("; ");
            System.out.println("Market " + m.getId() + " \"" + m.getName() + "\" (" + m.getFactionId() + ", size " + m.getSize()
                    + "), admin " + (m.getAdmin() == null ? "none" : m.getAdmin().getNameString()) + ", people [" + people
                    + "], industries [" + ind.toString().trim() + "]");
        }
        for (FleetMemberAPI m : sector.playerFleet.getMembersListCopy()) {
            System.out.println("Player fleet: " + m.getVariant().getHullVariantId());
        }
        CombatEngine engine = startCombat();
        Mission mission = defineMission(missionId);
        mission.start(engine);
        for (int i = 0; i < 60 * 150; i++) engine.advance(1f / 60f);
        System.out.println("Mission " + missionId + ": map " + (mission.maxX - mission.minX) + " x " + (mission.maxY - mission.minY)
                + ", objectives " + mission.objectives.size() + ", plugins " + engine.plugins.size());
        Map<String, Integer> ships = new TreeMap<>();
        for (ShipAPI s : engine.getShips()) ships.merge("side " + s.getOwner() + " " + s.getHullSpec().getHullId(), 1, Integer::sum);
        System.out.println("Ships in play: " + ships);
        System.out.println("Messages: " + engine.messages);
        System.out.println("Missiles " + engine.getMissiles().size() + ", projectiles " + engine.getProjectiles().size()
                + ", spawned " + engine.count("projectile") + ", arcs " + (engine.count("arc")) + ", log entries "
                + engine.log.size() + ", sounds " + ((SoundPlayer) Global.getSoundPlayer()).played.size());
    }
}
