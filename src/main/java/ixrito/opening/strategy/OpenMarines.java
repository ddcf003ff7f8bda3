/*
 * Terran marine opening that is milder than the rush. start clears build limits, favours barracks
 * and lightly holds back factory, academy and engineering bay. Each update scales the worker cap
 * with completed marines and, at 4 marines, removes the academy and engineering bay suppression
 * once through marineStrategyStep. Enemy cloak or 30 marines hands over to normal play. stop does
 * nothing.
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

public class OpenMarines implements StrategyInterface {

    /**
     * 0 until 4 marines are complete, then 1. start resets it.
     */
    private int marineStrategyStep;

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
        if (mapIsIslands)
            return null;
        // Unlike the rush, NOTHING is also among the builds offered here.
        if (selfRace == Race.Terran)
            return new FixedBuildOrders.Build[]{FixedBuildOrders.Build.TvA_2_RAX, FixedBuildOrders.Build.TvA_BBS, FixedBuildOrders.Build.TvA_FAST_BUNKER, FixedBuildOrders.Build.NOTHING};
        return null;
    }

    @Override
    public String getStartChat() {
        return "I'm opening with marines ...";
    }

    @Override
    public String getStrategyString() {
        return "marines";
    }

    @Override
    public boolean shouldReact() {
        return false;
    }

    @Override
    public void start() {
        marineStrategyStep = 0;
        Weights.removeBuildLimit(UnitType.Terran_Academy);
        Weights.removeBuildLimit(UnitType.Terran_Barracks);
        Weights.removeBuildLimit(UnitType.Terran_Vulture);
        Weights.addBoostFirst(UnitType.Terran_Barracks, 0.5);
        Weights.addBoostFirst(UnitType.Terran_Factory, -0.5);
        Weights.addBoostFirst(UnitType.Terran_Academy, -3);
        Weights.addBoostFirst(UnitType.Terran_Engineering_Bay, -3);

        Weights.setUnitWeight(UnitType.Terran_Marine, 3.0);
        Weights.gas_mining = 1.0; // Allow this much gas mining
        Weights.missing_tech_requiredUnit = 0.02;
        Weights.missing_requiredUnit = 0.011;
        Weights.defensive_structures_base = 0.5;
        Weights.enemy_strength_cluster = 0.95;
        Weights.enemy_strength_map = 0.8;
    }

    @Override
    public void stop() {
    }

    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {
        final int nMarines = Utils.numberOfCompleted(UnitType.Terran_Marine);
        // Math.round(n * 0.75f) + 10: 0 marines give 10, 3 give 12, and 30 give 33.
        Weights.max_workers = Math.round(nMarines * 0.75f) + 10;

        // The factory and barracks boosts from start are left in place.
        if (marineStrategyStep == 0 && nMarines >= 4) {
            marineStrategyStep = 1;
            Weights.removeBoostFirst(UnitType.Terran_Academy);
            Weights.removeBoostFirst(UnitType.Terran_Engineering_Bay);
        }

        if (CentralIntelligence.centralArmyManager.getEnemyHasCloak())
            return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;

        if (nMarines >= 30)
            return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
        return null;
    }
}
