package bwapi;

/** Replacement for the JBWAPI class Order, written for this project: what a unit is doing now. */
public enum Order {
	/**
	 * Holds far fewer orders than the JBWAPI enum, which lists every order the game has.
	 */
	Nothing, Move, Stop, PlayerGuard, AttackUnit, AttackMove, PlaceBuilding, ConstructingBuilding,
	IncompleteBuilding, Train, ZergUnitMorph, ZergBuildingMorph, ResearchTech, Upgrade,
	WaitForMinerals, MiningMinerals, ReturnMinerals, WaitForGas, HarvestGas, ReturnGas,
	HoldPosition, Sieging, Unsieging, Burrowing, Unburrowing, EnterTransport, Repair, Die,
	MoveToMinerals, MoveToGas, BuildAddon, Cloak, CastSpell, Medic
}
