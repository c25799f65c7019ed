// Stand-in for Starsector's FluxTrackerAPI.
package com.fs.starfarer.api.combat;

public interface FluxTrackerAPI {
    float getCurrFlux();
    void setCurrFlux(float flux);
    float getMaxFlux();
    float getFluxLevel();
    boolean isOverloaded();
    boolean isOverloadedOrVenting();
    boolean isEngineBoostActive();
    void beginOverloadWithTotalBaseDuration(float seconds);
}
