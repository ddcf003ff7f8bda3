package ixrito;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts one of the project's programs the way a user does: in its own process, since both
 * programs end the JVM with System.exit, and in a working folder that has bwapi-data/AI, read and
 * write. Assertions are on, so an assert that fails in the bot ends the game.
 */
class ProgramRun {

	final Path folder;
	final String output;

	private ProgramRun(Path folder, String output) {
		this.folder = folder;
		this.output = output;
	}

	/** Makes the bot's folders in the given working folder; the ini file only when given. */
	static Path prepare(Path folder, String iniFile) throws IOException {
		// createDirectories does nothing for folders that already exist, so prepare can run again
		// on the same folder.
		for (String dir : new String[] {"AI", "read", "write"}) {
			Files.createDirectories(folder.resolve("bwapi-data").resolve(dir));
		}
		// writeString replaces an existing ini. With null, the earlier ini stays.
		if (iniFile != null) {
			Files.writeString(folder.resolve("bwapi-data/AI/madmix.ini"), iniFile);
		}
		return folder;
	}

	/** Runs mainClass with the game settings (-D...) and program arguments, and waits for its end. */
	static ProgramRun run(Path folder, String mainClass, List<String> settings, String... args) throws IOException, InterruptedException {
		// The child uses this JVM and its class path, so the bot and the stub classes are found.
		List<String> command = new ArrayList<>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-ea", "-cp", System.getProperty("java.class.path")));
		command.addAll(settings);
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so a full pipe cannot stall the child.
		String output = new String(process.getInputStream().readAllBytes());
		// A nonzero exit fails the test and shows the output.
		assertEquals(0, process.waitFor(), output);
		return new ProgramRun(folder, output);
	}

	String log() throws IOException {
		return Files.readString(folder.resolve("bwapi-data/write/log.txt"));
	}

	/** The rows of the opponent history the game wrote for the given enemy. */
	List<String> history(String enemyName) throws IOException {
		return Files.readAllLines(folder.resolve("bwapi-data/write/results_" + enemyName + ".csv"));
	}
}
