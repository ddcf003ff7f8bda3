/*
 * Holds the bot's tuning values as global static state: per-type weight maps for units, techs and
 * upgrades, an ordered boost map, an ordered extra-items map, build limits, and many scalar knobs.
 * Every map is keyed by the toString of a bwapi type, and objectStringMap keeps each key's
 * original object so stringToObject can turn entries from getBoostFirst, getExtraStuff and
 * getBuildLimits back into types. resetToDefault clears the maps and sets each scalar, then adds
 * limits, unit weights and boosts for the bot's own race. Because of that, it needs
 * CentralIntelligence's game, region handler, unit list and production manager to be ready first.
 * The add-boost methods skip types already owned, being built, researched or upgrading; the
 * recursive variants also walk each type's requirement chain.
 */
package ixrito;

import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;
import bwapi.UpgradeType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.pmw.tinylog.Logger;

public final class Weights {

	/**
	 * Written only by setUnitWeight; getUnitWeight returns 1.0 for any type without an entry.
	 */
	private static final Map<String, Double> unitWeightMap = new HashMap<>();
	/**
	 * Filled only inside resetToDefault; getTechWeight falls back to 1.0 for techs not listed
	 * there.
	 */
	private static final Map<String, Double> techWeightMap = new HashMap<>();
	private static final Map<String, Double> upgradeWeightMap = new HashMap<>();
	/**
	 * A LinkedHashMap, so getBoostFirst iterates in first-insertion order; overwriting an existing
	 * key's value leaves it in its original position.
	 */
	private static final Map<String, Double> boostFirstMap = new LinkedHashMap<>();
	/**
	 * Insertion-ordered like boostFirstMap; addExtraStuff overwrites values without any ownership
	 * or progress checks.
	 */
	private static final Map<String, Double> extraStuffMap = new LinkedHashMap<>();
	/**
	 * One limit per unit type string; a later addBuildLimit for the same type replaces the earlier
	 * one.
	 */
	private static final Map<String, BuildLimit> buildLimits = new HashMap<>();
	/**
	 * resetToDefault empties this queue, but nothing in this class adds to it.
	 */
	public static final Queue<Object> researchFirst = new LinkedList<>();
	/**
	 * Reverse lookup from key string to the bwapi object. The remove methods and resetToDefault
	 * never clear it, so stringToObject still resolves keys that were registered earlier.
	 */
	private static final Map<String, Object> objectStringMap = new HashMap<>();
	/**
	 * Final, so resetToDefault does not touch it, unlike the mutable scalars below.
	 */
	public static final double combat_range_double_utility = 160.0;

	// Set by resetToDefault()
	public static double gas_mining;
	public static double defensive_structures_base;
	public static double defensive_structures_workers;
	public static double missing_addon;
	public static double missing_builder;
	public static double missing_larva;
	public static double missing_psi_pylon;
	public static double missing_requiredTech;
	public static double missing_requiredUnit;
	public static double missing_supply;
	public static double missing_tech_requiredUnit;
	public static double missing_whatBuilds;
	public static double missing_whatsRequired;
	public static double missing_whatResearches;
	public static double missing_whatUpgrades;
	public static double research_speed;
	public static double upgrade_speed;
	public static double enemy_strength_cluster;
	public static double enemy_strength_map;
	public static double keepCombatBuildPoints;
	public static double nextWaveArmyStrength;
	public static double base_workers_points;
	public static double needed_workers_points;
	public static double early_workers_scale;
	public static int max_workers;
	public static int zerg_expand_workers;
	public static int armyTargetMoveDelay;
	public static double emergencyPhotonCannonWorkersPerUnit;
	public static int emergencyPhotonCannonAfterInitialWorkers;
	public static double defencePhotonCannonWorkersPerUnit;
	public static int defencePhotonCannonAfterInitialWorkers;
	public static double emergencyBunkerWorkersPerUnit;
	public static int emergencyBunkerAfterInitialWorkers;
	public static double defenceBunkerWorkersPerUnit;
	public static int defenceBunkerAfterInitialWorkers;
	public static double emergencyMissileTurretWorkersPerUnit;
	public static int emergencyMissileTurretAfterInitialWorkers;
	public static double defenceMissileTurretWorkersPerUnit;
	public static int defenceMissileTurretAfterInitialWorkers;
	public static double emergencySporeColonyWorkersPerUnit;
	public static int emergencySporeColonyAfterInitialWorkers;
	public static double defenceSporeColonyWorkersPerUnit;
	public static int defenceSporeColonyAfterInitialWorkers;
	public static double emergencySunkenColonyWorkersPerUnit;
	public static int emergencySunkenColonyAfterInitialWorkers;
	public static double defenceSunkenColonyWorkersPerUnit;
	public static int defenceSunkenColonyAfterInitialWorkers;
	public static double transportsPointsScale;
	public static boolean attackWeakPoint;
	public static double smallClusterSize;
	public static double smallClusterScale;
	public static boolean noZealotRetreats;

