/*
 * Runs a Protoss cannon rush or cannon contain opening. start sets global Weights, build boosts
 * and the placer's cannon-rush mode. Each update call then picks a rush tile and points pylon and
 * cannon placement at it. It also sends builder workers there, keeps them guarding, and returns
 * another strategy once any of its limits fails. cannonRushTarget, cannonBuilders and rushLocation
 * carry state between update calls, and stop resets the placer fields and the builder restriction
 * that update writes.
 */
package ixrito.opening.strategy;

import ixrito.BotMission;
import ixrito.BotUnit;
import ixrito.BuildLimit;
import ixrito.CentralIntelligence;
import ixrito.CentralScoutManager;
import ixrito.EnemyUnit;
import ixrito.GuardAreaMission;
import ixrito.TravelMission;
import ixrito.Utils;
import ixrito.Weights;
import ixrito.XORShiftRandom;
import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;
import ixrito.opening.OpponentModeler;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Position;
import bwapi.Race;
import bwapi.TilePosition;
import bwapi.UnitType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

public class OpenCannonRush implements StrategyInterface {

	/**
	 * Drives the coin flips and offsets that move the rush tile between calls.
	 */
	private final Random rand = new XORShiftRandom();

	/**
	 * Workers sent to the rush tile; dead ones are dropped in update, and the list is cleared
	 * whenever there is no target.
	 */
	private final List<BotUnit> cannonBuilders = new ArrayList<BotUnit>();

	/**
	 * Thresholds compared against nStuffMade in update before the Nexus and Gateway hold-backs are
	 * lifted.
	 */
	private final int stuffBeforeGateway;
	private final int stuffBeforeNexus;
	private final boolean cannonContain;

	/**
	 * Stays null until findCannonRushPylonLocation returns a tile, then is moved on later calls
	 * near an existing cannon.
	 */
	private TilePosition cannonRushTarget;

	/**
	 * Set in start only on maps with more than three start locations, and cleared once one extra
	 * scout has been offered.
	 */
	private boolean sendExtraScout = false;

	/**
	 * First rush tile found; with rushLocation 1 it is the guard spot and retreat point for
	 * builders.
	 */
	private TilePosition retreatPosition = null;
	// Location index passed to findCannonRushPylonLocation
	private int rushLocation = 0;

	public OpenCannonRush(int stuffBeforeGateway, int stuffBeforeNexus, boolean cannonContain) {
		this.stuffBeforeGateway = stuffBeforeGateway;
		this.stuffBeforeNexus = stuffBeforeNexus;
		this.cannonContain = cannonContain;
	}

