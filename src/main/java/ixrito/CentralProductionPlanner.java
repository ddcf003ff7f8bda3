package ixrito;

import ixrito.opening.BuildOrder;
import ixrito.opening.FixedBuildOrders;

import bwapi.Game;
import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;
import bwapi.UpgradeType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.pmw.tinylog.Logger;

import static ixrito.CentralIntelligence.*;
import static bwapi.UnitType.*;

/**
 * Decides what gets made. While the opening's fixed build order runs, it hands the production
 * manager one step at a time. After that it adds build points from the weights the strategies set
 * and from the game state, and keeps buildOrderQueue holding every item worth making, most points
 * first. The production manager moves points in the same map: it clears what
 * it starts or cannot make and passes a share to whatever was missing.
 */
class CentralProductionPlanner extends MissionProvider {
	/**
	 * Points per frame for a weight of 1.0 in the point-based sources: workers, army units, supply,
	 * gas, defences, support units, boosts and extras. Tech and upgrades use Weights.research_speed and
	 * Weights.upgrade_speed, which are already per frame.
	 */
	private static final double POINTS_PER_FRAME = 0.004;
	/** An item is queued once it has this many points. */
	private static final double QUEUE_THRESHOLD = 1.0;

	/**
	 * Keys are UnitType, TechType or UpgradeType. The production manager reads and changes this
	 * map too.
	 */
	final Map<Object, Double> buildPointAccumulator = new HashMap<>();
	/** Items at their BuildLimit, and the worker at max_workers. Rebuilt by every plan. */
	private final Set<Object> limited = new HashSet<>();
	private BuildOrder buildOrder;
	private boolean buildOrderRunning = true;
	/**
	 * Points grow with the frames since this, so planning less often adds proportionally more each
	 * time.
	 */
	private int lastPlanFrame = 0;
	private Race race;

	@Override
	boolean canUseBot(BotUnit bot) {
		// Never claims a unit: the production manager, next in line, must see every producer.
		return false;
	}

	@Override
	Optional<BotMission> getMission(BotUnit bot) {
		return Optional.empty();
	}

	@Override
	void initialize(Game game) {
		super.initialize(game);
		race = game.self().getRace();
		// Runs after the strategy's start(), so the build's workerScoutAt wins over the strategy's.
		buildOrder = FixedBuildOrders.getFixedBuildOrder(game);
	}

	@Override
	void update() {
		super.update();
		// Plans only right before each production run, every 11 frames. This also gives a drone
		// ordered in the last run time to show up in the used supply before the build order looks.
		if (centralProductionManager.buildDelay > 0) return;
		UnitType worker = race.getWorker();
		// Counts workers in production too, so the max_workers limit counts those still to come.
		int workers = Utils.numberOfCompleted(worker) + centralProductionManager.isBuildingCount(worker);
		// Below the threshold a new hatchery goes to a new base, from it on into a base as a macro
		// hatchery.
		if (race == Race.Zerg) centralProductionManager.expand = workers < Weights.zerg_expand_workers;
		if (buildOrderRunning) {
			// The fixed steps carry no points, so the production manager keeps them queued until
			// they can be made.
			centralProductionManager.retryFailed = true;
			if (buildOrder.update()) return;
			// Called no more after its first false: after an abort it would abort and switch
			// strategy again.
			buildOrderRunning = false;
			centralProductionManager.retryFailed = false;
			// Restarting the count here keeps the build-order frames from adding points in one
			// burst.
			lastPlanFrame = game.getFrameCount();
			Logger.info("Fixed build order over at frame " + lastPlanFrame + ", planning from build points.");
		}
		// Rebuilt before accumulate, so addPoints already skips items at their limit.
		limited.clear();
		for (Map.Entry<String, BuildLimit> entry : Weights.getBuildLimits()) {
			if (entry.getValue().hasReachedLimit()) limited.add(Weights.stringToObject(entry.getKey()));
		}
		if (workers >= Weights.max_workers) limited.add(worker);
		// Example: 11 frames gives scale 0.004 × 11 = 0.044. A weight of 1.0 then needs 23 plans,
		// about 250 frames, to reach the queue threshold.
		int frames = game.getFrameCount() - lastPlanFrame;
		accumulate(frames, workers);
		applyBoosts(POINTS_PER_FRAME * frames);
		planQueue();
		// Logs only when the frame count crosses a multiple of 1000 since the last plan.
		if (game.getFrameCount() / 1000 != lastPlanFrame / 1000) {
			StringBuilder text = new StringBuilder("Planned queue:");
			centralProductionManager.buildOrderQueue.forEach(item -> text.append(String.format(" %s=%.2f", item, points(item))));
			Logger.info(text.toString().replaceAll("Terran_|Protoss_|Zerg_", ""));
		}
		lastPlanFrame = game.getFrameCount();
	}