	/**
	 * Returns true if the stored boost was changed, false otherwise
	 */
	private static boolean changeBoostFirst(Object type, double value, boolean onlyIncrease) {
		// The key scheme must match the one used by the remove methods, which also call toString,
		// or removals would miss.
		String typeKey = type.toString();

		// Store so we can map back later!
		objectStringMap.put(typeKey, type);

		// Decides whether to write. A missing key always writes. With onlyIncrease set, only a
		// strictly larger value writes. Otherwise any different value writes. Example: stored 0.5
		// with onlyIncrease true and new value 0.1 gives no change, so this returns false.
		Double oldValue = boostFirstMap.get(typeKey);
		boolean change = false;
		if (oldValue == null) {
			change = true;
		} else if (onlyIncrease) {
			if (value > oldValue) {
				change = true;
			}
		} else {
			// Double compared with double unboxes, so this is a numeric comparison, not a
			// reference check.
			if (oldValue != value) {
				change = true;
			}
		}

		// The return value is what addBoostRecursive uses to stop descending once a type already
		// holds an equal or higher boost.
		if (change) {
			boostFirstMap.put(typeKey, value);
			Logger.info("Put boostFirstMap " + type + " : " + value);
			return true;
		} else {
			Logger.debug("Skip boostFirstMap " + type + " : " + value);
			return false;
		}
	}

	/**
	 * Skips techs already researched or in progress. Otherwise any stored value is replaced,
	 * whether it is higher or lower, because onlyIncrease is false.
	 */
	public static void addBoostFirst(TechType type, double value) {
		if (CentralIntelligence.game.self().hasResearched(type) || CentralIntelligence.game.self().isResearching(type)) {
			Logger.info("Skipping boost-first for " + type);
			return;
		}

		changeBoostFirst(type, value, false);
	}

	/**
	 * A single existing bot unit of exactly this type, or one queued by the production manager, is
	 * enough to skip the boost.
	 */
	public static void addBoostFirst(UnitType type, double value) {
		if (CentralIntelligence.allBotUnits.stream().anyMatch(b -> b.getUnitType() == type)) {
			Logger.debug("Skipping boost-first for " + type + " (already has)");
			return;
		}

		if (CentralIntelligence.centralProductionManager.isBuilding(type)) {
			Logger.debug("Skipping boost-first for " + type + " (is building)");
			return;
		}

		changeBoostFirst(type, value, false);
	}

	/**
	 * Any upgrade level above zero skips the boost, so later levels of a multi-level upgrade are
	 * never boosted here.
	 */
	public static void addBoostFirst(UpgradeType type, double value) {
		if (CentralIntelligence.game.self().isUpgrading(type) || CentralIntelligence.game.self().getUpgradeLevel(type) > 0) {
			Logger.info("Skipping boost-first for " + type);
			return;
		}

		changeBoostFirst(type, value, false);
	}

	/**
	 * Always goes through changeBoostFirst with onlyIncrease false, so it can also lower an
	 * existing boost.
	 */
	public static void addBoostNext(UnitType type, double value) {
		// Unlike addBoostFirst, this doesn't check whether we already have or are building the type
		changeBoostFirst(type, value, false);
	}

