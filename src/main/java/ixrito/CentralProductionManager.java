/*
 * Runs production on a timer: it walks a prioritized queue of techs, upgrades and unit types and
 * checks each entry's prerequisites, funds, supply and free producers. It either starts the entry
 * or clears the entry's build points and moves a weighted share of them to whatever is missing, in
 * the point map shared with the production planner. Each path that starts something, or stops to
 * save funds for research, returns, so at most one item starts per update. Build missions still
 * heading to a site reserve their cost, and finished or failed missions are settled before the
 * queue is scanned.
 */
package ixrito;

import bwapi.Position;
import bwapi.TechType;
import bwapi.TilePosition;
import bwapi.Unit;
import bwapi.UnitType;
import bwapi.UpgradeType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.pmw.tinylog.Logger;

import static ixrito.CentralIntelligence.*;
import static bwapi.UnitType.*;
import static java.lang.Math.max;

/**
 * Registers producing units in botUnits but never hands out missions, so units stay free for other
 * providers while this class issues research, upgrade, train and build orders to them directly.
 */
public class CentralProductionManager extends MissionProvider{
	/**
	 * Entries are TechType, UpgradeType or UnitType and are scanned front to back. An entry is
	 * removed once started, or when a failed prerequisite clears its points, unless retryFailed is
	 * set.
	 */
	public final List<Object> buildOrderQueue = new ArrayList<>();
	/**
	 * Missions whose unit is travelling to or placing a building; their prices stay reserved in
	 * the bank until each reaches FINISHED or FAILED.
	 */
	final Set<BuildMission> buildMissions = new HashSet<>();
	/**
	 * Missions waiting for a started unit to complete; a finished one is reported to the
	 * production tracker.
	 */
	final Set<AwaitCompletionMission> completeMissions = new HashSet<>();
	/**
	 * Rebuilt every update from completeMissions.
	 */
	final List<UnitType> isBuilding = new ArrayList<>();
	/**
	 * Rebuilt every update from buildMissions, and a newly created placement mission is appended
	 * to it.
	 */
	final List<UnitType> movingToBuild = new ArrayList<>();
	/**
	 * When true, entries with unmet prerequisites stay queued with their points untouched, and
	 * failed missions are pushed back to the queue front.
	 */
	boolean retryFailed = false;
	private String buildOrderLog = "\nBuild order log:";
	private String productionLoopLog = "";
	/**
	 * Countdown of skipped update calls: the first pass runs on the fourth call, and after that
	 * every eleventh call, because the delay resets to 10 and is counted down to 0 first.
	 */
	int buildDelay = 3;
	/**
	 * Selects the expansion-base search for resource depots; when false they go through the
	 * ordinary building placer.
	 */
	boolean expand = true;
	/**
	 * When non-empty, worker-built buildings must use a free member of this list, and the entry is
	 * skipped if none can build it.
	 */
	public List<BotUnit> useOnlyTheseBuilders = new ArrayList<>();
	/**
	 * Game frame before which a psi building with no room will not trigger a substitute pylon; set
	 * 600 frames ahead after each substitution.
	 */
	public int noExtraPsiPylonUntil = 0;

