package ixrito;

import bwapi.Position;
import bwapi.UnitType;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import javax.vecmath.Vector2f;

import org.pmw.tinylog.Logger;

/**
 * A grouping of units, controlled by the same parts of the intelligence.
 * Stores various info about the cluster that could be used to make decisions.
 *
 * @param <T> The class of bots that the cluster should contain.
 */
class Cluster<T extends BetterUnit> {

    // General cluster data

    /**
     * The unique id of the cluster.
     */
    private final int clusterId;

    /**
     * Is this a cluster of our own (controllable) units?
     */
    private final boolean isPlayerCluster;

    /**
     * A revision number, which is increased when the combat score changes too much.
     */
    private int clusterRevision = 0;

    /**
     * The combat score of the cluster from the last upgrade of the revision number.
     */
    private double revisionCombatScore;

    /**
     * The bots in the cluster.
     */
    private Set<T> bots = new HashSet<>();

    /**
     * Vector used for quicker vector math.
     */
    private Vector2f averageVectorPosition = new Vector2f();

    /**
     * Average position of the cluster's bots.
     */
    private Position averagePosition = new Position(-1, -1);

    /**
     * Our cluster's target cluster, if exists.
     */
    private Cluster<EnemyUnit> targetCluster = null;

    /**
     * The target position for the cluster.
     */
    private Position targetPosition = CentralIntelligence.centralArmyManager.getArmyTarget(null);

    /**
     * A target position for flying units, to be overwritten.
     */
    private Position targetPositionFlyers = null;

    /**
     * A target position for ground units, to be overwritten.
     */
    private Position targetPositionGround = null;

    /**
     * Our cluster's closest target in enemy cluster, if exist.
     */
    private EnemyUnit targetUnit = null;

    /**
     * The cluster radius.
     */
    private float radius = 0f;

    /**
     * The square of the cluster radius (for faster calculations).
     */
    private float radiusSquared = 0f;

    /**
     * Enemy clusters at this distance are prioritized for targeting.
     */
    private float safeClusterDistance = 150f;

    // Score data

    /**
     * The destroy score of all the bots in the cluster.
     */
    private int destroyScore;

    /**
     * The combat score of all the bots in the cluster.
     */
    private double combatScore;

    /**
     * The combat score of all static defenses in the cluster.
     */
    private double staticScore;

    // Bot containment data

    /**
     * Does our cluster contain flyers?
     */
    private boolean hasFlyers;

    /**
     * Does our cluster contain ground units?
     */
    private boolean hasGround;

    /**
     * Does our cluster contain entirely cloaked units?
     */
    private boolean hasOnlyCloaked;

    /**
     * Does our cluster contain Siege Tank units?
     */
    private boolean hasTanks;

    /**
     * Can we attack flyers per our cluster?
     */
    private boolean canAttackFlyers;

    /**
     * Can we attack ground per our cluster?
     */
    private boolean canAttackGround;

    /**
     * Can we detect cloaked units with our cluster?
     */
    private boolean canDetect;

    // Targeting

    /**
     * Are we planning on retreating from enemy bots?
     */
    private boolean isRetreating;

    /**
     * Used to affect targeting with a bit of hysteresis.
     */
    private int attackSum = 0;


    /**
     * A cluster, containing a collection of Bots.
     *
     * @param clusterId       A unique integer id for the cluster, mainly used for caching.
     * @param isPlayerCluster Is this a cluster of our own (controllable) units?
     */
    Cluster(final int clusterId,
            final boolean isPlayerCluster) {
        this.clusterId = clusterId;
        this.isPlayerCluster = isPlayerCluster;
    }

    /**
     * Update only average vector position, used by ClusterHandler.
     */
    void updateAverageVectorPosition() {
        // Maybe the cluster has no members
        if (!averagePosition.isValid(CentralIntelligence.game)) {
            // averagePosition starts at (-1, -1), which is off the map. Until a member sets it,
            // the vector position keeps its old value.
            return;
        }

        averageVectorPosition.x = averagePosition.getX();
        averageVectorPosition.y = averagePosition.getY();
    }