	/**
	 * Boosts the type with valueType and, recursively, its requirements with valueRequirements
	 */
	public static void addBoostRecursive(TechType type, double valueType, double valueRequirements) {
		// None ends the recursion, which happens when requiredUnit or whatResearches has nothing
		// to point to.
		if (type == TechType.None) {
			return;
		}

		if (CentralIntelligence.game.self().hasResearched(type) || CentralIntelligence.game.self().isResearching(type)) {
			Logger.info("Skipping boost-recursive for " + type);
			return;
		}
		Logger.info("Adding boost-recursive for " + type);

		// Stopping when the value was not raised keeps the walk finite. A requirement reached
		// twice with the same valueRequirements does not change on the second visit, so it does
		// not expand again.
		if (!changeBoostFirst(type, valueType, true)) {
			return;
		}

		// The tech's required building and its researching building both receive valueRequirements
		// through the UnitType overload.
		addBoostRecursive(type.requiredUnit(), valueRequirements, valueRequirements);
		addBoostRecursive(type.whatResearches(), valueRequirements, valueRequirements);
	}

	/**
	 * Boosts the type with valueType and, recursively, its requirements with valueRequirements
	 */
	public static void addBoostRecursive(UnitType type, double valueType, double valueRequirements) {
		// Because workers are excluded, walking whatBuilds from a structure ends at its worker
		// instead of boosting it.
		if (type == UnitType.None || type.isResourceDepot() || type.isWorker()) {
			// Resource depots and workers are never boosted
			return;
		}

		// An owned type is not boosted, and its own requirements are not visited either, since the
		// method returns before recursing.
		if (CentralIntelligence.allBotUnits.stream().anyMatch(b -> b.getUnitType() == type)) {
			Logger.info("Skipping boost-recursive for " + type + " (already has)");
			return;
		}

		if (CentralIntelligence.centralProductionManager.isBuilding(type)) {
			Logger.info("Skipping boost-recursive for " + type + " (is building)");
			return;
		}

		Logger.info("Adding boost-recursive for " + type);
		// Uses onlyIncrease true, so a weaker boost reached through a requirement chain never
		// lowers a stronger direct boost set earlier.
		if (!changeBoostFirst(type, valueType, true)) {
			return;
		}

		// Requirements get valueRequirements, not valueType. Example:
		// addBoostRecursive(Terran_Nuclear_Missile, 2.0, 0.1) stores 2.0 for the missile, and
		// every unowned required tech, required unit and builder below it gets 0.1.
		addBoostRecursive(type.requiredTech(), valueRequirements, valueRequirements);
		for(UnitType unit : type.requiredUnits().keySet()) {
			addBoostRecursive(unit, valueRequirements, valueRequirements);
		}
		// Only the first element of the whatBuilds pair, the builder type, is followed; the count
		// in the pair is ignored.
		addBoostRecursive(type.whatBuilds().getFirst(), valueRequirements, valueRequirements);
	}

	/**
	 * Boosts the type with valueType and, recursively, its requirements with valueRequirements
	 */
	public static void addBoostRecursive(UpgradeType type, double valueType, double valueRequirements) {
		// None ends the recursion for upgrades that have no prerequisite building.
		if (type == UpgradeType.None) {
			return;
		}

		// Same skip rule as the non-recursive upgrade boost: any level above zero, or an upgrade
		// in progress, stops it.
		if (CentralIntelligence.game.self().isUpgrading(type) || CentralIntelligence.game.self().getUpgradeLevel(type) > 0) {
			Logger.info("Skipping boost-recursive for " + type);
			return;
		}
		Logger.info("Adding boost-recursive for " + type);

		if (!changeBoostFirst(type, valueType, true)) {
			return;
		}

		// The required building and the upgrading building both go through the UnitType overload
		// with valueRequirements.
		addBoostRecursive(type.whatsRequired(), valueRequirements, valueRequirements);
		addBoostRecursive(type.whatUpgrades(), valueRequirements, valueRequirements);
	}

	/**
	 * Unlike the boost methods, the extra-stuff methods record the value regardless of game state.
	 */
	public static void addExtraStuff(TechType type, double value) {
		objectStringMap.put(type.toString(), type);
		extraStuffMap.put(type.toString(), value);
	}

	public static void addExtraStuff(UnitType type, double value) {
		objectStringMap.put(type.toString(), type);
		extraStuffMap.put(type.toString(), value);
	}

	public static void addExtraStuff(UpgradeType type, double value) {
		objectStringMap.put(type.toString(), type);
		extraStuffMap.put(type.toString(), value);
	}

