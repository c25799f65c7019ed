// Stand-in for Starsector's mod manager interface.
package com.fs.starfarer.api;

public interface ModManagerAPI {
    boolean isModEnabled(String id);
}
