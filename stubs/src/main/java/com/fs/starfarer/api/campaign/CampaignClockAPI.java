// Stand-in for Starsector's campaign clock.
package com.fs.starfarer.api.campaign;

public interface CampaignClockAPI {
    int getCycle();
    int getMonth();
    int getDay();
}