	/**
	 * Adds the points of the frames since the last plan from every source.
	 */
	private void accumulate(int frames, int workers) {
		double scale = POINTS_PER_FRAME * frames;
		// getTypeUtility is relative to every type asked since CombatSim last reset, so all army
		// types are asked every time. Siege mode is the tank already counted, overlords get their
		// points as supply and detectors, a Dark Archon has no merge in the production manager,
		// and interceptors and scarabs are refills that only count once their carrier or reaver
		// exists.
		for (UnitType type : TypeSets.getDesiredArmyTypes(race)) {
			double utility = CombatSim.getTypeUtility(type);
			if (type == Terran_Siege_Tank_Siege_Mode || type == Zerg_Overlord || type == Protoss_Dark_Archon) continue;
			if (type == Protoss_Interceptor && !completedUnitMap.containsKey(Protoss_Carrier)) continue;
			if (type == Protoss_Scarab && !completedUnitMap.containsKey(Protoss_Reaver)) continue;
			// A utility of 40 with a unit weight of 1.0 earns the same as the other sources at
			// weight 1.0.
			addPoints(type, utility / 40.0 * Weights.getUnitWeight(type) * scale);
		}
		// Early, while we have fewer than two resource depots, workers get early_workers_scale of their
		// points. Once the bases need no more workers, the base points go to a new depot instead.
		double workerPoints = Weights.base_workers_points + Weights.needed_workers_points * centralWorkerManager.neededWorkers;
		if (Utils.numberOfCompleted(race.getResourceDepot()) < 2) workerPoints *= Weights.early_workers_scale;
		addPoints(race.getWorker(), workerPoints * scale);
		// Depot points flow only while no depot is in production.
		if (workers < Weights.max_workers && centralWorkerManager.neededWorkers <= 0 &&
				!centralProductionManager.isBuilding(race.getResourceDepot())) {
			addPoints(race.getResourceDepot(), Weights.base_workers_points * scale);
		}
		// Supply is planned ahead: free supply plus supply in production should stay above a margin
		// that grows with the supply used (all in half units, as BWAPI counts).
		UnitType supplyType = race.getSupplyProvider();
		int supplyUsed = game.self().supplyUsed();
		int supplyComing = centralProductionManager.isBuildingCount(supplyType) * supplyType.supplyProvided() +
				centralProductionManager.isBuildingCount(race.getResourceDepot()) * race.getResourceDepot().supplyProvided();
		// Example: 120 used, 124 total, none coming gives 6 + 20 - 4 = 22. 60 used, 70 total and
		// one pylon (16) coming gives -10, and addPoints ignores negatives.
		double supplyShort = 6 + supplyUsed / 6.0 - (game.self().supplyTotal() - supplyUsed + supplyComing);
		// 400 half units is the supply cap, so no supply points are added at the cap.
		if (game.self().supplyTotal() < 400) addPoints(supplyType, supplyShort * scale);
		addPoints(race.getRefinery(), Weights.gas_mining * scale);
		// Defences for the defence point that lacks the most. Those underway already count there.
		boolean emergency = centralArmyManager.buildEmergencyDefense();
		for (UnitType type : TypeSets.getDesiredDefenceTypes(race)) {
			// Uses the defence point that lacks the most of this type.
			double missing = centralRegionHandler.getMaxMissingDefence(type, desiredDefences(type, workers, emergency));
			addPoints(type, missing * (Weights.defensive_structures_base + Weights.defensive_structures_workers * workers) * scale);
		}
		UnitType detector = race == Race.Protoss ? Protoss_Observer : race == Race.Terran ? Terran_Science_Vessel : Zerg_Overlord;
		addPoints(detector, centralArmyManager.getNeededDetectors() * scale);
		addPoints(Terran_Medic, centralArmyManager.getNeededMedics() * scale);
		addPoints(race.getTransport(), centralArmyManager.getNeededTransports() * Weights.transportsPointsScale * scale);
		// Extras are standing demands, weighed like the other point sources.
		for (Map.Entry<String, Double> entry : Weights.getExtraStuff()) {
			addPoints(Weights.stringToObject(entry.getKey()), entry.getValue() * scale);
		}
		for (TechType tech : TechType.values()) {
			// These weights are already per frame, so frames is used without POINTS_PER_FRAME.
			addPoints(tech, Weights.research_speed * frames * Weights.getTechWeight(tech));
		}
		for (UpgradeType upgrade : UpgradeType.values()) {
			addPoints(upgrade, Weights.upgrade_speed * frames * Weights.getUpgradeWeight(upgrade));
		}
		// Larvae cannot be ordered. The points the production manager gives them when units lack
		// larvae go to a new hatchery, the share a missing builder gets.
		Double larvaPoints = buildPointAccumulator.get(Zerg_Larva);
		// While a hatchery is in production, larva points stay in the map; larvae are never
		// wanted, so they never enter the queue.
		if (larvaPoints != null && larvaPoints > 0 && !centralProductionManager.isBuilding(Zerg_Hatchery)) {
			buildPointAccumulator.remove(Zerg_Larva);
			addPoints(Zerg_Hatchery, larvaPoints * Weights.missing_whatBuilds);
		}
	}

