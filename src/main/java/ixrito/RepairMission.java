/*
 * Sends one SCV-style repairer to repair one target, reissuing the repair order on a randomized
 * delay. The mission ends when the timer runs out, the target is dead or repaired, minerals drop
 * below 15, the repair is not possible, or either unit strays too far from where the repairer
 * started.
 */
package ixrito;

import java.util.Random;

import javax.vecmath.Vector2f;

import org.pmw.tinylog.Logger;

/** BotMission class RepairMission is used to repair other units that are damaged.
 * 
 */
class RepairMission implements BotMission
{
	private final Random rand = new XORShiftRandom();
	
	private final BotUnit repairer;
	private final BotUnit target;
	private final Vector2f startLocation;
	/**
	 * Kept squared so it can be compared directly with getVectorDistanceSquared without a square
	 * root; for example, a maxDistance of 1600 stores 2,560,000.
	 */
	private final double maxDistanceSquared;
	
	private int orderDelay = 0;
	private int missionTimer = 1000;
	
	/** Create a repair mission. 
	 * @param maxDistance The max distance in BW-units to this units origin established when mission was created. */
	RepairMission(final BotUnit repairer, final BotUnit target, double maxDistance)
	{
		this.repairer = repairer;
		this.target = target;
		// The leash point is fixed when the mission is created, and both the repairer and the
		// target are measured against it.
		this.startLocation = repairer.getVectorPosition();
		this.maxDistanceSquared = maxDistance*maxDistance;
		Logger.debug(repairer + " got mission to repair " + target);
	}

	@Override
	public boolean canBeInterrupted()
	{
		return false;
	}
	
	@Override
	public boolean updateUnit(final BotUnit bot)
	{
		// The decrement happens after the test, so a fresh timer of 1000 allows 1000 active
		// updates and ends the mission on the 1001st.
		if (missionTimer-- <= 0)
		{
			Logger.debug(bot + " RepairMission time is up.");
			return false;
		}
		
		assert (bot == repairer);
		if (target.isAlive() && target.needsRepair())
		{
			if (CentralIntelligence.game.self().minerals() < 15)
			{
				Logger.debug(repairer + " stops repairs of "+target+" because of low minerals.");
				return false;
			}
			
			if (!bot.unitSelf.canRepair(target.unitSelf))
			{
				Logger.debug(repairer + " is unable to repair " + target);
				return false;
			}

			if (bot.getVectorDistanceSquared(startLocation) > maxDistanceSquared)
			{
				Logger.debug(repairer + " is too far from start location.");
				return false;
			}
			if (target.getVectorDistanceSquared(startLocation) > maxDistanceSquared)
			{
				Logger.debug(repairer + " target is too far from start location.");
				return false;
			}

			// All checks above still run on every update, so the mission can end during a wait; a
			// new repair order goes out only every 51 to 70 updates.
			if (orderDelay > 0)
			{
				orderDelay--;
				return true;
			}
			bot.unitSelf.repair(target.unitSelf);
			Logger.debug(repairer+" ordered to repair "+target);
			orderDelay = 50+rand.nextInt(20);
			return true;
		}
		else
		{
			Logger.debug(repairer+" no longer needs to repair "+target);
			return false;
		}
	}
}
