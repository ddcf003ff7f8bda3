/*
 * Protoss zealot opening, in a plain or rush variant chosen at construction. start tunes the
 * shared static Weights once. Each update first checks the exit conditions and returns NORMAL_PLAY
 * when one holds. Otherwise, in rush mode, it rescales weights by the completed zealot count, and
 * it pins pylon and cannon placement to the forge-first spot. stop releases that placement pin.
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

public class OpenZealots implements StrategyInterface {
		
	@Override
	public FixedBuildOrders.Build[] getPossibleBuilds(Race self, Race enemy, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
		// Island maps get no builds at all, whatever the race.
		if (mapIsIslands)
			return null;
		if (self == Race.Protoss) {
			// Rush mode never offers NOTHING, while fewerBuilds in plain mode offers only NOTHING.
			if (zealotRush)
				return new FixedBuildOrders.Build[] { FixedBuildOrders.Build.PvA_ANTI_RUSH_CANNONS, FixedBuildOrders.Build.PvA_FASTER_GATES};
			if(fewerBuilds)
				return new FixedBuildOrders.Build[] { FixedBuildOrders.Build.NOTHING};
			return new FixedBuildOrders.Build[] { FixedBuildOrders.Build.PvA_ANTI_RUSH_CANNONS, FixedBuildOrders.Build.PvA_FASTER_GATES, FixedBuildOrders.Build.NOTHING};
		} else {
			return null;
		}
	}

	private final boolean zealotRush;
	
	public OpenZealots(boolean zealotRush) {
		this.zealotRush = zealotRush;
	}
	
	@Override
	public String getStartChat() {
		if (zealotRush)
			return "I'm opening with a zealot rush ...";
		return "I'm opening with zealots ...";
	}

	@Override
	public String getStrategyString() {
		if (zealotRush)
			return "zealot rush";
		return "zealots";
	}

	
	@Override
	public boolean shouldReact() {
		return false;
	}

	@Override
	public void start() {
		Weights.armyTargetMoveDelay = 2;
		Weights.gas_mining = 0.1;
		Weights.enemy_strength_cluster = 0.9;
		Weights.enemy_strength_map = 0.6;
		Weights.max_workers = 28;
		// Only the rush variant sets a wave-strength threshold; plain mode leaves it at 0.
		Weights.nextWaveArmyStrength = zealotRush ? 200 : 0;
		Weights.addBoostFirst(UnitType.Protoss_Assimilator, -100.0);
		Weights.addBoostFirst(UnitType.Protoss_Cybernetics_Core, -100.0);
		Weights.addBoostFirst(UnitType.Protoss_Forge, -100.0);
		Weights.addBoostFirst(UnitType.Protoss_Nexus, -4.0);
		Weights.setUnitWeight(UnitType.Protoss_Zealot, 5.0);
	}

	@Override
	public CentralStrategyHandler.StrategyEnum update(Game game) {
		int nZealots = Utils.numberOfCompleted(UnitType.Protoss_Zealot);
		// switch to normal play on cloak, a strong air army, enough zealots or a long game
		if(CentralIntelligence.centralArmyManager.getEnemyHasCloak() 
			|| (CentralIntelligence.centralArmyManager.getEnemyAirGroundRatio() > 0.5) 
			&& (CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0) > 300)
			|| nZealots >= (zealotRush ? 40 : 15) 
			|| game.getFrameCount() > 100000) {
			return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
		}
		if(zealotRush) {
			// Integer division: 10 zealots and 1 nexus give 5 + 5 + 8 = 18 workers.
			Weights.max_workers = 5 + nZealots / 2 + Utils.numberOfCompleted(UnitType.Protoss_Nexus) * 8;
			Weights.attackWeakPoint = nZealots > 25;
			// The factor falls as zealots grow, from 1.05 at none to 0.55 at 30, and exit happens
			// at 40.
			Weights.enemy_strength_cluster = 1.05 - nZealots / 60.0;
		}
		// keep pylons and cannons at the forge-first spot until three cannons are done
		if (CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement == 1) {
			if(Utils.numberOfCompleted(UnitType.Protoss_Photon_Cannon) < 3) {
				// The pylon goes to the same spot as the defensive building.
				CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = CentralIntelligence.centralRegionHandler.findForgeFirstPylonLocation();
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt;
			} else {
				CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
			}
		}
		
		// Returning null hands back no new strategy.
		return null;
	}
	
	@Override
	public void stop() {
		// Resetting the flag together with both targets leaves later building placement unpinned.
		if (CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement == 1) {
			CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement = 0;
			CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
			CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
		}
	}

}
