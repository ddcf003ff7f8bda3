/*
 * Lets a transport carry the passenger of a TaxiCaller to that caller's destination. The
 * constructor registers the taxi with the caller, and every exit path hands it back with
 * rideTaxi(null). updateUnit moves through three stages: loading the passenger, travelling, and
 * dropping off once close enough. updateAlways counts orderDelay down, and updateUnit issues
 * nothing while it is positive, so orders are spaced out by random delays. The army manager's
 * big-drop state changes the pickup rules, the drop radius and where the taxi drives. canShareRide
 * decides whether another caller can join the ride.
 */
package ixrito;

import bwapi.Position;
import bwapi.TilePosition;

import java.util.Random;

/**
 * Taxi mission that makes vehicles go to transport someone somewhere
 */
class DriveTaxiMission implements BotMission {
    /**
     * Random jitter on order delays keeps many taxis from reissuing orders on the same update.
     */
    private final Random rand = new XORShiftRandom();
    private final TaxiCaller caller;
    private boolean hasPickedUp;
    private boolean readyToDropOff;
    private int missionTimer;
    private int orderDelay;

    /**
     * Registering here means the caller knows its taxi from construction on, before the first
     * update.
     */
    DriveTaxiMission(TaxiCaller caller) {
        this.caller = caller;
        caller.rideTaxi(this);
    }

    boolean canShareRide(TaxiCaller otherCaller) {
        // Sharing is allowed only while the taxi is carrying someone, is still travelling and is
        // between orders.
        if (orderDelay > 0 && hasPickedUp && !readyToDropOff) {
            Position callerDestination = caller.getDestination();
            assert callerDestination != null;
            if (callerDestination == null)
                return false;
            if (otherCaller.getDestination() == null)
                return false;
            if (otherCaller.getPassenger() == null)
                return false;
            if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.LOADING) {
                // During loading for a big drop, any passenger who is not a worker may join.
                // During the drop itself, no one may join.
                return !otherCaller.getPassenger().isWorkerType();
            } else if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.DROPPING) {
                return false;
            } else if (callerDestination.getApproxDistance(otherCaller.getDestination()) > 400) {
                return false;
            } else {
                // Backtrack check, with 1.2² = 1.44 applied to squared distances. For example, if
                // the current passenger is 1000 pixels from the destination, the other passenger
                // must be under 1200 pixels from the destination and under 1200 pixels from the
                // current passenger.
                final double ALLOWED_BACKTRACK = 1.2;
                BotUnit otherPassenger = otherCaller.getPassenger();
                BotUnit currentPassenger = caller.getPassenger();
                return otherPassenger.getVectorDistanceSquared(callerDestination) < currentPassenger.getVectorDistanceSquared(callerDestination) * ALLOWED_BACKTRACK * ALLOWED_BACKTRACK
                        && currentPassenger.getVectorDistanceSquared(otherPassenger) < currentPassenger.getVectorDistanceSquared(callerDestination) * ALLOWED_BACKTRACK * ALLOWED_BACKTRACK;
            }
        }
        return false;
    }

    @Override
    public boolean canBeInterrupted() {
        // Once started, the ride is not interrupted, so a loaded passenger is not left aboard.
        return false;
    }

    @Override
    public boolean updateAlways(BotUnit bot) {
        // Runs even while updateUnit is skipped, so the delay keeps draining.
        if (orderDelay > 0)
            orderDelay--;
        return true;
    }

    @Override
    @SuppressWarnings("squid:S1067")
    public boolean updateUnit(BotUnit bot) {
        // Counts every update, including those spent waiting on orderDelay. It is reset at pickup
        // and again at drop-off, so it times each stage separately.
        missionTimer++;

        if (orderDelay > 0)
            return true;

        // If the passenger is gone or dead, the taxi releases the caller and ends the mission.
        if (caller.getPassenger() == null || !caller.getPassenger().isAlive()) {
            caller.rideTaxi(null);
            return false;
        }

        if (!hasPickedUp) {
            if (!caller.getPassenger().unitSelf.isLoaded()) {
                // Pickup is abandoned after more than 1000 updates, or at once when a worker is
                // waiting during big-drop loading.
                if (missionTimer > 1000 || CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.LOADING && caller.getPassenger().isWorkerType()) {
                    bot.unitSelf.stop();
                    caller.rideTaxi(null);
                    return false;
                }
                // The load order is repeated every 20–29 updates until the passenger reports that
                // it is loaded.
                bot.unitSelf.load(caller.getPassenger().unitSelf);
                orderDelay = 20 + rand.nextInt(10);
                return true;
            }

            hasPickedUp = true;
            missionTimer = 0;
            orderDelay = 10 + rand.nextInt(10);
            return true;
        }

        if (!readyToDropOff) {
            // The default drop radius is 250 pixels. During a big drop over a fully walkable tile
            // it grows to 500. A worker carried during big-drop loading counts as arrived
            // anywhere, so it is unloaded at once.
            double closeEnough = 250 * 250;
            if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.DROPPING) {
                TilePosition tile = bot.unitSelf.getTilePosition();
                TileInfo ti = CentralIntelligence.centralMapHandler.tileInfoGrid.getTileInfo(tile.getX(), tile.getY());
                if (ti != null && ti.isFullyWalkable()) {
                    closeEnough = 500 * 500;
                }
            } else if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.LOADING && caller.getPassenger().isWorkerType()) {
                closeEnough = Double.MAX_VALUE;
            }
            if (bot.getVectorDistanceSquared(caller.getDestination()) < closeEnough) {
                readyToDropOff = true;
                missionTimer = 0;
            }
        }

        // Once the passenger is no longer aboard, whether unloaded or lost, the ride is over.
        if (!caller.getPassenger().unitSelf.isLoaded()) {
            caller.rideTaxi(null);
            return false;
        }

        if (readyToDropOff) {
            // Half of the updates try to unload. The others reposition the taxi: toward the army
            // target after more than 400 updates, or for a worker during loading. Otherwise the
            // taxi moves to a random spot near the destination with radius 10 + missionTimer/4,
            // for example 60 pixels at missionTimer 200, so the search widens the longer unloading
            // fails.
            if (rand.nextBoolean())
                bot.unitSelf.unload(caller.getPassenger().unitSelf);
            else if (missionTimer > 400 || CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.LOADING && caller.getPassenger().isWorkerType())
                bot.unitSelf.move(CentralIntelligence.centralArmyManager.getArmyTarget(bot.unitSelf.getPosition()));
            else
                bot.unitSelf.move(Utils.getPositionNear(caller.getDestination(), 10 + (missionTimer / 4)));
            orderDelay = 10 + rand.nextInt(10);
        } else if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.DROPPING) {
            bot.unitSelf.move(caller.getDestination());
            orderDelay = 10 + rand.nextInt(10);
        } else if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.LOADING) {
            // During big-drop loading, a loaded passenger who is not a worker is driven toward the
            // army target.
            bot.unitSelf.move(CentralIntelligence.centralArmyManager.getArmyTarget(bot.unitSelf.getPosition()));
            orderDelay = 10 + rand.nextInt(10);
        } else {
            bot.unitSelf.move(caller.getDestination());
            // Normal travel reissues the move every 60–69 updates, less often than in the other
            // states.
            orderDelay = 60 + rand.nextInt(10);
        }
        return true;
    }
}
