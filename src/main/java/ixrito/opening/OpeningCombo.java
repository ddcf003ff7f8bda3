/*
 * Scores one pairing of a strategy and a Build for a given enemy and map so that openings can be
 * ranked. Each addResult call feeds in one past game. The testScore EMA moves on every game,
 * weighted by how closely the game's context matches. The win/loss counters, per-context EMA
 * scores and notPlayedTime change according to whether that game used this pairing.
 * getCombinedScore weights the context EMAs, with the exact match heaviest, and adds a small bonus
 * for disuse; the get*Score methods return plain win ratios instead.
 */
package ixrito.opening;

import java.util.Objects;

import org.pmw.tinylog.Logger;

class OpeningCombo {
	
	private final String enemyName;
	private final String enemyRace;
	private final String mapHash;
	private final int mapSize;

	final CentralStrategyHandler.StrategyEnum strategy;
	final FixedBuildOrders.Build build;
	

	/**
	 * Every win counter starts at 1 and every loss counter at 0, so the ratios never divide by
	 * zero. The getters treat a total of 1 as no real games, and the string methods subtract 1 to
	 * show real wins.
	 */
	private int exactWins = 1;
	private int exactLosses = 0;
	private int enemyNameWins = 1;
	private int enemyNameLosses = 0;
	private int enemyRaceWins = 1;
	private int enemyRaceLosses = 0;
	private int mapHashWins = 1;
	private int mapHashLosses = 0;
	private int mapSizeWins = 1;
	private int mapSizeLosses = 0;
	private int anyWins = 1;
	private int anyLosses = 0;
	
	/**
	 * testScore starts at 0.90, above the 0.83 of the context scores.
	 */
	private double testScore = 0.90; // BASE STARTING SCORE
	private final double startScore = 0.83;
	/**
	 * Each matching game moves a context score 5% toward 1.0 for a win or 0.0 for a loss. From
	 * 0.83, a win gives 0.83*0.95+0.05 = 0.8385 and a loss gives 0.7885.
	 */
	private final double scoreChange = 0.05; // weighted EMA

	private double exactScore = startScore;
	private double enemyNameScore = startScore;
	private double enemyRaceScore = startScore;
	private double mapHashScore = startScore;
	private double mapSizeScore = startScore;
	private double anyScore = startScore;

	
	/**
	 * Counts games since this pairing was last played. A matching result resets it to 0, and every
	 * other result raises it by one.
	 */
	private int notPlayedTime = 0;
	

	OpeningCombo(String enemyName, String enemyRace, String mapHash, int mapSize, CentralStrategyHandler.StrategyEnum strategy, FixedBuildOrders.Build build) {

		this.enemyName = enemyName;
		this.enemyRace = enemyRace;
		this.mapHash = mapHash;
		this.mapSize = mapSize;

		this.strategy = strategy;
		this.build = build;
		
		Logger.info("Possible opening: " + strategy.toString() + " + " + build.toString());
	}
	
	void addResult(GameResult result) {
		this.addResult(result.enemyName, result.enemyRace, result.mapHash, result.mapSize, result.wonGame, result.strategy, result.build);
	}
	
	void addResult(String enemyName, String enemyRace, String mapHash, int mapSize, boolean wonGame, CentralStrategyHandler.StrategyEnum strategy, FixedBuildOrders.Build build) {

		/* MAKE EMA SCORE UPDATES */
		double testChange = 0.15;
		double testTarget = 0.0;
		
		// weaken the 'test' score's change the more the result's fields differ from this combo's
		if (!this.enemyName.equals(enemyName)) testChange /= 25;
		if (!this.enemyRace.equals(enemyRace)) testChange /= 8;
		if (!Objects.equals(this.mapHash, mapHash)) testChange /= 15;
		if (this.mapSize != mapSize) testChange /= 5;
		
		if (this.strategy == strategy && this.build == build) {
			testTarget = wonGame ? 1.0 : 0.0;
		}
		else {
			// A game played with another pairing pulls this score toward 0.99 if that game was
			// lost, or toward 0.0 if it was won, at 1/250 of the step. For example, such a loss in
			// this exact context moves 0.90 to 0.900054.
			testTarget = wonGame ? 0.0 : 0.99;
			testChange /= 250;
		}
		
		// Same pairing, exact context and a win: 0.90*0.85 + 0.15 = 0.915.
		testScore = (testScore * (1.0 - testChange)) + (testTarget * testChange);
		
		
		
		if (this.strategy == strategy && this.build == build) {
			notPlayedTime = 0;

			double scoreTarget = wonGame ? 1.0 : 0.0;

			// Only a result matching all four context fields updates the exact counters. Each
			// block below checks a single field, so one game can update several counters.
			if (this.enemyName.equals(enemyName) && this.enemyRace.equals(enemyRace) && this.mapHash.equals(mapHash) && this.mapSize == mapSize) {
				if (wonGame) exactWins++; else exactLosses++;
				exactScore = (exactScore * (1.0 - scoreChange)) + (scoreTarget * scoreChange);
			}
			
			if (this.enemyName.equals(enemyName)) {
				if (wonGame) enemyNameWins++; else enemyNameLosses++;
				enemyNameScore = (enemyNameScore * (1.0 - scoreChange)) + (scoreTarget * scoreChange);
			}
			if (this.enemyRace.equals(enemyRace)) {
				if (wonGame) enemyRaceWins++; else enemyRaceLosses++;
				enemyRaceScore = (enemyRaceScore * (1.0 - scoreChange)) + (scoreTarget * scoreChange);
			}
			if (this.mapHash.equals(mapHash)) {
				if (wonGame) mapHashWins++; else mapHashLosses++;
				mapHashScore = (mapHashScore * (1.0 - scoreChange)) + (scoreTarget * scoreChange);
			}
			if (this.mapSize == mapSize) {
				if (wonGame) mapSizeWins++; else mapSizeLosses++;
				mapSizeScore = (mapSizeScore * (1.0 - scoreChange)) + (scoreTarget * scoreChange);
			}
			
			// counts every result for this opening, whatever the context
			if (wonGame) anyWins++; else anyLosses++;
			anyScore = (anyScore * (1.0 - scoreChange)) + (scoreTarget * scoreChange);
		}
		else {
			notPlayedTime++;
		}
	}
	
