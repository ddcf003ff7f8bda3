/*
 * Decides when a comsat-style unit uses Scanner Sweep. It first scans an undetected enemy that is
 * firing, then at 80% energy any undetected visible enemy, and at full energy the region handler's
 * best scan location. It checks every 10–19 updates.
 */
package ixrito;

import bwapi.TechType;

import java.util.Optional;
import java.util.Random;

import org.pmw.tinylog.Logger;

/** Uses scanner sweep on undetected enemies, or on the best scan location when energy is full.
 * 
 */
class RequestScanTrigger implements BotTrigger
{
	private final Random rand = new XORShiftRandom();
	
	private int scanCheckDelay = 0;
	
	@Override
	public boolean checkTrigger(BotUnit bot)
	{
		if (scanCheckDelay > 0)
		{
			--scanCheckDelay;
			return true;
		}
		// The delay is reset before the energy check, so every path, including having too little
		// energy, waits the full gap.
		scanCheckDelay = 10 + rand.nextInt(10);
		if (bot.unitSelf.getEnergy() < TechType.Scanner_Sweep.energyCost())
		{
			return true;
		}

		// A ground weapon cooldown above zero picks enemies that are firing. findAny makes the
		// choice among several arbitrary, and the sweep targets the enemy's last seen position.
		Optional<EnemyUnit> enemyMaybe = CentralIntelligence.allEnemyUnits.stream()
				.filter(e -> e.unitSelf.exists() && e.unitSelf.isVisible() && !e.unitSelf.isDetected()
					&& e.unitSelf.getGroundWeaponCooldown() > 0)
				.findAny();
		if (enemyMaybe.isPresent()) 
		{
			EnemyUnit enemy = enemyMaybe.get();
			bot.unitSelf.useTech(TechType.Scanner_Sweep, enemy.lastSeenPosition);
			Logger.debug(bot + " scanning " + enemy);
			return true;
		}
		// Should only use it for area denial if close to max energy.
		if (bot.unitSelf.getEnergy() >= bot.unitSelf.getType().maxEnergy() * 0.8)
		{
			// This pass drops the firing condition. At full energy it takes precedence over the
			// best-location scan whenever such an enemy exists.
			enemyMaybe = CentralIntelligence.allEnemyUnits.stream()
					.filter(e -> e.unitSelf.exists() && e.unitSelf.isVisible() && !e.unitSelf.isDetected())
					.findAny();
			if (enemyMaybe.isPresent()) 
			{
				EnemyUnit enemy = enemyMaybe.get();
				bot.unitSelf.useTech(TechType.Scanner_Sweep, enemy.lastSeenPosition);
				Logger.debug(bot + " scanning " + enemy);
				return true;
			}
		}

		if (bot.unitSelf.getEnergy() >= bot.unitSelf.getType().maxEnergy())
		{
			bot.unitSelf.useTech(TechType.Scanner_Sweep, CentralIntelligence.centralRegionHandler.getBestScanLocation());
			Logger.debug(bot + " scanning because of full energy.");
		}
		return true;
	}
}