	/**
	 * Defences wanted at each defence point: one per so many workers beyond an initial count. In an
	 * emergency the larger of the normal and the emergency figure counts.
	 */
	private static double desiredDefences(UnitType type, int workers, boolean emergency) {
		double normal = 0, urgent = 0;
		if (type == Protoss_Photon_Cannon) {
			normal = perWorkers(workers, Weights.defencePhotonCannonAfterInitialWorkers, Weights.defencePhotonCannonWorkersPerUnit);
			urgent = perWorkers(workers, Weights.emergencyPhotonCannonAfterInitialWorkers, Weights.emergencyPhotonCannonWorkersPerUnit);
		} else if (type == Terran_Bunker) {
			normal = perWorkers(workers, Weights.defenceBunkerAfterInitialWorkers, Weights.defenceBunkerWorkersPerUnit);
			urgent = perWorkers(workers, Weights.emergencyBunkerAfterInitialWorkers, Weights.emergencyBunkerWorkersPerUnit);
		} else if (type == Terran_Missile_Turret) {
			normal = perWorkers(workers, Weights.defenceMissileTurretAfterInitialWorkers, Weights.defenceMissileTurretWorkersPerUnit);
			urgent = perWorkers(workers, Weights.emergencyMissileTurretAfterInitialWorkers, Weights.emergencyMissileTurretWorkersPerUnit);
		} else if (type == Zerg_Spore_Colony) {
			normal = perWorkers(workers, Weights.defenceSporeColonyAfterInitialWorkers, Weights.defenceSporeColonyWorkersPerUnit);
			urgent = perWorkers(workers, Weights.emergencySporeColonyAfterInitialWorkers, Weights.emergencySporeColonyWorkersPerUnit);
		} else if (type == Zerg_Sunken_Colony) {
			normal = perWorkers(workers, Weights.defenceSunkenColonyAfterInitialWorkers, Weights.defenceSunkenColonyWorkersPerUnit);
			urgent = perWorkers(workers, Weights.emergencySunkenColonyAfterInitialWorkers, Weights.emergencySunkenColonyWorkersPerUnit);
		}
		return emergency ? Math.max(normal, urgent) : normal;
	}

	private static double perWorkers(int workers, int afterInitialWorkers, double workersPerUnit) {
		// Example: 20 workers, after 12, one per 4 gives 2.0; at or below 12 it gives 0.
		return Math.max(0.0, (workers - afterInitialWorkers) / workersPerUnit);
	}

	/**
	 * A boost counts like the other weights for as long as it stands; the production manager drops
	 * the boost of what it starts, so it helps the first one. A negative boost holds the item back:
	 * its points go no lower than none, so it starts afresh once the boost is lifted.
	 */
	private void applyBoosts(double scale) {
		for (Map.Entry<String, Double> entry : Weights.getBoostFirst()) {
			Object item = Weights.stringToObject(entry.getKey());
			double points = entry.getValue() * scale;
			if (points > 0.0) {
				addPoints(item, points);
			} else if (buildPointAccumulator.merge(item, points, Double::sum) <= 0.0) {
				buildPointAccumulator.remove(item);
			}
		}
	}

