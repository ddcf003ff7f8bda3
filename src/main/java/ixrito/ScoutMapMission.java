/*
 * Moves a unit toward tiles with a higher air scouting value for a random 400 to 1199 updates.
 * Every third update it samples a random tile near the unit, doubling the value of unexplored
 * tiles. It keeps that tile as the target if it beats the current target and is ground-connected
 * to the unit. A pending target is ordered only after more than 80 updates since the last move. An
 * idle unit is re-ordered to its target, and the mission ends on the seventh idle re-order.
 */
package ixrito;

import bwapi.Game;
import bwapi.TilePosition;

import bwta.BWTA;

import java.util.Random;

import org.pmw.tinylog.Logger;

/**
 * A unit will roam the map, moving toward nearby tiles with a higher scouting value.
 */
class ScoutMapMission implements BotMission {

	private final Game game;
	private final Random rand = new XORShiftRandom();
	private int timeSinceMove = 200;
	private int missionDuration;
	private int idleCounter = 0;
	private boolean hasTarget = false;
	private boolean movePending = false;
	private int targetX;
	private int targetY;
	
	ScoutMapMission(final Game game) {
		this.game = game;
		missionDuration = 400 + rand.nextInt(800);
	}
	
	@Override
	public boolean canBeInterrupted() {
		return false;
	}
	
	@Override
	public boolean updateUnit(BotUnit bot) {
		if (missionDuration-- <= 0) {
			return false;
		}
		// The first target is the unit's own tile, so any sampled tile with a higher value
		// replaces it.
		if (!hasTarget) {
			hasTarget = true;
			targetX = bot.unitSelf.getTilePosition().getX();
			targetY = bot.unitSelf.getTilePosition().getY();
		}
		if (++timeSinceMove % 3 == 0) {
			float targetTemp = CentralIntelligence.centralMapHandler.scoutAirMap.getValue(targetX, targetY);
			if (!game.isExplored(targetX, targetY)) {
				targetTemp *= 2.0f;
			}
			TilePosition botTile = bot.unitSelf.getTilePosition();
			// The difference of two draws from 0 to 19 gives offsets from -19 to 19, weighted
			// toward small steps; the result is then clamped to the map.
			int newX = botTile.getX() + rand.nextInt(20) - rand.nextInt(20);
			int newY = botTile.getY() + rand.nextInt(20) - rand.nextInt(20);
			newX = Math.min(Math.max(0, newX), game.mapWidth() - 1);
			newY = Math.min(Math.max(0, newY), game.mapHeight() - 1);
			float newTemp = CentralIntelligence.centralMapHandler.scoutAirMap.getValue(newX, newY);
			if (!game.isExplored(newX, newY)) {
				newTemp *= 2.0f;
			}
			if (newTemp > targetTemp && BWTA.isConnected(botTile, new TilePosition(newX, newY))) {
				movePending = true;
				targetX = newX;
				targetY = newY;
			}
		}
		if (movePending && timeSinceMove > 80) {
			movePending = false;
			bot.unitSelf.move(new TilePosition(targetX, targetY).toPosition());
			timeSinceMove = 0;
			Logger.debug(bot + " moving to scout [" + targetX + ", " + targetY + "]");
		}
		else if (bot.unitSelf.isIdle() && timeSinceMove > 100) {
			if (idleCounter++ > 5) {
				Logger.debug(bot + " failed to scout map after going idle 5 times.");
				return false;
			}
			bot.unitSelf.move(new TilePosition(targetX, targetY).toPosition());
			timeSinceMove = 0;
			Logger.debug(bot + " re-ordered to scout [" + targetX + ", " + targetY + "] after going idle.");
		}
		return true;
	}

}
