/*
 * Sends one unit to the base manager's runby position and then hands over to an area guard
 * mission, giving up after 2000 updates. Beyond 500 away it pushes a travel mission, and nearer it
 * issues direct moves. Constructing the mission reports the runby as begun, and updateAlways
 * reports each new kill back to the base manager.
 */
package ixrito;

import bwapi.Position;

import org.pmw.tinylog.Logger;

/**
 * A unit will try to go to the runby location and then guard the area around it to kill stuff.
 */
public class RunByMission implements BotMission {
	
	private final BaseManager baseManager;
	private final Position runbyPosition;
	private int missionDuration;
	private int moveDelay = 0;
	private int killCount;
	
	public RunByMission(final BotUnit bot, final BaseManager baseManager) {
		this.baseManager = baseManager;
		runbyPosition = baseManager.getRunbyPosition();
		killCount = bot.unitSelf.getKillCount();
		baseManager.reportRunbyBegun();
		missionDuration = 2000;
	}

	@Override
	public boolean canBeInterrupted() {
		return false;
	}

	@Override
	public boolean updateUnit(final BotUnit bot) {
		if (--missionDuration <= 0) {
			Logger.debug(bot + " ending runby mission after timeout.");
			return false;
		}
		if (--moveDelay <= 0) {
			final int distance = bot.unitSelf.getDistance(runbyPosition);
			if (distance > 500) {
				bot.pushMission(new TravelMission(CentralIntelligence.game, runbyPosition, 
						false, false, 200.0, 2.0f));
				moveDelay = 1;
				Logger.debug(bot + " doing travel to runby position " + runbyPosition);
				return true;
			}
			if (distance > 100) {
				bot.unitSelf.move(runbyPosition);
				// The next move waits in proportion to the remaining distance; at 400 away it
				// waits 50 updates.
				moveDelay = distance / 8;
				Logger.debug(bot + " doing runby to position " + runbyPosition);
				return true;
			}
			// Zeroing the duration makes the next call here end this mission once the pushed guard
			// mission has finished.
			missionDuration = 0;
			bot.pushMission(new GuardAreaMission(runbyPosition, 20, 0.0));
		}
		return true;
	}
	
	@Override
	public boolean updateAlways(final BotUnit bot) {
		// Only one kill is counted per update, so several kills at once are reported over
		// successive updates.
		if (bot.unitSelf.getKillCount() > killCount) {
			baseManager.reportRunbyKill();
			killCount++;
		}
		return true;
	}
}