    Vector2f getAverageVectorPosition() {
        // A copy is returned, so callers may call sub on it without moving the cluster's center.
        return new Vector2f(averageVectorPosition);
    }

    /**
     * Is the bot inside the cluster radius?
     *
     * @param bot The bot to check.
     * @return If the cluster contains the bot's position.
     */
    boolean containsBot(final T bot) {
        Vector2f distance = bot.getVectorPosition();
        distance.sub(averageVectorPosition);
        float distSquared = distance.lengthSquared();
        if (distSquared <= radiusSquared) {
            return true;
        }
        return false;
    }

    /**
     * How many bots are in the cluster?
     *
     * @return Int size of the cluster.
     */
    int clusterSize() {
        return bots.size();
    }

    /**
     * A bot enters the cluster and average position is updated.
     *
     * @param bot The bot to join the cluster.
     */
    void botEnters(BetterUnit bot) {
        // Add bot to set
        if (!bots.add((T) bot)) {
            Logger.warn(bot + " tried to enter " + this + " but was already in cluster.");
        }

        // Update average position
        updateAveragePosition();
    }

    /**
     * A bot leaves and average position is updated.
     *
     * @param betterUnit The bot to leave the cluster.
     */
    void botLeaves(BetterUnit betterUnit) {
        // Remove bot from set
        if (!bots.remove(betterUnit)) {
            Logger.warn(betterUnit + " tried to leave " + this + " but was not in cluster.");
        }

        // Update average position
        updateAveragePosition();
    }

    /**
     * Remove the dead bots, update positions etc.
     *
     * @return true if the cluster is intact or false if the cluster has no members left.
     */
    boolean update() {

        // Remove dead bots
        for (Iterator<T> iter = bots.iterator(); iter.hasNext(); ) {
            // Check if dead
            T bot = iter.next();
            if (!bot.isAlive()) {
                // Removing through the iterator is required to drop elements during the loop
                // without a ConcurrentModificationException.
                iter.remove();
                bot.leaveCluster(false);
            }
        }

        // Update average position and size
        updateAveragePosition();

        // Update vector position
        updateAverageVectorPosition();

        // Return true if the cluster still has members
        return !bots.isEmpty();
    }