	@Override
	public Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
		if (mapIsIslands) {
			return null;
		}
		if (selfRace == Race.Protoss) {
			if (cannonContain) {
				return new Build[] {
						Build.PvA_CANNON_RUSH,
						Build.PvA_CANNON_RUSH_C_2
				};
			} else if (fewerBuilds) {
				return new Build[] {
						Build.PvA_CANNON_RUSH_2,
						Build.PvA_CANNON_RUSH_B,
				};
			} else {
				return new Build[] {
						Build.PvA_CANNON_RUSH,
						Build.PvA_CANNON_RUSH_2,
						Build.PvA_CANNON_RUSH_B,
						Build.PvA_CANNON_RUSH_B_2,
						Build.PvA_CANNON_RUSH_C,
						Build.PvA_CANNON_RUSH_C_2
				};
			}
		}
		return null;
	}

	@Override
	public String getStartChat() {
		if (cannonContain) {
			return "I'm opening with a cannon contain ...";
		}
		return "I'm opening with a cannon rush ...";
	}

	@Override
	public String getStrategyString() {
		return cannonContain ? "cannon contain" : "cannon rush";
	}

	@Override
	public boolean shouldReact() {
		return false;
	}

	@Override
	public void start() {
		// Caps workers at 7 and boosts Forge and Pylon, while Gateway, Nexus and Cannon get -100
		// until update removes those hold-backs.
		Weights.gas_mining = 0;
		Weights.enemy_strength_cluster = 0.85;
		Weights.enemy_strength_map = 0.9;
		Weights.nextWaveArmyStrength = 0.0;
		Weights.max_workers = 7;

		Weights.armyTargetMoveDelay = 1;
		Weights.smallClusterScale = 1.0;

		Weights.addBoostFirst(UnitType.Protoss_Forge, 4.0);
		Weights.addBoostFirst(UnitType.Protoss_Gateway, -100.0);
		Weights.addBoostFirst(UnitType.Protoss_Nexus, -100.0);
		Weights.addBoostFirst(UnitType.Protoss_Photon_Cannon, -100.0);
		Weights.addBoostFirst(UnitType.Protoss_Pylon, 4.0);

		Weights.addExtraStuff(UnitType.Protoss_Photon_Cannon, 0.75);

		// With two or fewer start locations the enemy base is known, so the worker cap drops to 6
		// and the scout timing is left alone.
		sendExtraScout = CentralIntelligence.game.getStartLocations().size() > 3;
		if (CentralIntelligence.game.getStartLocations().size() > 2) {
			CentralScoutManager.workerScoutAt = 1;
		} else {
			Weights.max_workers = 6;
		}

		// B builds use location index 1, and C builds use 5 for a contain or 4 otherwise; all
		// other builds keep 0.
		if (OpponentModeler.getBuild() == Build.PvA_CANNON_RUSH_B || OpponentModeler.getBuild() == Build.PvA_CANNON_RUSH_B_2) {
			rushLocation = 1;
		} else if (OpponentModeler.getBuild() == Build.PvA_CANNON_RUSH_C || OpponentModeler.getBuild() == Build.PvA_CANNON_RUSH_C_2) {
			rushLocation = cannonContain ? 5 : 4;
		}

		CentralIntelligence.centralBuildingPlacer.buildCannonRushPylonsMode = true;

		if (cannonContain) {
			Weights.addBuildLimit(UnitType.Protoss_Photon_Cannon, new BuildLimit(UnitType.Protoss_Photon_Cannon, UnitType.Protoss_Probe, 0.25, 3.2));
		}
	}

	@Override
	public void stop() {
		CentralIntelligence.centralBuildingPlacer.buildCannonRushPylonsMode = false;
		CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
		CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
		CentralIntelligence.centralProductionManager.useOnlyTheseBuilders.clear();
	}

	@Override
	public StrategyEnum update(Game game) {

		int nCannons = Utils.numberOfCompleted(UnitType.Protoss_Photon_Cannon);
		int nPylons = Utils.numberOfCompleted(UnitType.Protoss_Pylon);
		int nWorkers = CentralIntelligence.centralWorkerManager.getClaimedBots().size();
		// Larger of cannons and probes produced, e.g. 9 probes and 2 cannons gives 9.
		int nStuffMade = Math.max(CentralIntelligence.centralProductionTracker.getPlayerProducedUnitCount(UnitType.Protoss_Photon_Cannon), CentralIntelligence.centralProductionTracker.getPlayerProducedUnitCount(UnitType.Protoss_Probe));

		// One builder per 14 claimed workers, plus one: 0–13 workers give 1, 14–27 give 2.
		int desiredCannonWorkers = (nWorkers / 14) + 1;

		boolean forgeAtEnemy = CentralIntelligence.game.getStartLocations().size() <= 2;
		boolean hasStartedForge = CentralIntelligence.centralStrategyHandler.haveAtLeast(1, UnitType.Protoss_Forge) || CentralIntelligence.centralProductionManager.isBuilding(UnitType.Protoss_Forge);
		// When the Forge goes at the enemy, cannons may start after one pylon instead of two.
		int nPylonsBeforeCannons = forgeAtEnemy ? 1 : 2;

		// The opening continues only while all limits hold. For example, at frame 18000,
		// 18000/1800 is 10, so at least 4 completed cannons are needed.
		if (nCannons + 6 >= game.getFrameCount() / 1800 && game.getFrameCount() <= 50000 && game.self().minerals() <= 4000 && CentralIntelligence.centralWorkerManager.lostWorkersCounter <= nWorkers &&
				CentralIntelligence.centralProductionTracker.getPlayerProducedUnitCount(UnitType.Protoss_Photon_Cannon) <= 60 &&
				CentralIntelligence.centralProductionTracker.getPlayerProducedUnitCount(UnitType.Protoss_Nexus) <= 3 &&
				nWorkers <= 64) {

			// Only fires on exactly frame 5, so it runs once.
			if (!forgeAtEnemy && game.getFrameCount() == 5) {
				CentralScoutManager.workerScoutAt = 1;
			}

			if (nStuffMade >= stuffBeforeNexus) {
				Weights.removeBoostFirst(UnitType.Protoss_Nexus);
				if (cannonContain) {
					Weights.addExtraStuff(UnitType.Protoss_Nexus, 0.5);
				}
			}

			if (CentralIntelligence.centralStrategyHandler.haveAtLeast(2, UnitType.Protoss_Nexus)) {
				Weights.gas_mining = 1.0;
			}

			if (nStuffMade >= stuffBeforeGateway) {
				Weights.removeBoostFirst(UnitType.Protoss_Gateway);
			}

			// After a target exists and enough pylons are done, cannons get a strong boost until
			// the first one completes.
			if (cannonRushTarget != null && nCannons < 1 && nPylons >= nPylonsBeforeCannons) {
				Weights.addBoostFirst(UnitType.Protoss_Photon_Cannon, 10.0);
			}

			// The worker cap is lifted once three cannons are in production or one is complete.
			if (CentralIntelligence.centralProductionManager.isBuildingCount(UnitType.Protoss_Photon_Cannon) >= 3 || nCannons >= 1) {
				Weights.max_workers = 100;
			}

			if (cannonRushTarget == null) {
				cannonRushTarget = CentralIntelligence.centralRegionHandler.findCannonRushPylonLocation(rushLocation);
				if (cannonRushTarget != null) {
					// On finding a tile, extra psi pylons are delayed 2500 frames, the cannon
					// hold-back is lifted, and the worker cap is frozen at the current probe
					// count.
					CentralIntelligence.centralProductionManager.noExtraPsiPylonUntil = game.getFrameCount() + 2500;
					Weights.removeBoostFirst(UnitType.Protoss_Photon_Cannon);

					Weights.max_workers = Utils.numberOfCompleted(UnitType.Protoss_Probe);
					retreatPosition = cannonRushTarget;
				}
			} else {
				// Aims at the known enemy building closest to the rush tile, falling back to the
				// main base.
				Position baseTarget = CentralIntelligence.centralRegionHandler.getMainEnemyBasePosition();
				Optional<EnemyUnit> targetBuildingMaybe = CentralIntelligence.allEnemyUnits.stream().filter(e -> e.getUnitType().isBuilding()).min(Comparator.comparingDouble(e -> e.getVectorDistanceSquared(cannonRushTarget.toPosition())));
				Position target = targetBuildingMaybe.isPresent() ? targetBuildingMaybe.get().lastSeenPosition : baseTarget;

				if (target != null) {
					// A coin flip decides whether unfinished cannons can anchor the next tile.
					boolean onlyCompleted = rand.nextBoolean();
					Optional<BotUnit> closestCannonMaybe = CentralIntelligence.allBotUnits.stream()
							.filter(b -> b.getUnitType() == UnitType.Protoss_Photon_Cannon && b.isAlive() && ((!onlyCompleted) || b.unitSelf.isCompleted())).min(Comparator.comparingDouble(b -> b.getVectorDistanceSquared(target)));
					if (closestCannonMaybe.isPresent()) {
						// Normally stepRandom is 1–70 and stepTowards is 1–51. A contain makes
						// these 71–140 and −102 to −2, while index 4 makes them 61–130 and 3–153.
						int stepRandom = rand.nextInt(70) + 1;
						float stepTowards = rand.nextFloat() * 50.0f + 1.0f;
						if (cannonContain) {
							stepRandom += 70;
							stepTowards = -2 * stepTowards;
						} else if (rushLocation == 4) {
							stepRandom += 60;
							stepTowards *= 3;
						}
						cannonRushTarget = Utils.getTilePositionNearTowards(closestCannonMaybe.get(), target, stepRandom, stepTowards);
					}
					// With odds of 1 in 3 for a contain and 1 in 6 otherwise, the tile jumps to a
					// random live cannon.
					if (rand.nextInt(cannonContain ? 3 : 6) == 0) {
						List<BotUnit> cannons = CentralIntelligence.allBotUnits.stream().filter(b -> b.getUnitType() == UnitType.Protoss_Photon_Cannon && b.isAlive()).collect(Collectors.toList());
						if (!cannons.isEmpty()) {
							cannonRushTarget = cannons.get(rand.nextInt(cannons.size())).lastSeenTilePosition;
						}
					}
				} else {
					// With no target known, the opening gives up after frame 9000 and otherwise
					// keeps its current tile.
					if (game.getFrameCount() > 9000) {
						return StrategyEnum.NORMAL_PLAY;
					}
				}
			}

			CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = cannonRushTarget;

			// Pylons go to the rush tile until three exist, but only once one pylon exists or is
			// in progress, or the Forge goes at the enemy. On larger maps the first pylon is
			// therefore placed normally.
			if (!CentralIntelligence.centralStrategyHandler.haveAtLeast(3, UnitType.Protoss_Pylon) && (CentralIntelligence.centralStrategyHandler.haveAtLeast(1, UnitType.Protoss_Pylon) || CentralIntelligence.centralProductionManager.isBuilding(UnitType.Protoss_Pylon) || forgeAtEnemy)) {
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = cannonRushTarget;
			} else {
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
			}

			if (cannonRushTarget == null) {
				cannonBuilders.clear();
			} else {
				// Adds at most one builder per call, choosing the free worker closest to the tile.
				if (cannonBuilders.size() < desiredCannonWorkers) {
					CentralIntelligence.allBotUnits.stream().filter(b -> b.isWorkerType() && b.isFreeForWork() && (!cannonBuilders.contains(b))).min(Comparator.comparingDouble(b -> b.getVectorDistanceSquared(cannonRushTarget.toPosition()))).ifPresent(b -> {
						cannonBuilders.add(b);
						b.clearAllMissions();
						b.pushMission(new TravelMission(game, cannonRushTarget.toPosition(), false, false, 150, 5));
					});
				}
			}

			// Offers one random free worker as an extra scout, only before a target is found and
			// after scouting has covered a location.
			if (cannonRushTarget == null && sendExtraScout && nWorkers > 3 && CentralIntelligence.centralScoutManager.getScoutedLocations() > 0) {
				List<BotUnit> workers = CentralIntelligence.centralWorkerManager.getClaimedBots().stream().filter(BotUnit::isFreeForWork).collect(Collectors.toList());
				if (!workers.isEmpty()) {
					CentralIntelligence.centralScoutManager.offerUnit(workers.get(rand.nextInt(workers.size())));
					sendExtraScout = false;
				}
			}

			// cannonBuilders is empty whenever cannonRushTarget is null, so guardPosition is set
			// when this loop body runs.
			Iterator<BotUnit> iter = cannonBuilders.iterator();
			while (iter.hasNext()) {
				BotUnit builder = iter.next();
				if (!builder.isAlive()) {
					iter.remove();
					continue;
				}
				BotMission mission = builder.getCurrentMission();
				if (!(mission instanceof GuardAreaMission) && builder.isFreeForWork()) {
					builder.clearAllMissions();

					TilePosition guardPosition = cannonRushTarget;
					if (rushLocation == 1) {
						guardPosition = retreatPosition;
					}
					GuardAreaMission guardMission = new GuardAreaMission(guardPosition.toPosition(), 5000, 500000.0);
					if (rushLocation == 1) {
						// Sets the retreat point 16 pixels right and down from the first tile's
						// origin.
						guardMission.overrideRetreatPosition = new Position(retreatPosition.toPosition().getX() + 16, retreatPosition.toPosition().getY() + 16);

					}
					builder.pushMission(guardMission);
				}
			}

			// Rebuilt every call; while fewer than two builders exist and the Forge is relevant,
			// production uses only these builders.
			CentralIntelligence.centralProductionManager.useOnlyTheseBuilders.clear();
			if (cannonBuilders.size() < 2 && (forgeAtEnemy || hasStartedForge)) {
				CentralIntelligence.centralProductionManager.useOnlyTheseBuilders.addAll(cannonBuilders);
			}

			if (!CentralIntelligence.centralProductionManager.isBuilding(UnitType.Protoss_Pylon)) {
				// With 2 pylons the threshold is 3.5·2−5 = 2, so 3 cannons trigger a pylon; at
				// index 4 it is 2.7·2−1.9 = 3.5, so 4 are needed.
				boolean needMorePylons = nCannons > (nPylons * 3.5) - 5;
				if (rushLocation == 4) {
					needMorePylons = nCannons > (nPylons * 2.7) - 1.9;
				}
				if (nCannons > 0 && needMorePylons) {
					Weights.addBoostNext(UnitType.Protoss_Pylon, 1.0);
				} else if (nPylons == 1 && !CentralIntelligence.centralProductionManager.isBuilding(UnitType.Protoss_Pylon) && CentralIntelligence.centralProductionManager.isBuilding(UnitType.Protoss_Forge) && cannonRushTarget != null && !forgeAtEnemy) {
					Weights.addBoostNext(UnitType.Protoss_Pylon, 5.0);
				}
			}

		} else {
			// Once a limit fails, a contain moves to dragoon macro and a rush moves to normal
			// play.
			return cannonContain ? StrategyEnum.OPEN_DRAGOONS_MACRO : StrategyEnum.NORMAL_PLAY;
		}
		// Returns null while the opening continues.
		return null;
	}

}
