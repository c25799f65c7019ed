// Stand-in for Starsector's ShipAIConfig: the settings the mod sets on a default ship AI.
package com.fs.starfarer.api.combat;

public class ShipAIConfig {
    public boolean alwaysStrafeOffensively;
    public boolean backingOffWhileNotVentingAllowed = true;
    public boolean turnToFaceWithUndamagedArmor = true;
    public boolean burnDriveIgnoreEnemies;
    public String personalityOverride;
}
