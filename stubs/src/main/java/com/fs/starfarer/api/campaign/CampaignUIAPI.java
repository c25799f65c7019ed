// Stand-in for Starsector's campaign UI: messages shown to the player.
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface CampaignUIAPI {
    void addMessage(String text, Color color);
}
