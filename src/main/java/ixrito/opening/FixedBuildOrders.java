/*
 * Turns the Build picked by OpponentModeler into an opening BuildOrder for the current game.
 * getFixedBuildOrder creates an empty BuildOrder and asks OpponentModeler.getBuild() for a Build.
 * It then runs at most one matching branch, which sets CentralScoutManager.workerScoutAt and
 * appends a fixed list of (number, UnitType) actions. One branch also writes a building-placer
 * field. After the branch runs, an island map overrides the scout value. The Build enum defined
 * here is also the value that GameResult and OpeningCombo record for each game.
 */
package ixrito.opening;

import ixrito.CentralIntelligence;
import ixrito.CentralScoutManager;

import bwapi.Game;
import bwapi.UnitType;

/**
 * Fixed build orders
 */
public class FixedBuildOrders {
	
	/**
	 * Every constant has a branch in getFixedBuildOrder. The three CANNON_RUSH variants share one
	 * branch, and the three _2 variants share another, so each group yields identical actions and
	 * scout values here. OpeningCombo prints these names through toString in its log lines and
	 * summaries.
	 */
	public enum Build {
		NOTHING,
		PvA_2_GATE,
		PvA_ANTI_RUSH_CANNONS,
		PvA_CANNON_RUSH,
		PvA_CANNON_RUSH_2,
		PvA_CANNON_RUSH_B,
		PvA_CANNON_RUSH_B_2,
		PvA_CANNON_RUSH_C,
		PvA_CANNON_RUSH_C_2,
		PvA_CHEESE_GATES,
		PvA_FASTER_CORE,
		PvA_FASTER_FORGE,
		PvA_FASTER_GATES,
		PvA_FORGE_FIRST,
		PvZ_CORSAIR_DT,
		TvA_2_RAX,
		TvA_BBS,
		TvA_FAST_BUNKER,
		TvA_FASTER_RAX,
		TvA_STRANGE_2_FACTORY,
		ZvA_9_POOL,
		ZvA_1_HATCH_LURKER,
		ZvA_12_HATCH,
		ZvA_4_POOL,
		ZvA_5_POOL,
		ZvA_POOL_SUNKENS,
		ZvA_STRANGE_9_HATCH,
	}
	
	
	/**
	 * This flag is public and mutable. When it is false, getFixedBuildOrder returns an empty
	 * BuildOrder before OpponentModeler is consulted, and neither workerScoutAt nor the island
	 * override is touched.
	 */
	public static boolean useFixedBuildOrders = true;

	/**
	 * Holds the Build chosen on the latest getFixedBuildOrder call. When useFixedBuildOrders is
	 * false it keeps whatever it held before.
	 */
	private static FixedBuildOrders.Build currentBuildOrder;
    
