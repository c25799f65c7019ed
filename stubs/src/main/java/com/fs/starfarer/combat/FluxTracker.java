// Stand-in for the game's flux tracker: plain flux, overload and vent state.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.FluxTrackerAPI;

public class FluxTracker implements FluxTrackerAPI {
    public float currFlux, maxFlux = 1000f, overloadTime;
    public boolean venting, engineBoost;

    public float getCurrFlux() { return currFlux; }
    /**
     * There is one flux pool, while the game keeps hard and soft flux apart and does not dissipate
     * hard flux while shields are up.
     */
    public void setCurrFlux(float flux) { currFlux = Math.max(0f, Math.min(maxFlux, flux)); }
    public float getMaxFlux() { return maxFlux; }
    public float getFluxLevel() { return maxFlux <= 0f ? 0f : currFlux / maxFlux; }
    public boolean isOverloaded() { return overloadTime > 0f; }
    public boolean isOverloadedOrVenting() { return isOverloaded() || venting; }
    public boolean isEngineBoostActive() { return engineBoost; }
    public void beginOverloadWithTotalBaseDuration(float seconds) { overloadTime = seconds; }

    void advance(float amount, float dissipation) {
        if (overloadTime > 0f) {
            overloadTime = Math.max(0f, overloadTime - amount);
            if (overloadTime == 0f) currFlux = 0f;
        } else if (!isOverloaded()) {
            setCurrFlux(currFlux - dissipation * amount * (venting ? 2f : 1f));
            if (venting && currFlux == 0f) venting = false;
        }
    }
}
