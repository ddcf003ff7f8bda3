/*
 * Each upgrade keeps its level-1 minerals, gas and frames plus a rise per level, so level n costs
 * base + (n - 1) * rise (Terran_Infantry_Armor level 3: 100 + 2 * 75 = 250 minerals and gas, 4000
 * + 2 * 480 = 4960 frames). It also keeps one required unit type per level in the varargs array.
 */
package bwapi;

import static bwapi.UnitType.*;

/**
 * Replacement for the JBWAPI class UpgradeType, written for this project: the Brood War upgrades
 * with their real prices and times (frames) per level.
 */
public enum UpgradeType {
	// mineralPrice, its rise per level, gasPrice, its rise per level, upgradeTime, its rise per level,
	// maxRepeats, whatUpgrades, race, then whatsRequired for levels 1, 2, 3
	Terran_Infantry_Armor(100, 75, 100, 75, 4000, 480, 3, Terran_Engineering_Bay, Race.Terran, UnitType.None, Terran_Science_Facility, Terran_Science_Facility),
	Terran_Vehicle_Plating(100, 75, 100, 75, 4000, 480, 3, Terran_Armory, Race.Terran, UnitType.None, Terran_Science_Facility, Terran_Science_Facility),
	Terran_Ship_Plating(150, 75, 150, 75, 4000, 480, 3, Terran_Armory, Race.Terran, UnitType.None, Terran_Science_Facility, Terran_Science_Facility),
	Zerg_Carapace(150, 75, 150, 75, 4000, 480, 3, Zerg_Evolution_Chamber, Race.Zerg, UnitType.None, Zerg_Lair, Zerg_Hive),
	Zerg_Flyer_Carapace(150, 75, 150, 75, 4000, 480, 3, Zerg_Spire, Race.Zerg, UnitType.None, Zerg_Lair, Zerg_Hive),
	Protoss_Ground_Armor(100, 75, 100, 75, 4000, 480, 3, Protoss_Forge, Race.Protoss, UnitType.None, Protoss_Templar_Archives, Protoss_Templar_Archives),
	Protoss_Air_Armor(150, 75, 150, 75, 4000, 480, 3, Protoss_Cybernetics_Core, Race.Protoss, UnitType.None, Protoss_Fleet_Beacon, Protoss_Fleet_Beacon),
	Terran_Infantry_Weapons(100, 75, 100, 75, 4000, 480, 3, Terran_Engineering_Bay, Race.Terran, UnitType.None, Terran_Science_Facility, Terran_Science_Facility),
	Terran_Vehicle_Weapons(100, 75, 100, 75, 4000, 480, 3, Terran_Armory, Race.Terran, UnitType.None, Terran_Science_Facility, Terran_Science_Facility),
	Terran_Ship_Weapons(100, 50, 100, 50, 4000, 480, 3, Terran_Armory, Race.Terran, UnitType.None, Terran_Science_Facility, Terran_Science_Facility),
	Zerg_Melee_Attacks(100, 50, 100, 50, 4000, 480, 3, Zerg_Evolution_Chamber, Race.Zerg, UnitType.None, Zerg_Lair, Zerg_Hive),
	Zerg_Missile_Attacks(100, 50, 100, 50, 4000, 480, 3, Zerg_Evolution_Chamber, Race.Zerg, UnitType.None, Zerg_Lair, Zerg_Hive),
	Zerg_Flyer_Attacks(100, 75, 100, 75, 4000, 480, 3, Zerg_Spire, Race.Zerg, UnitType.None, Zerg_Lair, Zerg_Hive),
	Protoss_Ground_Weapons(100, 50, 100, 50, 4000, 480, 3, Protoss_Forge, Race.Protoss, UnitType.None, Protoss_Templar_Archives, Protoss_Templar_Archives),
	Protoss_Air_Weapons(100, 75, 100, 75, 4000, 480, 3, Protoss_Cybernetics_Core, Race.Protoss, UnitType.None, Protoss_Fleet_Beacon, Protoss_Fleet_Beacon),
	Protoss_Plasma_Shields(200, 100, 200, 100, 4000, 480, 3, Protoss_Forge, Race.Protoss, UnitType.None, Protoss_Cybernetics_Core, Protoss_Cybernetics_Core),
	U_238_Shells(150, 0, 150, 0, 1500, 0, 1, Terran_Academy, Race.Terran, UnitType.None),
	Ion_Thrusters(100, 0, 100, 0, 1500, 0, 1, Terran_Machine_Shop, Race.Terran, UnitType.None),
	Titan_Reactor(150, 0, 150, 0, 2500, 0, 1, Terran_Science_Facility, Race.Terran, UnitType.None),
	Ocular_Implants(100, 0, 100, 0, 2500, 0, 1, Terran_Covert_Ops, Race.Terran, UnitType.None),
	Moebius_Reactor(150, 0, 150, 0, 2500, 0, 1, Terran_Covert_Ops, Race.Terran, UnitType.None),
	Apollo_Reactor(200, 0, 200, 0, 2500, 0, 1, Terran_Control_Tower, Race.Terran, UnitType.None),
	Colossus_Reactor(150, 0, 150, 0, 2500, 0, 1, Terran_Physics_Lab, Race.Terran, UnitType.None),
	Ventral_Sacs(200, 0, 200, 0, 2400, 0, 1, Zerg_Lair, Race.Zerg, UnitType.None),
	Antennae(150, 0, 150, 0, 2000, 0, 1, Zerg_Lair, Race.Zerg, UnitType.None),
	Pneumatized_Carapace(150, 0, 150, 0, 2000, 0, 1, Zerg_Lair, Race.Zerg, UnitType.None),
	Metabolic_Boost(100, 0, 100, 0, 1500, 0, 1, Zerg_Spawning_Pool, Race.Zerg, UnitType.None),
	Adrenal_Glands(200, 0, 200, 0, 1500, 0, 1, Zerg_Spawning_Pool, Race.Zerg, Zerg_Hive),
	Muscular_Augments(150, 0, 150, 0, 1500, 0, 1, Zerg_Hydralisk_Den, Race.Zerg, UnitType.None),
	Grooved_Spines(150, 0, 150, 0, 1500, 0, 1, Zerg_Hydralisk_Den, Race.Zerg, UnitType.None),
	Gamete_Meiosis(150, 0, 150, 0, 2500, 0, 1, Zerg_Queens_Nest, Race.Zerg, UnitType.None),
	Metasynaptic_Node(150, 0, 150, 0, 2500, 0, 1, Zerg_Defiler_Mound, Race.Zerg, UnitType.None),
	Singularity_Charge(150, 0, 150, 0, 2500, 0, 1, Protoss_Cybernetics_Core, Race.Protoss, UnitType.None),
	Leg_Enhancements(150, 0, 150, 0, 2000, 0, 1, Protoss_Citadel_of_Adun, Race.Protoss, UnitType.None),
	Scarab_Damage(200, 0, 200, 0, 2500, 0, 1, Protoss_Robotics_Support_Bay, Race.Protoss, UnitType.None),
	Reaver_Capacity(200, 0, 200, 0, 2500, 0, 1, Protoss_Robotics_Support_Bay, Race.Protoss, UnitType.None),
	Gravitic_Drive(200, 0, 200, 0, 2500, 0, 1, Protoss_Robotics_Support_Bay, Race.Protoss, UnitType.None),
	Sensor_Array(150, 0, 150, 0, 2000, 0, 1, Protoss_Observatory, Race.Protoss, UnitType.None),
	Gravitic_Boosters(150, 0, 150, 0, 2000, 0, 1, Protoss_Observatory, Race.Protoss, UnitType.None),
	Khaydarin_Amulet(150, 0, 150, 0, 2500, 0, 1, Protoss_Templar_Archives, Race.Protoss, UnitType.None),
	Apial_Sensors(100, 0, 100, 0, 2500, 0, 1, Protoss_Fleet_Beacon, Race.Protoss, UnitType.None),
	Gravitic_Thrusters(200, 0, 200, 0, 2500, 0, 1, Protoss_Fleet_Beacon, Race.Protoss, UnitType.None),
	Carrier_Capacity(100, 0, 100, 0, 1500, 0, 1, Protoss_Fleet_Beacon, Race.Protoss, UnitType.None),
	Khaydarin_Core(150, 0, 150, 0, 2500, 0, 1, Protoss_Arbiter_Tribunal, Race.Protoss, UnitType.None),
	Argus_Jewel(100, 0, 100, 0, 2500, 0, 1, Protoss_Fleet_Beacon, Race.Protoss, UnitType.None),
	Argus_Talisman(150, 0, 150, 0, 2500, 0, 1, Protoss_Templar_Archives, Race.Protoss, UnitType.None),
	Caduceus_Reactor(150, 0, 150, 0, 2500, 0, 1, Terran_Academy, Race.Terran, UnitType.None),
	Chitinous_Plating(150, 0, 150, 0, 2000, 0, 1, Zerg_Ultralisk_Cavern, Race.Zerg, UnitType.None),
	Anabolic_Synthesis(200, 0, 200, 0, 2000, 0, 1, Zerg_Ultralisk_Cavern, Race.Zerg, UnitType.None),
	Charon_Boosters(100, 0, 100, 0, 2000, 0, 1, Terran_Machine_Shop, Race.Terran, Terran_Armory),
	Upgrade_60(0, 0, 0, 0, 0, 0, 0, UnitType.None, Race.None),
	None(0, 0, 0, 0, 0, 0, 0, UnitType.None, Race.None),
	Unknown(0, 0, 0, 0, 0, 0, 0, UnitType.Unknown, Race.Unknown);

