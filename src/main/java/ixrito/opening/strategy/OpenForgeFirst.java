/*
 * Forge-first opening for Protoss, offered on maps that are not all islands. start places the
 * defensive building at the forge-first pylon location, and stop clears it. Each update puts the
 * first pylon there and later pylons at the main choke, clears the defensive spot once a second
 * nexus exists, and hands over to NORMAL_PLAY at two pylons. Other per-frame work goes to
 * ForgeFirstHelper, which starts and stops together with this strategy.
 */
package ixrito.opening.strategy;

import ixrito.CentralIntelligence;
import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;

public class OpenForgeFirst implements StrategyInterface
{
	private final ForgeFirstHelper ffHelper = new ForgeFirstHelper();
	
	@Override
	public Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds)
	{
		if (mapIsIslands) return null;
		
		if (selfRace == Race.Protoss)
		{
			if (fewerBuilds) return new Build[] { Build.PvA_FORGE_FIRST };
			return new Build[] { Build.PvA_FASTER_FORGE, Build.PvA_FORGE_FIRST };
		}
		return null;
	}

	@Override
	public String getStartChat()
	{
		return "I'm opening with forge first ...";
	}

	@Override
	public String getStrategyString()
	{
		return "forge first";
	}

	@Override
	public boolean shouldReact()
	{
		return false;
	}

	@Override
	public void start()
	{
		CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = CentralIntelligence.centralRegionHandler.findForgeFirstPylonLocation();
		
		this.ffHelper.start();
	}

	@Override
	public void stop()
	{
		CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
		
		this.ffHelper.stop();
	}

	@Override
	public StrategyEnum update(Game game)
	{
		// With no pylon yet, the next pylon goes to the forge-first location; once one exists,
		// pylons move to the main choke tile.
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(1, UnitType.Protoss_Pylon))
			CentralIntelligence.centralBuildingPlacer.nextPylonAt = CentralIntelligence
				.centralRegionHandler
				.getMainChoke()
				.toTilePosition();
		else
			CentralIntelligence.centralBuildingPlacer.nextPylonAt = CentralIntelligence
				.centralRegionHandler
				.findForgeFirstPylonLocation();

		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(2, UnitType.Protoss_Nexus))
			CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
		
		// Returns before ffHelper.update, so the helper does not run on the call that ends the
		// opening.
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(2, UnitType.Protoss_Pylon)) {
			CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;

			return StrategyEnum.NORMAL_PLAY;
		}
		
		this.ffHelper.update(game);
		return null;
	}
	
}
