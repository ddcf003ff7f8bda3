/*
 * Keeps an army unit with its cluster. Each update may draw debug text, then defers to the
 * TaxiCaller when that reports it handled the unit. The mission expires after 500–999 updates, and
 * new orders are spaced by orderDelay. A unit being healed holds still. Support units drift near
 * the cluster centre or its target. Other units attack the cluster's target enemy, or siege and
 * burrow because of it, through pushed missions. When the target moves they choose a nearby spot
 * outside enemy reach. During drops or when a defend or attack position exists, they ask the
 * TaxiCaller for a ride to the target. Every exit that returns false, and every switch to another
 * mission or to a retreat, clears the taxi destination first.
 */
package ixrito;

import bwapi.Color;
import bwapi.Position;
import bwapi.UnitType;

import bwta.BWTA;

import java.util.Random;

import org.pmw.tinylog.Logger;

/**
 * Mission for following the army in general.
 */
class FollowClusterMission implements BotMission {
    private final Random rand = new XORShiftRandom();
    private Position lastTargetPosition;
    private int moveTimer = 0;
    private int orderDelay = 0;
    /**
     * The lifetime is random between 500 and 999 updates, so units in a cluster do not all release
     * at once.
     */
    private int missionTimer = 500 + rand.nextInt(500);
    private final TaxiCaller taxiCaller = new TaxiCaller();

    @Override
    public boolean canBeInterrupted() {
        return true;
    }

    @SuppressWarnings("squid:S1067")
    @Override
    public boolean updateUnit(BotUnit bot) {
        // Debug overlay for a selected unit: the yellow line goes to the last chosen target, the
        // orange line to the unit's target and the red line to its order target.
        if (bot.unitSelf.isSelected()) {
            CentralIntelligence.game.drawTextMap(bot.unitSelf.getPosition(), bot + "\n"
                    + "lastTargetPosition=" + (lastTargetPosition != null ? lastTargetPosition.toString() : "null") + "\n"
                    + "isAttackFrame=" + bot.unitSelf.isAttackFrame() + "\n"
                    + "isStartingAttack=" + bot.unitSelf.isStartingAttack() + "\n"
                    + "cooldown=(" + bot.unitSelf.getGroundWeaponCooldown() + ", " + bot.unitSelf.getAirWeaponCooldown() + ")" + "\n"
                    + "moveTimer=" + moveTimer + "\n"
                    + "orderDelay=" + orderDelay + "\n"
                    + "missionTimer=" + missionTimer + "\n"
                    + "lastCommandType=" + bot.unitSelf.getLastCommand().getType().toString() + "\n"
                    + "order=" + bot.unitSelf.getOrder().toString() + "\n"
                    + "secondaryOrder=" + bot.unitSelf.getSecondaryOrder().toString()
            );
            if (lastTargetPosition != null)
                CentralIntelligence.game.drawLineMap(bot.unitSelf.getPosition(), lastTargetPosition, Color.Yellow);
            if (bot.unitSelf.getTargetPosition() != null)
                CentralIntelligence.game.drawLineMap(bot.unitSelf.getPosition(), bot.unitSelf.getTargetPosition(), Color.Orange);
            if (bot.unitSelf.getOrderTargetPosition() != null)
                CentralIntelligence.game.drawLineMap(bot.unitSelf.getPosition(), bot.unitSelf.getOrderTargetPosition(), Color.Red);
        }

        //Taxi-logic
        if (taxiCaller.updatePassenger(bot)) {
            moveTimer = 0;
            return true;
        }

        if (--missionTimer <= 0) {
            //reached timer limit, time to let go
            taxiCaller.setDestination(null, 0);
            return false;
        }

        moveTimer++;

        // Decremented on every pass. Orders go out only after it drops below zero, so a value of 8
        // skips the next 8 updates.
        if (--orderDelay >= 0)
            return true;

        if (bot.unitSelf.isBeingHealed()) {
            // A unit being healed holds position for 30 updates. Clearing lastTargetPosition makes
            // the next pass issue a fresh move.
            orderDelay = 30;
            //hold still, healing
            if (!bot.unitSelf.isHoldingPosition()) {
                bot.unitSelf.holdPosition();
                lastTargetPosition = null;
            }
            return true;
        }

        // Default spacing between orders is 8–15 updates. Support units override it further down.
        orderDelay = 8 + rand.nextInt(8);

        Cluster<? extends BetterUnit> cluster = bot.getCluster();
        if (cluster == null) {
            Logger.warn(bot + " has null-cluster in FollowClusterMission.");
            taxiCaller.setDestination(null, 0);
            return false;
        }

        // While a big drop is loading, the unit asks for a taxi to the drop target, if one exists.
        if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.LOADING) {
            Position dropTarget = CentralIntelligence.centralArmyManager.getBigDropTarget();
            if (dropTarget != null)
                taxiCaller.setDestination(dropTarget, 5.0f);
        }

