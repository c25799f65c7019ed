// Stand-in for Starsector's PlanetAPI.
package com.fs.starfarer.api.campaign;

public interface PlanetAPI extends SectorEntityToken {
}