	/**
	 * The BuildLimit object is stored as given; the string key is derived from type, not from the
	 * limit.
	 */
	public static void addBuildLimit(UnitType type, BuildLimit buildLimit) {
		objectStringMap.put(type.toString(), type);
		buildLimits.put(type.toString(), buildLimit);
	}

	/**
	 * Missing entries count as 1.0, so a weight of 1.0 stored explicitly behaves the same as no
	 * entry.
	 */
	public static final double getUnitWeight(UnitType type) {
		return unitWeightMap.getOrDefault(type.toString(), 1.0);
	}

	public static final double getTechWeight(TechType tech) {
		return techWeightMap.getOrDefault(tech.toString(), 1.0);
	}

	public static final double getUpgradeWeight(UpgradeType upgrade) {
		return upgradeWeightMap.getOrDefault(upgrade.toString(), 1.0);
	}

	/**
	 * Returns the map's live entry set, so later adds and removes show through. Changing the map
	 * structurally while a caller iterates this view breaks that iteration.
	 */
	public static final Set<Map.Entry<String, Double>> getBoostFirst() {
		return boostFirstMap.entrySet();
	}

	public static final Set<Map.Entry<String, Double>> getExtraStuff() {
		return extraStuffMap.entrySet();
	}

	public static final Set<Map.Entry<String, BuildLimit>> getBuildLimits() {
		return buildLimits.entrySet();
	}

	/**
	 * Removes only from boostFirstMap; the reverse lookup in objectStringMap stays.
	 */
	public static void removeBoostFirst(TechType tech) {
		boostFirstMap.remove(tech.toString());
	}

	public static void removeBoostFirst(UnitType type) {
		boostFirstMap.remove(type.toString());
	}

	public static void removeBoostFirst(UpgradeType upgrade) {
		boostFirstMap.remove(upgrade.toString());
	}

	public static void removeExtraStuff(TechType tech) {
		extraStuffMap.remove(tech.toString());
	}

	public static void removeExtraStuff(UnitType type) {
		extraStuffMap.remove(type.toString());
	}

	public static void removeExtraStuff(UpgradeType upgrade) {
		extraStuffMap.remove(upgrade.toString());
	}

	public static void removeBuildLimit(UnitType type) {
		buildLimits.remove(type.toString());
	}

	/**
	 * Registers the object for stringToObject, as the add methods do, so unit weight keys can be
	 * mapped back too.
	 */
	public static void setUnitWeight(UnitType type, double value) {
		objectStringMap.put(type.toString(), type);
		unitWeightMap.put(type.toString(), value);
	}

	/**
	 * Returns null for an unknown key. Otherwise it returns a TechType, UnitType or UpgradeType,
	 * which callers must tell apart themselves.
	 */
	public static Object stringToObject(String key) {
		return objectStringMap.get(key);
	}

