/*
 * Picks the opening strategy and build for a game from past game records, and appends each
 * finished game to those records. initialize reads every stored result and keeps those whose own
 * race matches the current one. It feeds each kept result into every candidate strategy/build
 * pair, ranks the pairs three ways for logging, then stores one choice in static fields.
 * getStrategy and getBuild read that choice, and writeOnEnd writes it out again with the result,
 * so initialize must run first. Without a game it uses fixed sample values, logs the rankings and
 * exits the process.
 */
package ixrito.opening;

import ixrito.CentralIntelligence;
import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;

import bwapi.Game;
import bwapi.Race;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Logger;

public class OpponentModeler {
    /**
     * Column order of the CSV game logs; no header row is read or written, so writeOnEnd must
     * print fields in exactly this order.
     */
    enum GameLogHeaders{WonGame,SelfRace,Strategy,Build,EnemyRace,EnemyName,MapSize,MapHash,BotVersion,Timestamp}
    
    /**
     * Chosen opening and its description, set once by initialize and read by the getters and
     * writeOnEnd.
     */
    private static StrategyEnum storedStrategy = null;
    private static Build storedBuild = null;
    private static String opponentModelString = "";

    public static void initialize(Game game) {
    	// Only a readable marker file in the read folder switches to human-opponent mode, which
    	// later makes writeOnEnd use the shared gamelog.csv instead of a per-opponent file.
    	if (Paths.get("bwapi-data", "read", "schnail.env").toFile().canRead()){
        	Logger.info("Playing on SCHNAIL!");
        	if (game!=null && "Anonymous AI".equals(game.self().getName())) {
        		CentralIntelligence.userConfig.resetForRanked();
        	}
        	// fewerBuilds is the negation of the config's all-builds flag.
        	CentralIntelligence.fewerBuilds = !CentralIntelligence.userConfig.getAllBuilds();
        	CentralIntelligence.opponentIsHuman = true;
        }
    	
		List<OpeningCombo> openings = getAllOpenings(game);
		assert(!openings.isEmpty());
		
		List<GameResult> results = getAllResults();
		
		// Defaults to Protoss without a game, matching the sample self race used in
		// getAllOpenings.
		String gameSelfRace = game!=null ? game.self().getRace().toString() : Race.Protoss.toString();
		
		// Results from games played as another race are dropped; every kept result goes to every
		// opening, leaving the per-opening scoring to OpeningCombo.
		for (GameResult result : results) {
			if (gameSelfRace.equals(result.selfRace)) {
				for (OpeningCombo opening : openings) {
					opening.addResult(result);
				}
			}
		}
		
		// old scoring
		Collections.shuffle(openings);
		// Highest exact score first; each later score only breaks ties left by the earlier ones.
		openings.sort(Comparator.comparingDouble(OpeningCombo::getExactScore).
				thenComparing(Comparator.comparingDouble(OpeningCombo::getEnemyNameScore)).
				thenComparing(Comparator.comparingDouble(OpeningCombo::getMapHashScore)).
				thenComparing(Comparator.comparingDouble(OpeningCombo::getEnemyRaceScore)).
				thenComparing(Comparator.comparingDouble(OpeningCombo::getMapSizeScore)).
				thenComparing(Comparator.comparingDouble(OpeningCombo::getAnyScore)).
				reversed());
		// Needs at least three openings, while the assert above only guarantees one.
		String oldBest = "\n1st: "+openings.get(0) + "\n2nd: "+openings.get(1) + "\n3rd: "+openings.get(2);
		String oldSort = "";
		for (OpeningCombo opening : openings){
			oldSort += "\n" + opening;
		}
		
		// new test scoring
		Collections.shuffle(openings);
		openings.sort(Comparator.comparingDouble(OpeningCombo::getTestScore).reversed());
		String testBest = "\n1st: "+openings.get(0) + "\n2nd: "+openings.get(1) + "\n3rd: "+openings.get(2);
		String testSort = "";
		for (OpeningCombo opening : openings){
			testSort += "\n" + opening;
		}
		
		// new combined scoring
		Collections.shuffle(openings);
		openings.sort(Comparator.comparingDouble(OpeningCombo::getCombinedScore).reversed());
		String newBest = "\n1st: "+openings.get(0) + "\n2nd: "+openings.get(1) + "\n3rd: "+openings.get(2);
		String newSort = "";
		for (OpeningCombo opening : openings){
			newSort += "\n" + opening;
		}
		
		Logger.info("Old sort:"+oldSort);
		Logger.info("Test sort:"+testSort);
		Logger.info("New sort:"+newSort);
		Logger.info("Old top 3 openings:"+oldBest);
		Logger.info("Test top 3 openings:"+testBest);
		Logger.info("New top 3 openings:"+newBest);
		
		// without a game only the statistics are logged, then the program ends
		if (game == null) {
			// Passing true waits for the logging thread to write the queued lines before
			// System.exit stops the process.
			Configurator.shutdownWritingThread(true);
			System.exit(0);
		}

		// Priority is config opening, then money map, then the best-ranked pair in a one-enemy
		// game, then normal play.
		if (CentralIntelligence.userConfig.hasOpening()) {
			// use config opening
			OpponentModeler.setStrategy(CentralIntelligence.userConfig.getStrategy());
			OpponentModeler.setBuild(CentralIntelligence.userConfig.getBuild());
			opponentModelString = "Config file opening: " + storedStrategy + ":" + storedBuild;
		} else if (CentralIntelligence.centralRegionHandler.getMapIsMoney()) {
			// use normal opening
			OpponentModeler.setStrategy(StrategyEnum.NORMAL_PLAY);
			OpponentModeler.setBuild(Build.NOTHING);
			opponentModelString = "Money map detected, using normal opening.";
		} else if (game.enemies().size() == 1) {
			// use best opening
			OpeningCombo bestOpening = openings.get(0);
			OpponentModeler.setStrategy(bestOpening.strategy);
			OpponentModeler.setBuild(bestOpening.build);
			opponentModelString = "Best opening: " + bestOpening.toNiceString();

			if (bestOpening.strategy != storedStrategy || bestOpening.build != storedBuild) {
				opponentModelString = "Custom opening: " + storedStrategy + ":" + storedBuild;
			}
		} else {
			// use normal opening
			OpponentModeler.setStrategy(StrategyEnum.NORMAL_PLAY);
			OpponentModeler.setBuild(Build.NOTHING);
			opponentModelString = "FFA with " + game.enemies().size() + " enemies, using normal opening.";
		}
		Logger.info(opponentModelString);
	}

