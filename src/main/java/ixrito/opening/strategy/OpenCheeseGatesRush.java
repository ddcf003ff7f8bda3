/*
 * Protoss gateway-rush opening in which start turns off gas mining, pushes the cybernetics core,
 * forge and nexus down with -100 boosts and raises the zealot weight. Each update keeps a small
 * list of dedicated builders in the production manager. It sends them to scout until an enemy
 * building is known, and after that sets idle or mining ones to guard that building. stop empties
 * the list.
 */
package ixrito.opening.strategy;

import ixrito.BotMission;
import ixrito.BotUnit;
import ixrito.CentralIntelligence;
import ixrito.EnemyUnit;
import ixrito.GuardAreaMission;
import ixrito.ResourceUnit;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class OpenCheeseGatesRush implements StrategyInterface {

	@Override
	public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
		if (mapIsIslands) return null;
		if (selfRace == Race.Protoss) return new FixedBuildOrders.Build[] {FixedBuildOrders.Build.PvA_CHEESE_GATES};
		else return null;
	}

	@Override
	public String getStartChat() {
		return "I'm opening with a cheesy gateway rush ...";
	}

	@Override
	public String getStrategyString() {
		return "cheesy gates rush";
	}

	@Override
	public boolean shouldReact() {
		return false;
	}

	@Override
	public void start() {
		Weights.gas_mining = 0;

		Weights.enemy_strength_cluster = 0.85;
		Weights.enemy_strength_map = 0.1;

		Weights.nextWaveArmyStrength = 0;
		Weights.max_workers = 28;
		Weights.armyTargetMoveDelay = 1;

		Weights.smallClusterScale = 1.0;

		Weights.addBoostFirst(UnitType.Protoss_Cybernetics_Core, -100);
		Weights.addBoostFirst(UnitType.Protoss_Forge, -100);
		Weights.addBoostFirst(UnitType.Protoss_Nexus, -100);
		Weights.setUnitWeight(UnitType.Protoss_Zealot, 5);
	}

	@Override
	public void stop() {
		// Releases the workers this opening put into the shared builder list.
		CentralIntelligence.centralProductionManager.useOnlyTheseBuilders.clear();
	}

	@Override
	public CentralStrategyHandler.StrategyEnum update(Game game) {
		// The opening holds while there are fewer than 20 zealots, the frame count is at most
		// 50000 and minerals are at most 1000; otherwise NORMAL_PLAY is returned.
		if (!CentralIntelligence.centralStrategyHandler.haveAtLeast(20, UnitType.Protoss_Zealot)) {
			if (game.getFrameCount() <= 50000) {
			      if (game.self().minerals() <= 1000) {
			    	  List<BotUnit> useOnlyTheseBuilders = CentralIntelligence.centralProductionManager.useOnlyTheseBuilders;
			    	  // Adds at most one free worker per frame, up to (workers + 14) / 10 with
			    	  // integer division; for example, 8 workers allow 2 builders and 16 allow 3.
			    	  if (useOnlyTheseBuilders.size() < (CentralIntelligence.centralWorkerManager.botUnits.size()+14)/10) {
				    	  CentralIntelligence.allBotUnits.stream().filter(b->b.isWorkerType() && b.isFreeForWork() && !useOnlyTheseBuilders.contains(b)).findAny().ifPresent(b->useOnlyTheseBuilders.add(b));
			    	  }

					  for (Iterator<BotUnit> iter = useOnlyTheseBuilders.iterator(); iter.hasNext(); ) {
						  BotUnit builder = iter.next();
						  // Dead builders are dropped first, so they never reach the scout or
						  // guard steps.
						  if (!builder.isAlive()) {
							  iter.remove();
							  continue;
						  }

						  // While there are fewer scouts than builders and no enemy building has
						  // been seen, the builder is offered to the scout manager.
						  if (CentralIntelligence.centralScoutManager.botUnits.size() < useOnlyTheseBuilders.size() && !CentralIntelligence.allEnemyUnits.stream().anyMatch(e->e.getUnitType().isBuilding())) CentralIntelligence.centralScoutManager.offerUnit(builder);
						  else {
							  BotMission mission = builder.getCurrentMission();
							  // Only builders with no mission or with a ResourceUnit mission are
							  // redirected; builders on any other mission keep it.
							  if (mission == null || mission instanceof ResourceUnit) {
								  Optional<EnemyUnit> eBuilding = CentralIntelligence.allEnemyUnits.stream().filter(e->e.getUnitType().isBuilding()).findAny();
								  if (eBuilding.isPresent()) {
									  builder.clearAllMissions();
									  builder.pushMission(new GuardAreaMission(eBuilding.get().lastSeenPosition, 5000, 500000));
								  }
							  }
						  }
					  }
					  return null;
			      }
			}
		}

		return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
	}

}
