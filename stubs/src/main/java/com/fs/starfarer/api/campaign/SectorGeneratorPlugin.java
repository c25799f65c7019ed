// Stand-in for Starsector's SectorGeneratorPlugin.
package com.fs.starfarer.api.campaign;

public interface SectorGeneratorPlugin {
    void generate(SectorAPI sector);
}