	/**
	 * Drops what is no longer wanted or has no points, queues everything wanted with enough points,
	 * and sorts the queue by points with the first of Weights.researchFirst ahead of all.
	 */
	private void planQueue() {
		List<Object> queue = centralProductionManager.buildOrderQueue;
		// Finished or unwanted heads are popped until a wanted item leads.
		while (!Weights.researchFirst.isEmpty() && !isWanted(Weights.researchFirst.peek())) {
			Logger.info("Research first done: " + Weights.researchFirst.poll());
		}
		// Topping it up keeps it queued, so the production manager saves money for it.
		Object first = Weights.researchFirst.peek();
		// Raising it to the threshold is enough to keep it queued.
		if (first != null && points(first) < QUEUE_THRESHOLD) buildPointAccumulator.put(first, QUEUE_THRESHOLD);
		// Also drops items the production manager has cleared to zero.
		queue.removeIf(item -> points(item) <= 0.0 || !isWanted(item));
		buildPointAccumulator.forEach((item, points) -> {
			if (points >= QUEUE_THRESHOLD && !queue.contains(item) && isWanted(item)) queue.add(item);
		});
		// List.sort is stable, so items with equal points keep their previous order.
		queue.sort(Comparator.comparingDouble(item -> -points(item)));
		// The first of researchFirst has just been queued, so remove finds it and it goes to the
		// front.
		if (first != null && queue.remove(first)) queue.add(0, first);
	}

	private double points(Object item) {
		return buildPointAccumulator.getOrDefault(item, 0.0);
	}

	/**
	 * Adds only what is wanted. A negative amount, such as the worker points of over-full bases, is
	 * ignored, as in the production manager.
	 */
	private void addPoints(Object item, double points) {
		// Checked only when assertions are enabled; addPoints itself does not guard against NaN.
		assert Double.isFinite(points);
		if (points > 0.0 && isWanted(item)) buildPointAccumulator.merge(item, points, Double::sum);
	}

	/**
	 * True for an item of our race that can be ordered and is still to be made: not at its build
	 * limit, a tech not yet researched, an upgrade not at its top level, none of them underway.
	 */
	private boolean isWanted(Object item) {
		if (item instanceof UnitType) {
			UnitType type = (UnitType) item;
			// A refinery needs a free geyser at one of our bases, and one at a time is enough.
			if (type.isRefinery() && (!centralWorkerManager.needsRefinery() || centralProductionManager.isBuilding(type))) return false;
			// Types with no builder cannot be ordered and are left out.
			return type.getRace() == race && type.whatBuilds().getFirst() != None && !limited.contains(type) &&
					type != Zerg_Larva && type != Zerg_Egg && type != Terran_Siege_Tank_Siege_Mode &&
					!type.isBeacon() && !type.isCritter() && !type.isFlagBeacon() && !type.isHero() &&
					!type.isNeutral() && !type.isPowerup() && !type.isSpecialBuilding() && !type.isSpell();
		}
		if (item instanceof TechType) {
			TechType tech = (TechType) item;
			return tech != TechType.None && tech != TechType.Unknown && tech != TechType.Unused_26 &&
					tech != TechType.Unused_33 && tech.whatResearches() != None &&
					tech.whatResearches().getRace() == race && !isUnderway(tech);
		}
		if (item instanceof UpgradeType) {
			UpgradeType upgrade = (UpgradeType) item;
			return upgrade != UpgradeType.None && upgrade != UpgradeType.Unknown && upgrade != UpgradeType.Upgrade_60 &&
					upgrade.whatUpgrades() != None && upgrade.whatUpgrades().getRace() == race && !isUnderway(upgrade) &&
					game.self().getUpgradeLevel(upgrade) < game.self().getMaxUpgradeLevel(upgrade);
		}
		return false;
	}

	/**
	 * True while the item is being made, or for a tech, also once it is researched.
	 */
	private boolean isUnderway(Object item) {
		if (item instanceof TechType) {
			// Counting researched techs as underway means a finished tech is never wanted again.
			return game.self().isResearching((TechType) item) || game.self().hasResearched((TechType) item);
		}
		if (item instanceof UpgradeType) return game.self().isUpgrading((UpgradeType) item);
		// A unit type in production is not wanted, so it earns no points and leaves the queue
		// until that production is done.
		return item instanceof UnitType && centralProductionManager.isBuilding((UnitType) item);
	}
}
