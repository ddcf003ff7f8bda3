package bwapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the JBWAPI class Player, written for this project: one side of the game stand-in
 * (there is exactly one object per player), with its bank, supply, research and upgrades.
 */
public class Player {
	private final Game game;
	private final String name;
	private final Race race;
	private final TilePosition startLocation;
	int minerals, gas, gatheredMinerals, gatheredGas, killScore;
	final Set<TechType> researched = new HashSet<>();
	final Set<TechType> researching = new HashSet<>();
	final Set<UpgradeType> upgrading = new HashSet<>();
	final Map<UpgradeType, Integer> upgrades = new HashMap<>();

	Player(Game game, String name, Race race, TilePosition startLocation) {
		this.game = game;
		this.name = name;
		this.race = race;
		this.startLocation = startLocation;
	}

	public String getName() { return name; }
	public Race getRace() { return race; }
	public TilePosition getStartLocation() { return startLocation; }
	public boolean isNeutral() { return this == game.neutral; }
	/**
	 * Counts every other non-neutral player as an enemy, unlike BWAPI, which checks alliances.
	 */
	public boolean isEnemy(Player other) { return !isNeutral() && !other.isNeutral() && other != this; }
	public int minerals() { return minerals; }
	public int gas() { return gas; }
	public int gatheredMinerals() { return gatheredMinerals; }
	public int gatheredGas() { return gatheredGas; }
	public int getKillScore() { return killScore; }
	public int getCustomScore() { return 0; }

	/** Half units, counting units in training and in eggs. */
	public int supplyUsed() {
		int used = 0;
		for (Unit u : game.units) {
			if (u.player == this && u.alive) {
				used += u.supplyTaken();
			}
		}
		return used;
	}

	public int supplyTotal() {
		int total = 0;
		for (Unit u : game.units) {
			if (u.player == this && u.alive && u.working()) {
				total += u.type.supplyProvided();
			}
		}
		return Math.min(total, 400);
	}

	public boolean hasResearched(TechType tech) {
		return researched.contains(tech) || (tech.whatResearches() == UnitType.None && tech != TechType.None && tech != TechType.Unknown);
	}
	public boolean isResearching(TechType tech) { return researching.contains(tech); }
	public boolean isUpgrading(UpgradeType upgrade) { return upgrading.contains(upgrade); }
	public int getUpgradeLevel(UpgradeType upgrade) { return upgrades.getOrDefault(upgrade, 0); }
	public int getMaxUpgradeLevel(UpgradeType upgrade) { return upgrade.maxRepeats(); }

	public List<Unit> getUnits() {
		List<Unit> list = new ArrayList<>();
		for (Unit u : game.units) {
			if (u.player == this && u.alive) {
				list.add(u);
			}
		}
		return list;
	}

	boolean canAfford(int m, int g) { return minerals >= m && gas >= g; }
	void pay(int m, int g) { minerals -= m; gas -= g; }

	@Override
	public String toString() { return name; }
}
