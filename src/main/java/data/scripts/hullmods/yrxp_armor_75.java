/*
 * Same module-based hullmod with doubled resistances and a tripled mobility bonus.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.loading.HullModSpecAPI;

public class yrxp_armor_75 extends yrxp_armor {

	@Override
	public void init(HullModSpecAPI spec) {
		this.spec = spec;
		this.HE_RESIST = 0.6f;
		this.ENERGY_RESIST = 0.4f;
		this.SPEED_BONUS = 0.75f;
	}

}