        Position targetPosition = bot.getCluster().getTargetPosition(bot.getUnitType().isFlyer());

        if (bot.isArmySupportType()) {
            // Support units reissue orders only every 120–239 updates.
            orderDelay = 120 + rand.nextInt(120);

            if (cluster.isRetreating(bot.getUnitType().isFlyer())) {
                bot.unitSelf.move(targetPosition);
                taxiCaller.setDestination(null, 0);
                return true;
            }
            // In a cluster of more than one unit, and within the cluster radius of the target, a
            // support unit heads half the time near the cluster's average position. Otherwise it
            // heads near the target, scattered within half the radius.
            if (cluster.clusterSize() != 1 && !rand.nextBoolean() && !(bot.getVectorDistanceSquared(targetPosition) > cluster.getRadiusSquared())) {
                bot.attackOrMoveTo(Utils.getPositionNear(cluster.getAverageVectorPosition(), cluster.getRadius() / 2));
            } else {
                bot.attackOrMoveTo(Utils.getPositionNear(targetPosition, cluster.getRadius() / 2));
            }
            return true;
        }

        EnemyUnit targetEnemy = cluster.getTargetEnemy();
        if (targetEnemy != null) {
            // Sieging or burrowing takes priority over attacking. Either choice pushes a mission
            // and cancels the taxi.
            if (siegeOrBurrowBecauseOfEnemy(bot, targetEnemy)) {
                taxiCaller.setDestination(null, 0);
                return true;
            } else if (bot.canAttack(targetEnemy)) {
                bot.pushMission(new AttackUnitMission(targetEnemy, CentralIntelligence.centralArmyManager.getClusterScale(), 0));
                Logger.debug(bot + " attacking cluster enemy " + targetEnemy);
                taxiCaller.setDestination(null, 0);
                return true;
            }
        }

