/*
 * Opening used only on island maps, where it pushes each race toward its transport. start applies
 * race-specific boosts for the buildings, units and upgrades on the way to transports. update
 * moves on to OPEN_CARRIERS once a transport is owned. Zerg also needs Ventral Sacs researched
 * before that switch.
 */
package ixrito.opening.strategy;

import ixrito.CentralIntelligence;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;
import bwapi.UpgradeType;

public class OpenQuickDrop implements StrategyInterface {

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
        // The reverse of the other openings, so no build is offered on maps that are not islands.
        if (!mapIsIslands)
            return null;
        return new FixedBuildOrders.Build[]{FixedBuildOrders.Build.NOTHING};
    }

    @Override
    public String getStartChat() {
        return "I'm opening with a quick drop ...";
    }

    @Override
    public String getStrategyString() {
        return "quick drop";
    }

    @Override
    public boolean shouldReact() {
        return false;
    }

    @Override
    public void start() {
        // The three race checks are separate ifs, not else-if, but the race has one value, so only
        // one block runs.
        if (CentralIntelligence.game.self().getRace() == Race.Protoss) {
            Weights.addBoostFirst(UnitType.Protoss_Assimilator, 0.2);
            Weights.addBoostFirst(UnitType.Protoss_Gateway, 1);
            Weights.addBoostFirst(UnitType.Protoss_Cybernetics_Core, 1);
            Weights.addBoostFirst(UnitType.Protoss_Robotics_Facility, 1);
            Weights.addBoostFirst(UnitType.Protoss_Shuttle, 1);
            // Lowers the dragoon weight so gateway production does not compete with the shuttle.
            Weights.setUnitWeight(UnitType.Protoss_Dragoon, 0.2);
            Weights.addBoostFirst(UpgradeType.Gravitic_Drive, 1);
            Weights.researchFirst.add(UpgradeType.Gravitic_Drive);
        } if (CentralIntelligence.game.self().getRace() == Race.Terran) {
            Weights.addBoostFirst(UnitType.Terran_Barracks, 1);
            Weights.addBoostFirst(UnitType.Terran_Factory, 1);
            Weights.addBoostFirst(UnitType.Terran_Starport, 1);
            Weights.addBoostFirst(UnitType.Terran_Control_Tower, 1);
            Weights.addBoostFirst(UnitType.Terran_Dropship, 1);
        } if (CentralIntelligence.game.self().getRace() == Race.Zerg) {
            // Zerg transport is the overlord, so the boosts target Lair and the overlord upgrades
            // rather than a transport unit.
            Weights.addBoostFirst(UnitType.Zerg_Extractor, 1);
            Weights.addBoostFirst(UnitType.Zerg_Lair, 1);
            Weights.addBoostFirst(UpgradeType.Ventral_Sacs, 1);
            Weights.addBoostFirst(UpgradeType.Pneumatized_Carapace, 1);
            Weights.researchFirst.add(UpgradeType.Ventral_Sacs);
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {
        // Owning at least one of the race's transport type moves on to OPEN_CARRIERS. Zerg
        // overlords carry only once Ventral Sacs is done.
        if (CentralIntelligence.centralStrategyHandler.haveAtLeast(1, game.self().getRace().getTransport())
                && (game.self().getRace() != Race.Zerg || game.self().getUpgradeLevel(UpgradeType.Ventral_Sacs) > 0))
            return CentralStrategyHandler.StrategyEnum.OPEN_CARRIERS;
        return null;
    }
}