    /**
     * A player cluster updates target position and target cluster, and attackSum.
     *
     * @param playerClusters All the player clusters.
     * @param enemyClusters  All the enemy clusters.
     */
    void updatePlayerCluster(Set<Cluster<BotUnit>> playerClusters,
                             Set<Cluster<EnemyUnit>> enemyClusters) {

        // Reset defaults
        isRetreating = false;
        targetCluster = null;
        targetUnit = null;
        // A cluster leaning towards retreat (negative attackSum) asks for the army target without
        // its own position.
        targetPosition = CentralIntelligence.centralArmyManager.getArmyTarget(attackSum < 0 ? null : averagePosition);
        targetPositionFlyers = null;
        targetPositionGround = null;

        // Our enemy cluster priority
        Optional<Cluster<EnemyUnit>> enemyClusterMaybe = enemyClusters.stream()
                .filter(c -> canInteractWithCluster(c))
                .max(Comparator.comparingDouble(this::getEnemyClusterRelevance));

        // Our player cluster priority
        Optional<Cluster<BotUnit>> playerClusterMaybe = playerClusters.stream()
                .filter(c -> c != this && (c.getCombatScore(false) >= getCombatScore(false) || c.targetUnit != null && c.getCombatScore(false) * 0.1 < c.targetCluster.getCombatScore(false)))
                .min(Comparator.comparingDouble(this::getVectorDistanceSquared));


        //
        // Enemy cluster
        //

        // Clamp attack sum to its limits
        attackSum = Math.min(Math.max(-50, attackSum), 50);

        // Check whether ways to attack bots
        if (enemyClusterMaybe.isPresent()) {
            Cluster<EnemyUnit> enemyCluster = enemyClusterMaybe.get();

            // If cluster agrees on attacking a target cluster
            if (getCombatScoreVs(enemyCluster, false) > enemyCluster.getCombatScoreVs(this, true) * CentralIntelligence.centralArmyManager.getClusterScale() && canAttackCluster(enemyCluster)) {

                // Do we want to attack?
                if (attackSum < 0) {
                    ++attackSum;
                }

                // Attack if close enough
                if (getVectorDistance(enemyCluster) - radius - enemyCluster.getRadius() < safeClusterDistance * 0.5) {
                    ++attackSum;
                    // Hysteresis: the cluster commits only after attackSum exceeds 5, so starting
                    // from 0 it needs six consecutive updates of being close and winning.
                    if (attackSum > 5) {

                        // Set target on enemy cluster
                        targetPosition = enemyCluster.getAveragePosition();
                        Optional<EnemyUnit> targetMaybe = enemyCluster.getClosestBot(averageVectorPosition, canAttackFlyers, canAttackGround);
                        if (targetMaybe.isPresent()) {
                            targetCluster = enemyCluster;
                            targetUnit = targetMaybe.get();
                            // The position is replaced only when a target unit is found. Otherwise
                            // the cluster heads for the enemy center with no targetCluster set.
                            targetPosition = targetUnit.lastSeenPosition;
                        }
                    }
                    // Not attacking yet, but do not retreat
                    else {
                        // Close and winning but not committed yet: hold the current center.
                        targetPosition = averagePosition;
                    }
                }
            }

            // Look if we should retreat
            else {
                // Do we want to retreat?
                if (attackSum > 0) {
                    --attackSum;
                }

                // Distance to keep from the enemy cluster
                double safeDistance = Math.max(safeClusterDistance, (enemyCluster.getCombatScore(true) * CentralIntelligence.centralArmyManager.getClusterScale() - getCombatScore(false)) * 0.1);
                if (enemyCluster.hasTanks) {
                    // This magic number could be replaced
                    safeDistance += 125;
                }
                // Retreats only from clusters that can actually hit us.
                if (getVectorDistance(enemyCluster) - radius - enemyCluster.getRadius() < safeDistance && enemyCluster.canAttackCluster(this)) {

                    // Retreat if close enough
                    --attackSum;
                    // Get a more retreating position, overwrites enemy cluster targeting
                    targetPosition = Utils.getPositionAwayFrom(averageVectorPosition, enemyCluster.getAverageVectorPosition(), safeClusterDistance + radius + enemyCluster.getRadius() + (float) safeDistance);
                    // Marked as retreating only if the chosen point is nearer to us than to the
                    // enemy center.
                    isRetreating = getVectorDistanceSquared(targetPosition) < enemyCluster.getVectorDistanceSquared(targetPosition);

                    // Units of a kind the enemy cannot hit keep attacking. getTargetPosition and
                    // isRetreating use these overrides per flyer or ground unit.
                    if (!enemyCluster.canAttackFlyers && canAttackCluster(enemyCluster)) {
                        targetPositionFlyers = enemyCluster.getAveragePosition();
                    }
                    if (!enemyCluster.canAttackGround && canAttackCluster(enemyCluster)) {
                        targetPositionGround = enemyCluster.getAveragePosition();
                    }

                }
            }

            // Extra micro for tanks
            if (hasTanks && getVectorDistance(enemyCluster) - radius - enemyCluster.getRadius() < radius * 2.5) {
                // Set back to intermediary target to not retreat too far
                targetPosition = Utils.getPositionTowards(averagePosition, targetPosition, radius * 0.4f);
            }
        }

        // Do not attack unless enemy detected
        else {
            // Without an interacting enemy the hysteresis starts over from 0.
            attackSum = 0;
        }


        //
        // Player cluster
        //

        // Check if should move together
        if (playerClusterMaybe.isPresent()) {
            Cluster<BotUnit> playerCluster = playerClusterMaybe.get();

            // Join player cluster if it is closer than the enemy while retreating
            if (isRetreating && enemyClusterMaybe.isPresent() && getVectorDistanceSquared(playerCluster) < getVectorDistanceSquared(enemyClusterMaybe.get())) {
                targetPosition = playerCluster.getAveragePosition();
            }
            // Skip joining if the other cluster is not closer to our target and we can act on our own
            else if (!(playerCluster.getVectorDistanceSquared(targetPosition) < getVectorDistanceSquared(targetPosition) * 0.8 * 0.8) && (canAttackFlyers || canAttackGround || canDetect)) {
                // Join anyway if the other cluster is closer to its own target
                if (!isRetreating && getVectorDistanceSquared(playerCluster.targetPosition) * 0.9 * 0.9 > playerCluster.getVectorDistanceSquared(playerCluster.targetPosition)) {
                    // Overwrite current targeting
                    targetCluster = null;
                    targetPosition = playerCluster.getAveragePosition();
                    targetUnit = null;
                }
                // Follow the other cluster if it has a target and we have none
                else if (!isRetreating && targetUnit == null && playerCluster.targetUnit != null) {
                    // Overwrite current targeting
                    targetPosition = playerCluster.getAveragePosition();
                }
            }
            // Otherwise join the other cluster
            else {
                // Overwrite current targeting
                targetCluster = null;
                targetPosition = playerCluster.getAveragePosition();
                targetUnit = null;
            }
        }

    }

