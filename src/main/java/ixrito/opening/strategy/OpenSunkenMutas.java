/*
 * Zerg opening that uses sunken colonies for early defence and then builds mutalisks. start sets
 * the sunken colony thresholds and boosts the pool, lair and spire while holding back hydralisks
 * and zergling speed. Each update raises the expansion worker threshold with completed mutalisks.
 * It hands over to normal play at a supply limit or at 35 mutalisks.
 */
package ixrito.opening.strategy;

import ixrito.Utils;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;
import bwapi.UpgradeType;

public class OpenSunkenMutas implements StrategyInterface {

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
        if (mapIsIslands)
            return null;
        if (selfRace == Race.Zerg)
            return new FixedBuildOrders.Build[]{FixedBuildOrders.Build.NOTHING, FixedBuildOrders.Build.ZvA_POOL_SUNKENS, FixedBuildOrders.Build.ZvA_STRANGE_9_HATCH};
        return null;
    }

    @Override
    public String getStartChat() {
        return "I'm opening with sunkens into mutas ...";
    }

    @Override
    public String getStrategyString() {
        return "sunkens into mutas";
    }

    @Override
    public boolean shouldReact() {
        return false;
    }

    @Override
    public void start() {
        Weights.nextWaveArmyStrength = 300;
        Weights.emergencySunkenColonyWorkersPerUnit = 1.8;
        Weights.emergencySunkenColonyAfterInitialWorkers = 3;
        Weights.defenceSunkenColonyWorkersPerUnit = 2.3;
        Weights.defenceSunkenColonyAfterInitialWorkers = 5;
        // Initial value only; each update overwrites it from the mutalisk count.
        Weights.zerg_expand_workers = 10;
        Weights.addBoostFirst(UnitType.Zerg_Creep_Colony, -0.1);
        Weights.addBoostFirst(UnitType.Zerg_Sunken_Colony, 0.2);
        Weights.addBoostFirst(UnitType.Zerg_Spawning_Pool, 0.5);
        Weights.addBoostFirst(UnitType.Zerg_Extractor, 0.01);
        Weights.addBoostFirst(UnitType.Zerg_Lair, 0.7);
        Weights.addBoostFirst(UnitType.Zerg_Spire, 1);
        Weights.addBoostFirst(UnitType.Zerg_Hydralisk_Den, -1);
        Weights.addBoostFirst(UpgradeType.Metabolic_Boost, -1);

        Weights.setUnitWeight(UnitType.Zerg_Mutalisk, 10);
    }

    @Override
    public void stop() {
    }

    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {
        final int mutalisks = Utils.numberOfCompleted(UnitType.Zerg_Mutalisk);
        // 10 plus 4 per completed mutalisk, capped at 30: 0 give 10, 3 give 22, and 5 or more give
        // 30.
        Weights.zerg_expand_workers = Math.min(30, 10 + (4 * mutalisks));

        // 320 is 160 supply as shown in game, since BWAPI reports supply doubled.
        if (game.self().supplyUsed() >= 32 * 10 || mutalisks >= 35)
            return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
        return null;
    }
}
