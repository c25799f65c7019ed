/*
 * Gives a ship without its own fighter bays one extra bay, at a cost of 20 more minimum crew and
 * 80 less cargo space. After the ship is built, wing slots 0 to 2 are set to "yrxp_drone_aux".
 * isApplicableToShip allows it only on hulls with enough base cargo, no other bays, no
 * "phasefield" and no "yrxp_ordinance_bays". getUnapplicableReason checks its conditions in a
 * fixed order. The tooltip fills the base class's effect and compatibility sections and leaves the
 * combo and s-mod sections empty.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class yrxp_DroneAuxiliary extends yrxp_ComplexHullMod {

	public static final int CREW_REQ = 20;//crew requirements
	public static final int CARGO_REQ = 80;//cargo space required
	public static final int ALL_FIGHTER_COST_PERCENT = 50;//Reduce fighter LPC cost by % all
	public static final int BOMBER_COST_PERCENT = 100;//Reduce bombers LPC cost by % by size
	private static Map mag = new HashMap();

	static {
		mag.put(HullSize.FRIGATE, 0f);
		mag.put(HullSize.DESTROYER, 75f);
		mag.put(HullSize.CRUISER, 50f);
		mag.put(HullSize.CAPITAL_SHIP, 25f);
	}

	private static final Set<String> BLOCKED_HULLMODS = new HashSet<>();
	static {
		BLOCKED_HULLMODS.add("converted_bay");
		BLOCKED_HULLMODS.add("phasefield");
	}

	private final String ERROR = "yrxp_IncompatibleHullmodWarning";

	@Override
	public void applyEffectsBeforeShipCreation(HullSize hullSize,
			MutableShipStatsAPI stats, String id) {
		// Adds exactly one bay regardless of hull size.
		stats.getNumFighterBays().modifyFlat(id, 1);
		stats.getMinCrewMod().modifyFlat(id, CREW_REQ);
		// isApplicableToShip requires the hull spec's cargo to be at least CARGO_REQ, so on an
		// unmodified hull this leaves cargo at zero or more.
		stats.getCargoMod().modifyFlat(id, -CARGO_REQ);
	}

	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id){
		// Overwrites whatever wings are in slots 0 to 2 each time effects are applied after
		// creation.
		ship.getVariant().setWingId(0, "yrxp_drone_aux");
		ship.getVariant().setWingId(1, "yrxp_drone_aux");
		ship.getVariant().setWingId(2, "yrxp_drone_aux");		
	}

	@Override
	public boolean isApplicableToShip(ShipAPI ship) {
		// the single bay added by this hullmod itself does not count
		if (ship != null
				&& (ship.getNumFighterBays() <= 0
						|| ((ship.getNumFighterBays() == 1)
								&& (ship.getVariant().hasHullMod("yrxp_DroneAuxiliary"))))
				&& ship.getHullSpec().getCargo() >= CARGO_REQ
				&& !ship.getVariant().hasHullMod("phasefield")
				&& !ship.getVariant().hasHullMod("yrxp_ordinance_bays")) {
			// Examples: a hull with no bays and 100 cargo passes. A ship whose only bay comes from
			// this mod passes, so the mod stays valid once installed. A hull with one built-in
			// bay, or with 60 cargo, fails. A null ship always fails.
			return true;
		}
		return false;
	}

	//mod conflicts
	
	public String getUnapplicableReason(ShipAPI ship) {
		// Checks run in this order, and the first match wins: cargo, then bays, then Expanded
		// Ordinance Bays. Any other case, including a null ship, gets the phase-ship message.
		if (ship != null) {
			if (ship.getHullSpec().getCargo() < CARGO_REQ) {
				return "Ship does not have enough cargo space.";
			}
		}
		
		if (ship != null) {
			// Unlike isApplicableToShip, this does not exempt the bay added by this hullmod.
			if (ship.getNumFighterBays() > 0) {
				return "Ship has fighter bays";
			}
		}
		
		if (ship != null) {
			if (ship.getVariant().hasHullMod("yrxp_ordinance_bays")) {
				return "Incompatible with Expanded Ordinance Bays";
			}
		}

		return "Can not be installed on a phase ship";
	}

	// UI Stuff

	public String getDescriptionParam(int index, HullSize hullSize,
			ShipAPI ship) {
		// Indices 0 to 8 fill the description placeholders; any other index gives null.
		if (index == 0)
			return ("1 Fighter Bay");
		if (index == 1)
			return ("IW-110 Pixie");
		if (index == 2)
			return "" + CREW_REQ;
		if (index == 3)
			return "" + CARGO_REQ;
		if (index == 4)
			return ("Yuri Expedition");
		if (index == 5)
			return ("Expanded Ordinance Bays");
		if (index == 6)
			return ("Converted Hangars");
		if (index == 7)
			return ("IMPORTANT: Due to engine limitations, upon mounting this on a ship, the LPC display will be bugged. It will be fixed after restarting the game. It is recommended to mount all of the Drone Auxiliary hullmods that you want so you only need to restart once.");
		if (index == 8)
			return ("Apologies for the inconvenience.");
		return null;
	}

	
	@Override
	protected void addEffectDetails(TooltipMakerAPI tooltip, HullSize hullSize,
			ShipAPI ship) {
        Color h = Global.getSettings().getColor("tooltipTitleAndLightHighlightColor");
        Color g = Global.getSettings().getColor("buttonBgDark");
        tooltip.addSectionHeading("Effect Details", h, g, Alignment.TMID, PARA_PAD);   
        
		// Bullet mode is cleared before the wing image block, so the drone entry is not drawn as a
		// bullet.
		tooltip.setBulletedListMode("    \u2022 ");
		tooltip.addPara("Crew Requirement: %s (based on hull size)",BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(),
                "+" + Math.round(CREW_REQ) );
		//CARGO SPACE			
		tooltip.addPara("Cargo Space: %s (based on hull size)",BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(),
                "-" + Math.round(CARGO_REQ));
		
		// Drone Configurations
		h = Global.getSettings().getColor("tooltipTitleAndLightHighlightColor");
		g = Global.getSettings().getColor("buttonBgDark");
		tooltip.addSectionHeading("Wing Details", h, g, Alignment.TMID, SECTION_PAD);
		
		tooltip.setBulletedListMode(null);
		 // beginImageWithText returns a nested tooltip that the text is added into. Nothing is
		 // placed until addImageWithText is called below, so that call must follow.
		 TooltipMakerAPI text = tooltip.beginImageWithText(Global.getSettings().getSpriteName("hullmods", "yrxp_info_pixie"), IMAGE_PAD);
		 // The %s title is highlighted in the design-type colour that the settings give for "Yuri
		 // Expedition".
		 text.addPara("%s\n"
			+"A small remote-controlled drone carrying a single anti-air missile. Very fast and agile, but "
			+"after expending its payload, its autofletchette can only be expected to scratch the paint off ships."
			, BULLET_PAD, Global.getSettings().getDesignTypeColor("Yuri Expedition"),
			"Pixie Interceptor Drone"
    );
    tooltip.addImageWithText(BULLET_PAD);
    
    
    
	}

	
	protected void addComboDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
		 		
	}
	
	protected void addSModDetails(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship) {
		  
	}
	
	protected void addCompatDetails(TooltipMakerAPI tooltip, HullSize hullSize,	ShipAPI ship) {
        Color h = Global.getSettings().getColor("tooltipTitleAndLightHighlightColor");
        Color g = Global.getSettings().getColor("buttonBgDark");
        tooltip.addSectionHeading("Compatibility Notes", h, g, Alignment.TMID, PARA_PAD); 
		//CAN ONLY BE INSTALLED ON SHIPS WITHOUT BUILT-IN BAYS
		tooltip.setBulletedListMode("    \u2022 ");
		// This bay restriction has no highlighted value, so only the text colour is passed.
		tooltip.addPara("Can only be mounted on ships with no built-in "
				+ "fighter bays",BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"));
		tooltip.addPara("Incompatible with %s",BULLET_PAD,
                Global.getSettings().getColor("standardTextColor"),
                Misc.getNegativeHighlightColor(),
				"Expanded Ordinance Bays");
		tooltip.setBulletedListMode(null);
	}

    

}
