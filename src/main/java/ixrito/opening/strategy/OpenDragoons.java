/*
 * Dragoon opening for Protoss in two modes fixed by the constructor flag: regular dragoons, or
 * macro-dragoons that favour expanding. start applies shared dragoon and Singularity Charge
 * weights, then the set for the mode. Each update checks the mode's exit condition and keeps
 * forge-first pylon and cannon placement pinned until three cannons finish. While isMacroing it
 * ramps gas mining by worker count, and in macro mode it toggles an attack state from the two army
 * strengths. stop clears the forge-first placement state if it is still active.
 */
package ixrito.opening.strategy;

import ixrito.BuildLimit;
import ixrito.CentralIntelligence;
import ixrito.CentralScoutManager;
import ixrito.Utils;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;
import bwapi.UpgradeType;

import org.pmw.tinylog.Logger;

public class OpenDragoons implements StrategyInterface
{
	private final boolean dragoonsMacro;
	/**
	 * Starts false and is changed only in macro mode, with a gap between the two thresholds:
	 * attack begins when own strength is above 1.2 times the enemy's, and ends when own strength
	 * times enemy_strength_cluster falls below 0.85 times the enemy's.
	 */
	private boolean isAttacking = false;
	/**
	 * Starts equal to dragoonsMacro; cleared once more than 18 workers are claimed, and never set
	 * again.
	 */
	private boolean isMacroing;
	/**
	 * Counts down one per update while the macro end condition holds and is not reset when it
	 * stops holding, so NORMAL_PLAY comes on the 5000th such call.
	 */
	private int macroIsDoneCounter = 5*1000;
	
	public OpenDragoons(boolean dragoonsMacro)
	{
		this.dragoonsMacro = dragoonsMacro;
		this.isMacroing = dragoonsMacro;
	}