    /**
     * For a given vector position get the closest bot in the enemy cluster that we can attack, optionally filtering on flying or not.
     *
     * @param position       The vector position to find closest bot from.
     * @param includeFlyers  Include flying units.
     * @param includeGround  Include ground units.
     * @return The closest bot.
     */
    private Optional<T> getClosestBot(Vector2f position, boolean includeFlyers, boolean includeGround) {

        // Prioritize tanks if we have them and target on ground
        if (hasTanks && includeGround) {
            Optional<T> tankMaybe = bots.stream()
                    .filter(b -> b.existsAndDetected() && b.getUnitType() == UnitType.Terran_Siege_Tank_Siege_Mode)
                    .min(Comparator.comparingDouble(b -> b.getVectorDistanceSquared(position)));
            if (tankMaybe.isPresent()) {
                return tankMaybe;
            }
        }

        // Filter bots that we can attack
        return bots.stream()
                .filter(b -> b.existsAndDetected() && ((includeFlyers && b.isFlying()) || (includeGround && !b.isFlying())))
                .min(Comparator.comparingDouble(b -> b.getVectorDistanceSquared(position)));
    }

    /**
     * Update the average position and radius for the cluster.
     */
    private void updateAveragePosition() {
        hasTanks = false;
        hasGround = false;
        hasFlyers = false;
        canDetect = false;
        canAttackGround = false;
        canAttackFlyers = false;
        // Starts true and is cleared only by a bot that does not need detection. An empty cluster
        // keeps it true with every other flag false.
        hasOnlyCloaked = true;
        combatScore = 0;
        destroyScore = 0;
        staticScore = 0;

        // An empty cluster keeps its previous averagePosition, and only the radius drops to 0.
        if (bots.isEmpty()) {
            radius = 0f;
            radiusSquared = 0f;
            return;
        }

        float sumX = 0f;
        float sumY = 0f;
        // A float count keeps the averages from being truncated by integer division.
        float size = bots.size();
        for (T bot : bots) {
            sumX += bot.getVectorPosition().x;
            sumY += bot.getVectorPosition().y;
            double botScore = CombatSim.getGenericCombatStrengthOnMap(bot.getUnitType()) * bot.getHealthAsPercentage(true) * bot.getHighGroundAdvantage() * bot.getStatusCombatStrengthAdjustment();
            combatScore += botScore;
            destroyScore += bot.getUnitType().destroyScore();
            // Immobile units and workers are also tallied as static, so callers can discount them.
            if (!bot.getUnitType().canMove() || bot.getUnitType().isWorker()) {
                staticScore += botScore;
            }
            if (bot.isFlying()) {
                hasFlyers = true;
            } else {
                hasGround = true;
            }
            if (bot.getUnitType() == UnitType.Terran_Siege_Tank_Siege_Mode || bot.getUnitType() == UnitType.Terran_Siege_Tank_Tank_Mode) {
                hasTanks = true;
            }
            if (!bot.needsDetection()) {
                hasOnlyCloaked = false;
            }
            // Only army types set attack abilities, while detection below counts for any unit.
            if (bot.isArmyType(!this.isPlayerCluster, true)) {
                if (bot.getUnitType().airWeapon().targetsAir()) {
                    canAttackFlyers = true;
                }
                if (bot.getUnitType().groundWeapon().targetsGround()) {
                    canAttackGround = true;
                }
            }
            if (bot.getUnitType().isDetector()) {
                canDetect = true;
            }
        }
        averagePosition = new Position(Math.round(sumX / size), Math.round(sumY / size));
        assert averagePosition != null;

        // Update the radius at last
        radius = (float) Math.sqrt(size) * 40 + 110; //magic numbers
        if (hasTanks) {
            radius += 75; //magic number
        }
        radiusSquared = radius * radius;

        // Update the revision number if combat score changed too much
        if (Math.abs(combatScore - revisionCombatScore) > revisionCombatScore * 0.05) {
            ++clusterRevision;
            revisionCombatScore = combatScore;
        }
    }