	/**
	 * Calls made later in this method depend on game state. The boosts check current units,
	 * research and upgrades, so a mid-game reset skips types already owned or in progress.
	 */
	public static void resetToDefault() {
		// Clears all weights, boosts and limits, then restores the defaults for our race

		unitWeightMap.clear();
		techWeightMap.clear();
		upgradeWeightMap.clear();
		boostFirstMap.clear();
		extraStuffMap.clear();
		buildLimits.clear();
		researchFirst.clear();

		// Tech weights are set only here. Values of 1.0 match the getTechWeight default, and
		// Burrowing, Cloaking_Field and Recall get 0.0.
		techWeightMap.put(TechType.Lurker_Aspect.toString(), 0.3);
		techWeightMap.put(TechType.Spider_Mines.toString(), 15.0);
		techWeightMap.put(TechType.Stim_Packs.toString(), 15.0);
		techWeightMap.put(TechType.Tank_Siege_Mode.toString(), 15.0);

		techWeightMap.put(TechType.Burrowing.toString(), 0.0);
		techWeightMap.put(TechType.Cloaking_Field.toString(), 0.0);
		techWeightMap.put(TechType.Consume.toString(), 1.0);
		techWeightMap.put(TechType.Dark_Swarm.toString(), 1.0);
		techWeightMap.put(TechType.Defensive_Matrix.toString(), 1.0);
		techWeightMap.put(TechType.Disruption_Web.toString(), 1.0);
		techWeightMap.put(TechType.EMP_Shockwave.toString(), 1.0);
		techWeightMap.put(TechType.Ensnare.toString(), 1.0);
		techWeightMap.put(TechType.Feedback.toString(), 1.0);
		techWeightMap.put(TechType.Hallucination.toString(), 0.5);
		techWeightMap.put(TechType.Irradiate.toString(), 2.0);
		techWeightMap.put(TechType.Lockdown.toString(), 1.5);
		techWeightMap.put(TechType.Maelstrom.toString(), 1.0);
		techWeightMap.put(TechType.Mind_Control.toString(), 2.0);
		techWeightMap.put(TechType.Optical_Flare.toString(), 0.6);
		techWeightMap.put(TechType.Parasite.toString(), 1.0);
		techWeightMap.put(TechType.Personnel_Cloaking.toString(), 0.5);
		techWeightMap.put(TechType.Plague.toString(), 1.0);
		techWeightMap.put(TechType.Psionic_Storm.toString(), 3.5);
		techWeightMap.put(TechType.Recall.toString(), 0.0);
		techWeightMap.put(TechType.Restoration.toString(), 0.2);
		techWeightMap.put(TechType.Spawn_Broodlings.toString(), 2.0);
		techWeightMap.put(TechType.Stasis_Field.toString(), 1.0);
		techWeightMap.put(TechType.Yamato_Gun.toString(), 2.0);

		// Upgrade weights not listed here, such as weapon upgrades, fall back to 1.0 in
		// getUpgradeWeight.
		upgradeWeightMap.put(UpgradeType.Carrier_Capacity.toString(), 4.0);
		upgradeWeightMap.put(UpgradeType.Reaver_Capacity.toString(), 2.0);
		upgradeWeightMap.put(UpgradeType.Scarab_Damage.toString(), 2.0);
		upgradeWeightMap.put(UpgradeType.Leg_Enhancements.toString(), 4.0);

		upgradeWeightMap.put(UpgradeType.Singularity_Charge.toString(), 2.0); // dragoon range upgrade
		upgradeWeightMap.put(UpgradeType.Adrenal_Glands.toString(), 2.0);
		upgradeWeightMap.put(UpgradeType.Metabolic_Boost.toString(), 2.0);
		upgradeWeightMap.put(UpgradeType.Muscular_Augments.toString(), 5.0);
		upgradeWeightMap.put(UpgradeType.Grooved_Spines.toString(), 4.0);

		upgradeWeightMap.put(UpgradeType.Anabolic_Synthesis.toString(), 1.2);
		upgradeWeightMap.put(UpgradeType.Gravitic_Boosters.toString(), 1.2);
		upgradeWeightMap.put(UpgradeType.Gravitic_Drive.toString(), 0.1);
		upgradeWeightMap.put(UpgradeType.Ion_Thrusters.toString(), 1.2);
		upgradeWeightMap.put(UpgradeType.U_238_Shells.toString(), 1.2);
		upgradeWeightMap.put(UpgradeType.Charon_Boosters.toString(), 1.1);
		upgradeWeightMap.put(UpgradeType.Pneumatized_Carapace.toString(), 1.3);
		upgradeWeightMap.put(UpgradeType.Antennae.toString(), 1.1);
		upgradeWeightMap.put(UpgradeType.Ventral_Sacs.toString(), 0.1);

		upgradeWeightMap.put(UpgradeType.Protoss_Ground_Armor.toString(), 0.5);
		upgradeWeightMap.put(UpgradeType.Protoss_Air_Armor.toString(), 0.3);
		upgradeWeightMap.put(UpgradeType.Protoss_Plasma_Shields.toString(), 0.2);
		upgradeWeightMap.put(UpgradeType.Terran_Infantry_Armor.toString(), 0.5);
		upgradeWeightMap.put(UpgradeType.Terran_Vehicle_Plating.toString(), 0.4);
		upgradeWeightMap.put(UpgradeType.Terran_Ship_Plating.toString(), 0.3);
		upgradeWeightMap.put(UpgradeType.Zerg_Carapace.toString(), 0.5);
		upgradeWeightMap.put(UpgradeType.Zerg_Flyer_Carapace.toString(), 0.3);

		// Baseline values for all races; the Terran branch later overrides gas_mining to 1.5.
		gas_mining = 1.0;
		defensive_structures_base = 3.0;
		defensive_structures_workers = 0.2;
		missing_addon = 0.25;
		missing_builder = 0.05;
		missing_larva = 0.1;
		missing_psi_pylon = 0.1;
		missing_requiredTech = 0.11;
		missing_requiredUnit = 0.055;
		missing_supply = 0.1;
		missing_tech_requiredUnit = 0.2;
		missing_whatBuilds = 0.088;
		missing_whatsRequired = 0.11;
		missing_whatResearches = 0.22;
		missing_whatUpgrades = 0.11;

		// research_speed and upgrade_speed are kept separate so the two can be tuned
		// independently.
		research_speed = 0.0009;
		upgrade_speed = 0.0008;

		enemy_strength_cluster = 1.0;

		enemy_strength_map = 1.0;

		keepCombatBuildPoints = 0.35;

		nextWaveArmyStrength = 200.0;

		// Points for producing more workers 

		base_workers_points = 3.8;
		needed_workers_points = 0.29;
		early_workers_scale = 1.0;

		// Stored as ints, unlike most knobs here.
		max_workers = 70;
		zerg_expand_workers = 30;

		armyTargetMoveDelay = 10;

		// Emergency and defence settings come in pairs per static-defence type; the photon cannon
		// and sunken colony emergency offsets are the only negative values.
		emergencyPhotonCannonWorkersPerUnit = 8.0;
		emergencyPhotonCannonAfterInitialWorkers = -8;
		defencePhotonCannonWorkersPerUnit = 10.0;
		defencePhotonCannonAfterInitialWorkers = 10;
		emergencyBunkerWorkersPerUnit = 12.0;
		emergencyBunkerAfterInitialWorkers = 7;
		defenceBunkerWorkersPerUnit = 14.0;
		defenceBunkerAfterInitialWorkers = 10;
		emergencyMissileTurretWorkersPerUnit = 14.0;
		emergencyMissileTurretAfterInitialWorkers = 14;
		defenceMissileTurretWorkersPerUnit = 18.0;
		defenceMissileTurretAfterInitialWorkers = 18;

		emergencySporeColonyWorkersPerUnit = 8.0;
		emergencySporeColonyAfterInitialWorkers = 10;
		defenceSporeColonyWorkersPerUnit = 12.0;
		defenceSporeColonyAfterInitialWorkers = 20;
		emergencySunkenColonyWorkersPerUnit = 5.0;
		emergencySunkenColonyAfterInitialWorkers = -6;
		defenceSunkenColonyWorkersPerUnit = 8.0;
		defenceSunkenColonyAfterInitialWorkers = 9;

		transportsPointsScale = 0.0;
		if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
			transportsPointsScale = 1.0;
		} else if (CentralIntelligence.centralRegionHandler.getMapHasIslands()) {
			transportsPointsScale = 0.1;
		} else if (CentralIntelligence.centralRegionHandler.getMapHasTravelMinerals()) {
			transportsPointsScale = 0.05;
		}
		// Transports are currently disabled regardless of the map
		transportsPointsScale = 0.0;
		// These knobs are reset here for every race; no race branch below changes them.
		attackWeakPoint = false;
		smallClusterSize = 0.2;
		smallClusterScale = 0.75;
		noZealotRetreats = false;

