package ixrito;

import static ixrito.GameTest.assertLogged;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The programs and jobs that run beside a game: the two offline jobs of ixrito.Main, and ixrito.TestAPI. */
class ToolTest {

	@TempDir
	Path folder;

	/** Every opening is listed once, commented out, in the form the ini file takes. */
	@Test
	void printsAllOpeningsInIniFormat() throws Exception {
		ProgramRun.prepare(folder, null);
		// printIniFile writes to standard output, not to the log.
		List<String> lines = ProgramRun.run(folder, "ixrito.Main", List.of(), "printIniFile").output.lines().toList();

		// Every output line must be an opening. The equal count of distinct lines shows that none
		// repeats.
		assertEquals(79, lines.size());
		assertEquals(79, lines.stream().distinct().count());
		assertTrue(lines.stream().allMatch(l -> l.matches(";opening=[A-Z_0-9]+:[A-Za-z_0-9]+")), lines.toString());
		assertTrue(lines.contains(";opening=OPEN_FORGE_FIRST:PvA_FORGE_FIRST"));
	}

	/**
	 * Without a game, the opponent model scores every opening against the history in the read
	 * folder and logs the sorts. A row it cannot read is skipped with a warning.
	 */
	@Test
	void logsTheOpponentModelOffline() throws Exception {
		// One of the two rows is expected to fail to read, while the OPEN_DRAGOONS win still
		// counts.
		ProgramRun.prepare(folder, null);
		Files.writeString(folder.resolve("bwapi-data/read/results_Steamhammer.csv"),
				"true,Protoss,OPEN_DRAGOONS,NOTHING,Zerg,Steamhammer,4,450a792de0e544b51af5de578061cb8a2f020f32,2,1797000000000\n"
				+ "false,Protoss,OPEN_NOTHING,NOTHING,Zerg,Steamhammer,4,450a792de0e544b51af5de578061cb8a2f020f32,2,1797000000001\n");
		String log = ProgramRun.run(folder, "ixrito.Main", List.of(), "logOpponentModel").log();

		assertLogged(log, "Got IllegalArgumentException trying to read gamelog");
		assertLogged(log, "New sort:");
		assertLogged(log, "OPEN_DRAGOONS + NOTHING (1 wins, 0 losses)");
		assertLogged(log, "New top 3 openings:");
	}

	/** The test program morphs its first larva on frame 1 and leaves the game on frame 5. */
	@Test
	void testAPIMorphsALarvaAndLeaves() throws Exception {
		// TestAPI needs no bwapi-data folders, and its result is its standard output.
		ProgramRun run = ProgramRun.run(folder, "ixrito.TestAPI", List.of("-Dbwapi.race=Zerg"));

		// leaveGame on frame 5 takes effect in the next loop. BWClient still steps to frame 6 and
		// calls onFrame before onEnd. onUnitMorph for the frame-1 morph comes in frame 2's events.
		assertEquals(List.of("0: Zerg_Larva", "1: Zerg_Larva", "after morph: Zerg_Egg", "onUnitMorph at 2: Zerg_Egg",
				"2: Zerg_Egg", "3: Zerg_Egg", "4: Zerg_Egg", "5: Zerg_Egg", "6: Zerg_Egg"), run.output.lines().toList());
	}
}
