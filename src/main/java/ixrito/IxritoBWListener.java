/*
 * Receives the game client's events and forwards them to the bot's central state. The constructor
 * starts the client, and onStart fetches the game and runs BWTA map analysis. Each frame draws a
 * status overlay and then updates CentralIntelligence. Unit events are routed by owner, with our
 * units going to the collective and enemy units to the enemy tracking, inside a '-events-' timer.
 * The handlers that do real work catch and log exceptions so the next event still runs, and onEnd
 * logs the outcome and exits the process.
 */
package ixrito;

import ixrito.opening.OpponentModeler;

import bwapi.BWClient;
import bwapi.DefaultBWListener;
import bwapi.Game;
import bwapi.Player;
import bwapi.Position;
import bwapi.Unit;
import bwapi.UnitType;

import bwta.BWTA;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Logger;

class IxritoBWListener extends DefaultBWListener {

	private final BWClient bwClient;
	private Game game;
	private Player playerSelf;

	/**
	 * Built lazily on first use and needs game from onStart, so no unit handler should reach it
	 * before onStart has run.
	 */
	private CentralIntelligence hiddenCentralIntelligence = null;

	/**
	 * Counts sampled frames whose sanity checks failed; reported once in onEnd.
	 */
	private int sanityErrors = 0;

	IxritoBWListener() {
		bwClient = new BWClient(this);
		bwClient.startGame();
		Logger.info("Game started.");
	}

	/**
	 * Every handler goes through here rather than the field, so whichever event comes first
	 * creates the instance.
	 */
	private CentralIntelligence getCentralIntelligence() {
		if (hiddenCentralIntelligence == null) {
			Logger.info("Creating CentralIntelligence.");
			hiddenCentralIntelligence = new CentralIntelligence(game);
			Logger.info("CentralIntelligence created.");
		}
		return hiddenCentralIntelligence;
	}
	
	/**
	 * Builds the overlay text: worker status, then one line per own building type, then one per
	 * non-building type, then any claimed scouts. Each line reads as name, completed count and
	 * optional in-production count, for example "Barracks 2+1".
	 */
	private String getArmyScoutListString() {
		StringBuilder armyScoutString = new StringBuilder();
		
		armyScoutString.append(CentralIntelligence.centralWorkerManager.getWorkerStatusString()).append("\n\n");
		
		List<List<BotUnit>> buildingList = new ArrayList<>(CentralIntelligence.allBotUnits.stream().
				filter(b -> b.getUnitType().isBuilding()).
				collect(Collectors.groupingBy(b -> b.unitSelf.getType())).
				values());
		// Size ascending then name descending, all reversed, gives size descending then name
		// ascending. For example, 3 Marines, 3 Medics and 1 SCV list as Marine, Medic, SCV.
		buildingList.sort(Comparator.comparingInt((List<BotUnit> l) -> l.size()).
				thenComparing(Comparator.comparing((List<BotUnit> l) -> l.get(0).getUnitType().toString()).
						reversed()).
				reversed());
		for (List<BotUnit> building : buildingList) {
			// groupingBy only creates groups that have members, so get(0) always exists.
			UnitType type = building.get(0).getUnitType();
			
			// Only the first race prefix is removed, so "Terran_Barracks" becomes "Barracks".
			armyScoutString.append(type.toString().replaceFirst("Terran_|Protoss_|Zerg_", ""));
			
			// The in-production figure comes from the production manager, while completed counts
			// only finished units in the group; a unit still under construction adds to neither
			// here.
			int producing = CentralIntelligence.centralProductionManager.isBuildingCount(type);
			long completed = building.stream().filter(b -> b.unitSelf.isCompleted()).count();
			
			armyScoutString.append(" ").append(completed);
			if (producing > 0) {
				armyScoutString.append("+").append(producing);
			}
			armyScoutString.append("\n");
		}
		
		armyScoutString.append("\n");
		
		// Same grouping, sorting and format as the building list, for every type that is not a
		// building.
		List<List<BotUnit>> movingList = new ArrayList<>(CentralIntelligence.allBotUnits.stream().
				filter(b -> !b.getUnitType().isBuilding()).
				collect(Collectors.groupingBy(b -> b.unitSelf.getType())).
				values());
		movingList.sort(Comparator.comparingInt((List<BotUnit> l) -> l.size()).
				thenComparing(Comparator.comparing((List<BotUnit> l) -> l.get(0).getUnitType().toString()).
						reversed()).
				reversed());
		for (List<BotUnit> moving : movingList) {
			UnitType type = moving.get(0).getUnitType();
			
			armyScoutString.append(type.toString().replaceFirst("Terran_|Protoss_|Zerg_", ""));
			
			int producing = CentralIntelligence.centralProductionManager.isBuildingCount(type);
			long completed = moving.stream().filter(b -> b.unitSelf.isCompleted()).count();
			
			armyScoutString.append(" ").append(completed);
			if (producing > 0) {
				armyScoutString.append("+").append(producing);
			}
			armyScoutString.append("\n");
		}
		// The scout section appears only when the scout manager has claimed bots, one bot's text
		// per line.
		if (!CentralIntelligence.centralScoutManager.getClaimedBots().isEmpty()) {
			armyScoutString.append("\nScouts:\n");
			CentralIntelligence.centralScoutManager.getClaimedBots().forEach(bot -> armyScoutString.append(bot).append("\n"));
		}
		
		return armyScoutString.toString();
	}

