// Stand-in for MagicLib's MagicTargeting: a real replacement of the target choice the mod calls (range, cone,
// hull-size weights) over the combat engine's lists.
package data.scripts.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public final class MagicTargeting {
    /**
     * NO_RANDOM and IGNORE_SOURCE pick the best score (weight / distance); LOCAL_RANDOM picks randomly among the
     * candidates by weight; FULL_RANDOM picks any candidate with equal chance. With a missile seeker, NO_RANDOM and
     * LOCAL_RANDOM prefer the source ship's own target when it is a candidate.
     */
    public enum targetSeeking {
        NO_RANDOM,
        LOCAL_RANDOM,
        FULL_RANDOM,
        IGNORE_SOURCE
    }

    /** RANDOM: equal chance; DAMAGE_PRIORITY: chance by damage; HIGHEST_DAMAGE: the most damaging. */
    public enum missilePriority {
        RANDOM,
        DAMAGE_PRIORITY,
        HIGHEST_DAMAGE
    }

    private static final int NEUTRAL = 100;
    private static final Random RANDOM = new Random();

    private MagicTargeting() {
    }

    /** Target for a missile, searched around the missile's location and facing. */
    public static CombatEntityAPI pickTarget(MissileAPI missile, targetSeeking seeking, int maxRange, int searchCone,
                                             int fighterWeight, int frigateWeight, int destroyerWeight,
                                             int cruiserWeight, int capitalWeight, boolean failsafe) {
        int[] weights = {fighterWeight, frigateWeight, destroyerWeight, cruiserWeight, capitalWeight};
        ShipAPI preferred = null;
        if (seeking == targetSeeking.NO_RANDOM || seeking == targetSeeking.LOCAL_RANDOM) {
            ShipAPI source = missile.getSource();
            preferred = source == null ? null : source.getShipTarget();
        }
        return pick(missile, seeking, maxRange, searchCone, weights, failsafe, preferred);
    }

    /** Target for a ship, searched around the ship's location and facing (no failsafe). */
    public static ShipAPI pickShipTarget(ShipAPI source, targetSeeking seeking, int range, int searchCone,
                                         int fighterWeight, int frigateWeight, int destroyerWeight,
                                         int cruiserWeight, int capitalWeight) {
        int[] weights = {fighterWeight, frigateWeight, destroyerWeight, cruiserWeight, capitalWeight};
        return pick(source, seeking, range, searchCone, weights, false, null);
    }

    /**
     * An enemy missile (of another, non-neutral owner than {@code source}; not fading) within {@code maxRange} of
     * {@code lookAround} and inside the cone of {@code searchCone} degrees around {@code direction}; null if none.
     */
    public static MissileAPI randomMissile(CombatEntityAPI source, missilePriority priority, Vector2f lookAround,
                                           float direction, int searchCone, int maxRange) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || source == null) {
            return null;
        }
        List<MissileAPI> candidates = new ArrayList<>();
        List<Float> weights = new ArrayList<>();
        MissileAPI highest = null;
        for (MissileAPI m : engine.getMissiles()) {
            if (m == null || m == source || m.getOwner() == source.getOwner() || m.getOwner() == NEUTRAL
                    || m.isFading()) {
                continue;
            }
            if (!MathUtils.isWithinRange(m, lookAround, maxRange) || !inCone(lookAround, direction, searchCone, m)) {
                continue;
            }
            candidates.add(m);
            weights.add(Math.max(0f, m.getDamageAmount()));
            if (highest == null || m.getDamageAmount() > highest.getDamageAmount()) {
                highest = m;
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        if (priority == missilePriority.HIGHEST_DAMAGE) {
            return highest;
        }
        if (priority == missilePriority.DAMAGE_PRIORITY) {
            return weighted(candidates, weights);
        }
        return candidates.get(RANDOM.nextInt(candidates.size()));
    }

    private static ShipAPI pick(CombatEntityAPI seeker, targetSeeking seeking, float range, int cone, int[] weights,
                                boolean failsafe, ShipAPI preferred) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || seeker == null) {
            return null;
        }
        Vector2f from = seeker.getLocation();
        List<ShipAPI> inCone = new ArrayList<>();
        List<ShipAPI> inRange = new ArrayList<>();
        for (ShipAPI ship : engine.getShips()) {
            if (!isValid(seeker, ship, weights) || !MathUtils.isWithinRange(ship, from, range)) {
                continue;
            }
            inRange.add(ship);
            if (inCone(from, seeker.getFacing(), cone, ship)) {
                inCone.add(ship);
            }
        }
        if (inCone.isEmpty()) {
            if (!failsafe) {
                return null;
            }
            ShipAPI nearest = null;
            float best = Float.MAX_VALUE;
            for (ShipAPI ship : inRange) {
                float d = MathUtils.getDistanceSquared(ship, from);
                if (d < best) {
                    best = d;
                    nearest = ship;
                }
            }
            return nearest;
        }
        if (preferred != null && inCone.contains(preferred)) {
            return preferred;
        }
        switch (seeking) {
            case LOCAL_RANDOM: {
                List<Float> w = new ArrayList<>();
                for (ShipAPI ship : inCone) {
                    w.add((float) weight(ship, weights));
                }
                return weighted(inCone, w);
            }
            case FULL_RANDOM:
                return inCone.get(RANDOM.nextInt(inCone.size()));
            default: {
                ShipAPI best = null;
                float bestScore = -1f;
                for (ShipAPI ship : inCone) {
                    float dist = Math.max(1f, MathUtils.getDistance(ship.getLocation(), from));
                    float score = weight(ship, weights) / dist;
                    if (score > bestScore) {
                        bestScore = score;
                        best = ship;
                    }
                }
                return best;
            }
        }
    }

    /** An enemy (other, non-neutral owner) ship that is alive, not a hulk, and whose hull size has a weight > 0. */
    private static boolean isValid(CombatEntityAPI seeker, ShipAPI ship, int[] weights) {
        return ship != null && ship != seeker && ship.getOwner() != seeker.getOwner() && ship.getOwner() != NEUTRAL
                && !ship.isHulk() && ship.isAlive() && weight(ship, weights) > 0;
    }

    /** Weight of the ship's hull size (DEFAULT counts as a frigate). */
    private static int weight(ShipAPI ship, int[] weights) {
        ShipAPI.HullSize size = ship.getHullSize();
        if (size == null) {
            return weights[1];
        }
        switch (size) {
            case FIGHTER:
                return weights[0];
            case DESTROYER:
                return weights[2];
            case CRUISER:
                return weights[3];
            case CAPITAL_SHIP:
                return weights[4];
            default:
                return weights[1];
        }
    }

    private static boolean inCone(Vector2f from, float facing, int cone, CombatEntityAPI target) {
        if (cone >= 360) {
            return true;
        }
        float angle = VectorUtils.getAngle(from, target.getLocation());
        return Math.abs(MathUtils.getShortestRotation(facing, angle)) <= cone / 2f;
    }

    private static <T> T weighted(List<T> items, List<Float> weights) {
        float total = 0f;
        for (float w : weights) {
            total += w;
        }
        if (total <= 0f) {
            return items.get(RANDOM.nextInt(items.size()));
        }
        float roll = RANDOM.nextFloat() * total;
        for (int i = 0; i < items.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0f) {
                return items.get(i);
            }
        }
        return items.get(items.size() - 1);
    }
}
