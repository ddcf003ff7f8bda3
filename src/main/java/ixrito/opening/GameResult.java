/*
 * Immutable record of one finished game: outcome, own race, strategy, Build, enemy race and name,
 * map size and hash, bot version and timestamp. OpeningCombo.addResult reads it field by field.
 */
package ixrito.opening;

class GameResult implements Comparable<GameResult> {

	final boolean wonGame;
	final String selfRace;
	final CentralStrategyHandler.StrategyEnum strategy;
	final FixedBuildOrders.Build build;
	final String enemyRace;
	final String enemyName;
	final int mapSize;
	final String mapHash;
	final int botVersion;
	final long timestamp;
	
	GameResult(boolean wonGame, String selfRace, CentralStrategyHandler.StrategyEnum strategy, FixedBuildOrders.Build build, String enemyRace, String enemyName, int mapSize, String mapHash, int botVersion, long timestamp) {
		this.wonGame = wonGame;
		this.selfRace = selfRace;
		this.strategy = strategy;
		this.build = build;
		this.enemyRace = enemyRace;
		this.enemyName = enemyName;
		this.mapSize = mapSize;
		this.mapHash = mapHash;
		this.botVersion = botVersion;
		this.timestamp = timestamp;
	}
	
	/**
	 * Results are ordered oldest first by timestamp alone. Two results with equal timestamps
	 * compare as 0 even if every other field differs.
	 */
	@Override
	public int compareTo(GameResult o) {
		if (this.timestamp > o.timestamp) return 1;
		if (this.timestamp < o.timestamp) return -1;
		return 0;
	}
	
}
