// Stand-in for Starsector's crew composition.
package com.fs.starfarer.api.fleet;

public interface CrewCompositionAPI {
    void addCrew(float crew);
}
