package bwapi;

/**
 * Replacement for the JBWAPI class Race, written for this project: the races and their basic
 * unit types. toString() is the name ("Protoss", "Terran", "Zerg", "Unknown").
 */
public enum Race {
	/**
	 * Lacks JBWAPI's Other, Unused, Select and Random races.
	 */
	Zerg, Terran, Protoss, Unknown, None;

	public UnitType getWorker() {
		return pick(UnitType.Zerg_Drone, UnitType.Terran_SCV, UnitType.Protoss_Probe);
	}

	public UnitType getResourceDepot() {
		return pick(UnitType.Zerg_Hatchery, UnitType.Terran_Command_Center, UnitType.Protoss_Nexus);
	}

	public UnitType getRefinery() {
		return pick(UnitType.Zerg_Extractor, UnitType.Terran_Refinery, UnitType.Protoss_Assimilator);
	}

	public UnitType getSupplyProvider() {
		return pick(UnitType.Zerg_Overlord, UnitType.Terran_Supply_Depot, UnitType.Protoss_Pylon);
	}

	public UnitType getTransport() {
		return pick(UnitType.Zerg_Overlord, UnitType.Terran_Dropship, UnitType.Protoss_Shuttle);
	}

	private UnitType pick(UnitType zerg, UnitType terran, UnitType protoss) {
		return this == Zerg ? zerg : this == Terran ? terran : this == Protoss ? protoss
				: this == Unknown ? UnitType.Unknown : UnitType.None;
	}
}
