/*
 * Macro opening for any race that holds back production and defence buildings so resources go to
 * depots and workers, then hands over to normal play. start pushes race-specific negative
 * first-boosts and zeroes the next-wave army strength; stop adds small positive boosts to the
 * race's basic production building and unit. Each update publishes the configured threshold to
 * CentralScoutManager before shouldSwitchToNormalPlay reads that shared static, keeps a depot
 * boost queued and scales gas mining with the worker count.
 */
package ixrito.opening.strategy;

import ixrito.CentralIntelligence;
import ixrito.CentralScoutManager;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;

import org.pmw.tinylog.Logger;

public class OpenMacro implements StrategyInterface {

    /**
     * Worker-count threshold, also used to pick the strategy name and, minus 5, the worker count
     * that ends the opening.
     */
    private final int workerScoutAt;

    public OpenMacro(int workerScoutAt) {
        this.workerScoutAt = workerScoutAt;
    }

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
        // Not offered on island maps; elsewhere the only build is NOTHING.
        if (mapIsIslands)
            return null;
        return new FixedBuildOrders.Build[]{FixedBuildOrders.Build.NOTHING};
    }

    @Override
    public String getStartChat() {
        return "I'm opening with " + getStrategyString() + " until I see any enemy ...";
    }

    @Override
    public String getStrategyString() {
        // For example, 30 gives "big-macro", while 35 or more gives "mega-macro".
        return workerScoutAt < 35 ? "big-macro" : "mega-macro";
    }

    @Override
    public boolean shouldReact() {
        return false;
    }

    @Override
    public void start() {
        final Race race = CentralIntelligence.game.self().getRace();
        if (race == Race.Protoss) {
            Weights.addBoostFirst(UnitType.Protoss_Forge, -0.005);
            Weights.addBoostFirst(UnitType.Protoss_Gateway, -100);
        } else if (race == Race.Terran) {
            Weights.addBoostFirst(UnitType.Terran_Barracks, -100);
            Weights.addBoostFirst(UnitType.Terran_Engineering_Bay, -100);
        } else if (race == Race.Zerg) {
            Weights.addBoostFirst(UnitType.Zerg_Creep_Colony, -100);
            Weights.addBoostFirst(UnitType.Zerg_Evolution_Chamber, -100);
            Weights.addBoostFirst(UnitType.Zerg_Spawning_Pool, -100);
            Weights.zerg_expand_workers = 100;
        }
        // Applied for every race, after the race-specific boosts.
        Weights.nextWaveArmyStrength = 0;
        Weights.defencePhotonCannonAfterInitialWorkers = 18;
        Weights.defencePhotonCannonWorkersPerUnit = 6;
    }

    @Override
    public void stop() {
        final Race race = CentralIntelligence.game.self().getRace();
        if (race == Race.Protoss) {
            Weights.addBoostFirst(UnitType.Protoss_Gateway, 5);
            Weights.addBoostFirst(UnitType.Protoss_Zealot, 5);
        } else if (race == Race.Terran) {
            Weights.addBoostFirst(UnitType.Terran_Barracks, 5);
            Weights.addBoostFirst(UnitType.Terran_Marine, 5);
        } else if (race == Race.Zerg) {
            Weights.addBoostFirst(UnitType.Zerg_Spawning_Pool, 5);
            Weights.addBoostFirst(UnitType.Zerg_Zergling, 5);
        }
    }

    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {
        // Rewritten on every call because shouldSwitchToNormalPlay is static and takes the
        // threshold from this shared field, not from the instance.
        CentralScoutManager.workerScoutAt = workerScoutAt;

        if (shouldSwitchToNormalPlay()) {
            return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
        }

        // Make sure we don't get away from macro.
        UnitType center = game.self().getRace().getResourceDepot();
        { // TODO - Only make this happen some time into the game?
            // Matches entries by the depot's toString against each first-boost key, and queues the
            // next-boost only when no first-boost for the depot exists.
            if (!Weights.getBoostFirst().stream().anyMatch(e -> center.toString().equals(e.getKey()))) {
                Logger.info("Open-macro boosting next " + center.toString());
                Weights.addBoostNext(center, 0.5);
            }
        }

        final int nWorkers = CentralIntelligence.centralWorkerManager.getClaimedBots().size();
        // Computed as (workers - 14) / 25, clamped to 0..1: 14 or fewer workers give 0, 26 give
        // 0.48, and 39 or more give 1.
        Weights.gas_mining = Math.min(1, (Math.max(0, (nWorkers - 14) / 25.0)));
        return null;
    }

    /**
     * True once the handler reports at least workerScoutAt - 5 of the race's worker (threshold 35
     * means 30 workers), or enemy army strength exceeds half of ours. If our strength is 0, any
     * positive enemy strength triggers the switch.
     */
    public static boolean shouldSwitchToNormalPlay() {
        if (CentralIntelligence.centralStrategyHandler.haveAtLeast(
                CentralScoutManager.workerScoutAt - 5,
                CentralIntelligence.game.self().getRace().getWorker()))
            return true;

        // TODO - Switch to normal play if own army strength is close to lower ratio bound.
        return CentralIntelligence.centralArmyManager.getEnemyArmyStrength(1) >
                CentralIntelligence.centralArmyManager.getPlayerArmyStrength(1) * 0.5;
    }


}
