// Stand-in for the game's weapon animation: a frame counter, nothing drawn.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.AnimationAPI;

public class Animation implements AnimationAPI {
    public int numFrames, frame;

    public Animation(int numFrames) { this.numFrames = numFrames; }

    public int getNumFrames() { return numFrames; }
    public void setFrame(int frame) { this.frame = frame; }
}
