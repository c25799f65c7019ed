// Stand-in for the game's memory: values by key.
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import java.util.HashMap;
import java.util.Map;

public class Memory implements MemoryAPI {
    public final Map<String, Object> values = new HashMap<>();

    public Object get(String key) { return values.get(key); }
    /**
     * Values stay until they are overwritten, because this stub has no expiry, unlike the game's
     * memory.
     */
    public void set(String key, Object value) { values.put(key, value); }
    public boolean getBoolean(String key) { return Boolean.TRUE.equals(values.get(key)); }
    public boolean contains(String key) { return values.containsKey(key); }
}
