// Stand-in for Starsector's FighterWingSpecAPI.
package com.fs.starfarer.api.loading;

public interface FighterWingSpecAPI {
    String getId();
}