	@Override
	public Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds)
	{
		if (mapIsIslands) return null;
		
		if (selfRace == Race.Protoss)
		{
			// Macro mode or fewerBuilds limits the choice to NOTHING; otherwise the anti-rush
			// cannon build is also offered.
			if (this.dragoonsMacro || fewerBuilds) return new Build[] { Build.NOTHING };
			return new Build[] { Build.NOTHING, Build.PvA_ANTI_RUSH_CANNONS };
		}
		return null;
	}

	@Override
	public String getStartChat()
	{
		if (this.dragoonsMacro) return "I'm opening with macro-dragoons ...";
		return "I'm opening with dragoons ...";
	}

	@Override
	public String getStrategyString()
	{
		if (this.dragoonsMacro) return "macro-dragoons";
		return "dragoons";
	}

	@Override
	public boolean shouldReact()
	{
		return false;
	}

	@Override
	public void start()
	{
		// General

		Weights.addBoostFirst(UnitType.Protoss_Cybernetics_Core, 2.0);
		Weights.addBoostFirst(UpgradeType.Singularity_Charge, 0.1);
		Weights.setUnitWeight(UnitType.Protoss_Dragoon, 3.0);
		Weights.researchFirst.add(UpgradeType.Singularity_Charge);

		// Regular dragoons
		
		if (!this.dragoonsMacro)
		{
			Weights.addBoostFirst(UnitType.Protoss_Assimilator, 0.01);
			Weights.addBoostFirst(UnitType.Protoss_Forge, -1.0);
			Weights.addBoostFirst(UnitType.Protoss_Gateway, 0.05);
			Weights.addBoostFirst(UnitType.Protoss_Nexus, -1.0);
			Weights.addBoostFirst(UnitType.Protoss_Stargate, -1.0);
			Weights.setUnitWeight(UnitType.Protoss_Zealot, 0.75);
			Weights.addBuildLimit(UnitType.Protoss_Zealot, new BuildLimit(UnitType.Protoss_Zealot, UnitType.Protoss_Dragoon, 0.2, 0.5));

			Weights.noZealotRetreats = true;
		}

		// Macro-dragoons

		if (this.dragoonsMacro)
		{
			Weights.addBoostFirst(UnitType.Protoss_Assimilator, -100.0);
			Weights.addBoostFirst(UnitType.Protoss_Forge, -100.0);
			Weights.addBoostFirst(UnitType.Protoss_Gateway, -100.0);
			Weights.addBoostFirst(UnitType.Protoss_Nexus, 2.0);
			Weights.addBoostFirst(UnitType.Protoss_Pylon, -5.0);
			Weights.addBoostFirst(UnitType.Protoss_Robotics_Support_Bay, -2.0);
			Weights.addBoostFirst(UnitType.Protoss_Stargate, -2.0);
			Weights.addBoostFirst(UnitType.Protoss_Templar_Archives, -2.5);
			
			Weights.setUnitWeight(UnitType.Protoss_Zealot, 0.9);
			// Macro mode gives zealots a looser limit against dragoons than regular mode does
			// (0.7, 2.5 versus 0.2, 0.5).
			Weights.addBuildLimit(UnitType.Protoss_Zealot, new BuildLimit(UnitType.Protoss_Zealot, UnitType.Protoss_Dragoon, 0.7, 2.5));
			Weights.addBuildLimit(UnitType.Protoss_Forge, new BuildLimit(UnitType.Protoss_Forge, UnitType.Protoss_Dragoon, 1.0, -0.5));
		}
	}

	@Override
	public void stop()
	{
		// Resets only when forgeFirstPlacement is 1, the same value update checks before pinning
		// placements.
		if (CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement == 1) {
			CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement = 0;
			CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
			CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
		}
	}

	@Override
	public StrategyEnum update(Game game)
	{
		// Regular mode ends at 35 dragoons or after frame 100000; macro mode uses the countdown
		// below instead.
		if (!this.dragoonsMacro && (CentralIntelligence.centralStrategyHandler.haveAtLeast(35, UnitType.Protoss_Dragoon) ||
									game.getFrameCount() > 100000))
			return StrategyEnum.NORMAL_PLAY;
		
		if (this.dragoonsMacro)
		{
			CentralScoutManager.workerScoutAt = 25;
			
			// BWAPI counts supply in half-units, so 395 is just under the 400 cap; either this or
			// frame 50000 starts the countdown.
			if (game.self().supplyUsed() > 395 || game.getFrameCount() > 50*1000)
			{
				macroIsDoneCounter --;
				if (macroIsDoneCounter <= 0)
					return StrategyEnum.NORMAL_PLAY;
			}
		}
		
		// Keep defensive buildings and pylons at the forge-first location until three cannons are done
		if (CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement == 1) {
			// Recomputed on each call while fewer than three cannons are complete, and pylons
			// share the defensive building's spot.
			if (Utils.numberOfCompleted(UnitType.Protoss_Photon_Cannon) < 3) {
				CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = CentralIntelligence
					.centralRegionHandler
					.findForgeFirstPylonLocation();
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt;
			}
			else {
				CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
				CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;
			}
		}
		
		// Macro
		if(this.isMacroing)
		{
			int nWorkers = CentralIntelligence.centralWorkerManager.getClaimedBots().size();
			
			// At 19 or more workers this switch happens once; below that, gas_mining is (n-14)/25
			// clamped to 0..1, so 14 workers gives 0, 17 gives 0.12 and 18 gives 0.16.
			if(nWorkers > 18)
			{
				this.isMacroing = false;
				Weights.gas_mining = 1.1;
				Weights.addBoostFirst(UnitType.Protoss_Assimilator, 1.0);
				Weights.addBoostRecursive(UnitType.Protoss_Cybernetics_Core, 10.0, 10.0);
				Weights.addBoostFirst(UnitType.Protoss_Forge, 0.1);
			}
			else
			{
				/*
				Gas mining ramps up linearly once there are more than 14 workers
				*/
				Weights.gas_mining = Math.min(1.0, Math.max(0.0, (nWorkers - 14.0)/25.0));
				
				UnitType center = game.self().getRace().getResourceDepot();
				// Matches by the depot type's string name against the boost-first keys, and adds a
				// next boost of 0.4 on each call where no key matches.
				if(!Weights.getBoostFirst().stream().anyMatch(e -> center.toString().equals(e.getKey())))
				{
					Logger.info("Open-macro boosting next "+center.toString());
					Weights.addBoostNext(center, 0.4);
				}
			}
		}
		
		// Aggression
		if (this.dragoonsMacro)
		{
			// With enemy strength 100 and a cluster weight of 1.0, attacking starts above 120 and
			// stops below 85.
			if(this.isAttacking && CentralIntelligence.centralArmyManager.getPlayerArmyStrength(0.2)*Weights.enemy_strength_cluster <
						          CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0.2)*0.85)
			{
				this.isAttacking = false;
				Weights.enemy_strength_cluster = 1.25;
				Weights.enemy_strength_map = 1.15;
			}
			else if(!this.isAttacking && CentralIntelligence.centralArmyManager.getPlayerArmyStrength(0.2) >
								  		 CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0.2)*1.2)
			{
				this.isAttacking = true;
				Weights.enemy_strength_cluster = 1.0;
				Weights.enemy_strength_map = 0.80;
			}

			// While attacking, each call lowers the cluster weight by 0.0001 until it is 0.1 or
			// less, and this also scales the retreat test: at 0.5 with enemy strength 100, retreat
			// holds below 170.
			if (this.isAttacking && Weights.enemy_strength_cluster > 0.1)
				Weights.enemy_strength_cluster -= 0.0001;
		}
		
		return null;
	}
	
}
