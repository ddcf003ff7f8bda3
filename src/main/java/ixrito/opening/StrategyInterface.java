package ixrito.opening;

import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;

import bwapi.Game;
import bwapi.Race;

/**
 * Every strategy provides these. Builds depend on races, start positions, build count and opponent
 * kind.
 */
public interface StrategyInterface {
    StrategyEnum update(Game game);
    void start();
    void stop();
    boolean shouldReact();
    String getStrategyString();
	Build[] getPossibleBuilds(Race ourRace, Race enemyRace, int startPositions, boolean fewerBuilds, boolean humanOpponent, boolean noFFA);
	String getStartChat();
}
