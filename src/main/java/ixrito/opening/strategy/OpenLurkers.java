/*
 * Zerg lurker opening that offers a one-hatch lurker build on maps that are not all islands. start
 * sets a lurker build limit of 10 and a large Lurker_Aspect boost, raises hydralisk and lurker
 * weights and gas mining, and adjusts enemy-strength and base-defence weights. update hands over
 * to NORMAL_PLAY at four lurkers; stop does nothing, so these weights stay in place after the
 * opening ends.
 */
package ixrito.opening.strategy;

import ixrito.BuildLimit;
import ixrito.CentralIntelligence;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;
import bwapi.UpgradeType;

public class OpenLurkers implements StrategyInterface
{
	@Override
	public Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds)
	{
		if (mapIsIslands) return null;
		
		if (selfRace == Race.Zerg)
			return new Build[] { Build.ZvA_1_HATCH_LURKER };
		return null;
	}

	@Override
	public String getStartChat()
	{
		return "I'm opening with lurkers ...";
	}

	@Override
	public String getStrategyString()
	{
		return "lurkers";
	}

	@Override
	public boolean shouldReact()
	{
		return false;
	}

	@Override
	public void start()
	{
		Weights.addBuildLimit(UnitType.Zerg_Lurker, new BuildLimit(UnitType.Zerg_Lurker, 10));
		Weights.addBoostFirst(TechType.Lurker_Aspect, 20.0);
		// Both hydralisk upgrades are added as boost-first entries with a boost of 0.0.
		Weights.addBoostFirst(UpgradeType.Muscular_Augments, 0.0);
		Weights.addBoostFirst(UpgradeType.Grooved_Spines, 0.0);
		Weights.setUnitWeight(UnitType.Zerg_Hydralisk, 3.0);
		Weights.setUnitWeight(UnitType.Zerg_Lurker, 10.0);
		Weights.gas_mining = 2.0;
		Weights.enemy_strength_cluster = 1.2;
		Weights.enemy_strength_map = 4.0;
		Weights.defensive_structures_base = 2.0;
	}

	@Override
	public void stop()
	{}

	@Override
	public StrategyEnum update(Game game)
	{
		// Hands over at 4 lurkers, well under the limit of 10 set in start.
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(4, UnitType.Zerg_Lurker))
			return StrategyEnum.NORMAL_PLAY;
		
		return null;
	}
	
}
