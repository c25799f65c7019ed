// Stand-in for the game's ship stats: plain, every stat kept with its modifiers; base values set by the host.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.*;
import java.util.ArrayList;
import java.util.List;

public class ShipStats implements MutableShipStatsAPI {
    public CombatEntityAPI entity;
    public ShipVariantAPI variant;
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();
    private final List<Object> listeners = new ArrayList<>();
    public final MutableStat acceleration = new MutableStat(0f);
    public final MutableStat deceleration = new MutableStat(0f);
    public final MutableStat maxSpeed = new MutableStat(0f);
    public final MutableStat maxTurnRate = new MutableStat(0f);
    public final MutableStat turnAcceleration = new MutableStat(0f);
    public final MutableStat fluxDissipation = new MutableStat(0f);
    public final MutableStat armorDamageTakenMult = new MutableStat(1f);
    public final MutableStat hullDamageTakenMult = new MutableStat(1f);
    public final MutableStat empDamageTakenMult = new MutableStat(1f);
    public final MutableStat energyDamageTakenMult = new MutableStat(1f);
    public final MutableStat kineticDamageTakenMult = new MutableStat(1f);
    public final MutableStat highExplosiveDamageTakenMult = new MutableStat(1f);
    public final MutableStat fragmentationDamageTakenMult = new MutableStat(1f);
    public final MutableStat weaponDamageTakenMult = new MutableStat(1f);
    public final MutableStat autofireAimAccuracy = new MutableStat(1f);
    public final MutableStat ballisticRoFMult = new MutableStat(1f);
    public final MutableStat energyRoFMult = new MutableStat(1f);
    public final MutableStat missileRoFMult = new MutableStat(1f);
    public final MutableStat baseCRRecoveryRatePercentPerDay = new MutableStat(0f);
    public final MutableStat cRLossPerSecondPercent = new MutableStat(0f);
    public final MutableStat criticalMalfunctionChance = new MutableStat(0f);
    public final MutableStat engineMalfunctionChance = new MutableStat(0f);
    public final MutableStat weaponMalfunctionChance = new MutableStat(0f);
    public final MutableStat fighterRefitTimeMult = new MutableStat(1f);
    public final MutableStat fighterWingRange = new MutableStat(0f);
    public final MutableStat maxCombatReadiness = new MutableStat(0.7f);
    public final MutableStat numFighterBays = new MutableStat(0f);
    public final MutableStat peakCRDuration = new MutableStat(0f);
    public final MutableStat projectileSpeedMult = new MutableStat(1f);
    public final MutableStat sensorProfile = new MutableStat(1f);
    public final MutableStat sensorStrength = new MutableStat(1f);
    public final MutableStat suppliesPerMonth = new MutableStat(0f);
    public final MutableStat suppliesToRecover = new MutableStat(0f);
    public final MutableStat timeMult = new MutableStat(1f);
    public final StatBonus armorBonus = new StatBonus();
    public final StatBonus hullBonus = new StatBonus();
    public final StatBonus ballisticWeaponFluxCostMod = new StatBonus();
    public final StatBonus ballisticWeaponRangeBonus = new StatBonus();
    public final StatBonus missileWeaponRangeBonus = new StatBonus();
    public final StatBonus cargoMod = new StatBonus();
    public final StatBonus minCrewMod = new StatBonus();
    public final StatBonus missileAmmoBonus = new StatBonus();
    public final StatBonus sightRadiusMod = new StatBonus();

    public CombatEntityAPI getEntity() { return entity; }
    public ShipVariantAPI getVariant() { return variant; }
    public DynamicStatsAPI getDynamic() { return dynamic; }
    public void addListener(Object listener) { listeners.add(listener); }
    public List<Object> getListeners() { return listeners; }
    public MutableStat getAcceleration() { return acceleration; }
    public MutableStat getDeceleration() { return deceleration; }
    public MutableStat getMaxSpeed() { return maxSpeed; }
    public MutableStat getMaxTurnRate() { return maxTurnRate; }
    public MutableStat getTurnAcceleration() { return turnAcceleration; }
    public MutableStat getFluxDissipation() { return fluxDissipation; }
    public MutableStat getArmorDamageTakenMult() { return armorDamageTakenMult; }
    public MutableStat getHullDamageTakenMult() { return hullDamageTakenMult; }
    public MutableStat getEmpDamageTakenMult() { return empDamageTakenMult; }
    public MutableStat getEnergyDamageTakenMult() { return energyDamageTakenMult; }
    public MutableStat getKineticDamageTakenMult() { return kineticDamageTakenMult; }
    public MutableStat getHighExplosiveDamageTakenMult() { return highExplosiveDamageTakenMult; }
    public MutableStat getFragmentationDamageTakenMult() { return fragmentationDamageTakenMult; }
    public MutableStat getWeaponDamageTakenMult() { return weaponDamageTakenMult; }
    public MutableStat getAutofireAimAccuracy() { return autofireAimAccuracy; }
    public MutableStat getBallisticRoFMult() { return ballisticRoFMult; }
    public MutableStat getEnergyRoFMult() { return energyRoFMult; }
    public MutableStat getMissileRoFMult() { return missileRoFMult; }
    public MutableStat getBaseCRRecoveryRatePercentPerDay() { return baseCRRecoveryRatePercentPerDay; }
    public MutableStat getCRLossPerSecondPercent() { return cRLossPerSecondPercent; }
    public MutableStat getCriticalMalfunctionChance() { return criticalMalfunctionChance; }
    public MutableStat getEngineMalfunctionChance() { return engineMalfunctionChance; }
    public MutableStat getWeaponMalfunctionChance() { return weaponMalfunctionChance; }
    public MutableStat getFighterRefitTimeMult() { return fighterRefitTimeMult; }
    public MutableStat getFighterWingRange() { return fighterWingRange; }
    public MutableStat getMaxCombatReadiness() { return maxCombatReadiness; }
    public MutableStat getNumFighterBays() { return numFighterBays; }
    public MutableStat getPeakCRDuration() { return peakCRDuration; }
    public MutableStat getProjectileSpeedMult() { return projectileSpeedMult; }
    public MutableStat getSensorProfile() { return sensorProfile; }
    public MutableStat getSensorStrength() { return sensorStrength; }
    public MutableStat getSuppliesPerMonth() { return suppliesPerMonth; }
    public MutableStat getSuppliesToRecover() { return suppliesToRecover; }
    public MutableStat getTimeMult() { return timeMult; }
    public StatBonus getArmorBonus() { return armorBonus; }
    public StatBonus getHullBonus() { return hullBonus; }
    public StatBonus getBallisticWeaponFluxCostMod() { return ballisticWeaponFluxCostMod; }
    public StatBonus getBallisticWeaponRangeBonus() { return ballisticWeaponRangeBonus; }
    public StatBonus getMissileWeaponRangeBonus() { return missileWeaponRangeBonus; }
    public StatBonus getCargoMod() { return cargoMod; }
    public StatBonus getMinCrewMod() { return minCrewMod; }
    public StatBonus getMissileAmmoBonus() { return missileAmmoBonus; }
    public StatBonus getSightRadiusMod() { return sightRadiusMod; }
}
