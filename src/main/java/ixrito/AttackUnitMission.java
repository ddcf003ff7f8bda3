/*
 * Micro-manages one bot unit fighting a chosen enemy, with one updateUnit call per update and
 * false returned to end the mission. After an attack order, pewTime blocks new orders until the
 * attack is seen starting and minStopFrame has passed. orderDelay blocks them after moves, stims
 * and mines. Otherwise the mission may end on time, cluster retreat or an unattackable target, and
 * it periodically retargets to the enemy with the lowest enemyAttackCost. In weapon range it fires
 * or kites; out of range it attack-moves toward the enemy's last seen position if its cluster is
 * strong enough.
 */
package ixrito;

import ixrito.opening.CentralStrategyHandler;

import bwapi.TechType;
import bwapi.Unit;
import bwapi.UnitType;

import java.util.Comparator;
import java.util.Optional;
import java.util.Random;

import org.pmw.tinylog.Logger;

class AttackUnitMission implements BotMission
{
	/**
	 * Replaced together with target on retargeting, so target stays enemy.unitSelf.
	 */
	private EnemyUnit enemy;
	/**
	 * Scales every isInBetterCluster threshold used here; a value of zero or less also turns off
	 * ending the mission on cluster retreat.
	 */
	private final double enemyClusterScale;
	/**
	 * Compared with missionDuration, which counts updateUnit calls; zero or less means no limit.
	 */
	private final int missionMaxTime;
	private final Random rand = new XORShiftRandom();
	
	private Unit target;
	private boolean moveAfterAttackOrdered = false;
	private boolean attackPositionOrdered = false;
	private int attackPositionTime = 0;
	private boolean attackUnitOrdered = false;
	private int changeTargetCounter = 0;
	private int orderDelay = 0;
	/**
	 * 0 when no attack is pending; an attack order sets it to 1, and it then rises each update
	 * until the wait ends or passes 40.
	 */
	private int pewTime = 0;
	/**
	 * Frames after the attack starts, less latency, that must pass before a new order: 7 for
	 * dragoons, 9 for devourers, else 0.
	 */
	private int minStopFrame = 0;
	/**
	 * Frame the attack was seen starting; 0 means not yet, and 1 marks a unit found idle instead.
	 */
	private int lastAttackFrame = 0;
	private int missionDuration = 0;

	public AttackUnitMission(EnemyUnit enemy, double enemyClusterScale, int missionMaxTime) {	
		this.enemy = enemy;
		this.target = enemy.unitSelf;
		this.enemyClusterScale = enemyClusterScale;
		this.missionMaxTime = missionMaxTime;
	}

	@Override
	public boolean canBeInterrupted() {
		return true;
	}

