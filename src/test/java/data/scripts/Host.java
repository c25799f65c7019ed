package data.scripts;

import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.Missile;
import com.fs.starfarer.combat.Ship;
import java.io.File;
import java.util.List;

/** Starts the stand-in host as the launcher does, and makes ships and missiles for the tests. */
public final class Host {
    public static YRXPModPlugin plugin;

    private Host() {}

    /** A fresh host with the mod loaded and a combat engine running the settings' combat plugins. */
    public static CombatEngine start(String... enabledMods) throws Exception {
        plugin = (YRXPModPlugin) StarfarerLauncher.load(new File("."), List.of(enabledMods));
        return StarfarerLauncher.startCombat();
    }

    public static CombatEngine engine() { return (CombatEngine) Global.getCombatEngine(); }

    public static Ship ship(String hullId, HullSize size, int owner, float x, float y) {
        Ship ship = new Ship(hullId, size);
        ship.owner = owner;
        ship.location.set(x, y);
        engine().addShip(ship);
        return ship;
    }

    /** Spawns a missile through the engine by its spec id, so the mod plugin picks its AI. */
    public static Missile missile(String specId, Ship source, float x, float y, float facing) {
        return (Missile) engine().spawnProjectile(source, null, specId, new org.lwjgl.util.vector.Vector2f(x, y), facing, null);
    }

    public static void run(float seconds) {
        for (float t = 0f; t < seconds; t += 1f / 60f) engine().advance(1f / 60f);
    }
}