    /**
     * With fixed builds on, CentralIntelligence.centralRegionHandler must already exist, because
     * the island check dereferences it on every call; the anti-rush branch also needs
     * centralBuildingPlacer. Branches compare with ==, so a null Build matches no branch. In that
     * case the result is an empty BuildOrder, and workerScoutAt keeps its previous value unless
     * the map is islands.
     */
    public static BuildOrder getFixedBuildOrder(Game game) {
    	BuildOrder buildOrder = new BuildOrder(game);

    	if (!useFixedBuildOrders) return buildOrder;
    	
    	currentBuildOrder = OpponentModeler.getBuild();
    	
    	// NOTHING adds no actions and only sets the scout value, so the returned BuildOrder stays
    	// empty.
    	if (currentBuildOrder == Build.NOTHING) {
        	CentralScoutManager.workerScoutAt = 10;
    		
    	} else if (currentBuildOrder == Build.PvA_2_GATE) {
        	CentralScoutManager.workerScoutAt = 10;

        	// Two entries share 13, a Zealot and then a Pylon. They are added in the order
        	// written.
        	buildOrder.addAction(8, UnitType.Protoss_Pylon);
        	buildOrder.addAction(9, UnitType.Protoss_Gateway);
        	buildOrder.addAction(10, UnitType.Protoss_Gateway);
        	buildOrder.addAction(11, UnitType.Protoss_Zealot);
        	buildOrder.addAction(13, UnitType.Protoss_Zealot);
        	buildOrder.addAction(13, UnitType.Protoss_Pylon);
        	buildOrder.addAction(15, UnitType.Protoss_Zealot);
        	
    	} else if (currentBuildOrder == Build.PvA_ANTI_RUSH_CANNONS) {
        	// This is the only branch that writes forgeFirstPlacement. Every other build leaves
        	// that field at whatever value it already had.
        	CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement = 1;
        	CentralScoutManager.workerScoutAt = 11;

        	buildOrder.addAction(7, UnitType.Protoss_Pylon);
        	buildOrder.addAction(8, UnitType.Protoss_Forge);

        	// From here the argument drops to 1 for the six remaining entries. PvA_FASTER_FORGE
        	// opens its tail with the same sequence.
        	buildOrder.addAction(1, UnitType.Protoss_Photon_Cannon);
        	buildOrder.addAction(1, UnitType.Protoss_Photon_Cannon);
        	buildOrder.addAction(1, UnitType.Protoss_Probe);
        	buildOrder.addAction(1, UnitType.Protoss_Photon_Cannon);
        	buildOrder.addAction(1, UnitType.Protoss_Probe);
        	buildOrder.addAction(1, UnitType.Protoss_Gateway);
        	
    	} else if (currentBuildOrder == Build.PvA_CANNON_RUSH || currentBuildOrder == Build.PvA_CANNON_RUSH_B || currentBuildOrder == Build.PvA_CANNON_RUSH_C) {
        	// The value 100 is shared with the _2 cannon variants, ZvA_4_POOL and ZvA_5_POOL, and
        	// is the largest scout value set here. An island map still replaces it with 30.
        	CentralScoutManager.workerScoutAt = 100;
    		
        	// Only a Pylon and a Forge are queued. The _2 variants below queue the same two
        	// buildings with arguments 8 and 10 instead of 6 and 7.
        	buildOrder.addAction(6, UnitType.Protoss_Pylon);
        	buildOrder.addAction(7, UnitType.Protoss_Forge);
        	
    	} else if (currentBuildOrder == Build.PvA_CANNON_RUSH_2 || currentBuildOrder == Build.PvA_CANNON_RUSH_B_2 || currentBuildOrder == Build.PvA_CANNON_RUSH_C_2) {
        	CentralScoutManager.workerScoutAt = 100;
    		
        	buildOrder.addAction(8, UnitType.Protoss_Pylon);
        	buildOrder.addAction(10, UnitType.Protoss_Forge);
        	
    	} else if (currentBuildOrder == Build.PvA_CHEESE_GATES) {
        	// Like NOTHING, this build adds no actions. Its scout value of 1 is the smallest set
        	// anywhere in this method.
        	CentralScoutManager.workerScoutAt = 1;
    		
    	} else if (currentBuildOrder == Build.PvA_FASTER_CORE) {
        	CentralScoutManager.workerScoutAt = 12;
        	
        	buildOrder.addAction(7, UnitType.Protoss_Pylon);
        	buildOrder.addAction(8, UnitType.Protoss_Gateway);
        	buildOrder.addAction(9, UnitType.Protoss_Assimilator);
        	buildOrder.addAction(11, UnitType.Protoss_Cybernetics_Core);
    		
    	} else if (currentBuildOrder == Build.PvA_FASTER_FORGE) {
        	// Unlike PvA_ANTI_RUSH_CANNONS, which queues the same first eight actions, this build
        	// leaves forgeFirstPlacement unchanged.
        	CentralScoutManager.workerScoutAt = 11;
    		
        	buildOrder.addAction(7, UnitType.Protoss_Pylon);
        	buildOrder.addAction(8, UnitType.Protoss_Forge);

        	// This tail matches the anti-rush one up to the second Probe. It then adds three more
        	// Probes and a Nexus, all with argument 1.
        	buildOrder.addAction(1, UnitType.Protoss_Photon_Cannon);
        	buildOrder.addAction(1, UnitType.Protoss_Photon_Cannon);
        	buildOrder.addAction(1, UnitType.Protoss_Probe);
        	buildOrder.addAction(1, UnitType.Protoss_Photon_Cannon);
        	buildOrder.addAction(1, UnitType.Protoss_Probe);
        	buildOrder.addAction(1, UnitType.Protoss_Probe);
        	buildOrder.addAction(1, UnitType.Protoss_Probe);
        	buildOrder.addAction(1, UnitType.Protoss_Probe);
        	buildOrder.addAction(1, UnitType.Protoss_Nexus);
        	
    	} else if (currentBuildOrder == Build.PvA_FASTER_GATES) {
        	CentralScoutManager.workerScoutAt = 10;
    		
        	buildOrder.addAction(6, UnitType.Protoss_Pylon);
        	buildOrder.addAction(7, UnitType.Protoss_Gateway);
        	buildOrder.addAction(8, UnitType.Protoss_Gateway);
        	// A single Zealot with argument 1 closes the build after the two Gateways.
        	buildOrder.addAction(1, UnitType.Protoss_Zealot);
        	
    	} else if (currentBuildOrder == Build.PvA_FORGE_FIRST) {
        	CentralScoutManager.workerScoutAt = 12;
    		
        	buildOrder.addAction(7, UnitType.Protoss_Pylon);
        	buildOrder.addAction(9, UnitType.Protoss_Forge);
        	buildOrder.addAction(12, UnitType.Protoss_Photon_Cannon);
        	buildOrder.addAction(13, UnitType.Protoss_Photon_Cannon);
        	// The Nexus and the second Pylon both use 15, and one last Photon Cannon follows at
        	// 16.
        	buildOrder.addAction(15, UnitType.Protoss_Nexus);
        	buildOrder.addAction(15, UnitType.Protoss_Pylon);
        	buildOrder.addAction(16, UnitType.Protoss_Photon_Cannon);
    		
    	} else if (currentBuildOrder == Build.PvZ_CORSAIR_DT) {
        	CentralScoutManager.workerScoutAt = 16;
    		
        	// This is the only build here that queues a Citadel of Adun and a Stargate. Both use
        	// 18 and come after the Cybernetics Core and the second Zealot.
        	buildOrder.addAction(8, UnitType.Protoss_Pylon);
        	buildOrder.addAction(10, UnitType.Protoss_Gateway);
        	buildOrder.addAction(12, UnitType.Protoss_Assimilator);
        	buildOrder.addAction(12, UnitType.Protoss_Zealot);
        	buildOrder.addAction(14, UnitType.Protoss_Cybernetics_Core);
        	buildOrder.addAction(16, UnitType.Protoss_Pylon);
        	buildOrder.addAction(17, UnitType.Protoss_Zealot);
        	buildOrder.addAction(18, UnitType.Protoss_Citadel_of_Adun);
        	buildOrder.addAction(18, UnitType.Protoss_Stargate);
        	
    	} else if (currentBuildOrder == Build.TvA_STRANGE_2_FACTORY) {

        	CentralScoutManager.workerScoutAt = 15;
        	
        	// With ten entries, this is the longest Terran list here. The Machine Shop comes last
        	// at 22, after both Factory entries.
        	buildOrder.addAction(9, UnitType.Terran_Supply_Depot);
        	buildOrder.addAction(10, UnitType.Terran_Barracks);
        	buildOrder.addAction(12, UnitType.Terran_Refinery);
        	buildOrder.addAction(14, UnitType.Terran_Marine);
        	buildOrder.addAction(15, UnitType.Terran_Supply_Depot);
        	buildOrder.addAction(16, UnitType.Terran_Marine);
        	buildOrder.addAction(18, UnitType.Terran_Factory);
        	buildOrder.addAction(19, UnitType.Terran_Marine);
        	buildOrder.addAction(20, UnitType.Terran_Factory);
        	buildOrder.addAction(22, UnitType.Terran_Machine_Shop);
        	
    	} else if (currentBuildOrder == Build.TvA_2_RAX) {

        	CentralScoutManager.workerScoutAt = 11;

        	// Only three actions are queued: a Supply Depot and then two Barracks at 10 and 12.
        	buildOrder.addAction(9, UnitType.Terran_Supply_Depot);
        	buildOrder.addAction(10, UnitType.Terran_Barracks);
        	buildOrder.addAction(12, UnitType.Terran_Barracks);
        	
    	} else if (currentBuildOrder == Build.TvA_BBS) {

        	CentralScoutManager.workerScoutAt = 9;
        	
        	// Both Barracks entries use 8 and are added before the Supply Depot at 9.
        	buildOrder.addAction(8, UnitType.Terran_Barracks);
        	buildOrder.addAction(8, UnitType.Terran_Barracks);
        	buildOrder.addAction(9, UnitType.Terran_Supply_Depot);
        	
    	} else if (currentBuildOrder == Build.TvA_FAST_BUNKER) {

        	CentralScoutManager.workerScoutAt = 11;

        	buildOrder.addAction(7, UnitType.Terran_Barracks);
        	buildOrder.addAction(8, UnitType.Terran_Supply_Depot);
        	buildOrder.addAction(9, UnitType.Terran_Bunker);

        	// After the Bunker, a Marine and a second Barracks follow with argument 1.
        	buildOrder.addAction(1, UnitType.Terran_Marine);
        	buildOrder.addAction(1, UnitType.Terran_Barracks);
        	
    	} else if (currentBuildOrder == Build.TvA_FASTER_RAX) {

        	CentralScoutManager.workerScoutAt = 11;

        	// Both Barracks come before the only Supply Depot, which shares 8 with the first
        	// Marine.
        	buildOrder.addAction(6, UnitType.Terran_Barracks);
        	buildOrder.addAction(7, UnitType.Terran_Barracks);
        	buildOrder.addAction(8, UnitType.Terran_Marine);
        	
        	buildOrder.addAction(8, UnitType.Terran_Supply_Depot);
        	buildOrder.addAction(9, UnitType.Terran_Marine);
        	
    	} else if (currentBuildOrder == Build.ZvA_1_HATCH_LURKER) {
    		
        	CentralScoutManager.workerScoutAt = 10;
        	
        	// The arguments in this list do not rise (9, 8, 9, 8, 2, 3, 4, then 9 for the Lair),
        	// unlike most of the Protoss lists above.
        	buildOrder.addAction(9, UnitType.Zerg_Spawning_Pool);

        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(9, UnitType.Zerg_Extractor);

        	buildOrder.addAction(8, UnitType.Zerg_Overlord);
        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(2, UnitType.Zerg_Zergling);
        	buildOrder.addAction(3, UnitType.Zerg_Zergling);
        	buildOrder.addAction(4, UnitType.Zerg_Zergling);
        	
        	// The Lair entry comes before three Drones and a Zergling, and the Hydralisk Den at 10
        	// is the last action.
        	buildOrder.addAction(9, UnitType.Zerg_Lair);

        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(8, UnitType.Zerg_Zergling);
        	buildOrder.addAction(10, UnitType.Zerg_Hydralisk_Den);
        	
    	} else if (currentBuildOrder == Build.ZvA_12_HATCH) {

        	CentralScoutManager.workerScoutAt = 13;
        	
        	// The Hatchery entry is added before the Spawning Pool even though its argument is
        	// larger (12 against 11).
        	buildOrder.addAction(9, UnitType.Zerg_Overlord);
        	buildOrder.addAction(12, UnitType.Zerg_Hatchery);
        	buildOrder.addAction(11, UnitType.Zerg_Spawning_Pool);
        	
    	} else if (currentBuildOrder == Build.ZvA_4_POOL) {

        	CentralScoutManager.workerScoutAt = 100;
        	
        	// This build differs from ZvA_5_POOL below only in the pool argument (4 against 5) and
        	// one extra Drone before the Zerglings.
        	buildOrder.addAction(4, UnitType.Zerg_Spawning_Pool);
        	buildOrder.addAction(1, UnitType.Zerg_Drone);
        	buildOrder.addAction(1, UnitType.Zerg_Zergling);
        	buildOrder.addAction(1, UnitType.Zerg_Zergling);
        	buildOrder.addAction(1, UnitType.Zerg_Zergling);

    	} else if (currentBuildOrder == Build.ZvA_5_POOL) {

        	CentralScoutManager.workerScoutAt = 100;
        	
        	buildOrder.addAction(5, UnitType.Zerg_Spawning_Pool);
        	buildOrder.addAction(1, UnitType.Zerg_Zergling);
        	buildOrder.addAction(1, UnitType.Zerg_Zergling);
        	buildOrder.addAction(1, UnitType.Zerg_Zergling);

    	} else if (currentBuildOrder == Build.ZvA_9_POOL) {

    		CentralScoutManager.workerScoutAt = 10;
        	
        	// This build has the same first seven entries as ZvA_1_HATCH_LURKER, minus the
        	// Extractor and with the Overlord at 9 instead of 8. It ends with a Hatchery instead
        	// of a Lair.
        	buildOrder.addAction(9, UnitType.Zerg_Spawning_Pool);
        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(9, UnitType.Zerg_Overlord);
        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(2, UnitType.Zerg_Zergling);
        	buildOrder.addAction(3, UnitType.Zerg_Zergling);
        	buildOrder.addAction(4, UnitType.Zerg_Zergling);

        	buildOrder.addAction(9, UnitType.Zerg_Hatchery);
        	
    	} else if (currentBuildOrder == Build.ZvA_POOL_SUNKENS) {

    		CentralScoutManager.workerScoutAt = 10;
    		
        	buildOrder.addAction(9, UnitType.Zerg_Spawning_Pool);
        	
        	// Each Creep Colony entry follows a Drone, and both are queued before the two Sunken
        	// Colony entries. Every entry after the pool uses 1.
        	buildOrder.addAction(1, UnitType.Zerg_Drone);
        	buildOrder.addAction(1, UnitType.Zerg_Creep_Colony);
        	buildOrder.addAction(1, UnitType.Zerg_Drone);
        	buildOrder.addAction(1, UnitType.Zerg_Creep_Colony);
        	
        	buildOrder.addAction(1, UnitType.Zerg_Drone);
        	buildOrder.addAction(1, UnitType.Zerg_Overlord);
        	buildOrder.addAction(1, UnitType.Zerg_Sunken_Colony);
        	buildOrder.addAction(1, UnitType.Zerg_Sunken_Colony);
        	
    	} else if (currentBuildOrder == Build.ZvA_STRANGE_9_HATCH) {

        	CentralScoutManager.workerScoutAt = 13;

        	// The Hatchery is queued first and the Spawning Pool comes after a Drone, both at 9.
        	buildOrder.addAction(9, UnitType.Zerg_Hatchery);
        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(9, UnitType.Zerg_Spawning_Pool);
        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(9, UnitType.Zerg_Extractor);
        	buildOrder.addAction(8, UnitType.Zerg_Overlord);

        	buildOrder.addAction(8, UnitType.Zerg_Drone);
        	buildOrder.addAction(9, UnitType.Zerg_Drone);

        	buildOrder.addAction(2, UnitType.Zerg_Zergling);
        	buildOrder.addAction(3, UnitType.Zerg_Zergling);
        	buildOrder.addAction(4, UnitType.Zerg_Zergling);

    	}
    	
        // on island maps, send the worker scout much later
    	if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
    		// This check runs after every branch, so on island maps it replaces whatever value the
    		// build set, including the 100 of the rush builds.
    		CentralScoutManager.workerScoutAt = 30;
    	}
    	
        return buildOrder;
    }
}
