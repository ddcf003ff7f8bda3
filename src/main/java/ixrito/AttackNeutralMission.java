/*
 * Keeps a bot unit attacking one fixed target. updateUnit returns false to end the mission when
 * the bot's cluster is missing or retreating, an attackable enemy comes within 300, 1200 updates
 * pass, or the target can no longer be attacked.
 */
package ixrito;

import bwapi.Unit;

import org.pmw.tinylog.Logger;

class AttackNeutralMission implements BotMission
{
	private final Unit target;
	private int checkForEnemies;
	private int missionTimer;
	
	public AttackNeutralMission(Unit unit) {	
		this.target = unit;
	}

	@Override
	public boolean canBeInterrupted() {
		return true;
	}

	@Override
	public boolean updateUnit(BotUnit bot) {
		// Starts at 0, so the enemy check runs on the first update and then on every 20th.
		if (--checkForEnemies <= 0)
		{
			checkForEnemies = 20;
			if (bot.getCluster() == null) {
				Logger.warn("Warning, AttackNeutralMission ending because bot cluster is null.");
				return false;
			}
			if (bot.getCluster().isRetreating(bot.getUnitType().isFlyer()) ||
					CentralIntelligence.allEnemyUnits.stream().anyMatch(e -> bot.canAttack(e) && bot.getVectorDistanceSquared(e) < 300*300)) {
				Logger.debug("AttackNeutralMission ending because of nearby enemy unit.");
				return false;
			}
		}
		
		// limit max time
		if (missionTimer++ > 20*60) return false;

		if (!bot.unitSelf.canAttack(target)) {
			Logger.debug("AttackNeutralMission ending because target cannot be attacked in updateUnit.");
			return false;
		}
		
		// missionTimer has already been incremented, so this holds on updates 1, 101, 201 and so
		// on.
		if ((missionTimer % 100) == 1) {
			bot.unitSelf.attack(target);
		}
		
		return true;
	}


}
