package ixrito;

import bwapi.Game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Groups the own and the enemy units into clusters by position, every unit in one cluster of its
 * side, and lets the player clusters pick their targets.
 */
class CentralClusterHandler {
	/**
	 * Cache for Cluster.getCombatScoreVs. Its key does not change with health or status, so it is
	 * cleared every 25 frames.
	 */
	final Map<String, Double> clusterStrengthVsMap = new HashMap<>();

	private final Set<Cluster<BotUnit>> playerClusters = new HashSet<>();
	private final Set<Cluster<EnemyUnit>> enemyClusters = new HashSet<>();
	/**
	 * Shared by both sides, so that no two clusters have the same id in the cache keys.
	 */
	private int clusterCounter = 1;
	private Game game;

	/**
	 * Clusters are only made once units arrive: they need the map grids, which do not exist yet.
	 */
	void initialize(Game game) {
		this.game = game;
	}

	void update() {
		// Frame 0 counts too, so the cache starts empty.
		if (game.getFrameCount() % 25 == 0) {
			clusterStrengthVsMap.clear();
		}
		// Dead clusters are removed before placement, so no unit can join one from these sets.
		playerClusters.removeIf(c -> !c.update());
		enemyClusters.removeIf(c -> !c.update());
		CentralIntelligence.allBotUnits.stream().filter(BetterUnit::isAlive)
				.forEach(b -> placeUnit(b, playerClusters, true));
		CentralIntelligence.allEnemyUnits.stream().filter(BetterUnit::isAlive)
				.forEach(e -> placeUnit(e, enemyClusters, false));
		// Merging runs after placement, so a new one-unit cluster can be absorbed in the same
		// frame.
		mergeClusters(playerClusters, CentralIntelligence.allBotUnits);
		mergeClusters(enemyClusters, CentralIntelligence.allEnemyUnits);
		// Targets are picked only once both sides are settled for the frame.
		playerClusters.forEach(c -> c.updatePlayerCluster(playerClusters, enemyClusters));
	}

	/**
	 * New units are placed at once rather than waiting for the next update.
	 */
	void updateNewBot(BotUnit bot) {
		placeUnit(bot, playerClusters, true);
	}

	void updateNewEnemy(EnemyUnit enemy) {
		placeUnit(enemy, enemyClusters, false);
	}

	Optional<Cluster<BotUnit>> getStrongestPlayerCluster(boolean includeStatic) {
		return getStrongestCluster(playerClusters, includeStatic);
	}

	Optional<Cluster<EnemyUnit>> getStrongestEnemyCluster(boolean includeStatic) {
		return getStrongestCluster(enemyClusters, includeStatic);
	}

	/**
	 * Units that die between two updates can leave a cluster empty, and an empty cluster has no
	 * position, so those are skipped.
	 */
	private <T extends BetterUnit> Optional<Cluster<T>> getStrongestCluster(Set<Cluster<T>> clusters,
			boolean includeStatic) {
		return clusters.stream().filter(c -> c.clusterSize() > 0)
				.max(Comparator.comparingDouble(c -> c.getCombatScore(includeStatic)));
	}

	/**
	 * A unit that is still inside its cluster stays there. Otherwise it goes to the nearest
	 * cluster of its side that holds it, or to a new cluster.
	 */
	@SuppressWarnings("unchecked")
	private <T extends BetterUnit> void placeUnit(T unit, Set<Cluster<T>> clusters, boolean isPlayerCluster) {
		// The cast holds only while each side's units are put only into that side's clusters.
		Cluster<T> current = (Cluster<T>) unit.getCluster();
		if (current != null && current.containsBot(unit)) {
			return;
		}
		// The current cluster is left out because it no longer holds the unit.
		Cluster<T> cluster = clusters.stream().filter(c -> c != current && c.containsBot(unit))
				.min(Comparator.comparingDouble(c -> unit.getVectorDistanceSquared(c.getAverageVectorPosition())))
				.orElse(null);
		if (cluster == null) {
			cluster = new Cluster<>(clusterCounter++, isPlayerCluster);
			clusters.add(cluster);
		}
		unit.setCluster(cluster);
		// Entering only moves the average position, while containsBot and the distances use the
		// vector position.
		cluster.updateAverageVectorPosition();
	}

	/**
	 * Clusters whose centres are closer than the larger radius become one: the smaller one's units
	 * move to the larger one. Empty clusters are dropped.
	 */
	@SuppressWarnings("unchecked")
	private <T extends BetterUnit> void mergeClusters(Set<Cluster<T>> clusters, Set<T> units) {
		List<Cluster<T>> bySize = new ArrayList<>(clusters);
		// Largest first, so units always move from a smaller cluster into a larger one; the order
		// of equal sizes is unspecified.
		bySize.sort(Comparator.comparingInt((Cluster<T> c) -> c.clusterSize()).reversed());
		Map<Cluster<T>, Cluster<T>> mergeInto = new HashMap<>();
		for (int i = 0; i < bySize.size(); i++) {
			Cluster<T> larger = bySize.get(i);
			// A cluster merged away takes in no others. A target is never merged itself, so one
			// pass of moves is enough.
			if (mergeInto.containsKey(larger)) {
				continue;
			}
			for (int j = i + 1; j < bySize.size(); j++) {
				Cluster<T> smaller = bySize.get(j);
				if (!mergeInto.containsKey(smaller)
						&& larger.getVectorDistance(smaller) < Math.max(larger.getRadius(), smaller.getRadius())) {
					mergeInto.put(smaller, larger);
				}
			}
		}
		// Iterates over the units, not the clusters, so every unit of a merged cluster is moved.
		for (T unit : units) {
			Cluster<T> larger = mergeInto.get(unit.getCluster());
			if (larger != null) {
				unit.setCluster(larger);
			}
		}
		// Units that moved out can leave other clusters empty too.
		clusters.removeIf(c -> c.clusterSize() == 0);
		// Each receiving cluster is refreshed once, even if it took in several.
		new HashSet<>(mergeInto.values()).forEach(Cluster::update);
	}
}
