/*
 * Terran SCV-rush opening in which start turns off gas mining and drops the army wave threshold to
 * zero. update keeps handing SCVs to the army manager while the opening holds, and hands over to
 * normal play otherwise.
 */
package ixrito.opening.strategy;

import ixrito.BetterUnit;
import ixrito.BotUnit;
import ixrito.CentralIntelligence;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;

import java.util.List;
import java.util.stream.Collectors;

public class OpenCheeseSCVRush implements StrategyInterface {

	@Override
	public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
		if (mapIsIslands) return null;
		if (selfRace == Race.Terran) return new FixedBuildOrders.Build[] {FixedBuildOrders.Build.NOTHING};
		else return null;
	}

	@Override
	public String getStartChat() {
		return "I'm opening with a cheesy SCV rush ...";
	}

	@Override
	public String getStrategyString() {
		return "SCV rush";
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

		Weights.enemy_strength_cluster = 0.4;
		Weights.enemy_strength_map = 0.02;

		Weights.nextWaveArmyStrength = 0;
		Weights.armyTargetMoveDelay = 3;

		Weights.smallClusterScale = 1.0;
	}

	@Override
	public void stop() {
	}

	@Override
	public CentralStrategyHandler.StrategyEnum update(Game game) {
		// The opening holds with 3 to 24 SCVs while enemy army strength at index 0 is at most 200;
		// fewer than 3 SCVs also returns NORMAL_PLAY.
		if (!CentralIntelligence.centralStrategyHandler.haveAtLeast(25, UnitType.Terran_SCV)) {
			if (CentralIntelligence.centralStrategyHandler.haveAtLeast(3, UnitType.Terran_SCV)) {
				if (!(CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0) > 200)) {
					// Requests four army SCVs per worker-manager SCV beyond the first, minus those
					// the army already has, never below 0; for example, 5 workers and 10 in the
					// army give 4*4 - 10 = 6.
					int neededSCVs = Math.max(0, (CentralIntelligence.centralWorkerManager.getClaimedBots().size()-1)*4 - CentralIntelligence.centralArmyManager.getClaimedBots().size());

					CentralIntelligence.centralArmyManager.overrideNeededSCVs(neededSCVs);
					// Only on exactly frame 2 do the first up to three workers lose their missions
					// and their mission provider.
					if (game.getFrameCount() == 2) {
						List<BotUnit> bots = CentralIntelligence.allBotUnits.stream().filter(BetterUnit::isWorkerType).collect(Collectors.toList());

						for (int n = 0; n < Math.min(3, bots.size()); n++) {
							bots.get(n).clearAllMissions();
							bots.get(n).setMissionProvider(null);
						}
					}

					return null;
				}
			}
		}

		return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
	}

}
