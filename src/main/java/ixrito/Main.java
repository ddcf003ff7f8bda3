/*
 * Starts the bot process. It sets up file logging, runs one of two offline jobs if the first
 * argument names it, and then creates the game listener. Any exception is logged and its stack
 * trace printed instead of leaving main.
 */
package ixrito;

import ixrito.opening.OpponentModeler;

import java.util.Locale;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.writers.FileWriter;

/** Main application class. */
public class Main
{
	public static void main(final String[] args)
    {
		try
		{
			// The US locale is set both as the JVM default and on the logger, so numbers in log
			// lines are formatted the same on any host.
			Locale.setDefault(Locale.US);
			Configurator.currentConfig()
		    	.writer(new FileWriter("bwapi-data/write/log.txt", true, false))
		    	.level(Level.INFO)
		    	.locale(Locale.US)
		    	.activate(); // Activating TinyLog Configuration
			// The second call starts from the active configuration, so it keeps the appended log
			// file and INFO level and only adds a writing thread.
			Configurator.currentConfig()
		    	.writingThread("main", 1)
		    	.activate(); // Activating TinyLog Configuration
			
			Logger.info("MadMix started.");
			// Two offline jobs instead of a game; each of them exits when done.
			if (args.length > 0 && args[0].equals("printIniFile"))
			{
				CentralIntelligence.centralStrategyHandler.printIniFile();
			}
			if (args.length > 0 && args[0].equals("logOpponentModel"))
			{
				OpponentModeler.initialize(null);
			}
			 
			new IxritoBWListener();
	        Logger.info("BWListener created.");
		}
		catch(Exception e)
		{
			Logger.warn("Caught exception in main: " + e.toString());
			e.printStackTrace();
		}
    }
}