	private final int mineralPrice, mineralPriceFactor, gasPrice, gasPriceFactor, upgradeTime, upgradeTimeFactor;
	private final int maxRepeats;
	private final UnitType whatUpgrades;
	private final Race race;
	private final UnitType[] whatsRequired;

	UpgradeType(int mineralPrice, int mineralPriceFactor, int gasPrice, int gasPriceFactor, int upgradeTime,
			int upgradeTimeFactor, int maxRepeats, UnitType whatUpgrades, Race race, UnitType... whatsRequired) {
		this.mineralPrice = mineralPrice;
		this.mineralPriceFactor = mineralPriceFactor;
		this.gasPrice = gasPrice;
		this.gasPriceFactor = gasPriceFactor;
		this.upgradeTime = upgradeTime;
		this.upgradeTimeFactor = upgradeTimeFactor;
		this.maxRepeats = maxRepeats;
		this.whatUpgrades = whatUpgrades;
		this.race = race;
		this.whatsRequired = whatsRequired;
	}

	/** Price of level 1. */
	public int mineralPrice() { return mineralPrice(1); }
	public int gasPrice() { return gasPrice(1); }

	/**
	 * Level 0 or below gives less than the level-1 price here, because level - 1 is used as it
	 * stands. In BWAPI these three methods clamp level - 1 at 0.
	 */
	public int mineralPrice(int level) { return mineralPrice + (level - 1) * mineralPriceFactor; }
	public int gasPrice(int level) { return gasPrice + (level - 1) * gasPriceFactor; }
	/** Frames. */
	public int upgradeTime(int level) { return upgradeTime + (level - 1) * upgradeTimeFactor; }
	public int maxRepeats() { return maxRepeats; }
	public UnitType whatUpgrades() { return whatUpgrades; }
	public Race getRace() { return race; }

	/** The unit type needed for level 1. */
	public UnitType whatsRequired() { return whatsRequired(1); }

	/** The unit type needed for the level; UnitType.None outside 1..3 and where nothing is needed. */
	public UnitType whatsRequired(int level) {
		return level >= 1 && level <= whatsRequired.length ? whatsRequired[level - 1] : UnitType.None;
	}
}