    private static List<OpeningCombo> getAllOpenings(Game game){
    	Race selfRace = game!=null ? game.self().getRace() : Race.Protoss;
		String enemyName = game!=null ? game.enemy().getName() : "Steamhammer";
		Race enemyRace    = game!=null ? game.enemy().getRace() : Race.Zerg;
		String mapHash = game!=null ? game.mapHash() : "450a792de0e544b51af5de578061cb8a2f020f32";
		// Map size here is the number of start locations, e.g. 4 on a four-player map.
		int    mapSize = game!=null ? game.getStartLocations().size() : 4;
		List<OpeningCombo> openings = new ArrayList<>();
		// One OpeningCombo per allowed strategy/build pair, each carrying the current enemy name,
		// race, map hash and map size.
		for (StrategyEnum strategy : CentralStrategyHandler.getPossibleStrategies(selfRace, enemyRace)){
			for (Build build : CentralIntelligence.centralStrategyHandler.getPossibleBuilds(game, strategy)){
				openings.add(new OpeningCombo(
						enemyName,
						enemyRace.toString(),
						mapHash,
						mapSize,
						strategy,
						build)
					);
			}
		}
		return openings;
    }
    
    private static void getResultsFromFile(Path readPath, List<GameResult> results){
    	Logger.info("Reading results from "+readPath.toString());
		long fakeTimestamp = 0;
        if(readPath.toFile().canRead()) {
            try (Reader in = new FileReader(readPath.toFile())) {
    			// Column names come from GameLogHeaders, so the first line of the file is parsed
    			// as data, not as a header.
    			Iterable<CSVRecord> records = CSVFormat.DEFAULT
    					.withHeader(GameLogHeaders.class)
    					.parse(in);
    			for (CSVRecord record : records) {
    				// A bad row, such as an unknown strategy name or a non-numeric map size,
    				// throws IllegalArgumentException and is skipped while the remaining rows are
    				// still read.
    				try{
    					boolean wonGame = Boolean.valueOf(record.get(GameLogHeaders.WonGame));
    					String selfRace = record.get(GameLogHeaders.SelfRace);
    					StrategyEnum strategy = StrategyEnum.valueOf(record.get(GameLogHeaders.Strategy));
    					Build build = Build.valueOf(record.get(GameLogHeaders.Build));
    					String enemyRace = record.get(GameLogHeaders.EnemyRace);
    					String enemyName = record.get(GameLogHeaders.EnemyName);
    					int mapSize = Integer.valueOf(record.get(GameLogHeaders.MapSize));
    					String mapHash = record.get(GameLogHeaders.MapHash);
    					int botVersion = Integer.valueOf(record.get(GameLogHeaders.BotVersion));
    					long timestamp = ++fakeTimestamp;
    					// Only rows of version 2 or higher read the Timestamp column, so version 1
    					// rows need no value there.
    					if (botVersion>1){
    						timestamp = Long.valueOf(record.get(GameLogHeaders.Timestamp));
    					}
    					
    					Logger.debug("Read from gamelog: " +
    							wonGame+" : "+
    							selfRace+" : "+
    							strategy.toString()+" : "+
    							build.toString()+" : "+
    							enemyRace+" : "+
    							enemyName+" : "+
    							mapSize+" : "+
    							mapHash+" : "+
    							botVersion+" : "+
    							timestamp);
    					
    					results.add(new GameResult(
    							wonGame,
    							selfRace,
    							strategy,
    							build,
    							enemyRace,
    							enemyName,
    							mapSize,
    							mapHash,
    							botVersion,
    							timestamp
    							));
    				} catch (IllegalArgumentException e){
    					Logger.warn("Got IllegalArgumentException trying to read gamelog:", e);
    					e.printStackTrace();
    				}
    			}
    		} catch (FileNotFoundException e) {
    			Logger.warn("Got FileNotFoundException trying to read gamelog:", e);
    			e.printStackTrace();
    		} catch (IOException e) {
    			Logger.warn("Got IOException trying to read gamelog:", e);
    			e.printStackTrace();
    		} catch (Exception e){
    			Logger.warn("Got Exception trying to read gamelog:", e);
    			e.printStackTrace();
    		}

        } else {
        	Logger.warn("Unable to read results from "+readPath.toString());
        }
	
    }
    
