/*
 * Lists the Brood War technologies with fixed prices and the unit types that use them. The users
 * list stays package-visible, with no public whatUses() accessor like the library's, so code
 * outside the package cannot read it.
 */
package bwapi;

import java.util.Arrays;
import java.util.List;

import static bwapi.UnitType.*;

/**
 * Replacement for the JBWAPI class TechType, written for this project: the Brood War
 * technologies (researched or innate) with their real prices, research times (frames) and
 * energy costs.
 */
public enum TechType {
	// mineralPrice, gasPrice, researchTime, energyCost, whatResearches (None for innate ones), requiredUnit, weapon,
	// targetsUnit, targetsPosition, race, then the unit types that have it as an ability
	Stim_Packs(100, 100, 1200, 0, Terran_Academy, UnitType.None, WeaponType.None, false, false, Race.Terran, Terran_Marine, Terran_Firebat),
	Lockdown(200, 200, 1500, 100, Terran_Covert_Ops, UnitType.None, WeaponType.Lockdown, true, false, Race.Terran, Terran_Ghost),
	EMP_Shockwave(200, 200, 1800, 100, Terran_Science_Facility, UnitType.None, WeaponType.EMP_Shockwave, true, true, Race.Terran, Terran_Science_Vessel),
	Spider_Mines(100, 100, 1200, 0, Terran_Machine_Shop, UnitType.None, WeaponType.Spider_Mines, false, true, Race.Terran, Terran_Vulture),
	Scanner_Sweep(0, 0, 0, 50, UnitType.None, UnitType.None, WeaponType.None, false, true, Race.Terran, Terran_Comsat_Station),
	Tank_Siege_Mode(150, 150, 1200, 0, Terran_Machine_Shop, UnitType.None, WeaponType.None, false, false, Race.Terran, Terran_Siege_Tank_Tank_Mode, Terran_Siege_Tank_Siege_Mode),
	Defensive_Matrix(0, 0, 0, 100, UnitType.None, UnitType.None, WeaponType.None, true, false, Race.Terran, Terran_Science_Vessel),
	Irradiate(200, 200, 1200, 75, Terran_Science_Facility, UnitType.None, WeaponType.Irradiate, true, false, Race.Terran, Terran_Science_Vessel),
	Yamato_Gun(100, 100, 1800, 150, Terran_Physics_Lab, UnitType.None, WeaponType.Yamato_Gun, true, false, Race.Terran, Terran_Battlecruiser),
	Cloaking_Field(150, 150, 1500, 25, Terran_Control_Tower, UnitType.None, WeaponType.None, false, false, Race.Terran, Terran_Wraith),
	Personnel_Cloaking(100, 100, 1200, 25, Terran_Covert_Ops, UnitType.None, WeaponType.None, false, false, Race.Terran, Terran_Ghost),
	Burrowing(100, 100, 1200, 0, Zerg_Hatchery, UnitType.None, WeaponType.None, false, false, Race.Zerg, Zerg_Drone, Zerg_Zergling, Zerg_Hydralisk, Zerg_Defiler, Zerg_Infested_Terran, Zerg_Lurker),
	Infestation(0, 0, 0, 0, UnitType.None, UnitType.None, WeaponType.None, true, false, Race.Zerg, Zerg_Queen),
	Spawn_Broodlings(100, 100, 1200, 150, Zerg_Queens_Nest, UnitType.None, WeaponType.Spawn_Broodlings, true, false, Race.Zerg, Zerg_Queen),
	Dark_Swarm(0, 0, 0, 100, UnitType.None, UnitType.None, WeaponType.Dark_Swarm, true, true, Race.Zerg, Zerg_Defiler),
	Plague(200, 200, 1500, 150, Zerg_Defiler_Mound, UnitType.None, WeaponType.Plague, true, true, Race.Zerg, Zerg_Defiler),
	Consume(100, 100, 1500, 0, Zerg_Defiler_Mound, UnitType.None, WeaponType.Consume, true, false, Race.Zerg, Zerg_Defiler),
	Ensnare(100, 100, 1200, 75, Zerg_Queens_Nest, UnitType.None, WeaponType.Ensnare, true, true, Race.Zerg, Zerg_Queen),
	Parasite(0, 0, 0, 75, UnitType.None, UnitType.None, WeaponType.Parasite, true, false, Race.Zerg, Zerg_Queen),
	Psionic_Storm(200, 200, 1800, 75, Protoss_Templar_Archives, UnitType.None, WeaponType.Psionic_Storm, true, true, Race.Protoss, Protoss_High_Templar),
	Hallucination(150, 150, 1200, 100, Protoss_Templar_Archives, UnitType.None, WeaponType.None, true, false, Race.Protoss, Protoss_High_Templar),
	Recall(150, 150, 1800, 150, Protoss_Arbiter_Tribunal, UnitType.None, WeaponType.None, true, true, Race.Protoss, Protoss_Arbiter),
	Stasis_Field(150, 150, 1500, 100, Protoss_Arbiter_Tribunal, UnitType.None, WeaponType.Stasis_Field, true, true, Race.Protoss, Protoss_Arbiter),
	Archon_Warp(0, 0, 0, 0, UnitType.None, UnitType.None, WeaponType.None, true, false, Race.Protoss, Protoss_High_Templar),
	Restoration(100, 100, 1200, 50, Terran_Academy, UnitType.None, WeaponType.Restoration, true, false, Race.Terran, Terran_Medic),
	Disruption_Web(200, 200, 1200, 125, Protoss_Fleet_Beacon, UnitType.None, WeaponType.Disruption_Web, true, true, Race.Protoss, Protoss_Corsair),
	Unused_26(0, 0, 0, 0, UnitType.None, UnitType.None, WeaponType.None, false, false, Race.None),
	Mind_Control(200, 200, 1800, 150, Protoss_Templar_Archives, UnitType.None, WeaponType.Mind_Control, true, false, Race.Protoss, Protoss_Dark_Archon),
	Dark_Archon_Meld(0, 0, 0, 0, UnitType.None, UnitType.None, WeaponType.None, true, false, Race.Protoss, Protoss_Dark_Templar),
	Feedback(0, 0, 0, 50, UnitType.None, UnitType.None, WeaponType.Feedback, true, false, Race.Protoss, Protoss_Dark_Archon),
	Optical_Flare(100, 100, 1800, 75, Terran_Academy, UnitType.None, WeaponType.Optical_Flare, true, false, Race.Terran, Terran_Medic),
	Maelstrom(100, 100, 1500, 100, Protoss_Templar_Archives, UnitType.None, WeaponType.Maelstrom, true, true, Race.Protoss, Protoss_Dark_Archon),
	Lurker_Aspect(200, 200, 1800, 0, Zerg_Hydralisk_Den, Zerg_Lair, WeaponType.None, false, false, Race.Zerg, Zerg_Hydralisk),
	Unused_33(0, 0, 0, 0, UnitType.None, UnitType.None, WeaponType.None, false, false, Race.None),
	Healing(0, 0, 0, 1, UnitType.None, UnitType.None, WeaponType.None, true, true, Race.Terran, Terran_Medic),
	Nuclear_Strike(0, 0, 0, 0, UnitType.None, UnitType.None, WeaponType.Nuclear_Strike, true, true, Race.Terran, Terran_Ghost),
	None(0, 0, 0, 0, UnitType.None, UnitType.None, WeaponType.None, false, false, Race.None),
	Unknown(0, 0, 0, 0, UnitType.Unknown, UnitType.None, WeaponType.None, false, false, Race.Unknown);

