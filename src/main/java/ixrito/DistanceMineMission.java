/*
 * Sends a worker to mine minerals anywhere on the map, not only at its own base. The first update
 * returns any cargo or stops the unit. After that, each order is followed by a wait of 10 updates.
 * When the worker is idle it returns cargo, or it picks the nearest static mineral field. It
 * gathers that field directly or, if the field is farther than 180 pixels, first pushes a
 * TravelMission. The mission ends after 500 updates once the worker is not carrying minerals.
 */
package ixrito;

import bwapi.Unit;

import java.util.Comparator;
import java.util.Optional;
import java.util.Random;

import org.pmw.tinylog.Logger;

/**
 * Mission for gathering minerals a bit outside base line
 */
class DistanceMineMission implements BotMission {
    private final Random rand = new XORShiftRandom();
    private int missionTime;
    private int orderWaitTimer;

    @Override
    public boolean canBeInterrupted() {
        return true;
    }

    @SuppressWarnings("squid:S1067")
    @Override
    public boolean updateUnit(BotUnit bot) {
        missionTime++;
        // While an order is pending nothing else runs, including the end check. missionTime still
        // counts up during the wait.
        if (orderWaitTimer > 0) {
            orderWaitTimer--;
            return true;
        }
        if (missionTime == 1) {
            if (bot.unitSelf.canReturnCargo()) {
                bot.unitSelf.returnCargo();
                Logger.debug(bot + " ordered to return cargo at time " + missionTime);
            } else {
                bot.unitSelf.stop();
                Logger.debug(bot + " ordered to stop at time " + missionTime);
            }
            orderWaitTimer = 10;
            return true;
        }
        if (bot.unitSelf.isIdle()) {
            if (bot.unitSelf.canReturnCargo()) {
                bot.unitSelf.returnCargo();
                orderWaitTimer = 10;
                Logger.debug(bot + " ordered to return cargo at time " + missionTime);
                return true;
            }
            // Half the time the exists() check is skipped, so mineral fields whose units do not
            // currently exist can still be chosen.
            boolean skipExists = rand.nextBoolean();
            Optional<Unit> mineralMaybe = CentralIntelligence.game.getStaticMinerals().stream()
                    .filter((u) ->
                            (skipExists || u.exists()) && u.getResources() > 100
                                    && CentralIntelligence.centralMapHandler.enemyCanAttackGroundGrid.getValue(u.getInitialTilePosition()) <= 0
                    )
                    .min(Comparator.comparing(u -> bot.getVectorDistanceSquared(u.getInitialPosition())));
            // The fallback ignores enemy reach and existence and only needs more than 20 minerals,
            // so threatened fields are used only when no others are left.
            if (!mineralMaybe.isPresent())
                mineralMaybe = CentralIntelligence.game.getStaticMinerals().stream()
                        .filter((u) -> u.getResources() > 20)
                        .min(Comparator.comparing(u -> bot.getVectorDistanceSquared(u.getInitialPosition())));
            if (mineralMaybe.isPresent()) {
                Unit mineral = mineralMaybe.get();
                // 32400 is 180 squared, so fields more than 180 pixels away are reached by
                // travelling first.
                if ( bot.getVectorDistanceSquared(mineral.getInitialPosition()) > 32400)
                    bot.pushMission(new TravelMission(CentralIntelligence.game, mineral.getInitialPosition(), true, false, 175, 0.2f));
                else {
                    bot.unitSelf.gather(mineral);
                    Logger.debug(bot + " ordered to gather "
                            + mineral.getType() + "_" + mineral.getTilePosition().toString() + " at time " + missionTime);
                }
                orderWaitTimer = 10;
            } else {
                Logger.info("No minerals left on map!");
                // With no field left, the worker waits 5000 updates before searching again.
                orderWaitTimer = 5000;
            }
        }
        // Returning false ends the mission. A worker still carrying minerals keeps the mission
        // until it has delivered them.
        if (missionTime >= 500 && !bot.unitSelf.isCarryingMinerals())
            return false;
        return true;
    }
}
