// Stand-in for Starsector's Industry.
package com.fs.starfarer.api.campaign.econ;

public interface Industry {
    enum IndustryTooltipMode { NORMAL, ADD_INDUSTRY, UPGRADE, DOWNGRADE, QUEUED }
    enum AICoreDescriptionMode { INDUSTRY_TOOLTIP, MANAGE_CORE_DIALOG_LIST, MANAGE_CORE_TOOLTIP }

    String getId();
    void init(String id, MarketAPI market);
    void apply();
    void unapply();
    boolean isHidden();
    boolean isFunctional();
    boolean isAvailableToBuild();
    void setAICoreId(String coreId);
}