    /**
     * Getting the average position without recalculating it.
     *
     * @return A Position object representing the average position of all bots inside the cluster.
     */
    Position getAveragePosition() {
        return averagePosition;
    }

    /**
     * Get the radius of the cluster.
     *
     * @return Radius of our cluster.
     */
    int getRadius() {
        // Rounded, so distance checks subtract this cluster's float radius but the other cluster's
        // rounded radius.
        return Math.round(radius);
    }

    /**
     * Radius squared of the cluster.
     *
     * @return Radius squared of our cluster.
     */
    public double getRadiusSquared() {
        return radiusSquared;
    }

    /**
     * Adjust combat score on cluster level.
     */
    private double adjustClusterCombatScore() {
        double adjustment = 1;
        // Player clusters weaker than the scaled army strength are scaled down, unless attackSum
        // is above 25.
        if (isPlayerCluster && combatScore < Weights.smallClusterSize * CentralIntelligence.centralArmyManager.getPlayerArmyStrength(0d) && attackSum <= 25) {
            adjustment *= Weights.smallClusterScale;
        }
        // For example, attackSum 30 gives 1.2, 10 gives 1.1 and -10 gives 0.9, multiplied with the
        // small-cluster scale where it applies.
        if (attackSum < 0) {
            adjustment *= 0.9;
        }
        if (attackSum > 25) {
            adjustment *= 1.2;
        } else if (attackSum > 0) {
            adjustment *= 1.1;
        }
        return adjustment;
    }

    /**
     * The overall combat score of the cluster, based on the bots' health, high ground and status adjustments.
     *
     * @param includeStatic Include static defenses in score.
     * @return The combat score of the cluster, times some adjustments.
     */
    double getCombatScore(final boolean includeStatic) {
        double retScore = combatScore;
        if (!includeStatic) {
            // Don't subtract 100%
            retScore -= staticScore * 0.9;
        }
        retScore *= adjustClusterCombatScore();
        return retScore;
    }

