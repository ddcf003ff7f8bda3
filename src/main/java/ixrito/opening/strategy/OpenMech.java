/*
 * Terran mech opening that boosts factories, tanks and vultures, queues siege mode and spider
 * mines for early research, and plays down bio units. start does all the tuning. update only
 * watches used supply and switches to normal play once it reaches the limit. stop is empty.
 */
package ixrito.opening.strategy;

import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;

public class OpenMech implements StrategyInterface {

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
        if (mapIsIslands)
            return null;
        if (selfRace == Race.Terran)
            return new FixedBuildOrders.Build[]{FixedBuildOrders.Build.TvA_STRANGE_2_FACTORY, FixedBuildOrders.Build.NOTHING};
        return null;
    }

    @Override
    public String getStartChat() {
        return "I'm opening with mech ...";
    }

    @Override
    public String getStrategyString() {
        return "mech";
    }

    @Override
    public boolean shouldReact() {
        // The only strategy among these that returns true.
        return true;
    }

    @Override
    public void start() {
        Weights.enemy_strength_cluster = 1.4;
        Weights.enemy_strength_map = 1.8;
        Weights.nextWaveArmyStrength = 200;
        Weights.early_workers_scale = 0.75;
        // These two are scaled rather than assigned, so a second call to start compounds the
        // reduction to 0.64 of the earlier value.
        Weights.needed_workers_points *= 0.8;
        Weights.base_workers_points *= 0.8;
        Weights.armyTargetMoveDelay = 25;

        Weights.addBoostFirst(TechType.Tank_Siege_Mode, 0.2);
        Weights.addBoostFirst(TechType.Spider_Mines, 0.2);
        Weights.researchFirst.add(TechType.Tank_Siege_Mode);
        Weights.researchFirst.add(TechType.Spider_Mines);
        Weights.addBoostFirst(UnitType.Terran_Academy, -5.5);
        Weights.addBoostFirst(UnitType.Terran_Armory, -0.1);
        Weights.addBoostFirst(UnitType.Terran_Starport, -0.2);
        Weights.addBoostFirst(UnitType.Terran_Refinery, 0.5);
        Weights.addBoostFirst(UnitType.Terran_Barracks, 1.0);
        Weights.addBoostFirst(UnitType.Terran_Factory, 1.0);
        Weights.addBoostFirst(UnitType.Terran_Siege_Tank_Tank_Mode, 1.0);
        Weights.addBoostFirst(UnitType.Terran_Vulture, 1.0);
        Weights.addBoostFirst(UnitType.Terran_Goliath, 0.5);
        Weights.setUnitWeight(UnitType.Terran_Siege_Tank_Tank_Mode, 6.0);
        Weights.setUnitWeight(UnitType.Terran_Vulture, 6.0);
        Weights.setUnitWeight(UnitType.Terran_Goliath, 3.0);
        Weights.setUnitWeight(UnitType.Terran_Marine, 0.2);
        Weights.setUnitWeight(UnitType.Terran_Medic, 0.15);
        Weights.setUnitWeight(UnitType.Terran_Firebat, 0.1);
    }

    @Override
    public void stop() {
    }

    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {
        // BWAPI reports supply doubled, so 370 is 185 supply as shown in game.
        if (game.self().supplyUsed() >= 37 * 10)
            return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;

        return null;
    }
}
