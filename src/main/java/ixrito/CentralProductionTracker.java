package ixrito;

import bwapi.Game;
import bwapi.UnitType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps count of what was made and seen, and measures income and army production.
 */
public class CentralProductionTracker {
	/**
	 * Army production figures halve in this many frames, so they show what was made lately.
	 */
	private static final double PRODUCTION_HALF_LIFE = 1500.0;
	private static final int INCOME_SAMPLE_FRAMES = 24;
	/**
	 * 20 samples of 24 frames: income is averaged over the last 480 frames.
	 */
	private static final int INCOME_SAMPLES = 20;
	private static final int RECENT_ENEMY_COMBAT_UNITS = 50;

	private Game game;

	/**
	 * The type each own unit was last registered with, by unit ID. A unit is counted again when it
	 * comes with another type: a morph, or a cancelled Zerg building that is a Drone again. A
	 * completion event finds its type already there.
	 */
	private final Map<Integer, UnitType> registeredTypes = new HashMap<>();
	private final Map<UnitType, Integer> producedCounts = new HashMap<>();
	private final Map<UnitType, Integer> lastMadeFrame = new HashMap<>();
	/**
	 * A forgotten enemy comes back as a new EnemyUnit, so enemies are told apart by unit ID.
	 */
	private final Set<Integer> seenEnemyIDs = new HashSet<>();
	private final Deque<EnemyUnit> recentEnemyCombatUnits = new ArrayDeque<>();
	/**
	 * Frame, gathered minerals and gathered gas, oldest first.
	 */
	private final Deque<int[]> incomeSamples = new ArrayDeque<>();

	private double mineralsPerTick = 0;
	private double gasPerTick = 0;
	private double playerArmyProduction = 0;
	private double enemyArmyProduction = 0;
	private int lastUpdateFrame = 0;

	/**
	 * Must run before update or addPlayerUnit, since both read the game and would fail on a null
	 * one.
	 */
	void initialize(Game game) {
		this.game = game;
	}

	void update() {
		int frame = game.getFrameCount();
		// Decay covers all frames since the last update, so skipped frames still fade. After 1500
		// frames a value is halved, and after 3000 it is quartered.
		double decay = Math.pow(0.5, (frame - lastUpdateFrame) / PRODUCTION_HALF_LIFE);
		playerArmyProduction *= decay;
		enemyArmyProduction *= decay;
		lastUpdateFrame = frame;

		// Takes a sample at most every 24 frames, and always on the first update.
		if (incomeSamples.isEmpty() || frame >= incomeSamples.getLast()[0] + INCOME_SAMPLE_FRAMES) {
			incomeSamples.addLast(new int[] { frame, game.self().gatheredMinerals(), game.self().gatheredGas() });
			if (incomeSamples.size() > INCOME_SAMPLES) {
				incomeSamples.removeFirst();
			}
			// The gathered totals only grow, so the oldest and newest samples give a rate. For
			// example, 480 minerals over 480 frames gives 1.0 per tick.
			int[] first = incomeSamples.getFirst();
			int[] last = incomeSamples.getLast();
			// The first sample alone gives no income yet, rather than a division by zero.
			int frames = Math.max(1, last[0] - first[0]);
			mineralsPerTick = (double) (last[1] - first[1]) / frames;
			gasPerTick = (double) (last[2] - first[2]) / frames;
		}
	}

	/**
	 * @param completed true for a completion event. It is not needed: a unit is counted when it
	 *                  is registered with a new type, whichever event that is.
	 */
	void addPlayerUnit(BotUnit bot, boolean completed) {
		UnitType type = bot.getUnitType();
		// put returns the type held before. A repeated event with the same unit and type counts
		// nothing.
		if (registeredTypes.put(bot.unitSelf.getID(), type) != type) {
			producedCounts.merge(type, 1, Integer::sum);
			lastMadeFrame.put(type, game.getFrameCount());
			// A morph adds the new type's strength on top of what the old type added.
			playerArmyProduction += CombatSim.getGenericCombatStrengthInArmy(bot);
		}
	}

	void addEnemyUnit(EnemyUnit enemy) {
		// add is false for a known ID, so each enemy unit counts once, even after it morphs.
		if (!seenEnemyIDs.add(enemy.unitSelf.getID())) {
			return;
		}
		double strength = CombatSim.getGenericCombatStrengthInArmy(enemy);
		// Workers, buildings and other units that do not fight stay out of the recent units.
		if (strength > 0) {
			enemyArmyProduction += strength;
			recentEnemyCombatUnits.addLast(enemy);
			// Holds at most 50 units; the oldest drops out first.
			if (recentEnemyCombatUnits.size() > RECENT_ENEMY_COMBAT_UNITS) {
				recentEnemyCombatUnits.removeFirst();
			}
		}
	}

	/**
	 * Start units included; never decreases when units die.
	 */
	public int getPlayerProducedUnitCount(UnitType type) {
		return producedCounts.getOrDefault(type, 0);
	}

	/**
	 * @return the frame the latest unit of the type was first registered, or -1 if none was
	 */
	int getWhenWasLastMade(UnitType type) {
		return lastMadeFrame.getOrDefault(type, -1);
	}

	double getMineralsPerTick() {
		return mineralsPerTick;
	}

	double getGasPerTick() {
		return gasPerTick;
	}

	/**
	 * Combat strength of the own army units made lately, fading with a half-life of 1500 frames.
	 */
	double getPlayerArmyProduction() {
		return playerArmyProduction;
	}

	/**
	 * Enemy production cannot be seen, so the combat strength of enemy army units first seen
	 * lately stands for it, fading like the player's.
	 */
	double getEnemyArmyProduction() {
		return enemyArmyProduction;
	}

	/**
	 * The last 50 enemy combat units seen, oldest first. The units keep their current type, so a
	 * morphed unit counts as what it became.
	 */
	Deque<EnemyUnit> getRecentEnemyCombatUnits() {
		// This is the live deque, so callers see later additions and removals.
		return recentEnemyCombatUnits;
	}
}
