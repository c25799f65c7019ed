// Stand-in for Starsector's MissionDefinitionPlugin.
package com.fs.starfarer.api.mission;

public interface MissionDefinitionPlugin {
    void defineMission(MissionDefinitionAPI api);
}
