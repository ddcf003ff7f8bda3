/*
 * Keeps one worker ready to build up to two photon cannons near a pylon during a forge-first
 * opening. Each update call finds any forge and any pylon among the bot's units and decides from
 * the cannon count and their health whether a builder is needed. It then sends the free worker
 * nearest the next pylon spot there, later has it guard the pylon, and limits the production
 * manager to that worker. The chosen worker stays in the cannonBuilder field across calls until it
 * dies or is no longer needed, and stop lifts the builder limit.
 */
package ixrito.opening.strategy;

import ixrito.BotMission;
import ixrito.BotUnit;
import ixrito.CentralIntelligence;
import ixrito.GuardAreaMission;
import ixrito.TravelMission;

import bwapi.Game;
import bwapi.TilePosition;
import bwapi.UnitType;

import java.util.Comparator;
import java.util.Optional;

class ForgeFirstHelper {
    //-=============================================-//

    ForgeFirstHelper() {
        // nothing
    }

    //-=============================================-//

    // worker reserved for building the cannons
    private BotUnit cannonBuilder = null;

    //-=============================================-//

    void start() {
        // nothing
    }

    /**
     * Only the production manager's builder limit is cleared here, while cannonBuilder keeps its
     * value.
     */
    void stop() {
        // handle by build orders
        CentralIntelligence.centralProductionManager.useOnlyTheseBuilders.clear();
    }

    void update(Game game) {

        // get the forge if there is any
        Optional<BotUnit> forgeMaybe = CentralIntelligence.allBotUnits.stream()
                .filter(b -> b.getUnitType() == UnitType.Protoss_Forge)
                .findAny();

        // get a pylon if there is any
        Optional<BotUnit> pylonMaybe = CentralIntelligence.allBotUnits.stream()
                .filter(b -> b.getUnitType() == UnitType.Protoss_Pylon)
                .findAny();

        // check if we need the cannon builder
        boolean needCannonBuilder = (pylonMaybe.isPresent()
                // never build more than two cannons
                && CentralIntelligence.centralProductionTracker.getPlayerProducedUnitCount(UnitType.Protoss_Photon_Cannon) < 2);
        // check health of pylon or forge for timings
        if (needCannonBuilder) {
            // With a forge present, the builder is kept only while the forge stays above 80%
            // health, so a forge at 0.85 keeps it and one at 0.75 drops it.
            if (forgeMaybe.isPresent()) {
                needCannonBuilder = forgeMaybe.get()
                        .getHealthAsPercentage(false) > 0.8;
            } else {
                // With no forge yet, the pylon must be above 90% health instead; pylonMaybe is
                // present here because needCannonBuilder could only be true with a pylon.
                needCannonBuilder = (! forgeMaybe.isPresent()
                        && pylonMaybe.get().getHealthAsPercentage(false) > 0.9);
            }
        }
        // find cannon builder to control
        if (cannonBuilder == null && needCannonBuilder) {
            // Picks the free worker with the smallest squared distance to the next pylon spot and
            // wipes its missions; if no worker is free, the field stays null and the search
            // repeats on the next call.
            CentralIntelligence.allBotUnits.stream()
                    .filter(b -> b.isWorkerType() && b.isFreeForWork())
                    .min(Comparator.comparingDouble(b -> b.getVectorDistanceSquared(CentralIntelligence.centralBuildingPlacer.nextPylonAt.toPosition())))
                    .ifPresent(b -> {
                        // set builder as cannon builder
                        cannonBuilder = b;
                        // clear busy mission
                        b.clearAllMissions();
                        // reassign worker
                        b.pushMission(new TravelMission(game,
                                CentralIntelligence.centralBuildingPlacer.nextPylonAt.toPosition(),
                                false,
                                false,
                                150.0,
                                5.0f));
                    });
        }

        if (cannonBuilder != null) {
            // A dead worker or a passing need releases the builder, so a later call can pick a
            // fresh one.
            if (! cannonBuilder.isAlive() || ! needCannonBuilder) {
                cannonBuilder = null;
            } else {
                // check if we have a mission
                BotMission mission = cannonBuilder.getCurrentMission();
                // A free worker that is not already guarding gets a guard mission, which stops
                // this from replacing the same GuardAreaMission on every call.
                if (! (mission instanceof GuardAreaMission)
                        && cannonBuilder.isFreeForWork()
                ) {
                    cannonBuilder.clearAllMissions();
                    // guard the pylon
                    TilePosition guardPosition = pylonMaybe.get().lastSeenTilePosition;
                    GuardAreaMission guardMission = new GuardAreaMission(guardPosition.toPosition(), 5000, 500000.0);
                    cannonBuilder.pushMission(guardMission);
                }
            }
        }
        // The list is rebuilt on each call, so it holds at most the one cannon builder and is left
        // empty when there is none.
        CentralIntelligence.centralProductionManager.useOnlyTheseBuilders.clear();
        if (cannonBuilder != null) {
            CentralIntelligence.centralProductionManager.useOnlyTheseBuilders.add(cannonBuilder);
        }
    }
}
