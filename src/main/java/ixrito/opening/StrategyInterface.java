package ixrito.opening;

import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;

import bwapi.Game;
import bwapi.Race;

/**
 * Every strategy provides these. Builds depend on races, map size, islands and build count.
 */
public interface StrategyInterface {
    StrategyEnum update(Game game);
    void start();
    void stop();
    boolean shouldReact();
    String getStrategyString();
	Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds);
	String getStartChat();
}
