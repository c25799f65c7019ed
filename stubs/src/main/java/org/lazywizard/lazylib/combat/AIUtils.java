// Stand-in for LazyLib's AIUtils: a real replacement written from the mod's calls; queries read the combat engine's lists.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Enemies have another owner than the entity and are not neutral (owner 100); allies have the same owner and are
 * not the entity itself. Hulks and dead ships are skipped.
 */
public final class AIUtils {
    private static final int NEUTRAL = 100;

    private AIUtils() {
    }

    private static List<ShipAPI> ships() {
        CombatEngineAPI engine = Global.getCombatEngine();
        return engine == null ? Collections.<ShipAPI>emptyList() : engine.getShips();
    }

    private static List<MissileAPI> missiles() {
        CombatEngineAPI engine = Global.getCombatEngine();
        return engine == null ? Collections.<MissileAPI>emptyList() : engine.getMissiles();
    }

    private static boolean isLiveShip(ShipAPI ship) {
        return ship != null && !ship.isHulk() && ship.isAlive();
    }

    private static boolean isEnemy(CombatEntityAPI entity, CombatEntityAPI other) {
        return other != entity && other.getOwner() != entity.getOwner() && other.getOwner() != NEUTRAL;
    }

    private static boolean isAlly(CombatEntityAPI entity, CombatEntityAPI other) {
        return other != entity && other.getOwner() == entity.getOwner();
    }

    public static List<ShipAPI> getEnemiesOnMap(CombatEntityAPI entity) {
        List<ShipAPI> result = new ArrayList<>();
        for (ShipAPI ship : ships()) {
            if (isLiveShip(ship) && isEnemy(entity, ship)) {
                result.add(ship);
            }
        }
        return result;
    }

    public static List<ShipAPI> getAlliesOnMap(CombatEntityAPI entity) {
        List<ShipAPI> result = new ArrayList<>();
        for (ShipAPI ship : ships()) {
            if (isLiveShip(ship) && isAlly(entity, ship)) {
                result.add(ship);
            }
        }
        return result;
    }

    /** Enemy ships within {@code range} (as {@link MathUtils#isWithinRange(CombatEntityAPI, CombatEntityAPI, float)}). */
    public static List<ShipAPI> getNearbyEnemies(CombatEntityAPI entity, float range) {
        List<ShipAPI> result = new ArrayList<>();
        for (ShipAPI ship : getEnemiesOnMap(entity)) {
            if (MathUtils.isWithinRange(entity, ship, range)) {
                result.add(ship);
            }
        }
        return result;
    }

    /** Allied ships (not the entity itself) within {@code range}. */
    public static List<ShipAPI> getNearbyAllies(CombatEntityAPI entity, float range) {
        List<ShipAPI> result = new ArrayList<>();
        for (ShipAPI ship : getAlliesOnMap(entity)) {
            if (MathUtils.isWithinRange(entity, ship, range)) {
                result.add(ship);
            }
        }
        return result;
    }

    public static ShipAPI getNearestEnemy(CombatEntityAPI entity) {
        return nearest(entity, getEnemiesOnMap(entity));
    }

    public static ShipAPI getNearestAlly(CombatEntityAPI entity) {
        return nearest(entity, getAlliesOnMap(entity));
    }

    /**
     * Private in this stub, whereas LazyLib's AIUtils offers this enemy-missile query as a public
     * method.
     */
    private static List<MissileAPI> getEnemyMissilesOnMap(CombatEntityAPI entity) {
        List<MissileAPI> result = new ArrayList<>();
        for (MissileAPI missile : missiles()) {
            if (missile != null && isEnemy(entity, missile)) {
                result.add(missile);
            }
        }
        return result;
    }

    /** Enemy missiles within {@code range}. */
    public static List<MissileAPI> getNearbyEnemyMissiles(CombatEntityAPI entity, float range) {
        List<MissileAPI> result = new ArrayList<>();
        for (MissileAPI missile : getEnemyMissilesOnMap(entity)) {
            if (MathUtils.isWithinRange(entity, missile, range)) {
                result.add(missile);
            }
        }
        return result;
    }

    public static MissileAPI getNearestEnemyMissile(CombatEntityAPI entity) {
        return nearest(entity, getEnemyMissilesOnMap(entity));
    }

    private static <T extends CombatEntityAPI> T nearest(CombatEntityAPI entity, List<T> candidates) {
        T best = null;
        float bestDistSq = Float.MAX_VALUE;
        for (T candidate : candidates) {
            float distSq = MathUtils.getDistanceSquared(entity, candidate);
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Where a projectile of {@code projectileSpeed} fired now from {@code shooterPos} meets a target moving at
     * constant {@code targetVel}; null when it can never catch it.
     */
    public static Vector2f getBestInterceptPoint(Vector2f shooterPos, float projectileSpeed, Vector2f targetPos,
                                                 Vector2f targetVel) {
        double dx = targetPos.x - shooterPos.x;
        double dy = targetPos.y - shooterPos.y;
        double vx = targetVel.x;
        double vy = targetVel.y;
        // |d + v t| = s t  ->  (v.v - s^2) t^2 + 2 (d.v) t + d.d = 0
        double a = vx * vx + vy * vy - (double) projectileSpeed * projectileSpeed;
        double b = 2.0 * (dx * vx + dy * vy);
        double c = dx * dx + dy * dy;
        double t;
        if (Math.abs(a) < 1e-9) {
            if (Math.abs(b) < 1e-9) {
                if (c != 0.0) {
                    return null;
                }
                t = 0.0;
            } else {
                t = -c / b;
            }
        } else {
            double disc = b * b - 4.0 * a * c;
            if (disc < 0.0) {
                return null;
            }
            double sq = Math.sqrt(disc);
            double t1 = (-b - sq) / (2.0 * a);
            double t2 = (-b + sq) / (2.0 * a);
            double lo = Math.min(t1, t2);
            double hi = Math.max(t1, t2);
            t = lo >= 0.0 ? lo : hi;
        }
        if (t < 0.0 || Double.isNaN(t)) {
            return null;
        }
        return new Vector2f((float) (targetPos.x + vx * t), (float) (targetPos.y + vy * t));
    }

    /** The ship has a system that is idle (ready, not cooling down), has ammo, and is not overloaded or venting. */
    public static boolean canUseSystemThisFrame(ShipAPI ship) {
        ShipSystemAPI system = ship.getSystem();
        if (system == null) {
            return false;
        }
        if (system.getState() != ShipSystemAPI.SystemState.IDLE || system.isOutOfAmmo()) {
            return false;
        }
        FluxTrackerAPI flux = ship.getFluxTracker();
        // Only overload and venting are tested here; LazyLib's version also returns false when the
        // system's flux cost per use exceeds the ship's spare flux (maximum minus current), and
        // this stub makes no such check.
        return flux == null || !flux.isOverloadedOrVenting();
    }
}