	/**
	 * Accepts workers, producers, researchers, upgraders, silos, creep colonies, hydralisks and
	 * mutalisks into botUnits once each, and always answers false so the unit is never claimed.
	 */
	@Override
	boolean canUseBot(BotUnit bot) {
		if (botUnits.contains(bot)) return false;
		UnitType type = bot.unitSelf.getType();
		if (type.isWorker() || type.canBuildAddon() || type == Zerg_Larva || type.canProduce() ||
				!type.researchesWhat().isEmpty() || !type.upgradesWhat().isEmpty() ||
				type == Terran_Nuclear_Silo || type == Zerg_Creep_Colony ||
				type == Zerg_Hydralisk || type == Zerg_Mutalisk) {
			botUnits.add(bot);
			Logger.debug("CentralProductionManager keeps track of "+bot);
		}
		return false;
	}
	@Override
	Optional<BotMission> getMission(BotUnit bot) {
		return Optional.empty();
	}
	/**
	 * Settles missions, reserves money for pending placements, then scans the queue once. For each
	 * entry it either starts it and returns, skips it while keeping its points, or removes it and
	 * redirects points toward the blocker.
	 */
	@Override
	void update() {
		if (buildDelay > 0) {
			buildDelay--;
			return;
		}
		// Reset happens before the work, so a pass that returns early still waits the full delay.
		buildDelay = 10;
		Map<Object, Double> pointAccumulator = CentralIntelligence.centralProductionPlanner.buildPointAccumulator;
		BankHelper bank = new BankHelper(game);
		// Settling missions first stops finished or failed ones from holding a reserve in this
		// pass.
		checkBuildMissions();
		movingToBuild.clear();
		for (BuildMission mission : buildMissions) {
			// Money is not spent until the building is placed, so it is reserved here so that
			// queue items cannot spend it.
			bank.addReserve(mission.type.mineralPrice(), mission.type.gasPrice());
			movingToBuild.add(mission.type);
		}
		checkCompleteMissions();
		isBuilding.clear();
		completeMissions.forEach(mission -> isBuilding.add(mission.getType()));
		productionLoopLog = "";
		// Set only when a pylon replaces a building under retryFailed. After the loop it re-queues
		// a worker and the original type.
		UnitType addToBuildOrderQueue = null;
		int preLoopBuildQueueLength = buildOrderQueue.size();
		nextItem:
		for (Iterator<Object> queueIter = buildOrderQueue.iterator(); queueIter.hasNext();) {
			Object next = queueIter.next();
			// Defaults to -1 when the planner has no entry, which the assert tolerates only under
			// retryFailed; the value is used for logging only.
			double buildPoints = pointAccumulator.getOrDefault(next, -1.0);
			assert Double.isFinite(buildPoints);
			assert buildPoints >= 0 || retryFailed;
			// TODO: Prioritize time-balanced items, such as wraith followed by armory?
			if (next instanceof TechType) {
				TechType tech = (TechType) next;
				assert tech != TechType.None && tech != TechType.Unknown && tech != TechType.Unused_26 && tech != TechType.Unused_33;
				// Research already running or done makes the entry redundant, so it is dropped and
				// its points and boost entry reset.
				if (game.self().isResearching(tech)) {
					productionLoopLog += "\nAlready researching " + tech.toString();
					Logger.warn("Already researching "+tech.toString());
					queueIter.remove();
					pointAccumulator.put(tech, 0.0);
					Weights.removeBoostFirst(tech);
					continue nextItem;
				}
				if (game.self().hasResearched(tech)) {
					productionLoopLog += "\nHas already researched " + tech.toString();
					Logger.warn("Has already researched "+tech.toString());
					queueIter.remove();
					pointAccumulator.put(tech, 0.0);
					Weights.removeBoostFirst(tech);
					continue nextItem;
				}
				UnitType reqUnit = tech.requiredUnit();
				// A missing required unit takes the entry's points, scaled by a weight. For
				// example, 10 bp with a weight of 0.5 moves 5 bp to the required unit, unless that
				// unit is already being built.
				if (reqUnit != None && !completedUnitMap.containsKey(reqUnit)) {
					productionLoopLog += "\n"+tech+" missing unit "+reqUnit;
					if (!retryFailed) {
						queueIter.remove();
						// put returns the previous points and zeroes them in one step; null means
						// the planner never scored this entry.
						Double points = pointAccumulator.put(tech, 0.0);
						assert points == null || (Double.isFinite(points) && points > 0.0);
						productionLoopLog += String.format(" %.3f bp cleared", points);
						if (points != null && !isBuilding(reqUnit)) {
							pointAccumulator.merge(reqUnit, points * Weights.missing_tech_requiredUnit, this::addPoints);
							productionLoopLog += String.format(" and %.3f bp added to %s",
									points * Weights.missing_tech_requiredUnit, reqUnit);
						}
					}
					continue nextItem;
				}
				UnitType whatResearches = tech.whatResearches();
				if (!completedUnitMap.containsKey(whatResearches)) {
					productionLoopLog += "\n"+tech+" missing researcher "+whatResearches;
					if (!retryFailed) {
						queueIter.remove();
						Double points = pointAccumulator.put(tech, 0.0);
						assert points == null || (Double.isFinite(points) && points > 0.0);
						productionLoopLog += String.format(" %.3f bp cleared", points);
						if (points != null && !isBuilding(whatResearches)) {
							pointAccumulator.merge(whatResearches, points * Weights.missing_whatResearches, this::addPoints);
							productionLoopLog += String.format(" and %.3f bp added to %s",
									points * Weights.missing_whatResearches, whatResearches);
						}
					}
					continue nextItem;
				}
				// When this item cannot be afforded, it is offered to researchFirst once and the
				// whole pass stops, so later entries cannot spend the money. When it is already
				// listed, scanning continues.
				if (!bank.canAfford(tech.mineralPrice(), tech.gasPrice())) {
					productionLoopLog += "\n"+tech+" lacks funds: "+bank;
					if (Weights.researchFirst.contains(tech)) continue nextItem;
					Weights.researchFirst.offer(tech);
					productionLoopLog += "\nResearch first: "+tech.toString()+" buildPoints="+buildPoints;
					Logger.info("Research first: "+tech.toString()+" buildPoints="+buildPoints);
					return;
				}
				// Any free unit able to research the tech will do; no preference is made among
				// several.
				Optional<BotUnit> researcher = botUnits.stream().filter(BotUnit::isFreeForWork).filter(b -> b.canResearchTech(tech)).findAny();
				if (researcher.isPresent()) {
					researcher.get().unitSelf.research(tech);
					queueIter.remove();
					pointAccumulator.put(tech, 0.0);
					Weights.removeBoostFirst(tech);
					productionLoopLog += "\nStarting research: "+tech.toString()+" buildPoints="+buildPoints;
					Logger.info("Starting research: "+tech.toString()+" buildPoints="+buildPoints);
					return;
				}
				// No free researcher: the entry stays queued with its points until a later pass.
				continue nextItem;
			}
			if (next instanceof UpgradeType) {
				UpgradeType upgrade = (UpgradeType) next;
				assert upgrade != UpgradeType.None && upgrade != UpgradeType.Unknown && upgrade != UpgradeType.Upgrade_60;
				if (game.self().isUpgrading(upgrade)) {
					productionLoopLog += "\nAlready upgrading " + upgrade.toString();
					Logger.warn("Already upgrading "+upgrade.toString());
					queueIter.remove();
					pointAccumulator.put(upgrade, 0.0);
					Weights.removeBoostFirst(upgrade);
					continue nextItem;
				}
				// Reaching the player's maximum level means nothing is left to upgrade.
				if (game.self().getUpgradeLevel(upgrade) >= game.self().getMaxUpgradeLevel(upgrade)) {
					productionLoopLog += "\nAlready max-upgraded " + upgrade.toString();
					Logger.warn("Already max-upgraded "+upgrade.toString());
					queueIter.remove();
					pointAccumulator.put(upgrade, 0.0);
					Weights.removeBoostFirst(upgrade);
					continue nextItem;
				}
				UnitType reqUnit = upgrade.whatsRequired();
				if (reqUnit != None && !completedUnitMap.containsKey(reqUnit)) {
					productionLoopLog += "\n"+upgrade+" missing unit "+reqUnit;
					if (!retryFailed) {
						queueIter.remove();
						Double points = pointAccumulator.put(upgrade, 0.0);
						assert points == null || (Double.isFinite(points) && points > 0.0);
						productionLoopLog += String.format(" %.3f bp cleared", points);
						if (points != null && !isBuilding(reqUnit)) {
							pointAccumulator.merge(reqUnit, points * Weights.missing_whatsRequired, this::addPoints);
							productionLoopLog += String.format(" and %.3f bp added to %s",
									points * Weights.missing_whatsRequired, reqUnit);
						}
					}
					continue nextItem;
				}
				UnitType whatUpgrades = upgrade.whatUpgrades();
				if (!completedUnitMap.containsKey(whatUpgrades)) {
					productionLoopLog += "\n"+upgrade+" missing upgrader "+whatUpgrades;
					if (!retryFailed) {
						queueIter.remove();
						Double points = pointAccumulator.put(upgrade, 0.0);
						assert points == null || (Double.isFinite(points) && points > 0.0);
						productionLoopLog += String.format(" %.3f bp cleared", points);
						if (points != null && !isBuilding(whatUpgrades)) {
							pointAccumulator.merge(whatUpgrades, points * Weights.missing_whatUpgrades, this::addPoints);
							productionLoopLog += String.format(" and %.3f bp added to %s",
									points * Weights.missing_whatUpgrades, whatUpgrades);
						}
					}
					continue nextItem;
				}
				// Same save-up rule as for techs: the first unaffordable upgrade halts the pass,
				// and repeats are skipped.
				if (!bank.canAfford(upgrade.mineralPrice(), upgrade.gasPrice())) {
					productionLoopLog += "\n"+upgrade+" lacks funds: "+bank;
					if (Weights.researchFirst.contains(upgrade)) continue nextItem;
					Weights.researchFirst.offer(upgrade);
					productionLoopLog += "\nResearch first: "+upgrade.toString()+" buildPoints="+buildPoints;
					Logger.info("Research first: "+upgrade.toString()+" buildPoints="+buildPoints);
					return;
				}
				Optional<BotUnit> upgrader = botUnits.stream().filter(BotUnit::isFreeForWork).filter(b -> b.canUpgrade(upgrade)).findAny();
				if (upgrader.isPresent()) {
					upgrader.get().unitSelf.upgrade(upgrade);
					queueIter.remove();
					pointAccumulator.put(upgrade, 0.0);
					Weights.removeBoostFirst(upgrade);
					productionLoopLog += "\nStarting research: "+upgrade.toString()+" buildPoints="+buildPoints;
					Logger.info("Starting research: "+upgrade.toString()+" buildPoints="+buildPoints);
					return;
				}
				continue nextItem;
			}
			assert next instanceof UnitType;
			// Guards against a foreign entry when assertions are off; the rest of the queue is
			// abandoned for this pass.
			if (!(next instanceof UnitType)) return;
			UnitType type = (UnitType) next;
			assert type != None && type != Unknown && !type.isBeacon() && !type.isCritter() && !type.isFlagBeacon() &&
					!type.isHero() && !type.isNeutral() && !type.isPowerup() && !type.isSpecialBuilding() && !type.isSpell();
			TechType reqTech = type.requiredTech();
			// Points move to the missing tech only if it is not already being researched.
			if (reqTech != TechType.None && !game.self().hasResearched(reqTech)) {
				productionLoopLog += "\n"+type+" missing tech "+reqTech;
				if (!retryFailed) {
					queueIter.remove();
					Double points = pointAccumulator.put(type, 0.0);
					assert points == null || (Double.isFinite(points) && points > 0.0);
					productionLoopLog += String.format(" %.3f bp cleared", points);
					if (points != null && !game.self().isResearching(reqTech)) {
						pointAccumulator.merge(reqTech, points * Weights.missing_requiredTech, this::addPoints);
						productionLoopLog += String.format(" and %.3f bp added to %s",
								points * Weights.missing_requiredTech, reqTech);
					}
				}
				continue nextItem;
			}
			Map<UnitType, Integer> requiredUnits = type.requiredUnits();
			boolean requiredUnitMissing = false;
			boolean clearRequiredUnitMissingPoints = false;
			// Every missing required unit is listed and scored. The Zerg checks accept upgraded
			// buildings in place of the ones they replace.
			for (UnitType reqType : requiredUnits.keySet()) {
				if (!completedUnitMap.containsKey(reqType) &&
						// Game treats Greater Spires as Spires
						!(reqType == Zerg_Spire && completedUnitMap.containsKey(Zerg_Greater_Spire)) &&
						// Game treats Hives as Lairs as Hatcheries
						!(reqType == Zerg_Hatchery && (completedUnitMap.containsKey(Zerg_Lair) || completedUnitMap.containsKey(Zerg_Hive))) &&
						!(reqType == Zerg_Lair && completedUnitMap.containsKey(Zerg_Hive))) {
					if (!requiredUnitMissing) productionLoopLog += "\n"+type+" missing unit";
					else productionLoopLog += ",";
					productionLoopLog += " "+reqType;
					Double points = pointAccumulator.get(type);
					assert points == null || (Double.isFinite(points) && points >= 0.0);
					if (points != null) {
						// Larva and creep colony shortfalls use their own multipliers and do not
						// clear the entry's points, because only other requirements set the
						// clearing flag.
						if (reqType == Zerg_Larva) points *= Weights.missing_larva;
						else if (reqType == Zerg_Creep_Colony) points *= 0.3;
						else {
							points *= Weights.missing_requiredUnit;
							clearRequiredUnitMissingPoints = true;
						}
						int isBuildingCount = isBuildingCount(reqType);
						// Points go to the requirement when none is in progress. They also go when
						// the requirement is the entry's producer, the enemy army is stronger and
						// the entry can attack.
						if (points > 0 && (isBuildingCount == 0 ||
								(type.whatBuilds().getFirst() == reqType &&
								centralArmyManager.getEnemyArmyStrength(1.0) > centralArmyManager.getPlayerArmyStrength(1.0) &&
								type.canAttack()))) {
							assert isBuildingCount >= 0;
							// Shares shrink with the square of in-progress copies: one in progress
							// divides by 4, two by 9.
							points /= (isBuildingCount+1)*(isBuildingCount+1);
							pointAccumulator.merge(reqType, points, this::addPoints);
							productionLoopLog += String.format(" (%.3f bp added)", points);
						}
					}
					requiredUnitMissing = true;
				}
			}
			if (requiredUnitMissing) {
				// Under retryFailed the entry stays queued, but points may still be zeroed below.
				if (!retryFailed) queueIter.remove();
				if (clearRequiredUnitMissingPoints) {
					Double points = pointAccumulator.put(type, 0.0);
					productionLoopLog += String.format(" (%.3f bp cleared from %s)", points, type);
				}
				continue nextItem;
			}
			// TODO: Filter by min-distance → priority tile
			// TODO: Do something else while waiting, such as switching gas-stations
			// TODO: update buildBid, or even determine where to build, when movingToBuild
			UnitType whatBuilds = type.whatBuilds().getFirst();
			if (!completedUnitMap.containsKey(whatBuilds)) {
				productionLoopLog += "\n"+type+" missing builder "+whatBuilds;
				// Larva-made entries stay queued and keep their points while larva is missing.
				if (!retryFailed && whatBuilds != Zerg_Larva) {
					queueIter.remove();
					Double points = pointAccumulator.put(type, 0.0);
					assert points == null || (Double.isFinite(points) && points > 0.0);
					productionLoopLog += String.format(" %.3f bp cleared", points);
					int isBuildingCount = isBuildingCount(whatBuilds);
					assert  whatBuilds != None || type == Zerg_Infested_Command_Center;
					// The points share is divided by the squared count of builders in progress,
					// and is added only when none is in progress, unless the entry is larva
					// itself.
					if (points != null && whatBuilds != None && (isBuildingCount == 0 || type == Zerg_Larva)) {
						assert isBuildingCount >= 0;
						points /= (isBuildingCount+1)*(isBuildingCount+1);
						pointAccumulator.merge(whatBuilds, points * Weights.missing_whatBuilds, this::addPoints);
						productionLoopLog += String.format(" and %.3f bp added to %s",
								points * Weights.missing_whatBuilds, whatBuilds);
					}
				}
				continue nextItem;
			}
			if (type.requiresPsi() && !completedUnitMap.containsKey(Protoss_Pylon)) {
				productionLoopLog += "\n"+type+" missing pylon";
				if (!retryFailed) {
					queueIter.remove();
					// get instead of put: the entry keeps its own points and only a share is given
					// to the pylon.
					Double points = pointAccumulator.get(type);
					assert points == null || (Double.isFinite(points) && points > 0.0);
					if (points != null && !isBuilding(Protoss_Pylon)) {
						pointAccumulator.merge(Protoss_Pylon, points * Weights.missing_psi_pylon, this::addPoints);
						productionLoopLog += String.format(" %.3f bp added to %s",
								points * Weights.missing_psi_pylon, Protoss_Pylon);
					}
				}
				continue nextItem;
			}
			// Supply values are in BWAPI half-units, so 400 is the game's cap. The entry loses
			// half its points, and the race's supply provider gains a weighted share when none is
			// in progress.
			if (type.supplyRequired() > max(0, game.self().supplyTotal()-game.self().supplyUsed())) {
				// TODO: time for supply to be available
				productionLoopLog += "\n"+type+" missing supply";
				// TODO: allow supply buildings to be swapped temporarily (i.e. keep a spawn pool in the queue)?
				if (!retryFailed) {
					queueIter.remove();
					Double points = pointAccumulator.get(type);
					assert points == null || (Double.isFinite(points) && points > 0.0);
					if (points != null) {
						pointAccumulator.put(type, points*0.5);
						productionLoopLog += String.format(" %.3f bp subtracted", points*0.5);
						if (!isBuilding(game.self().getRace().getSupplyProvider()) && game.self().supplyTotal() < 400) {
							pointAccumulator.merge(game.self().getRace().getSupplyProvider(), points * Weights.missing_supply, this::addPoints);
							productionLoopLog += String.format(" and %.3f bp added to %s",
									points * Weights.missing_supply, game.self().getRace().getSupplyProvider());
						}
					}
				}
				continue nextItem;
			}
			// Worker-built buildings are checked against income over the walk in frames, so a
			// worker can leave before the full price is banked. For example, a resource depot
			// allows 100 + 300 = 400 frames, and cannon-rush mode shortens any building to 50.
			if (type.isBuilding() && type.whatBuilds().getFirst().isWorker()) {
				int expectedTravelTime = 100;
				if (centralBuildingPlacer.nextDefenciveBuildingAt != null ||
						centralBuildingPlacer.nextPylonAt != null || type.isResourceDepot()) {
					expectedTravelTime += 300;
				}
				if (centralBuildingPlacer.buildCannonRushPylonsMode) {
					expectedTravelTime = 50;
				}
				if (!bank.canAffordAfterTravel(expectedTravelTime, type.mineralPrice(), type.gasPrice())) {
					productionLoopLog += "\n"+type+" lacks early placement funds: "+bank;
					continue nextItem;
				}
			} else if (!bank.canAfford(type.mineralPrice(), type.gasPrice())) {
				productionLoopLog += "\n"+type+" lacks funds: "+bank;
				continue nextItem;
			}
			// The archon is made by merging two high templars rather than by a producer, and it
			// keeps part of its points like other combat units.
			if (type == Protoss_Archon && findAndWarpArchon()) {
				productionLoopLog += "\nAttempting to warp "+type+" buildPoints="+buildPoints;
				Logger.info("Attempting to warp "+type+" buildPoints="+buildPoints);
				queueIter.remove();
				Double points = pointAccumulator.get(type);
				assert points == null || (Double.isFinite(points) && points > 0.0);
				if (points != null) {
					pointAccumulator.put(type, points*Weights.keepCombatBuildPoints);
					productionLoopLog += String.format(" %.3f bp subtracted", points-points*Weights.keepCombatBuildPoints);
				}
				Weights.removeBoostFirst(type);
				return;
			}
			// A required addon of the builder is credited as the missing producer
			for (UnitType reqType : requiredUnits.keySet()) {
				if (reqType.isAddon() && reqType.whatBuilds().getFirst() == whatBuilds) {
					productionLoopLog += "\nfactory-spam-fix? "+whatBuilds+" => "+reqType;
					whatBuilds = reqType;
					break;
				}
			}
			UnitType typeToProduce = type;
			Optional<BotUnit> builder = botUnits.stream()
					.filter(BotUnit::isFreeForWork)
					.filter(b -> b.canProduceType(typeToProduce)).findAny();
			if (builder.isPresent()) {
				BotUnit bot = builder.get();
				UnitType missingAddonType = null;
				// Checks every required addon that the chosen builder type makes. An absent,
				// destroyed or unfinished addon counts as missing, and the last one found is the
				// one reported.
				for (UnitType reqType : requiredUnits.keySet()) {
					if (reqType.isAddon() && reqType.whatBuilds().getFirst() == bot.unitSelf.getType()) {
						Unit addon = bot.unitSelf.getAddon();
						if (addon == null) {
							missingAddonType = reqType;
						} else if (!addon.exists() || !addon.isCompleted()) {
							missingAddonType = reqType;
						}
					}
				}
				if (missingAddonType != null) {
					productionLoopLog += "\n"+type+" missing addon "+missingAddonType;
					if (!retryFailed) {
						queueIter.remove();
						Double points = pointAccumulator.put(type, 0.0);
						assert points == null || (Double.isFinite(points) && points > 0.0);
						productionLoopLog += String.format(" %.3f bp cleared", points);
						if (points != null && !isBuilding(missingAddonType)) {
							pointAccumulator.merge(missingAddonType, points * Weights.missing_addon, this::addPoints);
							productionLoopLog += String.format(" and %.3f bp added to %s",
									points * Weights.missing_addon, missingAddonType);
						}
					}
					continue nextItem;
				}
				BuildMission mission = null;
				TilePosition buildTilePos = null;
				// Only buildings made by a non-building unit need a site; trained, morphed and
				// addon entries get a mission with no tile.
				if (type.isBuilding() && !bot.unitSelf.getType().isBuilding()) {
					if (type.isResourceDepot() && expand) {
						buildTilePos = centralRegionHandler.findExpandBasePosition(true);
					} else if (type.isRefinery()) {
						buildTilePos = centralWorkerManager.findRefineryPosition();
					} else {
						buildTilePos = centralBuildingPlacer.findBuildPosition(type);
						if (buildTilePos == null) {
							// No room for the building: prepare a pylon or creep colony instead
							if (type.requiresPsi() && game.getFrameCount() > noExtraPsiPylonUntil) {
								productionLoopLog += "\nUnable to find build-position for " + type + " so build a pylon instead.";
								Logger.warn("Unable to find build-position for " + type + " so build a pylon instead.");
								if (retryFailed) addToBuildOrderQueue = type;
								buildTilePos = centralBuildingPlacer.findPreparingBuildPosition(Protoss_Pylon, type);
								pointAccumulator.put(type, 0.0);
								type = Protoss_Pylon;
								pointAccumulator.put(type, 0.0);
								noExtraPsiPylonUntil = game.getFrameCount() + 600;
							} else if (type.whatBuilds().getFirst() == Zerg_Creep_Colony) {
								assert false;
								productionLoopLog += "\nUnable to find build-position for " + type + " so build a creep colony instead.";
								Logger.warn("Unable to find build-position for " + type + " so build a creep colony instead.");
								if (retryFailed) addToBuildOrderQueue = type;
								buildTilePos = centralBuildingPlacer.findPreparingBuildPosition(Zerg_Creep_Colony, type);
								pointAccumulator.put(type, 0.0);
								type = Zerg_Creep_Colony;
								pointAccumulator.put(type, 0.0);
							}
						}
					}
					if (buildTilePos != null) {
						// The sentinel tile positions are rejected as well as null.
						if (buildTilePos != TilePosition.Invalid && buildTilePos != TilePosition.None
								&& buildTilePos != TilePosition.Unknown) {
							Position buildPos = buildTilePos.toPosition();
							UnitType typeToBuild = type;
							// Replaces the first-found builder with the nearest free capable unit
							// by squared distance to the site.
							final Optional<BotUnit> botMaybe = botUnits.stream()
									.filter(BotUnit::isFreeForWork)
									.filter(b -> b.canProduceType(typeToBuild))
									.min(Comparator.comparing(b -> b.getVectorDistanceSquared(buildPos)));
							if (!botMaybe.isPresent()) {
								Logger.warn("Unable to find producer for new type " + type);
								continue nextItem;
							}
							bot = botMaybe.get();
							if (!useOnlyTheseBuilders.isEmpty()) {
								Optional<BotUnit> newBuilder = useOnlyTheseBuilders.stream()
										.filter(BotUnit::isFreeForWork)
										.filter(b -> b.canProduceType(typeToBuild))
										.min(Comparator.comparing(b -> b.getVectorDistanceSquared(buildPos)));
								// With a restricted builder list and no free member, the entry is
								// skipped rather than given to another unit.
								if (!newBuilder.isPresent()) continue nextItem;
								bot = newBuilder.get();
							}
							mission = new BuildMission(bot, type, buildTilePos);
							movingToBuild.add(type);
						} else {
							productionLoopLog += "\nWarning, invalid build-tile for " + type;
							Logger.warn("Warning, invalid build-tile for " + type);
						}
					} else {
						productionLoopLog += "\nWarning, failed to find build-tile for " + type;
						Logger.warn("Warning, failed to find build-tile for "+type);
					}
				} else {
					mission = new BuildMission(bot, type);
				}
				if (mission != null) {
					buildMissions.add(mission);
					if (buildTilePos != null) {
						// Existing missions are dropped so the build and travel pair becomes the
						// unit's whole agenda.
						bot.clearAllMissions();
						bot.pushMission(mission);
						// Travel to the build site first
						bot.pushMission(new TravelMission(game, buildTilePos.toPosition(), false, false, 25*7, 5));
						centralMapHandler.tileInfoGrid.invalidateBuildingIDs();
					} else {
						bot.pushMission(mission);
					}
					queueIter.remove();
					// Mobile combat units keep part of their points so they keep coming. Workers,
					// overlords and buildings drop to zero.
					if (type.canMove() && !type.isWorker() && type != Zerg_Overlord) {
						Double points = pointAccumulator.get(type);
						assert points == null || (Double.isFinite(points) && points > 0.0);
						if (points != null)
							pointAccumulator.put(type, points*Weights.keepCombatBuildPoints);
					} else pointAccumulator.put(type, 0.0);
					Weights.removeBoostFirst(type);
					productionLoopLog += "\nProducing: "+type.toString()+" buildPoints="+buildPoints;
					Logger.info("Producing: "+type.toString()+" at "+game.getFrameCount()+" buildPoints="+buildPoints);
					return;
				}
				// Reached when no valid site was found; the entry stays queued and scanning moves
				// on to the next item.
				productionLoopLog += "\nNo build-mission to produce: "+type.toString();
				Logger.warn("No build-mission to produce: "+type.toString());
			} else {
				productionLoopLog += "\n"+type+" missing free producer "+whatBuilds;
				if (!retryFailed) {
					// Larva-producing entries made from a larva-producing type stay queued with
					// points intact while the producer is busy.
					if (type.producesLarva() && whatBuilds.producesLarva()) continue nextItem;
					queueIter.remove();
					Double points = pointAccumulator.put(type, 0.0);
					assert points == null || (Double.isFinite(points) && points > 0.0);
					// Addons are reduced rather than cleared. For example, 10 bp with a weight of
					// 0.4 becomes 10 - 10*0.4*0.5 = 8.
					if (points != null && type.isAddon()) {
						pointAccumulator.put(type, points-points*Weights.missing_builder*0.5);
						productionLoopLog += String.format(" %.3f bp reduced to %.3f",
								points, points-points*Weights.missing_builder*0.5);
					} else productionLoopLog += String.format(" %.3f bp cleared", points);
					// Workers never redirect points to their producer; other types give a share
					// scaled down by the square of producers already in progress.
					if (points != null && !type.isWorker()) {
						int isBuildingCount = isBuildingCount(whatBuilds);
						assert isBuildingCount >= 0;
						points /= (isBuildingCount+1)*(isBuildingCount+1);
						pointAccumulator.merge(whatBuilds, points * Weights.missing_builder, this::addPoints);
						productionLoopLog += String.format(" and %.3f bp added to %s",
								points * Weights.missing_builder, whatBuilds);
					}
				}
				continue nextItem;
			}
		}
		productionLoopLog += "\nbuildOrderQueue is done, size was "+
				preLoopBuildQueueLength+" before and "+buildOrderQueue.size()+" after.";
		// Shortens the log by removing race prefixes from type names.
		productionLoopLog = productionLoopLog.replaceAll("Terran_|Protoss_|Zerg_", "");
		Logger.debug(productionLoopLog);
		if (addToBuildOrderQueue != null) {
			Logger.info("Replaced " + addToBuildOrderQueue + " with pylon, " +
					"added back a worker and original building.");
			// The worker and the original building are appended at the end of the queue, in that
			// order.
			buildOrderQueue.add(game.self().getRace().getWorker());
			buildOrderQueue.add(addToBuildOrderQueue);
		}
	}
	/**
	 * Merges two high templars when possible and returns true only if the warp order was issued.
	 * Once storm is researched, templars with enough energy to cast it are excluded, and the first
	 * two that remain are paired.
	 */
	private boolean findAndWarpArchon() {
		List<BotUnit> completedHighTemplars = completedUnitMap.get(Protoss_High_Templar);
		if (completedHighTemplars == null) return false;
		// Work on a copy so templars kept for storms stay in the completed unit map
		List<BotUnit> allHighTemplars = new ArrayList<>(completedHighTemplars);
		if (game.self().hasResearched(TechType.Psionic_Storm)) {
			for (Iterator<BotUnit> templarIter = allHighTemplars.iterator(); templarIter.hasNext();) {
				BotUnit templar = templarIter.next();
				if (templar.unitSelf.getEnergy() >= TechType.Psionic_Storm.energyCost()) {
					templarIter.remove();
				}
			}
		}
		if (allHighTemplars.size() >= 2) {
			allHighTemplars.get(0).unitSelf.useTech(TechType.Archon_Warp, allHighTemplars.get(1).unitSelf);
			return true;
		}
		return false;
	}
	/**
	 * Merge function for point transfers: negative increments are ignored, so 4 merged with -1
	 * stays 4.
	 */
	private double addPoints(double accumulated, double toAdd) {
		assert Double.isFinite(accumulated) && Double.isFinite(toAdd);
		return accumulated+Math.max(0.0, toAdd);
	}
	/**
	 * Registers a unit whose construction has started so that it counts as in progress until it
	 * completes or fails.
	 */
	void addCompletionMission(AwaitCompletionMission mission) {
		Logger.debug("CentralProductionManager keeps track of mission to make "+mission.getType());
		completeMissions.add(mission);
	}
	/**
	 * Writes the supply count at which the unit was started, in displayed units. For example, 20
	 * half-units used and a 0-supply building give 10. Drone-built buildings add 1 because the
	 * drone's supply is already gone, and workers are not logged.
	 */
	private void addToBuildOrderLog(UnitType type) {
		if (type.isWorker()) return;
		int supply = (game.self().supplyUsed()-type.supplyRequired())/2;
		if (type.whatBuilds().getFirst() == Zerg_Drone) supply++;
		buildOrderLog += "\n" + supply + " - " + type;
	}
	/**
	 * FINISHED means the building was placed, so the mission moves to the build-order log; FAILED
	 * drops it and re-queues the type at the front only under retryFailed.
	 */
	private void checkBuildMissions() {
		for (Iterator<BuildMission> iter = buildMissions.iterator(); iter.hasNext(); ) {
			BuildMission mission = iter.next();
			mission.checkBuildMission();
			if (mission.buildState == BuildMission.BuildState.FINISHED) {
				iter.remove();
				addToBuildOrderLog(mission.type);
				Logger.debug("Started to build "+mission.type);
				continue;
			} else if (mission.buildState == BuildMission.BuildState.FAILED) {
				iter.remove();
				Logger.info("Warning, failed to move to build "+mission.type);
				if (retryFailed) buildOrderQueue.add(0, mission.type);
			}
		}
	}
	/**
	 * Finished units are handed to the production tracker, and failures are re-queued at the front
	 * only under retryFailed.
	 */
	private void checkCompleteMissions() {
		for (Iterator<AwaitCompletionMission> iter = completeMissions.iterator(); iter.hasNext(); ) {
			AwaitCompletionMission mission = iter.next();
			AwaitCompletionMission.AwaitCompletionState state = mission.checkMission();
			if (state == AwaitCompletionMission.AwaitCompletionState.FINISHED) {
				iter.remove();
				CentralIntelligence.centralProductionTracker.addPlayerUnit(mission.getBot(), true);
				Logger.debug("Succeeded in building "+mission.getType());
			} else if (state == AwaitCompletionMission.AwaitCompletionState.FAILED) {
				iter.remove();
				Logger.info("Warning, failed to complete building "+mission.getType());
				if (retryFailed) buildOrderQueue.add(0, mission.getType());
			}
		}
	}
	String getBuildOrderLog() {
		return buildOrderLog;
	}
	String getProductionLoopLog() {
		return productionLoopLog;
	}
	/**
	 * True if the type has a placement pending or is under construction, so prerequisite transfers
	 * skip it.
	 */
	public boolean isBuilding(final UnitType type){
		for (final BuildMission mission : buildMissions) {
			if (mission.type == type) return true;
		}
		for (final AwaitCompletionMission mission : completeMissions) {
			if (mission.getType() == type) return true;
		}
		return false;
	}
	/**
	 * Counts copies of the type across both mission sets; this count is squared to divide point
	 * transfers.
	 */
	public int isBuildingCount(final UnitType type){
		int count = 0;
		for (final BuildMission mission : buildMissions) {
			if (mission.type == type) count++;
		}
		for (final AwaitCompletionMission mission : completeMissions) {
			if (mission.getType() == type) count++;
		}
		return count;
	}
	/**
	 * True while either mission set is non-empty.
	 */
	boolean isBuildingAnything(){
		return buildMissions.size()+completeMissions.size() > 0;
	}
}
