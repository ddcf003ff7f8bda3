/*
 * Holds one unit's pending ride request: its destination, priority and how long it has gone
 * without getting closer. setDestination records the target, and updatePassenger tracks the best
 * squared distance reached so far. While no taxi mission is attached, a caller that has made no
 * progress for over 100 updates passes itself to the taxi handler. compareTo sorts callers by
 * priority times stagnation, with the larger product first.
 */
package ixrito;

import bwapi.Position;

import org.pmw.tinylog.Logger;

/**
 * A request for a taxi ride.
 */
class TaxiCaller implements Comparable<TaxiCaller> {
    
    private DriveTaxiMission driveTaxiMission = null;
    private BotUnit passenger = null;
    private Position destination = null;
    private double lastDistance = Double.MAX_VALUE;
    private int lastUpdate = 0;
    private int timeSinceCloser;
    private float ridePriority = 1.0f;
    
    void setDestination(final Position position, final float priority) {
        // The destination is frozen once a taxi mission is attached.
        if (driveTaxiMission != null) {
            Logger.warn("Trying to set destination while having driveTaxiMission. " + this);
            return;
        }
        // Priority and progress tracking reset only for a fresh request; changing an existing
        // destination keeps them.
        if (destination == null) {
            ridePriority = priority;
            lastDistance = Double.MAX_VALUE;
            timeSinceCloser = 0;
        }
        destination = position;
        lastUpdate = CentralIntelligence.game.getFrameCount();
    }
    
    boolean updatePassenger(final BotUnit bot) {
        // A unit needing more than 100 space clears the whole request and reports no ride.
        if (bot.getUnitType().spaceRequired() > 100) {
            passenger = null;
            destination = null;
            lastDistance = Double.MAX_VALUE;
            lastUpdate = 0;
            timeSinceCloser = 0;
            return false;
        }
        lastUpdate = CentralIntelligence.game.getFrameCount();
        timeSinceCloser++;
        passenger = bot;
        if (destination == null) {
            timeSinceCloser = 0;
        }
        else {
            final double currentDistance = passenger.getVectorDistanceSquared(destination);
            // Any new best squared distance resets the stagnation count.
            if (currentDistance < lastDistance) {
                lastDistance = currentDistance;
                timeSinceCloser = 0;
            }
        }
        if (driveTaxiMission == null) {
            if (timeSinceCloser > 100 && lastDistance > 150) {
                // passengers mission timed out
                CentralIntelligence.centralTaxiHandler.updateCaller(this);
            }
            return false;
        }
        return true;
    }

    Position getDestination() {
        return destination;
    }
    
    BotUnit getPassenger() {
        return passenger;
    }
    
    int getLastUpdate() {
        return lastUpdate;
    }

    int getTimeSinceCloser() {
        return timeSinceCloser;
    }
    
    boolean hasDriveMission() {
        if (driveTaxiMission != null) {
            return true;
        }
        return false;
    }
    
    void rideTaxi(final DriveTaxiMission driveTaxiMission) {
        this.driveTaxiMission = driveTaxiMission;
    }
    
    @Override
    public int compareTo(final TaxiCaller o) {
        // The operands are reversed so larger products come first: priority 2 with 60 updates
        // gives 120, which sorts ahead of priority 1 with 80 updates.
        final int a = Math.round(o.ridePriority * o.timeSinceCloser);
        final int b = Math.round(ridePriority * timeSinceCloser);
        if (a > b) {
            return 1;
        }
        else if (a < b) {
            return -1;
        }
        return 0;
    }
    
    @Override
    public String toString() {
        return "TaxiCaller taking " + passenger + " to " + destination + 
                " lastDistance=" + lastDistance + " lastUpdate=" + lastUpdate + 
                " timeSinceCloser=" + timeSinceCloser + " mission=" + driveTaxiMission;
    }

}
