package ixrito;

import bwapi.Position;
import bwapi.TechType;
import bwapi.UnitType;

import bwta.BWTA;

import java.util.Comparator;
import java.util.Optional;
import java.util.Random;

import org.pmw.tinylog.Logger;

/** Class GuardAreaMission implements BotMission to move unit to an area.
 * 
 */
public class GuardAreaMission implements BotMission
{
	/**
	 * Public and checked first by getRetreatPosition, so it wins over cluster and army-manager
	 * positions.
	 */
	public Position overrideRetreatPosition = null;
	
	private final Random rand = new XORShiftRandom();
	
	private final Position area;
	
	private final double enemyClusterScale;
	
	/** Counts down so that unit doesn't constantly get move orders. */
	private int moveDelay = 0;
	
	/** If 0 or below, the mission ends. */
	private int missionTimer;
	
	private int checkForEnemies = 0;
	
	/** Create a GuardAreaMission that moves units to a given location and will guard the location
	 * until mission time is over and then stops processing this mission (but the unit won't
	 * stop). Time can also be interrupted by enemies. */
	public GuardAreaMission(Position targetPosition, int missionTime, double enemyClusterScale)
	{
		this.area = targetPosition;
		this.missionTimer = missionTime;
		this.enemyClusterScale = enemyClusterScale;
	}
	
	@Override
	public boolean canBeInterrupted()
	{
		return true;
	}
	
	/** Update logic. Return if mission is still active. */
	@Override
	public boolean updateUnit(final BotUnit bot)
	{
		// Post-decrement: a missionTime of N gives N active updates, and 0 ends at once. When time
		// runs out, a mine-capable unit has a 20% chance per check to lay a mine and extend the
		// mission by 40 updates.
		if (missionTimer-- <= 0)
		{
			Logger.debug(bot + " GuardMission time is up.");
			if (bot.canLaySpiderMines() && rand.nextFloat() < 0.2)
			{
				Logger.debug(bot + " laying spider mines in guard-mission.");
				bot.unitSelf.useTech(TechType.Spider_Mines, bot.unitSelf.getPosition());
				missionTimer = 40;
				return true;
			}
			return false;
		}
		
		// Find nearby enemies and attack them if we are strong enough.
		if (--checkForEnemies <= 0)
		{
			// Picks the closest attackable enemy by squared distance. It is only acted on within
			// approximate distance 300.
			final Optional<EnemyUnit> enemy = CentralIntelligence.allEnemyUnits.stream()
					.filter(bot::canAttack)
					.min(Comparator.comparingDouble(bot::getVectorDistanceSquared));
			if (enemy.isPresent() && bot.getApproxDistance(enemy.get()) < 300)
			{
				if (bot.isInBetterCluster(enemy.get(), 0.9*enemyClusterScale) 
						|| bot.neverRetreat())
				{
					// A tank that loses the coin toss, or stands within 70 of the nearest
					// chokepoint, falls through to a plain attack.
					if (rand.nextBoolean() && bot.unitSelf.getType() == UnitType.Terran_Siege_Tank_Tank_Mode 
							&& bot.unitSelf.canSiege())
					{
						if (BWTA.getNearestChokepoint(bot.unitSelf.getPosition())
								.getCenter().getDistance(bot.unitSelf.getPosition())> 70.)
						{
							bot.pushMission(new SiegeTankMission(enemy.get()));
							Logger.debug(bot + " sieging because of " + enemy.get());
							return true;
						}
					}
					else if (bot.unitSelf.getType() == UnitType.Zerg_Lurker)
					{
						bot.pushMission(new BurrowLurkerMission(enemy.get().unitSelf));
						Logger.debug(bot + " burrowing because of " + enemy.get());
						return true;
					}
					
					bot.pushMission(new AttackUnitMission(enemy.get(), enemyClusterScale, 0));
					Logger.debug(bot + " attacking because of " + enemy.get());
					return true;
				}
				else
				{
					Logger.debug(bot + " running because of " + enemy.get());
					bot.unitSelf.move(getRetreatPosition(bot, enemy.get()));
					// After running, waits 20 to 39 updates before checking again. A quiet check
					// waits 10 to 19.
					checkForEnemies = 20 + rand.nextInt(20);
					return true;
				}
			}
			checkForEnemies = 10 + rand.nextInt(10);
		}
		
		// Could also have a scout out in the area but things take time, 
		// so let's just move in for now.
		moveDelay--;
		if (moveDelay <= 0)
		{
			// Move orders are reissued at most every 100 updates, and only while farther than 100
			// from the area.
			moveDelay = 100;
			if (bot.unitSelf.getDistance(area) > 100)
			{
				bot.attackOrMoveTo(area);
				Logger.debug(bot + " moving to target position.");
				return true;
			}
			// If near target, rarely do extra things for fun.
			else if (rand.nextBoolean() && bot.unitSelf.getType() == UnitType.Terran_Siege_Tank_Tank_Mode
					&& bot.unitSelf.canSiege())
			{
				if (BWTA.getNearestChokepoint(bot.unitSelf.getPosition())
						.getCenter().getDistance(bot.unitSelf.getPosition()) > 70.)
				{
					bot.pushMission(new SiegeTankMission(null));
					Logger.debug(bot + " sieging randomly");
					return true;
				}
			}
			else if (bot.unitSelf.getType() == UnitType.Zerg_Lurker)
			{
				bot.pushMission(new BurrowLurkerMission(null));
				Logger.debug(bot + " burrowing randomly");
				return true;
			}
		}
			
		return true;
	}
	
	private Position getRetreatPosition(final BotUnit bot, final EnemyUnit enemy)
	{
		if (overrideRetreatPosition != null) return overrideRetreatPosition;
		if (bot.getCluster() == null) return CentralIntelligence.centralArmyManager.getRetreatPosition();
		if (enemy.getCluster() == null) return (bot.getCluster().getAveragePosition());
		// Moves 400 away from the enemy, measured from the unit's own position.
		return Utils.getPositionAwayFrom(bot.getVectorPosition(), enemy.getVectorPosition(), 400.f);
	}
}
