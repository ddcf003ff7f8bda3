/*
 * Dark templar rush opening for Protoss, offered on any map that is not all islands. start reads
 * the build chosen by OpponentModeler and applies one of two weight sets: a tech-heavy set for
 * PvA_FASTER_CORE, or a cannon-and-forge set for anything else. Each update call sets the
 * worker-scout trigger and, in the faster-core build, sends dark templar on runbys toward the
 * furthest enemy base. The hasSentFirstRunby flag is shared between update and the runby lambda.
 * Both builds hand over to NORMAL_PLAY once 50 probes exist.
 */
package ixrito.opening.strategy;

import ixrito.BaseManager;
import ixrito.BuildLimit;
import ixrito.CentralIntelligence;
import ixrito.CentralScoutManager;
import ixrito.RunByMission;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler.StrategyEnum;
import ixrito.opening.FixedBuildOrders.Build;
import ixrito.opening.OpponentModeler;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;

import java.util.Optional;

public class OpenDTRush implements StrategyInterface
{
	/**
	 * Stops more single-DT runbys after one is sent; update clears it on early frames that are
	 * multiples of 1000, so at most one DT is sent per such window.
	 */
	private boolean hasSentFirstRunby = false;

	@Override
	public Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds)
	{
		if (mapIsIslands) return null;
		
		// Only Protoss gets builds, and non-Protoss races get null; start and update branch on
		// which build OpponentModeler reports, so NOTHING follows their else branches.
		if (selfRace == Race.Protoss)
			return new Build[] { Build.NOTHING, Build.PvA_FASTER_CORE };
		return null;
	}

	@Override
	public String getStartChat()
	{
		return "I'm opening with a dark templar rush ...";
	}

	@Override
	public String getStrategyString()
	{
		return "DT rush";
	}

	@Override
	public boolean shouldReact()
	{
		return false;
	}

	@Override
	public void start()
	{
		// Any build other than PvA_FASTER_CORE, including NOTHING, takes the else branch.
		Build selectedBuild = OpponentModeler.getBuild();
		
		if (selectedBuild == Build.PvA_FASTER_CORE) {
			Weights.addBoostFirst(UnitType.Protoss_Nexus, -2.0);
			Weights.addBoostFirst(UnitType.Protoss_Citadel_of_Adun, 4.0);
			Weights.addBoostFirst(UnitType.Protoss_Templar_Archives, 8.0);
			Weights.addBoostFirst(UnitType.Protoss_Dark_Templar, 15.0);
			Weights.setUnitWeight(UnitType.Protoss_Dark_Templar, 2.0);
			Weights.addBoostFirst(UnitType.Protoss_High_Templar, -1.0);
			Weights.setUnitWeight(UnitType.Protoss_High_Templar, 0.85);
			Weights.addBoostFirst(UnitType.Protoss_Dragoon, 2.0);
			Weights.setUnitWeight(UnitType.Protoss_Dragoon, 1.1);
			Weights.setUnitWeight(UnitType.Protoss_Zealot, 0.5);
			
			Weights.addBuildLimit(UnitType.Protoss_Forge, new BuildLimit(UnitType.Protoss_Forge, UnitType.Protoss_Dark_Templar, 100.0, 0.0));
			Weights.addBuildLimit(UnitType.Protoss_Gateway, new BuildLimit(UnitType.Protoss_Gateway, UnitType.Protoss_Templar_Archives, 100.0, 2.0));
			Weights.addBuildLimit(UnitType.Protoss_Nexus, new BuildLimit(UnitType.Protoss_Nexus, UnitType.Protoss_Dark_Templar, 100.0, 1.0));
			Weights.addBuildLimit(UnitType.Protoss_Pylon, new BuildLimit(UnitType.Protoss_Pylon, UnitType.Protoss_Citadel_of_Adun, 100.0, 2.0));
			Weights.addBuildLimit(UnitType.Protoss_Robotics_Facility, new BuildLimit(UnitType.Protoss_Robotics_Facility, UnitType.Protoss_Dark_Templar, 100.0, 0.0));
			Weights.addBuildLimit(UnitType.Protoss_Stargate, new BuildLimit(UnitType.Protoss_Stargate, UnitType.Protoss_Dark_Templar, 100.0, 0.0));
			// High_Templar gets two separate limits, one measured against Dark_Templar and one
			// against Dragoon, through two addBuildLimit calls on the same key.
			Weights.addBuildLimit(UnitType.Protoss_High_Templar, new BuildLimit(UnitType.Protoss_High_Templar, UnitType.Protoss_Dark_Templar, 0.3, -0.7));
			Weights.addBuildLimit(UnitType.Protoss_High_Templar, new BuildLimit(UnitType.Protoss_High_Templar, UnitType.Protoss_Dragoon, 0.3, -0.5));
			Weights.addBuildLimit(UnitType.Protoss_Zealot, new BuildLimit(UnitType.Protoss_Zealot, UnitType.Protoss_Templar_Archives, 100.0, 0.0));
			
			Weights.addBoostFirst(UnitType.Protoss_Forge, -1.0);
			Weights.addBoostFirst(TechType.Psionic_Storm, -0.1);
			Weights.smallClusterScale = 0.8;
			Weights.armyTargetMoveDelay = 2;
			
			Weights.enemy_strength_map = 0.8;
			Weights.enemy_strength_cluster = 0.85;
		}
		else {
			Weights.addBoostFirst(UnitType.Protoss_Nexus, -1.0);
			Weights.addBoostFirst(UnitType.Protoss_Gateway, -0.105);
			Weights.addBoostFirst(UnitType.Protoss_Pylon, 1.5);
			Weights.addBoostFirst(UnitType.Protoss_Forge, 5.0);
			Weights.addBoostFirst(UnitType.Protoss_Assimilator, 0.075);
			Weights.addBoostFirst(UnitType.Protoss_Cybernetics_Core, 1.5);
			Weights.addBoostFirst(UnitType.Protoss_Templar_Archives, 1.5);
			Weights.addBoostFirst(UnitType.Protoss_Dark_Templar, 4.0);
			Weights.setUnitWeight(UnitType.Protoss_Dark_Templar, 4.0);
			Weights.addBoostFirst(UnitType.Protoss_High_Templar, 2.0);
			Weights.addExtraStuff(UnitType.Protoss_High_Templar, 1.0);
			Weights.setUnitWeight(UnitType.Protoss_Dragoon, 0.85);
			Weights.defencePhotonCannonWorkersPerUnit = 3.5;
			Weights.defencePhotonCannonAfterInitialWorkers = 2;
			Weights.emergencyPhotonCannonWorkersPerUnit = 3;
			Weights.emergencyPhotonCannonAfterInitialWorkers = -1;
			Weights.smallClusterScale = 1.0;
			
			CentralIntelligence.centralBuildingPlacer.defensePylonCounter = 99;
		}
		
		// Runs after the branch, so both builds get the same gas rate and the same removal of any
		// Dark_Templar build limit.
		Weights.gas_mining = 1.2;
		
		Weights.removeBuildLimit(UnitType.Protoss_Dark_Templar);
	}

	@Override
	public void stop()
	{}

	@Override
	public StrategyEnum update(Game game)
	{
		Build selectedBuild = OpponentModeler.getBuild();
		
		if (selectedBuild == Build.PvA_FASTER_CORE) {
			// The faster-core build triggers the worker scout at 12, against 14 in the other
			// build.
			CentralScoutManager.workerScoutAt = 12;

			// Recomputed on every call, so zealot retreats come back if the zealot count drops
			// below 5.
			Weights.noZealotRetreats = CentralIntelligence.centralStrategyHandler.haveAtLeast(5, UnitType.Protoss_Zealot);

			// Send the first completed DT on a runby
			if (!hasSentFirstRunby) {
				// findAny picks one completed, living DT; if there is none, or no enemy base
				// qualifies for a runby, the flag stays false and the search repeats on the next
				// call.
				CentralIntelligence.allBotUnits
						.stream()
						.filter(b -> b.getUnitType() == UnitType.Protoss_Dark_Templar && b.isAlive() && b.unitSelf.isCompleted())
						.findAny()
						.ifPresent(b -> {
							Optional<BaseManager> baseMaybe = CentralIntelligence
									.centralRegionHandler
									.getFurthestEnemyBaseManagerForRunby();
							if (baseMaybe.isPresent()) {
								b.clearAllMissions();
								b.pushMission(new RunByMission(b, baseMaybe.get()));
								hasSentFirstRunby = true;
							}
						});
			}

			// Allow another single runby every 1000 frames early on
			if (game.getFrameCount() < 12000 && game.getFrameCount() % 1000 == 0) {
				hasSentFirstRunby = false;
			}

			// Later, periodically send all DTs on a runby
			if (game.getFrameCount() > 18000 && game.getFrameCount() % 4000 == 0) {
				// The target base is looked up once and shared by all DTs sent on this frame.
				Optional<BaseManager> baseMaybe = CentralIntelligence
						.centralRegionHandler
						.getFurthestEnemyBaseManagerForRunby();
				if (baseMaybe.isPresent()) {
					CentralIntelligence.allBotUnits
							.stream()
							.filter(b -> b.getUnitType() == UnitType.Protoss_Dark_Templar && b.isAlive() && b.unitSelf.isCompleted())
							.forEach(b -> {
											b.clearAllMissions();
											b.pushMission(new RunByMission(b, baseMaybe.get()));
									 });
				}
			}
		}
		else
			CentralScoutManager.workerScoutAt = 14;

		// Checked in both builds, after the runby logic has run for this call.
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(50, UnitType.Protoss_Probe))
			return StrategyEnum.NORMAL_PLAY;
		
		// null names no next strategy.
		return null;
	}
	
}
