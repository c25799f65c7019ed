/*
 * Sets up a custom faction's place in a new sector. generate first runs the homeplate system
 * generator, then enrolls the faction id "yrxp" in the shared person-bounty data, then sets its
 * starting standing toward base-game factions and toward factions from other mods. Each
 * relationship is set from the "yrxp" side through its FactionAPI, one call per other faction.
 */
package data.scripts.world;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorGeneratorPlugin;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;

import data.scripts.world.systems.yrxp_homeplate;

/**
 * Works as a sector generator plugin: generate receives the sector being built, and the class
 * keeps no fields.
 */
public class YRXPGen implements SectorGeneratorPlugin {
    public void generate(SectorAPI sector) {
        new yrxp_homeplate().generate(sector);
        // Adds "yrxp" to the factions that person bounty events use, through the global SharedData
        // store rather than the sector passed in.
        SharedData.getData().getPersonBountyEventData().addParticipatingFaction("yrxp");
        // Each faction found here is later used through getId or setRelationship, so every listed
        // id must name a faction that exists in this sector.
        FactionAPI YRXP = sector.getFaction("yrxp");
        FactionAPI Player = sector.getFaction("player");
        FactionAPI Hegemony = sector.getFaction("hegemony");
        FactionAPI Tritachyon = sector.getFaction("tritachyon");
        FactionAPI Pirates = sector.getFaction("pirates");
        FactionAPI Independent = sector.getFaction("independent");
        FactionAPI Church = sector.getFaction("luddic_church");
        FactionAPI Path = sector.getFaction("luddic_path");
        FactionAPI Diktat = sector.getFaction("sindrian_diktat");
        FactionAPI KOL = sector.getFaction("knights_of_ludd");
        FactionAPI Persean = sector.getFaction("persean");
        FactionAPI LionsGuard = sector.getFaction("lions_guard");
        FactionAPI Remnant = sector.getFaction("remnant");
        FactionAPI Derelict = sector.getFaction("derelict");
        // Standing toward the player is set here like any other faction, so the Player line below is
        // where the player starts with "yrxp".
        YRXP.setRelationship(LionsGuard.getId(), RepLevel.INHOSPITABLE);
        YRXP.setRelationship(Diktat.getId(), RepLevel.INHOSPITABLE);
        YRXP.setRelationship(Player.getId(), RepLevel.NEUTRAL);
        // Independent is the only base-game faction given FAVORABLE, and Derelict further down is
        // the only one given FRIENDLY.
        YRXP.setRelationship(Independent.getId(), RepLevel.FAVORABLE);
        YRXP.setRelationship(Tritachyon.getId(), RepLevel.NEUTRAL);
        // Pirates, Path and Remnant are the base-game factions given HOSTILE; the rest are
        // NEUTRAL, SUSPICIOUS or INHOSPITABLE.
        YRXP.setRelationship(Pirates.getId(), RepLevel.HOSTILE);
        YRXP.setRelationship(Persean.getId(), RepLevel.SUSPICIOUS);
        YRXP.setRelationship(KOL.getId(), RepLevel.INHOSPITABLE);
        YRXP.setRelationship(Hegemony.getId(), RepLevel.INHOSPITABLE);
        YRXP.setRelationship(Path.getId(), RepLevel.HOSTILE);
        YRXP.setRelationship(Church.getId(), RepLevel.INHOSPITABLE);
        YRXP.setRelationship(Remnant.getId(), RepLevel.HOSTILE);
        YRXP.setRelationship(Derelict.getId(), RepLevel.FRIENDLY);

        // Factions from other mods, set by id
        YRXP.setRelationship("aria", RepLevel.NEUTRAL);
        // Unlike the base-game factions above, these ids are passed as plain strings, so no
        // FactionAPI object is fetched or used for them.
        YRXP.setRelationship("ryaz", RepLevel.NEUTRAL);
        YRXP.setRelationship("cabal", RepLevel.INHOSPITABLE);
        YRXP.setRelationship("blade_breakers", RepLevel.HOSTILE);
        YRXP.setRelationship("sun_ici", RepLevel.NEUTRAL);
        YRXP.setRelationship("crystanite", RepLevel.NEUTRAL);
        YRXP.setRelationship("mayorate", RepLevel.NEUTRAL);
        YRXP.setRelationship("pirateAnar", RepLevel.NEUTRAL);
        YRXP.setRelationship("exipirated", RepLevel.NEUTRAL);
        YRXP.setRelationship("diableavionics", RepLevel.INHOSPITABLE);
        YRXP.setRelationship("exigency", RepLevel.INHOSPITABLE);
        YRXP.setRelationship("syndicate_asp", RepLevel.INHOSPITABLE);
        YRXP.setRelationship("tiandong", RepLevel.INHOSPITABLE);
        YRXP.setRelationship("SCY", RepLevel.INHOSPITABLE);

        // The same kind of calls continue with named levels, split into groups that differ only in
        // spacing.
        YRXP.setRelationship("neutrinocorp", RepLevel.INHOSPITABLE);
        YRXP.setRelationship("6eme_bureau", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("dassault_mikoyan", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("pack", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("blackrock_driveyards", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("citadeldefenders", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("pn_colony", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("junk_pirates", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("sun_ice", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("shadow_industry", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("ORA", RepLevel.HOSTILE);

        YRXP.setRelationship("interstellarimperium", RepLevel.SUSPICIOUS);
        YRXP.setRelationship("new_galactic_order", RepLevel.HOSTILE);
        YRXP.setRelationship("explorer_society", RepLevel.SUSPICIOUS);

        // These calls pass a number instead of a RepLevel. The values run from -0.25 up to 0.35
        // for "the_deserter", with "noir" and "Lte" at exactly 0.0.
        YRXP.setRelationship("Coalition", -0.2f);
        YRXP.setRelationship("metelson", -0.2f);
        YRXP.setRelationship("the_deserter", 0.35f);
        YRXP.setRelationship("noir", 0.0f);
        YRXP.setRelationship("Lte", 0.0f);
        YRXP.setRelationship("GKSec", 0.1f);
        YRXP.setRelationship("gmda", -0.1f);
        YRXP.setRelationship("oculus", -0.25f);
        YRXP.setRelationship("nomads", -0.25f);

        YRXP.setRelationship("thulelegacy", -0.25f);
        // "infected" gets -0.99, the lowest value set anywhere in this method.
        YRXP.setRelationship("infected", -0.99f);

    }
}
