/*
 * Periodically checks whether a building is taking damage and, if so, asks the army manager for
 * defence. The trigger always returns true.
 */
package ixrito;

import bwapi.UnitType;

import java.util.Random;

/** Notify the army manager if a building is being attacked.
 * 
 */
class RequestDefenceTrigger implements BotTrigger
{
	private final Random rand = new XORShiftRandom();
	
	private int defenceCheckDelay = 0;
	
	@Override
	public boolean checkTrigger(BotUnit bot)
	{
		if (defenceCheckDelay > 0)
		{
			defenceCheckDelay--;
			return true;
		}
		assert (bot.unitSelf.getType().isBuilding());
		if (bot.isTakingDamage())
		{
			// Check gaps are randomized: 15–29 updates while undamaged, 50–99 after a request, and
			// 250–499 for a damaged geyser, which never raises a request.
			if (bot.getUnitType() == UnitType.Resource_Vespene_Geyser)
			{
				// Ignore these.
				defenceCheckDelay = 250 + rand.nextInt(250);
				return true;
			}
			CentralIntelligence.centralArmyManager.requestDefence(bot);
			defenceCheckDelay = 50 + rand.nextInt(50);
		}
		else
		{
			defenceCheckDelay = 15 + rand.nextInt(15);
		}
		return true;
	}
}
