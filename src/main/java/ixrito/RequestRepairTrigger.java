/*
 * Periodically finds the nearest free SCV for a damaged mechanical unit and gives it a
 * RepairMission. It throttles itself with a check delay and a decaying penalty counter.
 */
package ixrito;

import bwapi.UnitType;

import java.util.Comparator;
import java.util.Optional;
import java.util.Random;

import org.pmw.tinylog.Logger;

/** Request repair at certain times. */
class RequestRepairTrigger implements BotTrigger
{
	private final Random rand = new XORShiftRandom();
	
	private int repairCheckDelay = 0;
	
	/** This counter counts down every turn. Gives a penalty if too high. */
	private int repairCount = 0; 
	
	@Override
	public boolean checkTrigger(BotUnit bot)
	{
		// The penalty drains by one on every call, including delayed ones, so it measures recent
		// repair requests.
		if (repairCount > 0) --repairCount;
		if (repairCheckDelay > 0)
		{
			repairCheckDelay--;
			return true;
		}
		// Down prioritize these until other repair work is done.
		if (repairCount > 5000)
		{
			// Each request adds ten times its delay. Starting at zero, back-to-back requests with
			// a delay of 150 leave 1350, 2700, and 4050 after draining, then 5400, which blocks
			// requests until it drains below 5000.
			return true;
		}
		
		if (!bot.unitSelf.getType().isMechanical())
		{
			Logger.warn("RequestRepairTrigger on type "+bot.unitSelf.getType()
					+" isn't mechanical.");
			repairCheckDelay = 3000 + rand.nextInt(3000);
			return true;
		}
		final boolean isBunkerOrWorker = (bot.getUnitType() == UnitType.Terran_Bunker) || bot.isWorkerType(); 
		// A bunker or worker is repaired above 30 minerals, and any other unit only above 60.
		final int repairMinMinerals = isBunkerOrWorker ? 30 : 60; 
		if (CentralIntelligence.game.self().minerals() > repairMinMinerals)
		{
			if (bot.needsRepair())
			{
				Optional<BotUnit> repairerMaybe = CentralIntelligence.allBotUnits.stream()
						.filter(b -> b != bot && b.unitSelf.getType() == UnitType.Terran_SCV && b.isFreeForWork())
						.min(Comparator.comparingDouble(bot::getVectorDistanceSquared));
				if (repairerMaybe.isPresent())
				{
					// A unit that is not a bunker or worker gets a repairer only half the time.
					if (isBunkerOrWorker || rand.nextBoolean())
					{
						final BotUnit repairer = repairerMaybe.get();
						if (repairer.getApproxDistance(bot) < 900)
						{
							// A repairer is chosen only if it is within 900. The mission then
							// leashes both units to 1600 from the repairer's current spot.
							repairer.pushMission(new RepairMission(repairer, bot, 1600.));
							repairCheckDelay = 100 + rand.nextInt(100);
							if (isBunkerOrWorker) repairCheckDelay /= 2;
							repairCount += repairCheckDelay * 10;
							return true;
						}
					}
				}
			}
		}
		repairCheckDelay = 10 + rand.nextInt(5);
		// The retry gap is 10–14 updates, halved by integer division to 5–7 for a bunker or
		// worker.
		if (isBunkerOrWorker) repairCheckDelay /= 2;
		return true;
	}
}
