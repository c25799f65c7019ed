// Stand-in for the game's sector: factions, star systems, economy, clock (advancing by days), campaign scripts,
// the player's fleet and person, campaign UI messages.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.*;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Sector implements SectorAPI, EconomyAPI, CampaignClockAPI, CampaignUIAPI {
    /** Seconds of campaign time per day. */
    public static final float SECONDS_PER_DAY = 10f;

    public final Map<String, FactionAPI> factions = new LinkedHashMap<>();
    public final Map<String, StarSystemAPI> systems = new LinkedHashMap<>();
    public final Map<String, MarketAPI> markets = new LinkedHashMap<>();
    public final List<EveryFrameScript> scripts = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public CampaignFleet playerFleet = new CampaignFleet("player_fleet", "player", true);
    public PersonAPI playerPerson = new Person();
    public boolean paused;
    /** Days since cycle 206, month 1, day 1 (months of 30 days, cycles of 12 months). */
    public float days;
    public int startCycle = 206;

    /**
     * An unknown id creates and stores a new faction here, whereas the game returns null.
     */
    public FactionAPI getFaction(String id) { return id == null ? null : factions.computeIfAbsent(id, Faction::new); }
    public FactionAPI getPlayerFaction() { return getFaction("player"); }
    public CampaignFleetAPI getPlayerFleet() { return playerFleet; }
    public PersonAPI getPlayerPerson() { return playerPerson; }
    public StarSystemAPI getStarSystem(String name) { return systems.get(name); }
    public StarSystemAPI createStarSystem(String name) { return systems.computeIfAbsent(name, StarSystem::new); }
    public EconomyAPI getEconomy() { return this; }
    public CampaignClockAPI getClock() { return this; }
    public CampaignUIAPI getCampaignUI() { return this; }
    public void addScript(EveryFrameScript script) { scripts.add(script); }
    public boolean hasScript(Class<?> scriptClass) {
        for (EveryFrameScript s : scripts) if (scriptClass.isInstance(s)) return true;
        return false;
    }
    public boolean isPaused() { return paused; }

    public void addMarket(MarketAPI market, boolean withJunkAndChatter) { markets.put(market.getId(), market); }
    public MarketAPI getMarket(String id) { return markets.get(id); }
    public List<MarketAPI> getMarketsCopy() { return new ArrayList<>(markets.values()); }

    public int getCycle() { return startCycle + (int) days / 360; }
    public int getMonth() { return ((int) days % 360) / 30 + 1; }
    public int getDay() { return (int) days % 30 + 1; }

    /**
     * The colour is ignored and only the text is recorded.
     */
    public void addMessage(String text, Color color) { messages.add(text); }

    /** One campaign frame: the clock moves on and each script that isn't done runs. */
    public void advance(float amount) {
        if (!paused) days += amount / SECONDS_PER_DAY;
        for (EveryFrameScript s : new ArrayList<>(scripts)) {
            if (s.isDone()) scripts.remove(s);
            else if (!paused || s.runWhilePaused()) s.advance(amount);
        }
    }
}
