// Stand-in for Starsector's weapon animation interface.
package com.fs.starfarer.api;

public interface AnimationAPI {
    int getNumFrames();
    void setFrame(int frame);
}
