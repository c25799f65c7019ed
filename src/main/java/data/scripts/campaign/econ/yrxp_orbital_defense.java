/*
 * Defines a market industry that only the yrxp faction can see, build or use, and that raises
 * ground defenses. Each apply() demands supplies, marines and hand weapons scaled by market size.
 * It also adds a base stability bonus and multiplies ground defenses by a factor that shrinks with
 * the worst shortfall. On a market where it is not functional it clears everything it just
 * applied. The tooltip overrides report the same bonus and commodities as apply(), and an Alpha
 * core adds a second, separate ground-defense multiplier plus a demand reduction.
 */
package data.scripts.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.impl.campaign.ids.Commodities;
import com.fs.starfarer.api.impl.campaign.ids.Stats;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.Pair;

import java.awt.Color;

public class yrxp_orbital_defense extends BaseIndustry {
	
	public static float DEFENSE_BONUS_BASE = 1.0f;
	/**
	 * apply() scales this by the deficit multiplier, so with no shortage (mult 1) ground defenses
	 * become ×3, and with mult 0.5 they become ×2.
	 */
	public static float DEFENSE_BONUS_BATTERIES = 2.0f;

	@Override
	public boolean isHidden() {
		// A market owned by any other faction never lists this industry.
		if (market.getFactionId().equals("yrxp")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isFunctional() {
		// Outside the faction this is always false, which makes apply() strip every effect it
		// adds.
		if (market.getFactionId().equals("yrxp")) {
			return super.isFunctional();
		}
		return false;
	}
	
	@Override
	public boolean isAvailableToBuild() {
		if (market.getFactionId().equals("yrxp")) {
			return true;
		}
		return false;
	}
	
	/**
	 * When isAvailableToBuild() is false the build list omits the industry entirely instead of
	 * showing it greyed out.
	 */
	@Override
	public boolean showWhenUnavailable() {
		return false;
	}

	public void apply() {
		super.apply(true);
		
		int size = market.getSize();
		demand(Commodities.SUPPLIES, size);
		demand(Commodities.MARINES, size);
		// Hand weapons lag the other demands by two, so a size 5 market wants 5 supplies, 5
		// marines and 3 hand weapons.
		demand(Commodities.HAND_WEAPONS, size - 2);
		
		// The stability change comes from getBaseStabilityMod() and getStabilityAffectingDeficit()
		// further down.
		modifyStabilityWithBaseMod();
		
		float mult = getDeficitMult(Commodities.SUPPLIES, Commodities.MARINES, Commodities.HAND_WEAPONS);
		
		String extra = "";
		// The label gets a suffix only when some commodity is short, naming the one with the
		// largest shortfall.
		if (mult != 1) {
			String com = getMaxDeficit(Commodities.SUPPLIES, Commodities.MARINES, Commodities.HAND_WEAPONS).one;
			extra = " (" + getDeficitText(com).toLowerCase() + ")";
		}
				
		// The multiplier is keyed by getModId(), so unapply() can remove exactly this entry on the
		// next recalculation.
		market.getStats().getDynamic().getMod(Stats.GROUND_DEFENSES_MOD).modifyMult(getModId(), 1f + DEFENSE_BONUS_BATTERIES * mult, getNameForModifier() + extra);
		
		
		// Modifiers are applied first and then removed here, so a market outside the faction, or a
		// copy still being built or disrupted, keeps no bonus, stability change or supply.
		if (!isFunctional()) {
			supply.clear();
			unapply();
		}
	}

	@Override
	public void unapply() {
		// Only the main multiplier is removed here; the Alpha core multiplier under getModId(1) is
		// removed by applyNoAICoreModifiers().
		super.unapply();
		
		unmodifyStabilityWithBaseMod();
		
		market.getStats().getDynamic().getMod(Stats.GROUND_DEFENSES_MOD).unmodifyMult(getModId());
	}

	@Override
	public boolean isDemandLegal(CommodityOnMarketAPI com) {
		return true;
	}

	@Override
	public boolean isSupplyLegal(CommodityOnMarketAPI com) {
		return true;
	}

	@Override
	protected boolean hasPostDemandSection(boolean hasDemand, IndustryTooltipMode mode) {
		// Other tooltip modes, such as previews, still show the section even when the industry is
		// not functional.
		if (mode == IndustryTooltipMode.NORMAL && !isFunctional()) {
			return false;
		}
		return true;
	}

	@Override
	protected void addPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, IndustryTooltipMode mode) {
		if (mode == IndustryTooltipMode.NORMAL && !isFunctional()) {
			return;
		}
		
		addStabilityPostDemandSection(tooltip, hasDemand, mode);
		
			
			
			
			// This uses the same bonus constant and commodity list as apply(), so the shown impact
			// matches the applied one.
			addGroundDefensesImpactSection(tooltip, DEFENSE_BONUS_BATTERIES, Commodities.SUPPLIES, Commodities.MARINES, Commodities.HAND_WEAPONS);
	}

	@Override
	protected int getBaseStabilityMod() {
		// Gives +1 stability before the deficit penalty.
		return 1;
	}
	
	@Override
	protected Pair<String, Integer> getStabilityAffectingDeficit() {
		// The stability penalty follows the single commodity with the largest shortfall among the
		// three.
		return getMaxDeficit(Commodities.SUPPLIES, Commodities.MARINES, Commodities.HAND_WEAPONS);
	}


	/**
	 * Produces a ×1.5 multiplier, applied on top of the main one.
	 */
	public static float ALPHA_CORE_BONUS = 0.5f;
	
	@Override
	protected void applyAlphaCoreModifiers() {
		// A separate mod id lets this stack multiplicatively with the battery bonus: with full
		// supply the total is ×3 × ×1.5 = ×4.5.
		market.getStats().getDynamic().getMod(Stats.GROUND_DEFENSES_MOD).modifyMult(getModId(1), 1f + ALPHA_CORE_BONUS, "Alpha core (" + getNameForModifier() + ")");
	}
	
	@Override
	protected void applyNoAICoreModifiers() {
		market.getStats().getDynamic().getMod(Stats.GROUND_DEFENSES_MOD).unmodifyMult(getModId(1));
	}

	@Override
	protected void applyAlphaCoreSupplyAndDemandModifiers() {
		// Uses the inherited DEMAND_REDUCTION value, the same value the description text reports.
		demandReduction.modifyFlat(getModId(0), DEMAND_REDUCTION, "Alpha core");
	}

	@Override
	protected void addAlphaCoreDescription(TooltipMakerAPI tooltip, AICoreDescriptionMode mode) {
		float opad = 10f;
		Color highlight = Misc.getHighlightColor();
		
		String pre = "Alpha-level AI core currently assigned. ";
		// Lists and industry tooltips describe the core in general, not as currently assigned.
		if (mode == AICoreDescriptionMode.MANAGE_CORE_DIALOG_LIST || 
				mode == AICoreDescriptionMode.INDUSTRY_TOOLTIP) {
			pre = "Alpha-level AI core. ";
		}
		
		// Renders as a multiplication sign followed by the factor, for example ×1.5.
		String bonusStr = "\u00D7" + (1f + ALPHA_CORE_BONUS);
		if (mode == AICoreDescriptionMode.INDUSTRY_TOOLTIP) {
			CommoditySpecAPI coreSpec = Global.getSettings().getCommoditySpec(aiCoreId);
			// In the industry tooltip the text sits beside the core's 48-pixel icon; the block is
			// finished by addImageWithText.
			TooltipMakerAPI text = tooltip.beginImageWithText(coreSpec.getIconName(), 48);
			text.addPara(pre + 
						"Reduces upkeep cost by %s. Reduces demand by %s unit. " +
						"Increases ground defenses by %s.", 
						0f, highlight,
						"" + (int)((1f - UPKEEP_MULT) * 100f) + "%", "" + DEMAND_REDUCTION, 
						bonusStr);
			tooltip.addImageWithText(opad);
			return;
		} 
		
		
		
		// Every other mode gets the same text as a plain paragraph with 10 pixels of padding.
		tooltip.addPara(pre + 
				"Reduces upkeep cost by %s. Reduces demand by %s unit. " +
				"Increases ground defenses by %s.", 
				opad, highlight,
				"" + (int)((1f - UPKEEP_MULT) * 100f) + "%", "" + DEMAND_REDUCTION, 
				bonusStr);
	}
}
