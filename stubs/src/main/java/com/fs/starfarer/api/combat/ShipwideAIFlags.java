// Stand-in for Starsector's ShipwideAIFlags: flags the ship AI sets, with optional custom data.
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Map;

public class ShipwideAIFlags {
    public enum AIFlags { BACKING_OFF, BACK_OFF, BACK_OFF_MIN_RANGE, DO_NOT_PURSUE, HARASS_MOVE_IN, HARASS_MOVE_IN_COOLDOWN,
        HAS_INCOMING_DAMAGE, IN_CRITICAL_DPS_DANGER, MANEUVER_TARGET, NEEDS_HELP, PURSUING, RUN_QUICKLY, TURN_QUICKLY,
        WANTED_TO_SLOW_DOWN }

    private final Map<AIFlags, Object> flags = new EnumMap<>(AIFlags.class);

    /**
     * Flags stay until unsetFlag; Starsector sets each flag for a duration, then drops it.
     */
    public void setFlag(AIFlags flag, Object custom) { flags.put(flag, custom); }
    public void setFlag(AIFlags flag) { flags.put(flag, null); }
    public void unsetFlag(AIFlags flag) { flags.remove(flag); }
    public boolean hasFlag(AIFlags flag) { return flags.containsKey(flag); }
    public Object getCustom(AIFlags flag) { return flags.get(flag); }
}
