/*
 * Drives a siege tank through three phases: approach, siege, then unsiege after a period without
 * attacking. Before sieging, it moves toward the enemy's last seen position while outside siege
 * range. If its siege range is longer than the enemy's weapon range and a stationary enemy already
 * has it in range, it steps back to full range instead. After the siege order the enemy is
 * forgotten, and orderWaitTimer skips updates after each order so the command can take effect.
 */
package ixrito;

import bwapi.UnitType;

import java.util.Random;

import org.pmw.tinylog.Logger;

/**
 * The siege tank moves into siege range of an enemy and sieges, then un-sieges after a while
 * without attacking.
 */
class SiegeTankMission implements BotMission {

	private final Random rand = new XORShiftRandom();
	private EnemyUnit enemy;
	private boolean hasSieged = false;
	private int timeSinceAttacking;
	private int orderWaitTimer;
	
	SiegeTankMission(final EnemyUnit enemy) {
		this.enemy = enemy;
	}
	
	@Override
	public boolean canBeInterrupted() {
		return false;
	}
	
	@Override
	public boolean updateUnit(BotUnit bot) {
		if (orderWaitTimer > 0) {
			orderWaitTimer--;
			return true;
		}
		if (!hasSieged && enemy != null) {
			if (!enemy.existsAndDetected()) {
				return false;
			}
			final int range = UnitType.Terran_Siege_Tank_Siege_Mode.groundWeapon().maxRange();
			final int enemyRange = enemy.getUnitType().groundWeapon().maxRange();
			// Adds 30 to the squared siege range as a small tolerance.
			if (bot.getVectorDistanceSquared(enemy) > (range * range) + 30) {
				bot.attackOrMoveTo(enemy.lastSeenPosition);
				orderWaitTimer = 15;
				return true;
			}
			else if (range > enemyRange && !enemy.getUnitType().canMove() && 
					enemy.unitSelf.isInWeaponRange(bot.unitSelf)) {
				bot.unitSelf.move(Utils.getPositionAwayFrom(bot.getVectorPosition(), 
						enemy.getVectorPosition(), range));
				orderWaitTimer = 15;
				return true;
			}
		}
		if (!hasSieged) {
			bot.unitSelf.siege();
			hasSieged = true;
			enemy = null;
			orderWaitTimer = 150;
			Logger.debug(bot + " is sieging");
			return true;
		}
		// Ends once the tank is unsieged and able to siege again, which follows the unsiege issued
		// below.
		if (!bot.unitSelf.isSieged() && bot.unitSelf.canSiege()) {
			Logger.debug(bot + " has stopped sieging");
			return false;
		}
		timeSinceAttacking++;
		if (bot.unitSelf.isAttacking()) {
			// An attack resets the timer to a random 0 to 499, so the unsiege follows after 201 to
			// 700 more updates without attacking.
			timeSinceAttacking = rand.nextInt(500);
		}
		else if (timeSinceAttacking > 700) {
			timeSinceAttacking = 0;
			bot.unitSelf.unsiege();
			orderWaitTimer = 150;
			Logger.debug(bot + " is un-sieging");
		}
		return true;
	}

}
