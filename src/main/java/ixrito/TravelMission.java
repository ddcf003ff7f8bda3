/*
 * Drives one unit toward a fixed position, one frame per updateUnit call. The call returns false
 * to end travel when the destination is visible (if endWhenVisible), is within targetDistance, or
 * the unit keeps going idle; otherwise it returns true. Each frame the taxi caller gets first
 * claim, then a wait timer lets the last order settle, then the end checks run. Only after that is
 * a move issued or repaired, and workers may be sent to a mineral field along the way.
 */
package ixrito;

import bwapi.Game;
import bwapi.Position;
import bwapi.Unit;

import java.util.Comparator;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

public class TravelMission implements BotMission {
    private final Game game;
    private final Position position;
    private final Random rand = new Random();
    private final boolean interruptible;
    private final boolean endWhenVisible;
    private final double targetDistance;
    private final TaxiCaller taxiCaller = new TaxiCaller();

    private int timeSinceMove = 0;
    private boolean moveOrdered = false;
    private int idleCounter = 0;
    /**
     * Counts down frames in which updateUnit does nothing: 10 after a move order and 30 after a
     * mineral right-click.
     */
    private int orderWaitTimer;

    public TravelMission(Game game, Position position, boolean interruptible, boolean endWhenVisible, double targetDistance, float priority) {
        this.game = game;
        this.position = position;
        this.interruptible = interruptible;
        this.endWhenVisible = endWhenVisible;
        this.targetDistance = targetDistance;
        taxiCaller.setDestination(position, priority);
    }

    @Override
    public boolean canBeInterrupted() {
        return interruptible;
    }

    @Override
    public boolean updateUnit(BotUnit bot) {
        // While the taxi caller handles the unit, moveOrdered is cleared so that a fresh move is
        // issued once it lets go.
        if (taxiCaller.updatePassenger(bot)) {
            moveOrdered = false;
            return true;
        }

        // give the last order some frames to take effect
        if (orderWaitTimer > 0) {
            orderWaitTimer--;
            return true;
        }

        // check all failure points before defaulting to true
        if (endWhenVisible && game.isVisible(position.toTilePosition())) {
            Logger.debug("Destination is visible, TravelMission ending.");
            return false;
        }

        // A targetDistance of 0 or less disables this check. Squared distances are compared, so no
        // square root is needed.
        if (targetDistance > 0 && bot.getVectorDistanceSquared(position) < targetDistance*targetDistance) {
            Logger.debug("Close to destination, TravelMission ending.");
            return false;
        }

        // Counts frames since the last move order and drives the periodic checks below. At most
        // one branch runs per frame, in this order.
        timeSinceMove++;
        if (!moveOrdered) {
            bot.unitSelf.move(position);
            moveOrdered = true;
            timeSinceMove = 0;
            orderWaitTimer = 10;
            Logger.debug(bot + " traveling to " + position);
        } else if (timeSinceMove % 40 == 37 && bot.getUnitType().isWorker() && bot.getVectorTrueVelocity().lengthSquared() < .1 && !bot.unitSelf.isGatheringMinerals()) {
            // periodically check for minerals closer to our destination
            Unit travelMineral = checkForTravelAssistanceMinerals(bot, position);

            // This check runs at timeSinceMove 37, 77, 117 and so on, only for a nearly stopped
            // worker (squared speed under 0.1) that is not mining. Clearing moveOrdered makes the
            // move reissue after the 30-frame wait.
            if (travelMineral != null) {
                Logger.debug(bot + " using travel mineral at " + travelMineral.getPosition().toString());
                bot.unitSelf.rightClick(travelMineral);
                moveOrdered = false;
                timeSinceMove = 0;
                orderWaitTimer = 30;
                return true;
            }
        } else if (timeSinceMove > 100 && bot.unitSelf.isIdle()) {
            // check to make sure units are moving, if not, re-route
            if (idleCounter++ > 5) {
                // idleCounter is post-incremented, so the first six idle detections re-order the
                // move and the seventh ends travel.
                Logger.debug(bot + " failed to travel to " + position + " after going idle 5 times.");
                return false;
            }
            bot.unitSelf.move(position);
            moveOrdered = true;
            timeSinceMove = 0;
            orderWaitTimer = 10;
            Logger.debug(bot + " re-ordered to travel to " + position + " after going idle.");

        } else if (timeSinceMove > 100 && timeSinceMove % 20 == 0 && bot.getUnitType().isWorker() && CentralIntelligence.centralWorkerManager.botUnits.size() > 14) {
            // periodically check for useless minerals in the region
            Unit stupidMineral = CentralIntelligence.centralRegionHandler.checkForNearbyStupidMinerals(bot);
            // Runs every 20 frames past 100, only for workers and only when the worker manager
            // holds more than 14 units; a worker with cargo returns it first. Resetting
            // timeSinceMove to 1 puts the next check about 100 frames off, and moveOrdered stays
            // true.
            if (stupidMineral != null) {
                if (!bot.unitSelf.isCarryingGas() && !bot.unitSelf.isCarryingMinerals()) {
                    bot.unitSelf.gather(stupidMineral);
                    timeSinceMove = 1;
                } else {
                    bot.unitSelf.returnCargo();
                    timeSinceMove = 1;
                }
            }
        }

        return true;
    }

    private Unit checkForTravelAssistanceMinerals(BotUnit bot, Position position) {
        // One coin flip chooses the visible mineral nearest the destination; otherwise a second
        // flip chooses which filter to apply before taking the mineral nearest the unit.
        boolean selectClosestVisible = rand.nextBoolean();
        // create a stream of visible mineral fields
        Stream<Unit> preFiltered = game.getNeutralUnits().stream().filter(m -> m.isVisible() && m.getInitialType().isMineralField());

        Optional<Unit> mineral;
        if (selectClosestVisible) {
            // get the closest mineral to our destination (min distance from mineral to destination)
            mineral = preFiltered.min(Comparator.comparingDouble(m -> position.getApproxDistance(m.getInitialPosition())));
        } else {
            // get a mineral that is between us and the destination, or far away
            boolean ignoreCloseCheck = rand.nextBoolean();

            Stream<Unit> postFiltered;
            if (ignoreCloseCheck) {
                // 22500 is 150 squared, so this keeps minerals more than 150 pixels from the unit.
                postFiltered = preFiltered.filter(m -> bot.getVectorDistanceSquared(m.getInitialPosition()) > 22500.0);
            } else {
                // find minerals that are closer to our destination from our current position
                postFiltered = preFiltered.filter(m -> position.getApproxDistance(bot.unitSelf.getPosition()) > position.getApproxDistance(m.getInitialPosition()));
            }

            // get the closest of the desired minerals (min bot_distance from mineral)
            mineral = postFiltered.min(Comparator.comparingDouble(m -> bot.getVectorDistanceSquared(m.getInitialPosition())));
        }

        if(mineral.isPresent()){
            Logger.info("Found travel mineral at " + mineral.get().getInitialPosition().toString() + " at squared-distance " + bot.getVectorDistanceSquared(mineral.get().getInitialPosition()));
            return mineral.get();
        }

        // Reached when no visible mineral passes the chosen filter.
        return null;
    }
}