	@Override
	public boolean updateUnit(BotUnit bot) {
		if (bot.unitSelf.isSelected()) {
			CentralIntelligence.game.drawTextMap(bot.unitSelf.getPosition(), bot + "\ntarget=" + target.getType() + "\nisAttackFrame=" + bot.unitSelf.isAttackFrame() + "\nisStartingAttack=" + bot.unitSelf.isStartingAttack() + "\norderDelay=" + orderDelay + "\ncooldown=(" + bot.unitSelf.getGroundWeaponCooldown() + ", " + bot.unitSelf.getAirWeaponCooldown() + ")" +
					"\nchangeTargetCounter=" + changeTargetCounter +
					"\nisInWeaponRange=" + bot.unitSelf.isInWeaponRange(target) +
					"\nshouldDoMoveTowardsMicro=" + shouldDoMoveTowardsMicro(bot) +
					"\nshouldDoMoveAwayMicro_hasAttacked=" + shouldDoMoveAwayMicro(bot, true) +
					"\nshouldDoMoveAwayMicro_hasNotAttacked=" + shouldDoMoveAwayMicro(bot, false) +
					"\nmoveAfterAttackOrdered=" + moveAfterAttackOrdered + "\nattackPositionOrdered=" + attackPositionOrdered +
					"\nattackUnitOrdered=" + attackUnitOrdered);
		}

		missionDuration++;

		// Example: with latency 2, a dragoon seen starting its attack at frame 1000 keeps
		// returning here through frame 1005, since 1005 - 1000 <= 7 - 2, and can take new orders
		// at 1006.
		if (pewTime > 0) {
			int gameFrame = CentralIntelligence.game.getFrameCount();
			int latencyFrames = CentralIntelligence.game.getLatencyFrames();


			if (bot.unitSelf.isStartingAttack()) {
				lastAttackFrame = gameFrame;
			}
			// Setting 1 rather than the real frame makes the wait below end at once for any game
			// past frame 10, since minStopFrame is at most 9.
			if (lastAttackFrame == 0 && pewTime > latencyFrames && bot.unitSelf.isIdle()) {
				Logger.debug(bot + " idle with pewTime=" + pewTime + " while starting attack on " + enemy);
				lastAttackFrame = 1;
			}
			pewTime++;

			// attack took too long to start.
			if (pewTime > 40) {
				Logger.debug("Attack took too long to start for " + bot + " on " + enemy);
				pewTime = 0;
				attackPositionOrdered = false;
				attackUnitOrdered = false;
			}
			if (lastAttackFrame == 0) {
				return true;
			}

			// still need to wait for next attack
			if (gameFrame - lastAttackFrame <= minStopFrame - latencyFrames) {
				return true;
			}

			// done waiting for next attack
			pewTime = 0;
			attackPositionOrdered = false;
			attackUnitOrdered = false;
		} 

		// While this counts down, no order is issued and the end checks below are skipped.
		if (orderDelay > 0) {
			orderDelay--;
			return true;
		}

		// Clearing the order flags lets attack and move micro be issued afresh once healing stops.
		if (bot.unitSelf.isBeingHealed()) {
			orderDelay = 10;
			if (!bot.unitSelf.isHoldingPosition()) {
				bot.unitSelf.holdPosition();
				attackPositionOrdered = false;
				attackUnitOrdered = false;
				moveAfterAttackOrdered = false;
			}
			return true;
		}

		// Skipping the time limit and retreat checks keeps units that are within 150 of a sieged
		// tank on it.
		if (enemy.getUnitType() != UnitType.Terran_Siege_Tank_Siege_Mode || bot.getVectorDistance(enemy) > 150) {
			// end mission if missionDuration too long
			if (missionMaxTime > 0 && missionDuration > missionMaxTime) {
				Logger.debug("AttackUnitMission ending because missionDuration=" + missionDuration + " > missionMaxTime=" + missionMaxTime);
				return false;
			}

			// end mission if cluster is retreating
			if (bot.getCluster() != null && enemyClusterScale > 0 && bot.getCluster().isRetreating(bot.isFlying()) && !bot.neverRetreat()) {
				Logger.debug("AttackUnitMission ending because cluster is retreating.");
				return false;
			}
		}

		if (!bot.canAttack(target)) {
			Logger.debug("AttackUnitMission ending because target no longer exists in updateUnit!");
			return false;
		}

		// every 10-24 frames switch target if a cheaper enemy is available
		if (changeTargetCounter-- <= 0)
		{
			changeTargetCounter = 10 + rand.nextInt(15);
			
			Optional<EnemyUnit> enemyMaybe = CentralIntelligence.allEnemyUnits.stream().filter(bot::canAttack).min(Comparator.comparing(e -> enemyAttackCost(bot, e)));
			if (enemyMaybe.isPresent())
			{
				EnemyUnit nearestEnemy = enemyMaybe.get();

				if (nearestEnemy.unitSelf != target) {
					if (shouldSwitchTarget(bot, nearestEnemy)) {
						Logger.debug(bot + " switched from " + target.getType() + " to closer enemy " + nearestEnemy);
						enemy = nearestEnemy;
						target = nearestEnemy.unitSelf;
					}
				}
			}
		}

		// marines and firebats stim when fighting army units
		if ((bot.getUnitType() == UnitType.Terran_Firebat || bot.getUnitType() == UnitType.Terran_Marine) &&
				rand.nextInt(5) == 0 && enemy.isArmyType(true, true) &&
				CentralIntelligence.game.self().hasResearched(TechType.Stim_Packs) &&
				!bot.unitSelf.isStimmed() && bot.getHealthAsPercentage(false) > 0.8)
		{
			// Reached on a one-in-five chance per update and only above 80% health; the delay
			// below holds the next order until the stim command has passed the remaining latency.
			bot.unitSelf.useTech(TechType.Stim_Packs);
			orderDelay = CentralIntelligence.game.getRemainingLatencyFrames()+1;
			Logger.debug(bot + " stimming in reaction to " + target.getType());
		}

		else if (bot.unitSelf.isInWeaponRange(target)) { // fire!
			// Fires only when both weapon cooldowns are zero; otherwise the approach and pull-back
			// branches below may run.
			if (Math.max(bot.unitSelf.getGroundWeaponCooldown(), bot.unitSelf.getAirWeaponCooldown()) <= 0) {
				// With hasAttacked false, only a damaged worker or an outmatched cluster makes
				// this true, so the unit backs off instead of shooting.
				if (shouldDoMoveAwayMicro(bot, false)) {
					// The distance passed is range * 1.1 + 30, e.g. 170.8 for a range of 128.
					bot.unitSelf.move(Utils.getPositionAwayFrom(bot.getVectorPosition(), target,
							getAttackRange(bot.getUnitType(), target)*1.1f+30));
					orderDelay  = 4;
					attackPositionOrdered = false;
					attackUnitOrdered = false;
					moveAfterAttackOrdered = true;
					Logger.debug(bot + " keeps moving away from " + target.getType());
					return true;
				}
				// In 30% of shots the order targets a position built from both units' last seen
				// positions with an offset of 42, instead of the unit itself.
				if (rand.nextFloat() < 0.3) {
					bot.unitSelf.attack(Utils.getPositionTowards(enemy.lastSeenPosition, bot.lastSeenPosition, 42));
				} else {
					bot.unitSelf.attack(target);
				}
				// Starts the pewTime wait that gates the next order.
				pewTime = 1;
				lastAttackFrame = 0;
				minStopFrame = 0;
				if (bot.unitSelf.getType() == UnitType.Protoss_Dragoon) {
					minStopFrame = 7;
				} else if (bot.unitSelf.getType() == UnitType.Zerg_Devourer) {
					minStopFrame = 9;
				}
				attackPositionOrdered = false;
				attackUnitOrdered = true;
				moveAfterAttackOrdered = false;
				Logger.debug(bot + " attacking " + target.getType());
				return true;
			} else if (!moveAfterAttackOrdered && shouldDoMoveTowardsMicro(bot)) { // approaching target
				bot.unitSelf.move(target.getPosition());
				orderDelay  = 4;
				attackPositionOrdered = false;
				attackUnitOrdered = false;
				moveAfterAttackOrdered = true;
				Logger.debug(bot + " moving towards " + target.getType());
				return true;
			} else if (!moveAfterAttackOrdered && shouldDoMoveAwayMicro(bot, true)) { // moving away from target
				// Uses 0.9 times the own range as the distance, shorter than the range * 1.1 + 30
				// used before firing.
				bot.unitSelf.move(Utils.getPositionAwayFrom(bot.getVectorPosition(), target,
						getAttackRange(bot.getUnitType(), target)*0.9f));
				orderDelay  = 4;
				attackPositionOrdered = false;
				attackUnitOrdered = false;
				moveAfterAttackOrdered = true;
				Logger.debug(bot + " moving away from " + target.getType());
				return true;
			}
		} else { // attack enemy cluster!

			// if cluster is too weak, end mission
			if (bot.isInBetterCluster(enemy, 0.25*enemyClusterScale) || bot.neverRetreat() ||
					(enemy.getUnitType() == UnitType.Terran_Siege_Tank_Siege_Mode && bot.getVectorDistance(enemy) <= enemy.getUnitType().groundWeapon().maxRange() * 0.5)) {
				if (!attackPositionOrdered) {
					// lay spider mines instead
					if (bot.canLaySpiderMines() && rand.nextFloat() < 0.2) {
						Logger.debug(bot + " laying spider mines in attack-mission.");
						bot.unitSelf.useTech(TechType.Spider_Mines, bot.unitSelf.getPosition());
						orderDelay = 40;
						return true;
					}
					bot.unitSelf.attack(Utils.getPositionTowards(enemy.lastSeenPosition, bot.lastSeenPosition, -12));
					pewTime = 1;
					lastAttackFrame = 0;
					minStopFrame = 0;
					if (bot.unitSelf.getType() == UnitType.Protoss_Dragoon) {
						minStopFrame = 7;
					} else if (bot.unitSelf.getType() == UnitType.Zerg_Devourer) {
						minStopFrame = 9;
					}
					attackPositionOrdered = true;
					attackPositionTime = 0;
					attackUnitOrdered = false;
					moveAfterAttackOrdered = false;
					Logger.debug(bot + " attacking towards " + target.getType());
					return true;
				} else if (++attackPositionTime >= 100) {
					Logger.debug("AttackUnitMission timed out attacking position.");
					return false;
				}
			} else {
				Logger.debug("AttackUnitMission ended because of weak cluster.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Lower is better: +50 when out of range, plus hit points and shields, plus weighted distance,
	 * then multipliers that compound. Example: an out-of-range worker with 40 hit points at
	 * distance 100, while the bot is not hit, costs (50 + 40 + 80) * 0.5 = 85.
	 */
	private double enemyAttackCost(BotUnit bot, EnemyUnit enemy) {
		double cost = 0;
		
		// prefer enemies in weapon range
		if (!bot.unitSelf.isInWeaponRange(enemy.unitSelf)) {
			cost += 50.f;
		}
		
		// prefer low hp enemies
		cost += enemy.unitSelf.getHitPoints() + enemy.unitSelf.getShields();

		// prefer near enemies
		if (bot.isTakingDamage()) {
			// Distance weighs 1.9 per unit while the bot takes damage and 0.8 otherwise, so nearer
			// enemies matter more under fire.
			cost += bot.getVectorDistance(enemy) * 1.9;
		} else {
			cost += bot.getVectorDistance(enemy) * 0.8;
		}
		
		// avoid larvae and eggs
		if (enemy.type == UnitType.Zerg_Larva || enemy.type == UnitType.Zerg_Egg || enemy.type == UnitType.Zerg_Lurker_Egg) {
			cost += 750;
		}
		
		// prefer spellcasters and workers, avoid units that cannot attack
		if (enemy.type.isSpellcaster() || enemy.type.isWorker()) {
			cost *= 0.5;
		} else {			
			// Being in the else branch, a spellcaster or worker is never doubled for being unable
			// to attack.
			if (!enemy.type.canAttack()) {
				cost *= 2;		
			}
		}
		
		// prioritize reavers and scourge
		if (enemy.type == UnitType.Protoss_Reaver || enemy.type == UnitType.Zerg_Scourge) {
			cost *= 0.2;
		}

		// prioritize siege mode tanks
		if (enemy.type == UnitType.Terran_Siege_Tank_Siege_Mode) {
			cost *= 0.8;
		}
		
		// avoid units being healed
		if (enemy.unitSelf.isBeingHealed()) {
			cost *= 1.5;
		}

		// prioritize detectors when relying on dark templars
		if (enemy.type.isDetector() && (CentralIntelligence.centralStrategyHandler.getCurrentStrategy() == CentralStrategyHandler.StrategyEnum.OPEN_DT_CORSAIR ||
				CentralIntelligence.centralStrategyHandler.getCurrentStrategy() == CentralStrategyHandler.StrategyEnum.OPEN_DT_RUSH)) {
			cost *= 0.1;
		}
		
		// prioritize transports
		if (enemy.type == UnitType.Protoss_Shuttle || enemy.type == UnitType.Terran_Dropship) {
			cost *= 0.2;
		}

		Logger.debug("enemyAttackCost(" + bot + ", " + enemy + ") = " + cost +
				" inRange=" + bot.unitSelf.isInWeaponRange(enemy.unitSelf) +
				" hp=" + (enemy.unitSelf.getHitPoints() + enemy.unitSelf.getShields()) +
				" distance=" + (bot.getVectorDistance(enemy) * 1.6));
		return cost;
	}

	/**
	 * Returns true to step toward the target; flyers never do. It refuses inside half the target's
	 * minimum ground range. Otherwise it is true when the own cluster beats the enemy's at 5.5
	 * scale with army strength over 2000, else when the enemy cluster has tanks, or, without an
	 * enemy cluster, when the target is a sieged tank.
	 */
	private boolean shouldDoMoveTowardsMicro(BotUnit bot) {
		if (bot.unitSelf.isFlying()) return false;
		if (bot.unitSelf.getDistance(target) < target.getType().groundWeapon().minRange() * 0.5) return false;
		if (bot.isInBetterCluster(enemy, 5.5*enemyClusterScale) && CentralIntelligence.centralArmyManager.getPlayerArmyStrength(0) > 2000) return true;
		if (enemy.getCluster() != null) {
			return enemy.getCluster().getHasTanks();
		} else if (target.getType() == UnitType.Terran_Siege_Tank_Siege_Mode) {
			return true;
		}
		return false;
	}

	/**
	 * The first matching rule decides. hasAttacked is true while on cooldown and false just before
	 * firing; rules that return it directly only kite after a shot.
	 */
	private boolean shouldDoMoveAwayMicro(BotUnit bot, boolean hasAttacked)
	{
		int myRange = getAttackRange(bot.unitSelf.getType(), target);
		int targetRange = getAttackRange(target.getType(), bot.unitSelf);
		// A target range of 0 means the target has no weapon against the bot's air or ground
		// state, so there is nothing to kite from.
		if (targetRange == 0) {
			return false;
		} else if (!bot.isFlying()) {
			if (enemy.getCluster() != null) {
				if (enemy.getCluster().getHasTanks()) {
					return false;
				}
			} else if (enemy.getUnitType() == UnitType.Terran_Siege_Tank_Siege_Mode) {
				return false;
			}	
		}
		if (bot.isWorkerType() && bot.isTakingDamage()) {
			return true;
		} else if (target.getType().isWorker()) {
			return false;
		} else if (bot.unitSelf.getShields() + bot.unitSelf.getHitPoints() < (bot.unitSelf.getType().maxShields() + bot.unitSelf.getType().maxHitPoints())/2) {
			return hasAttacked; // move away from target for recharge
		} else if (bot.unitSelf.isFlying()) {
			return hasAttacked; // flyers move away from target
		} else if (myRange < 20) {
			return false;
		} else if (bot.isTakingDamage()) {
			return hasAttacked;
		} else if (!bot.isInBetterCluster(enemy, 0.4*enemyClusterScale) && !bot.neverRetreat()) {
			return true; // if we're not taking damage but the enemy is better, try to pull back a bit
		} else if (bot.unitSelf.getDistance(target) > myRange*0.85) {
			return false;
		} else if (hasAttacked && myRange > targetRange/2) {
			return true; // move away from target while on cooldown
		} else {
			return false;
		}
	}

	/**
	 * Unless a ground unit is within 150 of a sieged tank target, any candidate costing under 5000
	 * replaces the target.
	 */
	private boolean shouldSwitchTarget(BotUnit bot, EnemyUnit nearestEnemy) {
		// keep attacking a nearby sieged tank
		if (!bot.unitSelf.isFlying() && target.getType() == UnitType.Terran_Siege_Tank_Siege_Mode && bot.getVectorDistance(enemy) < 150) {
			return false;
		}
		if (enemyAttackCost(bot, nearestEnemy) < 5000.f) {
			return true;
		}
		return false;
	}

	/**
	 * Picks the air or ground weapon by whether the target flies; in BWAPI a type without that
	 * weapon has range 0, which shouldDoMoveAwayMicro treats as unable to hit back.
	 */
	private int getAttackRange(UnitType attacker, Unit target) {
		if (target.isFlying()) {
			return attacker.airWeapon().maxRange();
		} else {
			return attacker.groundWeapon().maxRange();
		}
	}


}