    /**
     * The combat score of this cluster against the bots of the given cluster, cached per cluster revision.
     *
     * @param enemyCluster  Enemy cluster to scale against.
     * @param includeStatic Include static defenses in score.
     * @return The combat score of this cluster compared to the enemy cluster.
     */
    double getCombatScoreVs(final Cluster<? extends BetterUnit> enemyCluster, final boolean includeStatic) {
        // The key combines both cluster ids, both revisions and the static flag, for example
        // "3.7vs12.2:false". A cached value therefore stays in use until either cluster's revision
        // changes. attackSum is not part of the key, so the adjustment is applied after the
        // lookup, on every call.
        final String key = clusterId + "." + clusterRevision + "vs" + enemyCluster.clusterId + "." + enemyCluster.clusterRevision + ":" + includeStatic;
        double strength = 0;
        if (!CentralIntelligence.centralClusterHandler.clusterStrengthVsMap.containsKey(key)) {
            int enemyCount = enemyCluster.bots.size();
            for (BetterUnit bot : bots) {
                double botStrength = 0;
                for (BetterUnit enemyUnit : enemyCluster.bots) {
                    botStrength += CombatSim.getGenericCombatStrengthVs(bot.getUnitType(), enemyUnit.getUnitType(), !isPlayerCluster);
                }
                botStrength *= bot.getHealthAsPercentage(true) * bot.getHighGroundAdvantage() * bot.getStatusCombatStrengthAdjustment();
                if (!includeStatic && (!bot.getUnitType().canMove() || bot.getUnitType().isWorker())) {
                    // Don't subtract 100%
                    botStrength *= 0.1;
                }
                // Each bot's summed strength against every enemy is divided by the enemy count.
                // The result is its average matchup, summed over our bots.
                strength += botStrength / enemyCount;
            }
            CentralIntelligence.centralClusterHandler.clusterStrengthVsMap.put(key, strength);
        } else {
            strength = CentralIntelligence.centralClusterHandler.clusterStrengthVsMap.get(key);
        }

        strength *= adjustClusterCombatScore();
        return strength;
    }

    /**
     * For overall clusters, get the worth of destroying it as measured by the sum of all its bots' destroy score.
     */
    int getDestroyScore() {
        return destroyScore;
    }

    /**
     * @return If the cluster contains Siege tanks in either tank or siege mode.
     */
    boolean getHasTanks() {
        return hasTanks;
    }

    /**
     * Returns the target position.
     *
     * @param isFlyer Is the unit a flyer.
     * @return A position with enemies target position.
     */
    Position getTargetPosition(boolean isFlyer) {
        // If flyer and flyer target exists
        if (isFlyer && targetPositionFlyers != null) {
            return targetPositionFlyers;
        }
        // If not flyer and ground target exists
        if (!isFlyer && targetPositionGround != null) {
            return targetPositionGround;
        }
        // Otherwise generic target
        return targetPosition;
    }

    /**
     * Return the target enemy unit which we plan to attack, or null if there is no such bot.
     *
     * @return Enemy unit to target.
     */
    EnemyUnit getTargetEnemy() {
        return targetUnit;
    }

    /**
     * Are we retreating from enemy bots?
     *
     * @param isFlyer Are we a flyer.
     * @return If we are retreating.
     */
    boolean isRetreating(boolean isFlyer) {
        // Not retreating if flyer and flyer target exists
        if (isFlyer && targetPositionFlyers != null) {
            return false;
        }
        // Not retreating if not flyer and ground target exists
        if (!isFlyer && targetPositionGround != null) {
            return false;
        }
        // Otherwise generic target
        return isRetreating;
    }

