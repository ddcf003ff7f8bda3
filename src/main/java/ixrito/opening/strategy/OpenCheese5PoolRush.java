/*
 * Zerg 4- or 5-pool opening that turns off gas mining and caps workers at 4 in start. update then
 * stays in the opening until a drone, enemy-strength or mineral threshold hands over to normal
 * play.
 */
package ixrito.opening.strategy;

import ixrito.BuildLimit;
import ixrito.CentralIntelligence;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;

public class OpenCheese5PoolRush implements StrategyInterface {

	@Override
	public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
		// Island-only maps are rejected before the race check, so no race gets a build there.
		if (mapIsIslands) return null;
		if (selfRace == Race.Zerg) return new FixedBuildOrders.Build[] {FixedBuildOrders.Build.ZvA_4_POOL, FixedBuildOrders.Build.ZvA_5_POOL};
		else return null;
	}

	@Override
	public String getStartChat() {
		return "I'm opening with a cheesy 5 pool rush ...";
	}

	@Override
	public String getStrategyString() {
		return "5 pool rush";
	}

	@Override
	public boolean shouldReact() {
		return false;
	}

	@Override
	public void start() {
		Weights.gas_mining = 0;

		Weights.missing_builder = 0;
		Weights.missing_requiredUnit = 0;

		Weights.enemy_strength_cluster = 0.85;
		Weights.enemy_strength_map = 0.1;

		Weights.nextWaveArmyStrength = 0;
		Weights.armyTargetMoveDelay = 1;
		Weights.max_workers = 4;

		Weights.defensive_structures_base = 0;
		Weights.defensive_structures_workers = 0;

		Weights.smallClusterScale = 1.0;

		// Limits overlords relative to zerglings, with 0.1 and 0.0 as arguments.
		Weights.addBuildLimit(UnitType.Zerg_Overlord, new BuildLimit(UnitType.Zerg_Overlord, UnitType.Zerg_Zergling, 0.1, 0.0));
	}

	@Override
	public void stop() {
	}

	@Override
	public CentralStrategyHandler.StrategyEnum update(Game game) {
		// Returns null only while there are fewer than 20 drones, enemy army strength at index 0
		// is at most 2000 and minerals are at most 600; if any of these fails, NORMAL_PLAY is
		// returned.
		if (!CentralIntelligence.centralStrategyHandler.haveAtLeast(20, UnitType.Zerg_Drone)) {
			if (!(CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0) > 2000)) {
				if (game.self().minerals() <= 600) return null;
			}
		}

		return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
	}

}