	double getExactScore() {
		// A total of 1 means only the seeded win is present, so a fixed 0.99 is returned. After
		// one real loss the ratio is 1/2 = 0.5; after two wins and a loss it is 3/4 = 0.75.
		if (exactWins + exactLosses == 1) return 0.99;
		return (double) exactWins / (double) (exactWins + exactLosses);
	}
	
	double getEnemyNameScore() {
		if (enemyNameWins + enemyNameLosses == 1) return 0.99;
		return (double) enemyNameWins / (double) (enemyNameWins + enemyNameLosses);
	}
	
	double getEnemyRaceScore() {
		if (enemyRaceWins + enemyRaceLosses == 1) return 0.99;
		return (double) enemyRaceWins / (double) (enemyRaceWins + enemyRaceLosses);
	}
	
	double getMapHashScore() {
		if (mapHashWins + mapHashLosses == 1) return 0.99;
		return (double) mapHashWins / (double) (mapHashWins + mapHashLosses);
	}
	
	double getMapSizeScore() {
		if (mapSizeWins + mapSizeLosses == 1) return 0.99;
		return (double) mapSizeWins / (double) (mapSizeWins + mapSizeLosses);
	}
	
	double getAnyScore() {
		if (anyWins + anyLosses == 1) return 0.99;
		return (double) anyWins / (double) (anyWins + anyLosses);
	}
	
	double getTestScore() {
		return testScore;
	}
	
	/**
	 * This uses the EMA scores, not the ratio getters. With all six at the 0.83 start the sum is
	 * 0.83*170 = 141.1, and 20 games of disuse add 0.1.
	 */
	double getCombinedScore() {
		return (this.exactScore * 100) + (this.enemyNameScore * 50) + (this.enemyRaceScore * 5) + (this.mapHashScore * 11) + (this.mapSizeScore * 3) + this.anyScore + (notPlayedTime * 0.005);
	}
	
	String toNiceString() {
		// The bracket order is exact, enemy name, map hash, enemy race, map size, any, which
		// differs from the field order.
		return this.strategy.toString() + " + " + this.build.toString() + " (" + (this.enemyNameWins-1) + " wins, " + this.enemyNameLosses + " losses)" + " [" + (this.exactWins-1) + "-" + this.exactLosses + " " + (this.enemyNameWins-1) + "-" + this.enemyNameLosses + " " + (this.mapHashWins-1) + "-" + this.mapHashLosses + " " + (this.enemyRaceWins-1) + "-" + this.enemyRaceLosses + " " + (this.mapSizeWins-1) + "-" + this.mapSizeLosses + " " + (this.anyWins-1) + "-" + this.anyLosses + "]";
	}
	
	@Override
	public String toString() {
		// Returns the same text as toNiceString plus testScore, the combined score and
		// notPlayedTime.
		return this.strategy.toString() + " + " + this.build.toString() + " (" + (this.enemyNameWins-1) + " wins, " + this.enemyNameLosses + " losses)" + " [" + (this.exactWins-1) + "-" + this.exactLosses + " " + (this.enemyNameWins-1) + "-" + this.enemyNameLosses + " " + (this.mapHashWins-1) + "-" + this.mapHashLosses + " " + (this.enemyRaceWins-1) + "-" + this.enemyRaceLosses + " " + (this.mapSizeWins-1) + "-" + this.mapSizeLosses + " " + (this.anyWins-1) + "-" + this.anyLosses + "] testScore=" + testScore + " combinedScore=" + getCombinedScore() + " notPlayedTime=" + notPlayedTime;
	}

}