    /**
     * Clusters within the safe distance are ranked by their combat score against us, farther ones by closeness.
     *
     * @param enemyCluster The enemy cluster to evaluate.
     * @return The relevance of the target. Basically combat score if close by, or otherwise relative to distance.
     */
    double getEnemyClusterRelevance(Cluster<? extends BetterUnit> enemyCluster) {
        // Nearby clusters are ranked by their strength against us. Farther ones get the negative
        // squared distance, so nearer clusters rank higher.
        if (getVectorDistance(enemyCluster) - radius - enemyCluster.getRadius() < safeClusterDistance) {
            return enemyCluster.getCombatScoreVs(this, true);
        }
        return -getVectorDistanceSquared(enemyCluster);
    }

    /**
     * Get the distance between the centers of two clusters.
     *
     * @param other Other cluster to compare to.
     * @return Double representing distance between two other clusters.
     */
    double getVectorDistance(Cluster <? extends BetterUnit> other) {
        Vector2f distance = other.getAverageVectorPosition();
        distance.sub(averageVectorPosition);
        return distance.length();
    }

    /**
     * Get the square of the distance between the centers of two clusters.
     *
     * @param other Other cluster to compare to.
     * @return Double representing square of distance between two other clusters.
     */
    double getVectorDistanceSquared(Cluster <? extends BetterUnit> other) {
        Vector2f distance = other.getAverageVectorPosition();
        distance.sub(averageVectorPosition);
        return distance.lengthSquared();
    }

    double getVectorDistanceSquared(Position position) {
        Vector2f distance = new Vector2f(position.getX(), position.getY());
        distance.sub(averageVectorPosition);
        return distance.lengthSquared();
    }

    /**
     * Does one cluster contain units which can attack the other?
     *
     * @param other Other cluster to compare to.
     * @return Boolean if one cluster can attack the other.
     */
    boolean canAttackCluster(Cluster <? extends BetterUnit> other) {
        // An all-cloaked cluster cannot be attacked without a detector, whatever the weapon flags
        // say.
        if (other.hasOnlyCloaked && !canDetect) {
            return false;
        }
        if ((canAttackFlyers && other.hasFlyers) || (canAttackGround && other.hasGround)) {
            return true;
        }

        return false;
    }

    /**
     * Are two clusters able to do anything to each other?
     *
     * @param other Other cluster to compare to.
     * @return Boolean if any way for the clusters to interact.
     */
    boolean canInteractWithCluster(Cluster <? extends BetterUnit> other) {
        // Buildings cannot attack us
        if (!other.canAttackFlyers && !other.canAttackGround && !other.hasGround && hasGround) {
            return false;
        } // If we can't attack them, and they can't attack us, We have no business making these people interact
        else if (!canAttackCluster(other) && !other.canAttackCluster(this)) {
            return false;
        }
        return true;
    }

    /**
     * Does the cluster contain units that can attack the specified unit?
     *
     * @param unit The unit we will check whether classes contains enemy combat units that can attack it.
     * @return boolean representing whether the cluster contains units capable of attacking the unit.
     */
    boolean canAttackUnit(BetterUnit unit) {
        // Not detected and detection is needed
        if (!canDetect && unit.needsDetection()) {
            return false;
        }
        // Bot flying
        if (unit.unitSelf.isFlying()) {
            return canAttackFlyers;
        }
        // Bot on ground
        else {
            return canAttackGround;
        }
    }

    /**
     * Get text to draw on cluster.
     *
     * @return String to draw on cluster.
     */
    String getDrawText() {
        // The first C means only cloaked, and the C after "attacks" means it can detect.
        return String.format("id=%d.%d combat=%.2f adjusted=%.2f\nis %s%s%s%s attacks %s%s%s\nattackSum=%d",
                clusterId,
                clusterRevision,
                combatScore,
                getCombatScore(!isPlayerCluster),
                hasOnlyCloaked ? "C" : "",
                hasFlyers ? "F" : "",
                hasGround ? "G" : "",
                hasTanks ? "T" : "",
                canDetect ? "C" : "",
                canAttackFlyers ? "F" : "",
                canAttackGround ? "G" : "",
                attackSum);
    }

}
