/*
 * Configures and runs a Protoss carrier opening, in a normal or a rush variant chosen at
 * construction. start writes one-time weights, boosts and build limits into the shared Weights
 * state, and points the next defensive building at the forge-first pylon spot. update then adjusts
 * stargate boosts, the zealot limit and extra cannons from current resources each frame, steers
 * pylon placement and drives a ForgeFirstHelper. stop clears the defensive spot and stops the
 * helper, and update returns NORMAL_PLAY to leave the opening or null to stay in it.
 */
package ixrito.opening.strategy;

import ixrito.BuildLimit;
import ixrito.CentralIntelligence;
import ixrito.Utils;
import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;
import bwapi.UpgradeType;

public class OpenCarriers implements StrategyInterface {

	/**
	 * Started in start and stopped in stop; in update it is either advanced or stopped each frame,
	 * depending on whether a pylon spot is set.
	 */
	private final ForgeFirstHelper ffHelper = new ForgeFirstHelper();
	/**
	 * Selects the rush variant, which changes the chat and strategy texts, the cannon worker
	 * ratios, the attackWeakPoint flag and the last argument of most build limits.
	 */
	private final boolean carrierRush;

	public OpenCarriers(boolean carrierRush) {
		this.carrierRush = carrierRush;
	}

	@Override
	public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
		if (selfRace == Race.Protoss) {
			// Island-only maps get the NOTHING build, and non-Protoss races get null instead of an
			// array.
			if (mapIsIslands) return new FixedBuildOrders.Build[] {FixedBuildOrders.Build.NOTHING};

			// With fewerBuilds only the forge-first build is offered; otherwise the faster-forge
			// build is listed as well.
			if (fewerBuilds) return new FixedBuildOrders.Build[] {FixedBuildOrders.Build.PvA_FORGE_FIRST};
			else return new FixedBuildOrders.Build[] {FixedBuildOrders.Build.PvA_FASTER_FORGE, FixedBuildOrders.Build.PvA_FORGE_FIRST};
		}
		else return null;
	}

	@Override
	public String getStartChat() {
		if (carrierRush) return "I'm opening with a carrier rush ...";
		else return "I'm opening with carriers ...";
	}

	@Override
	public String getStrategyString() {
		if (carrierRush) return "carrier rush ...";
		else return "carriers";
	}

	@Override
	public boolean shouldReact() {
		return false;
	}

	@Override
	public void start() {
		Weights.addBoostFirst(UnitType.Protoss_Gateway, 0.5);

		Weights.addBoostFirst(UnitType.Protoss_Cybernetics_Core, 1);
		Weights.addBoostFirst(UnitType.Protoss_Stargate, 1);
		Weights.addBoostFirst(UnitType.Protoss_Fleet_Beacon, 1);
		Weights.addBoostFirst(UpgradeType.Carrier_Capacity, 1);
		Weights.researchFirst.add(UpgradeType.Carrier_Capacity);

		Weights.setUnitWeight(UnitType.Protoss_Carrier, 10);
		Weights.setUnitWeight(UnitType.Protoss_Interceptor, 30);

		// The needed and base worker points are multiplied rather than assigned, so calling start
		// twice would shrink them twice.
		Weights.early_workers_scale = 0.8;
		Weights.needed_workers_points *= 0.9;
		Weights.base_workers_points *= 0.8;
		Weights.enemy_strength_cluster = 1.1;
		Weights.enemy_strength_map = 1.3;

		Weights.nextWaveArmyStrength = 2000;

		// Rush mode raises the cannon worker ratios to 3.5 and 3, instead of 2.5 and 2; on island
		// maps the block below overwrites all four cannon values.
		Weights.defencePhotonCannonWorkersPerUnit = carrierRush ? 3.5 : 2.5;
		Weights.defencePhotonCannonAfterInitialWorkers = 6;
		Weights.emergencyPhotonCannonWorkersPerUnit = carrierRush ? 3 : 2;
		Weights.emergencyPhotonCannonAfterInitialWorkers = 4;

		Weights.attackWeakPoint = carrierRush;
		// In rush mode the last argument is negative for every army unit limited here, while the
		// normal variant uses 1, or 5 for dragoons and zealots.
		Weights.addBuildLimit(UnitType.Protoss_Arbiter,        new BuildLimit(UnitType.Protoss_Arbiter,        UnitType.Protoss_Carrier, 0.2, carrierRush ? -1 : 1));
		Weights.addBuildLimit(UnitType.Protoss_Corsair,        new BuildLimit(UnitType.Protoss_Corsair,        UnitType.Protoss_Carrier, 1, carrierRush ? -4 : 1));
		Weights.addBuildLimit(UnitType.Protoss_Dark_Templar,   new BuildLimit(UnitType.Protoss_Dark_Templar,   UnitType.Protoss_Carrier, 0.5, carrierRush ? -3 : 1));
		Weights.addBuildLimit(UnitType.Protoss_Dragoon,        new BuildLimit(UnitType.Protoss_Dragoon,        UnitType.Protoss_Carrier, 2, carrierRush ? -3 : 5));
		Weights.addBuildLimit(UnitType.Protoss_High_Templar,   new BuildLimit(UnitType.Protoss_High_Templar,   UnitType.Protoss_Carrier, 0.3, carrierRush ? -3 : 1));
		Weights.addBuildLimit(UnitType.Protoss_Reaver,         new BuildLimit(UnitType.Protoss_Reaver,         UnitType.Protoss_Carrier, 0.15, carrierRush ? -1 : 1));
		Weights.addBuildLimit(UnitType.Protoss_Scout,          new BuildLimit(UnitType.Protoss_Scout,          UnitType.Protoss_Carrier, 0.4, carrierRush ? -5 : 1));
		Weights.addBuildLimit(UnitType.Protoss_Zealot,         new BuildLimit(UnitType.Protoss_Zealot,         UnitType.Protoss_Carrier, 2, carrierRush ? -2 : 5));

		Weights.addBuildLimit(UnitType.Protoss_Citadel_of_Adun, new BuildLimit(UnitType.Protoss_Citadel_of_Adun, UnitType.Protoss_Zealot, 1, -5));

		// Gateways are tied to stargates with 1 in rush mode and 2 otherwise; the nexus, robotics
		// facility and archives limits are the same in both variants.
		Weights.addBuildLimit(UnitType.Protoss_Gateway,       new BuildLimit(UnitType.Protoss_Gateway,       UnitType.Protoss_Stargate, 1, carrierRush ? 1 : 2));
		Weights.addBuildLimit(UnitType.Protoss_Nexus,          new BuildLimit(UnitType.Protoss_Nexus,          UnitType.Protoss_Carrier, 0.5, 2));
		Weights.addBuildLimit(UnitType.Protoss_Robotics_Facility, new BuildLimit(UnitType.Protoss_Robotics_Facility, UnitType.Protoss_Carrier, 1, -2));
		Weights.addBuildLimit(UnitType.Protoss_Templar_Archives,  new BuildLimit(UnitType.Protoss_Templar_Archives,  UnitType.Protoss_Carrier, 1, -3));

		// This block has to come after the general settings, because it overrides the cannon
		// values, reweights several units and removes the carrier build limit.
		if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
			Weights.defencePhotonCannonWorkersPerUnit = 3;
			Weights.defencePhotonCannonAfterInitialWorkers = 10;
			Weights.emergencyPhotonCannonWorkersPerUnit = 2.5;
			Weights.emergencyPhotonCannonAfterInitialWorkers = 8;

			Weights.setUnitWeight(UnitType.Protoss_Corsair, 20);
			Weights.setUnitWeight(UnitType.Protoss_Dark_Templar, 0.2);
			Weights.setUnitWeight(UnitType.Protoss_Dragoon, 0.3);
			Weights.setUnitWeight(UnitType.Protoss_Scout, 0.8);
			Weights.setUnitWeight(UnitType.Protoss_Zealot, 0.15);

			Weights.addBoostFirst(UnitType.Protoss_Robotics_Facility, 0.5);
			Weights.addBoostFirst(UnitType.Protoss_Shuttle, 0.5);
			Weights.addBoostFirst(TechType.Disruption_Web, 0.5);

			Weights.removeBuildLimit(UnitType.Protoss_Carrier);
		}

		// Reset to null in stop, and in update once two nexuses exist.
		CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = CentralIntelligence.centralRegionHandler.findForgeFirstPylonLocation();

		ffHelper.start();
	}

	@Override
	public void stop() {
		CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;

		ffHelper.stop();
	}

	@Override
	public CentralStrategyHandler.StrategyEnum update(Game game) {

		if (CentralIntelligence.centralProductionManager.isBuilding(UnitType.Protoss_Fleet_Beacon)) {
			// While the fleet beacon is in production, completed stargates and stargates in
			// production are counted together; for example, 1 done plus 1 building gives 2, which
			// is below 3, so the next stargate is boosted.
			if (Utils.numberOfCompleted(UnitType.Protoss_Stargate) + CentralIntelligence.centralProductionManager.isBuildingCount(UnitType.Protoss_Stargate) < 3) {
				Weights.addBoostNext(UnitType.Protoss_Stargate, 1);
			}
		}

		if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
			// Island maps return null here on every frame, so the carrier-count exit and the pylon
			// steering below only ever run on other maps.
			if (game.self().minerals() > 2000) {
				Weights.addExtraStuff(UnitType.Protoss_Photon_Cannon, 1);
			}
			else {
				Weights.addExtraStuff(UnitType.Protoss_Photon_Cannon, 0);
			}
			return null;
		}
		else {
			// A mineral surplus with little gas lifts the zealot limit; otherwise the same limit
			// as in start is added back, so it is rewritten on every frame.
			if (game.self().minerals() > 1000 && game.self().gas() < 250) {
				Weights.removeBuildLimit(UnitType.Protoss_Zealot);
			}
			else {
				Weights.addBuildLimit(UnitType.Protoss_Zealot,         new BuildLimit(UnitType.Protoss_Zealot,         UnitType.Protoss_Carrier, 2, carrierRush ? -2 : 5));
			}

			// Above 2000 minerals cannons get a small extra weight; otherwise that entry is
			// removed rather than set to zero as on island maps.
			if (game.self().minerals() > 2000) {
				Weights.addExtraStuff(UnitType.Protoss_Photon_Cannon, 0.1);
			}
			else {
				Weights.removeExtraStuff(UnitType.Protoss_Photon_Cannon);
			}
		}

		// Fifteen carriers, or more than 500000 frames, end the opening.
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(15, UnitType.Protoss_Carrier) || game.getFrameCount() > 500000) return CentralStrategyHandler.StrategyEnum.NORMAL_PLAY;

		// The first pylon goes to the forge-first spot, later ones to the main choke. The check
		// below runs after this and clears it from 2 pylons on.
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(1, UnitType.Protoss_Pylon)) CentralIntelligence.centralBuildingPlacer.nextPylonAt = CentralIntelligence.centralRegionHandler.getMainChoke().toTilePosition();
		else CentralIntelligence.centralBuildingPlacer.nextPylonAt = CentralIntelligence.centralRegionHandler.findForgeFirstPylonLocation();

		// From the second nexus on, the defensive spot set in start is no longer forced.
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(2, UnitType.Protoss_Nexus)) CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt = null;
		if (CentralIntelligence.centralStrategyHandler.haveAtLeast(2, UnitType.Protoss_Pylon)) CentralIntelligence.centralBuildingPlacer.nextPylonAt = null;

		// The helper leads its cannon builder to nextPylonAt, so like in OpenForgeFirst it only runs while that is set.
		// Otherwise it releases the builder list, as OpenForgeFirst does by stopping the helper.
		if (CentralIntelligence.centralBuildingPlacer.nextPylonAt != null) ffHelper.update(game);
		else ffHelper.stop();

		return null;
	}

}
