package ixrito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Whole games of the bot against the game stand-in, started as a user starts them. */
class GameTest {

	@TempDir
	Path folder;

	/**
	 * The bot mines, plays its fixed opening, builds, trains, finds and destroys the enemy, and
	 * at the end logs the result and appends it to the opponent history. Forge first places its
	 * cannons at the spots the strategy asks for.
	 */
	@ParameterizedTest
	@CsvSource({
		"Protoss, NORMAL_PLAY:PvA_2_GATE, Protoss_Gateway",
		"Protoss, OPEN_FORGE_FIRST:PvA_FORGE_FIRST, Protoss_Photon_Cannon",
		"Terran, NORMAL_PLAY:TvA_2_RAX, Terran_Barracks",
		"Zerg, NORMAL_PLAY:ZvA_9_POOL, Zerg_Spawning_Pool" })
	void winsAWholeGame(String race, String opening, String firstBuilding) throws Exception {
		// The opening is written as strategy and build joined by ':'.
		ProgramRun.prepare(folder, "opening=" + opening + "\n");
		ProgramRun game = ProgramRun.run(folder, "ixrito.Main",
				List.of("-Dbwapi.race=" + race, "-Dbwapi.frames=20000"));
		String log = game.log();

		assertLogged(log, "Config file opening: " + opening);
		assertLogged(log, "Fixed build order over at frame");
		assertLogged(log, " - " + firstBuilding);
		// JUnit builds the message only on failure, so indexOf is never -1 there.
		assertFalse(log.contains("Caught exception"), () -> log.substring(log.indexOf("Caught exception")));
		assertLogged(log, "sanity errors = 0");
		assertLogged(log, "Game ended, I won.");
		List<String> history = game.history("Opponent");
		assertEquals(1, history.size());
		assertTrue(history.get(0).startsWith("true," + race + "," + opening.replace(':', ',') + ",Terran,Opponent,2,"), history.get(0));
	}

	/**
	 * A game that reaches the frame cap is lost. The next game reads that history from the read
	 * folder, scores the opening it lost with, and writes the history on with its own row.
	 */
	@Test
	void learnsFromTheOpponentHistory() throws Exception {
		ProgramRun.prepare(folder, "opening=OPEN_ZEALOTS:PvA_FASTER_GATES\n");
		// 300 frames is too short to win, so the game ends at the cap as a loss.
		ProgramRun first = ProgramRun.run(folder, "ixrito.Main", List.of("-Dbwapi.frames=300"));
		assertLogged(first.log(), "Game ended, I lost.");
		assertEquals(1, first.history("Opponent").size());

		// The second game reads the history from the read folder.
		Files.move(folder.resolve("bwapi-data/write/results_Opponent.csv"), folder.resolve("bwapi-data/read/results_Opponent.csv"));
		// Without the ini file, the opening is chosen from the history.
		Files.delete(folder.resolve("bwapi-data/AI/madmix.ini"));
		// The log read next then holds only the second game.
		Files.delete(folder.resolve("bwapi-data/write/log.txt"));
		ProgramRun second = ProgramRun.run(folder, "ixrito.Main", List.of("-Dbwapi.frames=300"));
		String log = second.log();

		assertLogged(log, "OPEN_ZEALOTS + PvA_FASTER_GATES (0 wins, 1 losses)");
		assertLogged(log, "Best opening: ");
		// The opening with 0 wins and 1 loss is expected not to be chosen.
		assertFalse(log.contains("Best opening: OPEN_ZEALOTS + PvA_FASTER_GATES"), log);
		// The second game writes the row it read plus its own.
		assertEquals(2, second.history("Opponent").size());
	}

	/**
	 * The opening can also be given as a strategy and a build key. A key that starts with ';' is
	 * skipped, and an unknown key is only warned of.
	 */
	@Test
	void readsTheOpeningFromStrategyAndBuildKeys() throws Exception {
		// The ';' line is skipped, so Strategy and build give the opening.
		ProgramRun.prepare(folder, ";opening=OPEN_ZEALOTS:PvA_FASTER_GATES\nStrategy=OPEN_DRAGOONS\nbuild=NOTHING\ncolour=red\n");
		String log = ProgramRun.run(folder, "ixrito.Main", List.of("-Dbwapi.frames=200")).log();

		assertLogged(log, "Unknown property: colour = red");
		assertLogged(log, "Config file opening: OPEN_DRAGOONS:NOTHING");
	}

	/**
	 * On an island map the enemy main has no choke: a cannon rush still finds its hidden spot
	 * there, and Zerg's quick drop waits for Ventral Sacs before its overlords count as
	 * transports, so it does not move on to carriers at once.
	 */
	@Test
	void opensOnAnIslandMap() throws Exception {
		String map = new String(GameTest.class.getResourceAsStream("/bwapi/standin.map").readAllBytes());
		Files.writeString(folder.resolve("island.map"), map.replace(",,", "##"));
		ProgramRun.prepare(folder, "opening=OPEN_CANNON_RUSH:PvA_CANNON_RUSH_B\n");
		String log = ProgramRun.run(folder, "ixrito.Main", List.of("-Dbwapi.map=island.map", "-Dbwapi.frames=1500")).log();

		assertLogged(log, "Map is an island-map!");
		assertLogged(log, "New best hidden tile");
		assertFalse(log.contains("Caught exception"), log);

		ProgramRun.prepare(folder, "opening=OPEN_QUICK_DROP:NOTHING\n");
		// Deleted so the checks below see only the Zerg game.
		Files.delete(folder.resolve("bwapi-data/write/log.txt"));
		log = ProgramRun.run(folder, "ixrito.Main", List.of("-Dbwapi.race=Zerg", "-Dbwapi.map=island.map", "-Dbwapi.frames=300")).log();

		assertLogged(log, "Put boostFirstMap Ventral_Sacs");
		assertFalse(log.contains("Put boostFirstMap Carrier_Capacity"), log);
	}

	/** A greeting or a "gg" from the opponent gets an answer in kind, other lines none. */
	@ParameterizedTest
	@CsvSource({ "'hi, gl hf', gl hf", "GG WP, gg", "what a map," })
	void answersTheOpponentsChat(String line, String reply) throws Exception {
		ProgramRun.prepare(folder, null);
		ProgramRun game = ProgramRun.run(folder, "ixrito.Main",
				List.of("-Dbwapi.enemy.chat=" + line, "-Dbwapi.frames=200"));
		String log = game.log();

		assertLogged(log, "Chat received: " + line);
		// JUnit passes the empty second column of "what a map," as null. The quotes keep the comma
		// inside "hi, gl hf".
		if (reply == null) {
			assertFalse(log.contains("Chat reply sent"), log);
		} else {
			assertLogged(log, "Chat reply sent: " + reply);
		}
	}

	static void assertLogged(String log, String text) {
		assertTrue(log.contains(text), () -> "not in the log: " + text);
	}
}
