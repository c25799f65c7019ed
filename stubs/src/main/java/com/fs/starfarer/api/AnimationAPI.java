// Stand-in for Starsector's weapon animation interface.
package com.fs.starfarer.api;

public interface AnimationAPI {
    int getNumFrames();
    int getFrame();
    void setFrame(int frame);
}