    private static List<GameResult> getAllResults(){
    	List<GameResult> results = new ArrayList<>();
    	Path readPath = Paths.get("bwapi-data", "read");
    	getResultsFromFile(readPath.resolve("gamelog.csv"), results);
    	// Files.walk also descends into subfolders, so any regular file named results_... under
    	// the read folder is added.
    	try (Stream<Path> walk = Files.walk(readPath)) {
			List<Path> paths = walk
					.filter(file -> Files.isRegularFile(file))
					.filter(f -> f.toFile().getName().startsWith("results_"))
					.collect(Collectors.toList());
			for (Path path : paths) {
				getResultsFromFile(path, results);
			}
		} catch (IOException e) {
			Logger.warn("Got IOException trying to read gamelog:", e);
			e.printStackTrace();
		}
    	// Results are sorted by GameResult's own ordering after all files are merged.
    	Collections.sort(results);
    	return results;
    }
    
    
    public static Build getBuild() {
        assert(storedBuild != null);
        return storedBuild;
    }

    private static void setBuild(Build build) {
        storedBuild = build;
    }

    public static StrategyEnum getStrategy() {
    	assert(storedStrategy != null);
        return storedStrategy;
    }

    private static void setStrategy(StrategyEnum strategy) {
        storedStrategy = strategy;
    }
    
    public static void writeOnEnd(Game game, boolean winner){
    	String fileName = "gamelog.csv";
		if(!CentralIntelligence.opponentIsHuman){
			// Each non-human opponent gets its own file; characters other than letters and digits
			// become underscores, e.g. name "Foo Bot-2" gives results_Foo_Bot_2.csv.
			fileName = "results_"+ game.enemy().getName().replaceAll("[^a-zA-Z0-9]","_") +".csv";
		}
    	
    	Path readPath = Paths.get("bwapi-data", "read", fileName);
        Path writePath  = Paths.get("bwapi-data", "write",  fileName);
        
        // copy past games to write folder
        if(readPath.toFile().canRead()) {
			try {
				// Copying first makes the write-folder file start from the full history; without
				// it the append below would add only to whatever already sits in the write folder.
				Files.copy(readPath, writePath, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Logger.warn("Got IOException trying to copy gamelog.");
    			e.printStackTrace();
			}
        } else {
        	Logger.info("No gamelog found in read folder.");
        }
        // append new game to write folder
        try (Writer out = new FileWriter( writePath.toFile(), true)) {
			try (CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT)) {
				// storedStrategy and storedBuild must already be set by initialize, or toString
				// throws here.
				printer.printRecord(
						String.valueOf(winner),
						game.self().getRace().toString(),
						storedStrategy.toString(),
						storedBuild.toString(),
						game.enemy().getRace().toString(),
						game.enemy().getName(),
						String.valueOf(game.getStartLocations().size()),
						game.mapHash(),
						String.valueOf(2), // bot version
						String.valueOf(System.currentTimeMillis())
						);
				printer.flush();
			} 
        } catch (IOException e) {
        	Logger.warn("Got IOException trying to write gamelog.");
        	e.printStackTrace();
		}
    }
    
	public static String getOpponentModelString() {
		return opponentModelString;
	}
}
