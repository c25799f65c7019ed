// Stand-in for Particle Engine's Particles (a renderer): plain, records each emission with its counts, draws nothing.
package particleengine;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public final class Particles {
    /** Callback run before an emission of a stream; returning false ends the stream. */
    public abstract static class StreamAction {
        public abstract boolean apply(IEmitter emitter);
    }

    /**
     * One recorded emission: a burst (bursts 1 per second 0, duration 0) or a stream; {@code count} is the particles
     * per burst.
     */
    public record Emission(String kind, Emitter emitter, int count, float burstsPerSecond, float duration) {
    }

    /** Every emission, in order. */
    public static final List<Emission> LOG = new ArrayList<>();

    private Particles() {
    }

    /** A new emitter anchored at {@code location} (the vector passed is kept) drawing {@code spritePath}. */
    public static Emitter initialize(Vector2f location, String spritePath) {
        return new Emitter(location, spritePath);
    }

    /** Records a burst of {@code count} particles. */
    public static void burst(Emitter emitter, int count) {
        record(new Emission("burst", emitter, count, 0f, 0f));
    }

    /** Records a stream of {@code particlesPerBurst}, {@code burstsPerSecond} times a second, for {@code duration} s. */
    public static void stream(Emitter emitter, int particlesPerBurst, float burstsPerSecond, float duration) {
        record(new Emission("stream", emitter, particlesPerBurst, burstsPerSecond, duration));
    }

    /** As {@link #stream(Emitter, int, float, float)}, after calling {@code action.apply(emitter)} once. */
    public static void stream(Emitter emitter, int particlesPerBurst, float burstsPerSecond, float duration,
                              StreamAction action) {
        if (action != null) {
            action.apply(emitter);
        }
        stream(emitter, particlesPerBurst, burstsPerSecond, duration);
    }

    private static void record(Emission emission) {
        LOG.add(emission);
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine != null) {
            engine.addVisualLog("particles " + emission.kind() + " " + emission.emitter() + " count "
                    + emission.count() + (emission.kind().equals("stream")
                    ? " x" + emission.burstsPerSecond() + "/s for " + emission.duration() + "s" : ""));
        }
    }
}
