// Stand-in for Starsector's personality.
package com.fs.starfarer.api.characters;

public interface PersonalityAPI {
    String getId();
}
