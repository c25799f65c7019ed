// Stand-in for Starsector's CampaignPlugin: only its pick priorities are used.
package com.fs.starfarer.api.campaign;

public interface CampaignPlugin {
    enum PickPriority { LOWEST, CORE_GENERAL, MOD_GENERAL, CORE_SET, MOD_SET, CORE_SPECIFIC, MOD_SPECIFIC, HIGHEST }
}
