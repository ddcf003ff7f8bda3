/*
 * Protoss dark templar and corsair opening in which start boosts and weights both units and the
 * templar archives, and removes the build limits on the two units. update leaves for normal play
 * at 5 dark templar and 4 corsairs. While forgeFirstPlacement is 1, it also steers pylon and
 * defensive building placement, and stop resets that placement state.
 */
package ixrito.opening.strategy;

import ixrito.CentralIntelligence;
import ixrito.Utils;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;

public class OpenDTCorsair implements StrategyInterface {

	@Override
	public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
		if (mapIsIslands) return null;

		if (selfRace == Race.Protoss) {
			// No build is offered for island maps, with fewerBuilds, or for races other than
			// Protoss.
			if (fewerBuilds) return null;
			return new FixedBuildOrders.Build[] {FixedBuildOrders.Build.PvA_ANTI_RUSH_CANNONS, FixedBuildOrders.Build.PvZ_CORSAIR_DT};
		}
		return null;
	}

	@Override
	public String getStartChat() {
		return "I'm opening with dark templar and corsairs ...";
	}

	@Override
	public String getStrategyString() {
		return "DT+Corsair";
	}

	@Override
	public boolean shouldReact() {
		return false;
	}

	@Override
	public void start() {
		Weights.addBoostFirst(UnitType.Protoss_Dark_Templar, 20);
		Weights.addBoostFirst(UnitType.Protoss_Corsair, 10);
		Weights.addBoostFirst(UnitType.Protoss_Templar_Archives, 15);

		Weights.removeBuildLimit(UnitType.Protoss_Corsair);
		Weights.removeBuildLimit(UnitType.Protoss_Dark_Templar);

		Weights.setUnitWeight(UnitType.Protoss_Dark_Templar, 10);
		Weights.setUnitWeight(UnitType.Protoss_Corsair, 30);

		Weights.gas_mining = 2;
		Weights.enemy_strength_cluster = 1.2;
		Weights.enemy_strength_map = 2.0;
		Weights.defensive_structures_base = 0.1;
	}

	@Override
	public void stop() {
		// Only when forgeFirstPlacement is 1 is it set to 0 and both placement spots cleared; any
		// other value is left unchanged.
		if (CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement == 1) {
			CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement = 0;
			CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
			CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
		}
	}

	@Override
	public CentralStrategyHandler.StrategyEnum update(Game game) {
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(5, UnitType.Protoss_Dark_Templar) && CentralIntelligence.centralStrategyHandler.haveAtLeast(4, UnitType.Protoss_Corsair)) {
			return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
		}

		// Until three cannons are completed, both the defensive building and the next pylon are
		// pointed at the forge-first pylon spot on each frame; from the third cannon on, both are
		// cleared.
		if (CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement == 1) {
			if (Utils.numberOfCompleted(UnitType.Protoss_Photon_Cannon) < 3) {
				CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = CentralIntelligence.centralRegionHandler.findForgeFirstPylonLocation();
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt;
			}
			else {
				CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
			}
		}

		return null;
	}

}
