// Stand-in for Starsector's HullModSpecAPI.
package com.fs.starfarer.api.loading;

public interface HullModSpecAPI {
    String getId();
    String getDisplayName();
}