		// Every race gets a refinery limit tied to its own refinery and worker types. It is added
		// before the race branches, so a branch could replace it through addBuildLimit.
		addBuildLimit(CentralIntelligence.game.self().getRace().getRefinery(), new BuildLimit(CentralIntelligence.game.self().getRace().getRefinery(), CentralIntelligence.game.self().getRace().getWorker(), 0.16, 0.4));

		// The three race checks are independent ifs; the self race can match at most one of them.
		if (CentralIntelligence.game.self().getRace() == Race.Protoss) {
			addBuildLimit(UnitType.Protoss_Arbiter, new BuildLimit(UnitType.Protoss_Arbiter, UnitType.Protoss_Dragoon, 0.2, 2.0));
			// Uses the other BuildLimit constructor, which takes a single integer instead of a
			// second unit type and two doubles.
			addBuildLimit(UnitType.Protoss_Carrier, new BuildLimit(UnitType.Protoss_Carrier, 10));
			addBuildLimit(UnitType.Protoss_Corsair, new BuildLimit(UnitType.Protoss_Corsair, UnitType.Protoss_Dragoon, 0.5, 3.0));
			addBuildLimit(UnitType.Protoss_Dark_Templar, new BuildLimit(UnitType.Protoss_Dark_Templar, UnitType.Protoss_Dragoon, 0.5, 2.0));
			addBuildLimit(UnitType.Protoss_Gateway, new BuildLimit(UnitType.Protoss_Gateway, UnitType.Protoss_Probe, 0.25, 1.0));
			addBuildLimit(UnitType.Protoss_High_Templar, new BuildLimit(UnitType.Protoss_High_Templar, UnitType.Protoss_Dragoon, 0.2, 2.0));
			addBuildLimit(UnitType.Protoss_Reaver, new BuildLimit(UnitType.Protoss_Reaver, UnitType.Protoss_Dragoon, 0.2, 1.5));

			setUnitWeight(UnitType.Protoss_Interceptor, 5.0);
			setUnitWeight(UnitType.Protoss_Scarab, 5.0);
			setUnitWeight(UnitType.Protoss_Scout, 0.75);

			// These use addBoostFirst, so each one is skipped if the type is already owned,
			// building or researched when reset runs.
			addBoostFirst(UnitType.Protoss_Citadel_of_Adun, 0.05);
			// Boost values may be negative, as here.
			addBoostFirst(UnitType.Protoss_Stargate, -0.1);
			addBoostFirst(TechType.Disruption_Web, 0.1);
			addBoostFirst(TechType.Psionic_Storm, 0.9);
			addBoostFirst(UnitType.Protoss_High_Templar, 0.1);
			addBoostFirst(UnitType.Protoss_Robotics_Support_Bay, 0.01);

			// Against Terran these overwrite the earlier values (0.1 becomes 0.5, 0.9 becomes 1.2)
			// because addBoostFirst does not require an increase. Both techs keep their earlier
			// place in the boost order.
			if (CentralIntelligence.game.enemy().getRace() == Race.Terran) {
				addBoostFirst(TechType.Disruption_Web, 0.5);
				addBoostFirst(TechType.Psionic_Storm, 1.2);
			}

		}