	@Override
	public void onEnd(boolean winner) {
		Logger.info("Game ended, I " + (winner ? "won." : "lost."));
		Logger.info("\nframe = " + game.getFrameCount() +
				"\nscore = " + game.self().getKillScore() + " + " + game.self().getCustomScore() +
				"\nsanity errors = " + sanityErrors);
		// The build-order log and opponent record are written before the process exits below.
		Logger.info(CentralIntelligence.centralProductionManager.getBuildOrderLog());
		OpponentModeler.writeOnEnd(game, winner);
		
		hiddenCentralIntelligence = null;
		// Waits for the logger's writing thread so lines still buffered are written before
		// System.exit ends the JVM.
		Configurator.shutdownWritingThread(true);
		System.exit(0);
	}

	@Override
	public void onFrame() {
		try {
			// A paused frame does nothing at all: no overlay, no update and no sanity check.
			if (game.isPaused()) {
				return;
			}
			final int frameCount = game.getFrameCount();
			
			// Only the first five frames log their start and end, to trace startup.
			if (frameCount < 5) {
				Logger.info("onFrame {} started ", frameCount);
			}
	
			// Rows sit 14 pixels apart. The building-placer line drops one row when an opponent
			// model string is shown, and the army list starts at y=94.
			Utils.drawTextScreen(  10,  10, "MadMix v0.5.6 playing as " + playerSelf.getName() + " - " + playerSelf.getRace());
			Utils.drawTextScreen(  10,  24, "fps=" + game.getFPS());
			Utils.drawTextScreen( 56,  24, "apm=" + game.getAPM());
			Utils.drawTextScreen(  10,  38, CentralIntelligence.centralStrategyHandler.getStrategyString());
			if (!OpponentModeler.getOpponentModelString().isEmpty()) {
				Utils.drawTextScreen(  10,  52, OpponentModeler.getOpponentModelString());
				Utils.drawTextScreen(  10,  66, CentralIntelligence.centralBuildingPlacer.getBuildingPlacerString());
			} else {
				Utils.drawTextScreen(  10,  52, CentralIntelligence.centralBuildingPlacer.getBuildingPlacerString());
			}
			Utils.drawTextScreen(  10,  94, getArmyScoutListString());
			
			// Drawing happens before update, so the overlay shows the state left by the previous
			// frame's update.
			getCentralIntelligence().update();
			// The bookkeeping checks run every 100 frames, and each failed check is counted.
			if (frameCount % 100 == 0 && !getCentralIntelligence().doSanityChecks()) {
				sanityErrors++;
			}
			
			// Runs once, on frame 0, after the first update has created CentralIntelligence.
			if (frameCount == 0) {
				CentralIntelligence.centralRegionHandler.fastestMapWorkaround();
			}
			
			if (frameCount < 5) {
				Logger.info("onFrame {} ended ", frameCount);
			}
		} catch (Exception e) {
			Logger.warn("Caught exception in onFrame: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onNukeDetect(Position pos) {
		Logger.info("Nuke! Take cover! " + pos.toString());
	}

	@Override
	public void onPlayerDropped(Player player) {
		Logger.info("Player dropped: " + player);
	}

	@Override
	public void onPlayerLeft(Player player) {
		Logger.info("Player left: " + player);
	}

	@Override
	public void onReceiveText(Player player, String text) {
		try {
			Logger.info("Player chat: " + player.toString() + " said " + text);
			// Only chat from other players is passed on, and only once a chatter exists.
			if (CentralIntelligence.centralChatter != null &&
				player != game.self()) {
				CentralIntelligence.centralChatter.receiveChat(text);
			}
		} catch (Exception e) {
			Logger.warn("Caught exception in onReceiveText: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveGame(String fileName) {
		Logger.info("Game saved: " + fileName);
	}

	@Override
	public void onSendText(String text) {
		Logger.info("Sent text: " + text);
	}

	@Override
	public void onStart() {
		try {
			Logger.info("onStart started.");
			
			// The game object is only available from here, and every later handler uses it.
			game = bwClient.getGame();
			game.setCommandOptimizationLevel(1);
			game.setLatCom(true);
			
			Logger.info("Playing as " + game.self().getName() + " - " + game.self().getRace() + " vs " +
					String.join(" and ",
							game.enemies().stream().map(p -> p.getName() + " - " + p.getRace()).collect(Collectors.toList())));
			Logger.info("Map is: " + game.mapFileName() + " " + game.mapName());
			
			Logger.info("Analyzing map...");
			// The map must be read before analyze; the logged counts let the game's start
			// locations be compared with those BWTA found.
			BWTA.readMap(game);
			BWTA.setFailOnError(false);
			BWTA.analyze();
			Logger.info("Map data ready.");
			Logger.info("Map has " + game.getStartLocations().size() + " startLocations. BWTA says " +
					BWTA.getStartLocations().size() + " startLocations and " + BWTA.getBaseLocations().size() + " baseLocations.");
			
			// Owner checks in every unit handler compare against this, so it must be set before
			// those events arrive.
			playerSelf = game.self();
			Logger.info("getLatency=" + game.getLatency());
			Logger.info("getLatencyFrames=" + game.getLatencyFrames());
			
			Logger.info("onStart ended.");
		} catch (Exception e) {
			Logger.warn("Caught exception in onStart: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onUnitComplete(Unit unit) {
		try {
			// Neutral units created at frame 0 are the map's initial resources and are not logged
			// one by one.
			if (!unit.getPlayer().isNeutral()) {
				Logger.debug("Unit completed: " + unit.getType());
			} else if (game.getFrameCount() > 0) {
				Logger.info("Neutral unit completed: " + unit.getType());
			}
			// Only our own completions are forwarded; enemy completions are only logged.
			if (unit.getPlayer() == playerSelf) {
				getCentralIntelligence().handlePlayerUnitComplete(unit);
			}
		} catch (Exception e) {
			Logger.warn("Caught exception in onUnitComplete: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onUnitCreate(Unit unit) {
		try {
			CentralIntelligence.timeTracker.startTask("-events-");
			if (!unit.getPlayer().isNeutral()) {
				Logger.debug("Unit created: " + unit.getType());
			} else if (game.getFrameCount() > 0) {
				Logger.info("Neutral unit created: " + unit.getType());
				// A neutral geyser appearing after frame 0 is handed to the worker manager.
				if (unit.getType() == UnitType.Resource_Vespene_Geyser) {
					CentralIntelligence.centralWorkerManager.handleGeyserCreated(unit);
				}
			}
	
			if (unit.getPlayer() == playerSelf) {
				getCentralIntelligence().addNewUnitToTheCollective(unit);
			} else if (unit.getPlayer().isEnemy(playerSelf)) {
				// Created enemy units pass the flags (false, true), while discovered ones pass
				// (true, false).
				getCentralIntelligence().addNewUnitToTheEnemy(unit, false, true);
			}
			CentralIntelligence.timeTracker.stopTask("-events-");
		} catch (Exception e) {
			Logger.warn("Caught exception in onUnitCreate: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onUnitDestroy(Unit unit) {

		try {
			CentralIntelligence.timeTracker.startTask("-events-");
			Logger.debug("Unit destroyed: " + unit.getType());

			// The second argument is false for a real destruction; onUnitRenegade passes true.
			getCentralIntelligence().removeDestroyedUnit(unit, false);

			CentralIntelligence.timeTracker.stopTask("-events-");
		} catch (Exception e) {
			Logger.warn("Caught exception in onUnitDestroy: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onUnitDiscover(Unit unit) {
		try {
			CentralIntelligence.timeTracker.startTask("-events-");
			if (unit.getPlayer().isEnemy(playerSelf)) {
				Logger.debug("Enemy unit discovered: " + unit.getType());
				// Only enemies are tracked on discovery; our own units arrive through
				// onUnitCreate.
				getCentralIntelligence().addNewUnitToTheEnemy(unit, true, false);
			}
			CentralIntelligence.timeTracker.stopTask("-events-");
		} catch (Exception e) {
			Logger.warn("Caught exception in onUnitDiscover: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onUnitEvade(Unit unit) {
		// Evasions of units whose type is Unknown are not logged.
		if (unit.getType() != UnitType.Unknown) {
			Logger.debug("Unit evaded: " + unit.getType());
		}
	}

	@Override
	public void onUnitHide(Unit unit) {
		Logger.debug("Unit hidden: " + unit.getType());
	}

	@Override
	public void onUnitMorph(Unit unit) {
		try {
			CentralIntelligence.timeTracker.startTask("-events-");
			Logger.debug("Unit morphed: " + unit.getType() + " player=" + (unit.getPlayer() == playerSelf) +
					" neutral=" + unit.getPlayer().isNeutral() + " enemy=" + (unit.getPlayer().isEnemy(playerSelf)));
	
			if (unit.getPlayer() == playerSelf) {
				getCentralIntelligence().handleUnitMorph(unit);
			} else if (unit.getPlayer().isEnemy(playerSelf)) {
				// For an enemy morph the third flag is false only when the unit is now a refinery.
				getCentralIntelligence().addNewUnitToTheEnemy(unit, true, !unit.getType().isRefinery());
			}
			CentralIntelligence.timeTracker.stopTask("-events-");
		} catch (Exception e) {
			Logger.warn("Caught exception in onUnitMorph: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onUnitRenegade(Unit unit) {
		try {
			CentralIntelligence.timeTracker.startTask("-events-");
			Logger.info("Unit renegaded: " + unit.getType() + " player=" + (unit.getPlayer() == playerSelf) +
					" neutral=" + unit.getPlayer().isNeutral() + " enemy=" + (unit.getPlayer().isEnemy(playerSelf)));
			// drop the unit from its previous owner's bookkeeping before re-adding it
			getCentralIntelligence().removeDestroyedUnit(unit, true);
			// The unit is re-added under its new owner by the same calls as onUnitCreate; a unit
			// that became neutral is only removed.
			if (unit.getPlayer() == playerSelf) {
				getCentralIntelligence().addNewUnitToTheCollective(unit);
			} else if (unit.getPlayer().isEnemy(playerSelf)) {
				getCentralIntelligence().addNewUnitToTheEnemy(unit, false, true);
			}
			CentralIntelligence.timeTracker.stopTask("-events-");
		} catch (Exception e) {
			Logger.warn("Caught exception in onUnitRenegade: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onUnitShow(Unit unit) {
		// Showing an enemy unit only logs it; tracking already happened on discovery.
		if (unit.getPlayer().isEnemy(playerSelf)) {
			Logger.debug("Enemy unit shown: " + unit.getType());
		}
	}
}
