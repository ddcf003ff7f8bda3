/*
 * Terran-only marine rush. start clears build limits, pushes negative first-boosts on the refinery
 * and the tech buildings, weights marines heavily and tunes army and gas settings. Each update
 * ties the worker cap to completed marines. Once 8 marines are done, it lifts the tech suppression
 * a single time, tracked by marineStrategyStep. It hands over to normal play on enemy cloak or at
 * 30 marines. stop is empty, so every setting made here stays in place after the opening ends.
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

public class OpenMarineRush implements StrategyInterface {

    /**
     * 0 until 8 marines are complete, then 1. start resets it, so a restarted opening suppresses
     * tech again.
     */
    private int marineStrategyStep;

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
        // Returns null on island maps and for any race other than Terran.
        if (mapIsIslands)
            return null;
        if (selfRace == Race.Terran)
            return new FixedBuildOrders.Build[]{FixedBuildOrders.Build.TvA_BBS, FixedBuildOrders.Build.TvA_FASTER_RAX};
        return null;
    }

    @Override
    public String getStartChat() {
        return "I'm opening with a marine rush ...";
    }

    @Override
    public String getStrategyString() {
        return "marine rush";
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
        Weights.addBoostFirst(UnitType.Terran_Refinery, -100);
        Weights.addBoostFirst(UnitType.Terran_Academy, -100);
        Weights.addBoostFirst(UnitType.Terran_Engineering_Bay, -100);
        Weights.addBoostFirst(UnitType.Terran_Factory, -100);

        Weights.setUnitWeight(UnitType.Terran_Marine, 5);
        Weights.gas_mining = 1.0; // Allow this much gas mining
        Weights.defensive_structures_base = 0.1;
        Weights.enemy_strength_cluster = 0.95;
        Weights.enemy_strength_map = 0.5;
        Weights.nextWaveArmyStrength = 300; // Fill out army a bit before attacking
        Weights.armyTargetMoveDelay = 5;
        Weights.smallClusterScale = 1;
    }

    @Override
    public void stop() {
    }

    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {
        final int nMarines = Utils.numberOfCompleted(UnitType.Terran_Marine);
        // Integer division: 0 marines allow 8 workers, 5 allow 10, and 29 allow 22.
        Weights.max_workers = (nMarines / 2) + 8;

        // Runs once and removes the same four first-boosts that start added.
        if (marineStrategyStep == 0 && nMarines >= 8) {
            marineStrategyStep = 1;
            Weights.removeBoostFirst(UnitType.Terran_Academy);
            Weights.removeBoostFirst(UnitType.Terran_Engineering_Bay);
            Weights.removeBoostFirst(UnitType.Terran_Refinery);
            Weights.removeBoostFirst(UnitType.Terran_Factory);
        }

        // Checked after the worker cap and tech step, so both are still updated on the call that
        // switches.
        if (CentralIntelligence.centralArmyManager.getEnemyHasCloak())
            return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;

        if (nMarines >= 30)
            return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;

        return null;
    }
}