	private final int mineralPrice, gasPrice, researchTime, energyCost;
	private final UnitType whatResearches, requiredUnit;
	private final WeaponType weapon;
	private final boolean targetsUnit, targetsPosition;
	private final Race race;
	final List<UnitType> users;

	TechType(int mineralPrice, int gasPrice, int researchTime, int energyCost, UnitType whatResearches,
			UnitType requiredUnit, WeaponType weapon, boolean targetsUnit, boolean targetsPosition, Race race,
			UnitType... users) {
		this.mineralPrice = mineralPrice;
		this.gasPrice = gasPrice;
		this.researchTime = researchTime;
		this.energyCost = energyCost;
		this.whatResearches = whatResearches;
		this.requiredUnit = requiredUnit;
		this.weapon = weapon;
		this.targetsUnit = targetsUnit;
		this.targetsPosition = targetsPosition;
		this.race = race;
		this.users = Arrays.asList(users);
	}

	public int mineralPrice() { return mineralPrice; }
	public int gasPrice() { return gasPrice; }
	/** Frames. */
	public int researchTime() { return researchTime; }
	public int energyCost() { return energyCost; }
	/** UnitType.None for technologies nobody researches. */
	public UnitType whatResearches() { return whatResearches; }
	public UnitType requiredUnit() { return requiredUnit; }
	public WeaponType getWeapon() { return weapon; }
	public boolean targetsUnit() { return targetsUnit; }
	public boolean targetsPosition() { return targetsPosition; }
	public Race getRace() { return race; }
}
