// Stand-in for Starsector's MemoryAPI: values by key.
package com.fs.starfarer.api.campaign.rules;

public interface MemoryAPI {
    Object get(String key);
    void set(String key, Object value);
    boolean getBoolean(String key);
    boolean contains(String key);
}
