package data.campaign.intel.events;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.characters.PersonAPI;

/**
 * Rina's quest omnibus. YRXPModPlugin builds it for caparice's planet and Rina, throws the new
 * object away and later finds it in Rina's memory under $rna_eventRef.
 */
public class RinaQuestOmnibusIntel {

    /**
     * Stores itself in the person's memory under $rna_eventRef, so a second lookup finds this one
     * instead of building another.
     */
    public RinaQuestOmnibusIntel(SectorEntityToken entity, PersonAPI person) {
        person.getMemoryWithoutUpdate().set("$rna_eventRef", this);
    }
}
