// Stand-in for Starsector's MissileAPI.
package com.fs.starfarer.api.combat;

public interface MissileAPI extends DamagingProjectileAPI {
    MissileAIPlugin getMissileAI();
    void giveCommand(ShipCommand command);
    float getAcceleration();
    float getMaxSpeed();
    boolean isFizzling();
    boolean isGuided();
    void flameOut();
    float getFlightTime();
    void setFlightTime(float time);
    void setMaxFlightTime(float time);
    void setArmingTime(float time);
    void setArmedWhileFizzling(boolean armed);
    void setFromMissile(boolean fromMissile);
}