		// Terran defaults. The Academy gets both a build limit and a negative boost.
		if (CentralIntelligence.game.self().getRace() == Race.Terran) {
			addBuildLimit(UnitType.Terran_Academy, new BuildLimit(UnitType.Terran_Academy, UnitType.Terran_Siege_Tank_Tank_Mode, 0.5, -1.0));
			addBuildLimit(UnitType.Terran_Barracks, new BuildLimit(UnitType.Terran_Barracks, UnitType.Terran_Factory, 0.15, 0.6));
			addBuildLimit(UnitType.Terran_Comsat_Station, new BuildLimit(UnitType.Terran_Comsat_Station, UnitType.Terran_Command_Center, 0.5, 1.1));

			setUnitWeight(UnitType.Terran_Firebat, 0.5);
			setUnitWeight(UnitType.Terran_Siege_Tank_Tank_Mode, 3.0);
			setUnitWeight(UnitType.Terran_Siege_Tank_Siege_Mode, 3.0);
			addBuildLimit(UnitType.Terran_Valkyrie, new BuildLimit(UnitType.Terran_Valkyrie, 10));
			addBuildLimit(UnitType.Terran_Vulture, new BuildLimit(UnitType.Terran_Vulture, UnitType.Terran_Siege_Tank_Tank_Mode, 1.5, 2.0));

			// A strong negative boost; addBoostFirst stores it as long as no Academy is owned or
			// being built.
			addBoostFirst(UnitType.Terran_Academy, -4.5);
			addBoostFirst(TechType.Spider_Mines, 1.0);
			addBoostFirst(TechType.Stim_Packs, 1.4);
			addBoostFirst(TechType.Tank_Siege_Mode, 1.5);
			// The only recursive boost in the defaults. The missile gets 2.0 and its whole unowned
			// prerequisite chain gets 0.1, with depots and workers excluded.
			addBoostRecursive(UnitType.Terran_Nuclear_Missile, 2.0, 0.1);
			addBoostFirst(TechType.Optical_Flare, 0.2);
			addBoostFirst(TechType.Restoration, 0.1);
			// Lockdown is boosted only when the enemy race is not Zerg.
			if (CentralIntelligence.game.enemy().getRace() != Race.Zerg) {
				addBoostFirst(TechType.Lockdown, 0.2);
			}
			addBoostFirst(TechType.Personnel_Cloaking, 0.2);
			addBoostFirst(UpgradeType.Moebius_Reactor, 0.1);
			addBoostFirst(UpgradeType.Ocular_Implants, 0.1);

			// The missile is also listed as an extra item, with no ownership check.
			addExtraStuff(UnitType.Terran_Nuclear_Missile, 0.75);

			// Overrides the 1.0 baseline set above; this is the only race-specific scalar change.
			gas_mining = 1.5;
		}

