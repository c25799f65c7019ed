package data.scripts.everyframe;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Each boarding is n parties of strength f fighting aboard a target for a set time. Every second
 * it lasts and the target lives, it damages the target at the landing point for f x n. Boardings
 * live in a static list fed by addBoarding.
 */
public class yrutl_BoardingPlugin extends BaseEveryFrameCombatPlugin {

    /**
     * Seconds between two damage ticks of one boarding.
     */
    private static final float TICK = 1f;
    private CombatEngineAPI engine;


    public static class BoardingData {

        public ShipAPI target;
        /**
         * Kept when the boarding is added: the boarding craft is removed right after, so the
         * source is only carried along as the damage's source and never read again.
         */
        public ShipAPI source;
        public int owner;
        public float strength;
        public int parties;
        public float duration;
        private float sinceTick = 0f;
        /**
         * Landing point relative to the target's centre, in the target's own frame (facing 0), so
         * it turns and moves with the target.
         */
        private Vector2f offset;

        public BoardingData(Vector2f point, ShipAPI target, ShipAPI source, float strength, int parties, float duration) {
            this.target = target;
            this.source = source;
            this.owner = source.getOwner();
            this.strength = strength;
            this.parties = parties;
            this.duration = duration;
            // point may be the target's live location vector, so only a new vector is kept.
            Vector2f relative = Vector2f.sub(point, target.getLocation(), new Vector2f());
            this.offset = VectorUtils.rotate(relative, -target.getFacing(), new Vector2f());
        }

        public Vector2f getPoint() {
            Vector2f turned = VectorUtils.rotate(offset, target.getFacing(), new Vector2f());
            return Vector2f.add(target.getLocation(), turned, turned);
        }
    }

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
    }

    private static List<BoardingData> boardingList = new ArrayList<>();

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        if (engine == null) engine = Global.getCombatEngine();
        if (engine == null) return;

        if (engine.isPaused()) return;

        if (boardingList.isEmpty()) return;

        // Loops over a copy because removeBoarding drops entries from boardingList during the loop.
        for (BoardingData boarding : new ArrayList<>(boardingList)) {

            // A dead target, one no longer in this battle, or one now on the boarders' own side
            // ends the boarding at once.
            if (!boarding.target.isAlive() || !engine.isEntityInPlay(boarding.target)
                    || boarding.target.getOwner() == boarding.owner) {
                removeBoarding(boarding);
                continue;
            }

            boarding.sinceTick += amount;
            boarding.duration -= amount;

            // Example: a pike's single party of 50 deals 50 per second, 350 over its 7 s.
            while (boarding.sinceTick >= TICK) {
                boarding.sinceTick -= TICK;
                damage(boarding, TICK);
            }

            // Removed on the first frame its remaining time is out. The part of a tick fought
            // since the last one still deals its share, so the total is f x n x duration.
            if (boarding.duration <= 0f) {
                if (boarding.sinceTick > 0f) damage(boarding, boarding.sinceTick);
                removeBoarding(boarding);
            }
        }
    }

    private void damage(BoardingData boarding, float seconds) {
        float damage = boarding.strength * boarding.parties * seconds;
        // The parties are aboard, so shields are bypassed.
        engine.applyDamage(boarding.target, boarding.getPoint(),
                damage, DamageType.ENERGY,
                0f, true, false, boarding.source);
    }

    /**
     * Static, so on-hit and weapon scripts can start a boarding without a reference to the plugin
     * instance.
     */
    public static void addBoarding(Vector2f point, ShipAPI target, ShipAPI source, float strength, int parties, float duration) {
        boardingList.add(new BoardingData(point, target, source, strength, parties, duration));
    }

    public static void removeBoarding(BoardingData boarding) {
        boardingList.remove(boarding);
    }

}
