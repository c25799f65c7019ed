// Stand-in for Starsector's settings: reads the mod's data/config/settings.json (values by key, `graphics` sprite
// names, `designTypeColors`, `plugins`), data/campaign/industries.csv and data/weapons/*.wpn; plain answers for
// the rest.
package com.fs.starfarer.settings;

import com.fs.starfarer.api.ModManagerAPI;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class Settings implements SettingsAPI, ModManagerAPI {
    /** Industry id -> plugin class, from data/campaign/industries.csv. */
    public static final Map<String, String> INDUSTRY_PLUGINS = new HashMap<>();
    /** Weapon id -> its data file data/weapons/<id>.wpn (`type`, `projectileSpecId`). */
    public static final Map<String, JSONObject> WEAPONS = new HashMap<>();
    /** Hull mod id -> display name, filled by the host; an unknown id is named by its id. */
    public static final Map<String, String> HULLMOD_NAMES = new HashMap<>();

    private final JSONObject json;
    public final Set<String> enabledMods = new HashSet<>();
    public ClassLoader scriptClassLoader = Settings.class.getClassLoader();

    public Settings(JSONObject json) { this.json = json; }

    /** Reads the mod folder's settings, industries list and weapon data. */
    public static Settings load(File modRoot) throws IOException {
        Settings s = new Settings(new JSONObject(Files.readString(new File(modRoot, "data/config/settings.json").toPath())));
        File industries = new File(modRoot, "data/campaign/industries.csv");
        if (industries.exists()) {
            List<String> lines = Files.readAllLines(industries.toPath());
            for (String line : lines.subList(1, lines.size())) {
                String[] cols = line.split(",");
                if (cols.length >= 3 && !cols[2].isBlank()) INDUSTRY_PLUGINS.put(cols[0].trim(), cols[2].trim());
            }
        }
        File[] weapons = new File(modRoot, "data/weapons").listFiles((dir, name) -> name.endsWith(".wpn"));
        if (weapons != null) for (File f : weapons) {
            JSONObject weapon = new JSONObject(Files.readString(f.toPath()));
            WEAPONS.put(weapon.getString("id"), weapon);
        }
        return s;
    }

    public boolean getBoolean(String key) { return json.getBoolean(key); }
    public float getFloat(String key) { return (float) json.getDouble(key); }
    public int getInt(String key) { return json.getInt(key); }
    public String getString(String key) { return json.getString(key); }

    public Color getColor(String key) {
        if (json.has(key)) return toColor(json.getJSONArray(key));
        return switch (key) {
            case "buttonBgDark" -> new Color(20, 40, 60);
            case "tooltipTitleAndLightHighlightColor" -> new Color(170, 220, 255);
            default -> new Color(200, 200, 200);
        };
    }

    public Color getDesignTypeColor(String designType) {
        JSONObject colors = json.optJSONObject("designTypeColors");
        return colors != null && colors.has(designType) ? toColor(colors.getJSONArray(designType)) : Color.WHITE;
    }

    private static Color toColor(JSONArray a) {
        return new Color(a.getInt(0), a.getInt(1), a.getInt(2), a.length() > 3 ? a.getInt(3) : 255);
    }

    public String getSpriteName(String category, String id) {
        JSONObject graphics = json.getJSONObject("graphics");
        if (!graphics.has(category) || !graphics.getJSONObject(category).has(id)) {
            throw new RuntimeException("Sprite [" + category + "/" + id + "] not found in settings.json graphics");
        }
        return graphics.getJSONObject(category).getString(id);
    }

    /** Class names of the every-frame combat plugins the engine creates for each combat. */
    public List<String> getCombatPlugins() {
        List<String> list = new ArrayList<>();
        JSONObject plugins = json.optJSONObject("plugins");
        if (plugins != null) for (String k : plugins.keySet()) list.add(plugins.getString(k));
        return list;
    }

    public HullModSpecAPI getHullModSpec(String id) {
        String name = HULLMOD_NAMES.getOrDefault(id, id);
        return new HullModSpecAPI() {
            public String getId() { return id; }
            public String getDisplayName() { return name; }
        };
    }

    public CommoditySpecAPI getCommoditySpec(String id) {
        return new CommoditySpecAPI() {
            public String getId() { return id; }
            public String getName() { return id; }
            public String getIconName() { return "graphics/icons/" + id + ".png"; }
        };
    }

    public ModManagerAPI getModManager() { return this; }
    public boolean isModEnabled(String id) { return enabledMods.contains(id); }
    public ClassLoader getScriptClassLoader() { return scriptClassLoader; }

    public ShipAIPlugin createDefaultShipAI(ShipAPI ship, ShipAIConfig config) { return new BasicShipAI(ship, config); }

    /** The game's default ship AI, plain: it keeps its ship and config and does nothing on its own. */
    public static class BasicShipAI implements ShipAIPlugin {
        public final ShipAPI ship;
        public final ShipAIConfig config;

        public BasicShipAI(ShipAPI ship, ShipAIConfig config) {
            this.ship = ship;
            this.config = config;
        }

        /**
         * Empty, so a ship given this AI never moves, aims or fires by itself, unlike the game's
         * default AI, which pilots its ship every frame.
         */
        public void advance(float amount) {}
    }
}