		// Zerg defaults. Unit limits use the ratio constructor, and all of them pass 0.0 as the
		// last argument.
		if (CentralIntelligence.game.self().getRace() == Race.Zerg) {
			addBuildLimit(UnitType.Zerg_Defiler, new BuildLimit(UnitType.Zerg_Defiler, UnitType.Zerg_Hydralisk, 0.15, 0.0));
			addBuildLimit(UnitType.Zerg_Devourer, new BuildLimit(UnitType.Zerg_Devourer, UnitType.Zerg_Mutalisk, 0.5, 0.0));
			addBuildLimit(UnitType.Zerg_Guardian, new BuildLimit(UnitType.Zerg_Guardian, UnitType.Zerg_Mutalisk, 0.5, 0.0));
			addBuildLimit(UnitType.Zerg_Lurker, new BuildLimit(UnitType.Zerg_Lurker, UnitType.Zerg_Hydralisk, 0.5, 0.0));
			addBuildLimit(UnitType.Zerg_Queen, new BuildLimit(UnitType.Zerg_Queen, UnitType.Zerg_Mutalisk, 0.4, 0.0));
			addBuildLimit(UnitType.Zerg_Scourge, new BuildLimit(UnitType.Zerg_Scourge, UnitType.Zerg_Mutalisk, 0.15, 0.0));

			// Fixed limits for tech buildings
			addBuildLimit(UnitType.Zerg_Defiler_Mound, new BuildLimit(UnitType.Zerg_Defiler_Mound, 1));
			addBuildLimit(UnitType.Zerg_Evolution_Chamber, new BuildLimit(UnitType.Zerg_Evolution_Chamber, 2));
			addBuildLimit(UnitType.Zerg_Greater_Spire, new BuildLimit(UnitType.Zerg_Greater_Spire, 1));
			addBuildLimit(UnitType.Zerg_Hive, new BuildLimit(UnitType.Zerg_Hive, 1));
			addBuildLimit(UnitType.Zerg_Hydralisk_Den, new BuildLimit(UnitType.Zerg_Hydralisk_Den, 1));
			addBuildLimit(UnitType.Zerg_Lair, new BuildLimit(UnitType.Zerg_Lair, 1));
			addBuildLimit(UnitType.Zerg_Queens_Nest, new BuildLimit(UnitType.Zerg_Queens_Nest, 1));
			addBuildLimit(UnitType.Zerg_Spawning_Pool, new BuildLimit(UnitType.Zerg_Spawning_Pool, 1));
			addBuildLimit(UnitType.Zerg_Spire, new BuildLimit(UnitType.Zerg_Spire, 1));
			addBuildLimit(UnitType.Zerg_Ultralisk_Cavern, new BuildLimit(UnitType.Zerg_Ultralisk_Cavern, 1));

			// Plain boosts only, so each one is skipped if the pool or upgrade already exists or
			// is in progress.
			addBoostFirst(UnitType.Zerg_Spawning_Pool, 0.17);
			addBoostFirst(UpgradeType.Metabolic_Boost, 0.6);
			addBoostFirst(UpgradeType.Muscular_Augments, 0.07);
			addBoostFirst(UpgradeType.Grooved_Spines, 0.04);
			addBoostFirst(UpgradeType.Adrenal_Glands, 0.01);

		}
	}
}