        // Evaluated as (a new target object that is either the first target or more than 200
        // pixels from the last one) OR moveTimer above 250. A stationary target is therefore still
        // re-approached every 250 or so updates.
        if (targetPosition != lastTargetPosition
                && (lastTargetPosition == null || targetPosition.getApproxDistance(lastTargetPosition) > 200) || moveTimer > 250) {
            lastTargetPosition = targetPosition;
            // The unit moves only if it is farther from the target than the radius divided by √2.
            // For example, with radius 300 that means farther than about 212 pixels, because
            // 90000/2 = 45000.
            if (bot.getVectorDistanceSquared(targetPosition) > bot.getCluster().getRadiusSquared() / 2.0) {
                moveTimer = 0;
                if (bot.getCluster().isRetreating(bot.getUnitType().isFlyer())) {
                    bot.unitSelf.move(targetPosition);
                    Logger.debug(bot + " retreat-moving to cluster target position.");
                    taxiCaller.setDestination(null, 0);
                    return true;
                }
                Position moveToPosition = Utils.getPositionNear(targetPosition, cluster.getRadius() / 3);
                int tries = 0;
                boolean canBeAttacked = true;
                //pick another position near the target while the chosen one is within enemy range
                final int maxTries = 5;
                // The loop re-rolls the spot near the target up to five times while the enemy
                // threat grid for the unit's layer marks it as reachable. The spot picked after
                // the fifth try is used regardless.
                while (tries < maxTries && canBeAttacked) {
                    tries++;
                    if (bot.getUnitType().isFlyer())
                        canBeAttacked = CentralIntelligence.centralMapHandler.enemyCanAttackAirGrid.getValue(moveToPosition.toTilePosition()) > 0;
                    else
                        canBeAttacked = CentralIntelligence.centralMapHandler.enemyCanAttackGroundGrid.getValue(moveToPosition.toTilePosition()) > 0;
                    if (canBeAttacked) {
                        Logger.debug(bot + " can be attacked after non-attack move, getting new target. tries=" + tries);
                        moveToPosition = Utils.getPositionNear(targetPosition, cluster.getRadius() / 3);
                    }
                }

                bot.attackOrMoveTo(moveToPosition);
                Logger.debug(bot + " attack-moving to cluster target position.");
                // A taxi is requested only during a big drop or when the army has a defend or
                // attack position.
                if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.DROPPING
                        || CentralIntelligence.centralArmyManager.getDefendOrAttackPosition(null) != null)
                    taxiCaller.setDestination(targetPosition, 0.75f);
            } else {
                // Near the target, the random siege or burrow check runs only when moveTimer
                // leaves a remainder of 7 when divided by 50, just before moveTimer is reset.
                if (moveTimer % 50 == 7)
                    if (siegeOrBurrowRandomly(bot))
                        taxiCaller.setDestination(null, 0);
                moveTimer = 0;
            }
        }

        return true;
    }

    /**
     * A tank in tank mode, on a coin flip, sieges against the enemy unless the nearest
     * chokepoint's centre is within 70 pixels. A lurker always burrows. It returns true only when
     * a mission was pushed.
     */
    boolean siegeOrBurrowBecauseOfEnemy(BotUnit bot, EnemyUnit enemy) {
        if (rand.nextBoolean() && bot.unitSelf.getType() == UnitType.Terran_Siege_Tank_Tank_Mode && bot.unitSelf.canSiege()) { //TODO: What if the tank has been told to stay put even if enemy cluster comes closer?
            if (BWTA.getNearestChokepoint(bot.unitSelf.getPosition()).getCenter().getDistance(bot.unitSelf.getPosition()) > 70) {
                //siege far enough from chokes
                bot.pushMission(new SiegeTankMission(enemy));
                Logger.debug(bot + " sieging because of " + enemy);
                return true;
            }
        } else if (bot.unitSelf.getType() == UnitType.Zerg_Lurker) {
            bot.pushMission(new BurrowLurkerMission(enemy.unitSelf));
            Logger.debug(bot + " burrowing because of " + enemy);
            return true;
        }
        return false;
    }

    boolean siegeOrBurrowRandomly(BotUnit bot) {
        // This has the same rules as siegeOrBurrowBecauseOfEnemy but gives the pushed mission no
        // target.
        if (rand.nextBoolean() && bot.unitSelf.getType() == UnitType.Terran_Siege_Tank_Tank_Mode && bot.unitSelf.canSiege()) {
            if (BWTA.getNearestChokepoint(bot.unitSelf.getPosition()).getCenter().getDistance(bot.unitSelf.getPosition()) > 70) {
                //siege far enough from chokes
                bot.pushMission(new SiegeTankMission(null));
                Logger.debug(bot + " sieging randomly");
                return true;
            }
        } else if (bot.unitSelf.getType() == UnitType.Zerg_Lurker) {
            bot.pushMission(new BurrowLurkerMission(null));
            Logger.debug(bot + " burrowing randomly");
            return true;
        }
        return false;
    }
}
