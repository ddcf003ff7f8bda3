/*
 * Feeds a fixed opening into the production manager one step at a time. Each entry pairs a supply
 * threshold with a unit type and is released when supply reaches it. update is meant to be called
 * repeatedly: it keeps at most one order in the shared build queue and fills the waits with
 * workers. It returns false once the list and the queue are both empty or the opening is
 * abandoned. Abandoning the opening clears the shared queue and notifies the strategy handler.
 */
package ixrito.opening;

import ixrito.CentralIntelligence;

import bwapi.Game;
import bwapi.Pair;
import bwapi.Race;
import bwapi.UnitType;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

public class BuildOrder
{
    private final boolean addWorkers = true;

    private final Game game;
    private final List<Pair<Integer, UnitType>> orderList = new ArrayList<>();
    private final UnitType workerType;

    BuildOrder(final Game game)
    {
        this.game = game;
        this.workerType = game.self().getRace().getWorker();
    }

    /**
     * Entries are consumed strictly front-first, in the order they were added.
     */
    void addAction(final int supply, final UnitType type)
    {
        orderList.add(new Pair<Integer, UnitType>(supply, type));
    }

    /**
     * @return true if still has actions to execute.
     */
    public boolean update()
    {
        if (orderList.isEmpty() && CentralIntelligence.centralProductionManager.buildOrderQueue.isEmpty())
        {
            Logger.info("Fixed build order done.");
            return false;
        }

        if (CentralIntelligence.centralArmyManager.isEmergency())
        {
            CentralIntelligence.centralProductionManager.buildOrderQueue.clear();
            CentralIntelligence.centralStrategyHandler.buildOrderAborted();
            Logger.info("Fixed build order aborted because of emergency.");
            return false;
        }
        // A stockpile of 750 minerals or more also ends the opening, discarding whatever was still
        // queued.
        if (game.self().minerals() >= 750)
        {
            CentralIntelligence.centralProductionManager.buildOrderQueue.clear();
            CentralIntelligence.centralStrategyHandler.buildOrderAborted();
            Logger.warn("Fixed build order aborted because of high mineral count.");
            return false;
        }

        // A new order is released only when the shared queue is empty, so each step must leave the
        // queue before the next is considered.
        if (!orderList.isEmpty() && CentralIntelligence.centralProductionManager.buildOrderQueue.isEmpty())
        {
            final Pair<Integer, UnitType> order = orderList.get(0);
            // Supply is halved because BWAPI reports it doubled. An entry (9, pylon) is queued
            // once supplyUsed reaches 18, while at 16 the worker branch below may run instead.
            if (game.self().supplyUsed() / 2 >= order.getFirst())
            {
                Logger.debug("Fixedbuild adding " + order.getSecond() + " because " + game.self().supplyUsed() / 2
                        + ">=" + order.getFirst());
                CentralIntelligence.centralProductionManager.buildOrderQueue.add(order.getSecond());
                orderList.remove(0);
                return true;
            }
            else if (addWorkers
                    && !CentralIntelligence.centralProductionManager.buildOrderQueue.contains(workerType)
                    && (orderList.isEmpty() || orderList.get(0).getFirst() > game.self().supplyUsed() / 2)
                    // TODO Create flag if we have enough workers.  Compare to CentralWorkerManager?
                    && (!CentralIntelligence.centralProductionManager.isBuilding(workerType) || game.self().getRace() == Race.Zerg))
            {
                if (!orderList.isEmpty())
                {
                    Logger.debug("Fixedbuild adding worker because " + orderList.get(0).getFirst() + ">"
                            + game.self().supplyUsed() / 2);
                }
                // A worker fills the wait for the next threshold, but only if none is queued and,
                // except for Zerg, none is already in production.
                CentralIntelligence.centralProductionManager.buildOrderQueue.remove(workerType);
                CentralIntelligence.centralProductionManager.buildOrderQueue.add(workerType);
            }
            return true;
        }
        else
        {
            return true;
        }
    }

    public List<Pair<Integer, UnitType>> getOrderList()
    {
        // Returns the live list, so changes made by the caller alter the remaining order.
        return orderList;
    }
}
