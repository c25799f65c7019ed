// Stand-in for Starsector's repair tracker: a fleet member's CR and mothball state.
package com.fs.starfarer.api.fleet;

public interface RepairTrackerAPI {
    float getCR();
    void setCR(float cr);
    void applyCREvent(float delta, String description);
    void setMothballed(boolean mothballed);
    void setCrashMothballed(boolean crashMothballed);
}
