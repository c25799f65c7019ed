// Stand-in for Starsector's playing sound handle.
package com.fs.starfarer.api;

public interface SoundAPI {
    void stop();
}
