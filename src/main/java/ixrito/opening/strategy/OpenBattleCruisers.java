package ixrito.opening.strategy;

import ixrito.BuildLimit;
import ixrito.CentralIntelligence;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;
import bwapi.UpgradeType;

/**
 * Terran only; every other race gets null from getPossibleBuilds.
 */
public class OpenBattleCruisers implements StrategyInterface {
    //-=============================================-//

    public OpenBattleCruisers() {
        // nothing
    }

    //-=============================================-//

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands,
            boolean mapIsIslands, boolean fewerBuilds) {

        // check terran
        if (selfRace == Race.Terran) {
            // On an island map, Terran is offered only NOTHING.
            if (mapIsIslands) {
                return new FixedBuildOrders.Build[]{
                        FixedBuildOrders.Build.NOTHING
                };
            }
            return new FixedBuildOrders.Build[] {
                    FixedBuildOrders.Build.TvA_2_RAX,
                    FixedBuildOrders.Build.TvA_FAST_BUNKER,
                    FixedBuildOrders.Build.NOTHING,
            };
        }

        return null;
    }

    @Override
    public String getStartChat() {
        return "I'm opening with battle cruisers ...";
    }

    @Override
    public String getStrategyString() {
        return "Battle cruisers";
    }

    @Override
    public boolean shouldReact() {
        // False, so this strategy does not react while it runs.
        return false;
    }

    @Override
    public void start() {
        // setup weights
        Weights.addBoostFirst(UnitType.Terran_Academy, -2.1);
        // Academy gets a negative boost while the factory, starport and tech buildings are pushed
        // ahead.
        Weights.addBoostFirst(UnitType.Terran_Factory, 0.5);
        Weights.addBoostFirst(UnitType.Terran_Physics_Lab, 0.5);
        Weights.addBoostFirst(UnitType.Terran_Refinery, 0.5);
        Weights.addBoostFirst(UnitType.Terran_Science_Facility, 0.5);
        Weights.addBoostFirst(UnitType.Terran_Starport, 0.5);

        // get 238 shells
        Weights.addBoostFirst(UpgradeType.U_238_Shells, 1.0);
        Weights.researchFirst.add(UpgradeType.U_238_Shells);
        // get emp
        if (CentralIntelligence.game.enemy().getRace() == Race.Protoss) {
            // The race is read once at start, so an enemy whose race still reads as Random gets
            // neither EMP nor Irradiate.
            Weights.addBoostFirst(TechType.EMP_Shockwave, 1.0);
            Weights.researchFirst.add(TechType.EMP_Shockwave);
        }
        // get irradiate
        if (CentralIntelligence.game.enemy().getRace() == Race.Zerg) {
            Weights.addBoostFirst(TechType.Irradiate, 1.0);
            Weights.researchFirst.add(TechType.Irradiate);
        }
        // get yamato
        Weights.addBoostFirst(TechType.Yamato_Gun, 1.0);
        // Yamato is queued no matter which race the enemy plays.
        Weights.researchFirst.add(TechType.Yamato_Gun);

        // build more battlecruisers
        Weights.setUnitWeight(UnitType.Terran_Battlecruiser, 10.0);
        // build some marines
        Weights.setUnitWeight(UnitType.Terran_Marine, 4.0);

        // react harder
        Weights.enemy_strength_cluster = 1.4;
        // These are fixed values, not scaled from the current weights, so earlier settings are
        // replaced.
        Weights.enemy_strength_map     = 1.6;
        // more saving
        Weights.nextWaveArmyStrength = 3000.0;

        // improve defender efficiency
        Weights.defenceBunkerWorkersPerUnit     = 4.0;
        // Bunker defence pulls more workers per unit here, so bunkers hold longer while
        // battlecruisers are built.
        Weights.defenceBunkerAfterInitialWorkers = 6;
        Weights.emergencyBunkerWorkersPerUnit      = 3.0;
        Weights.emergencyBunkerAfterInitialWorkers = 3;

        // bunkers depend on marines
        Weights.addBuildLimit(UnitType.Terran_Bunker,          new BuildLimit(
                UnitType.Terran_Bunker,  // unit in question
                UnitType.Terran_Marine,   // unit it depends on
                0.30,
                1.00
        ));

        // command centers depend on battlecruisers
        Weights.addBuildLimit(UnitType.Terran_Command_Center,     new BuildLimit(
                UnitType.Terran_Command_Center,  // unit in question
                UnitType.Terran_Battlecruiser,   // unit it depends on
                1.0,
                1.0
        ));

        // only a few firebats
        Weights.addBuildLimit(UnitType.Terran_Firebat,            new BuildLimit(UnitType.Terran_Firebat, 2));

        // marines depend on bunkers
        Weights.addBuildLimit(UnitType.Terran_Marine,             new BuildLimit(
                UnitType.Terran_Marine,  // unit in question
                UnitType.Terran_Bunker,   // unit it depends on
                5.0,
                2.0
        ));

        // few medics per marine
        Weights.addBuildLimit(UnitType.Terran_Medic,        new BuildLimit(UnitType.Terran_Medic, UnitType.Terran_Marine, 0.1, 0.0));

        // use science vessels when we have bcs
        Weights.addBuildLimit(UnitType.Terran_Science_Vessel,     new BuildLimit(
                UnitType.Terran_Science_Vessel,   // unit in question
                UnitType.Terran_Battlecruiser,    // unit it depends on
                0.6,
                1.6
        ));

        // more control towers
        Weights.addBuildLimit(UnitType.Terran_Starport,           new BuildLimit(
                UnitType.Terran_Starport,        // unit in question
                UnitType.Terran_Control_Tower,   // unit it depends on
                1.5,
                2.0
        ));

        // use tank support for base defend
        Weights.addBuildLimit(UnitType.Terran_Siege_Tank_Tank_Mode,  new BuildLimit(
                UnitType.Terran_Siege_Tank_Tank_Mode,  // unit in question
                UnitType.Terran_Battlecruiser,         // unit it depends on
                2.0,
                2.0
        ));

        // never overbuild on vultures
        Weights.addBuildLimit(UnitType.Terran_Vulture,       new BuildLimit(
                UnitType.Terran_Vulture, // unit in question
                UnitType.Terran_Marine,     // unit it depends on
                0.5,
                1.0
        ));

        CentralIntelligence.centralRegionHandler.getMapIsIslands();
    }

    @Override
    public void stop() {
        // nothing
    }

    /**
     * Stays in this strategy until ten battlecruisers exist or the frame count passes 500000. At
     * about 42 ms per frame, that is roughly 5.8 hours of game time.
     */
    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {
        // ignore until we have battlecruisers
        if (   ! CentralIntelligence.centralStrategyHandler.haveAtLeast(10, UnitType.Terran_Battlecruiser)
                && game.getFrameCount() <= 500000) {
            // Returning null keeps the current strategy.
            return null;
        }

        // transition into normal play starting with ten battlecruisers or after the frame limit
        return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;
    }
}
