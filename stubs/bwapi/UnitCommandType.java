package bwapi;

/** Replacement for the JBWAPI class UnitCommandType, written for this project: the kind of a unit command. */
public enum UnitCommandType {
	/**
	 * Many JBWAPI constants, such as Patrol, Lift and Land, are absent here, so the ordinals
	 * differ.
	 */
	Attack_Move, Attack_Unit, Build, Build_Addon, Train, Morph, Research, Upgrade, Move, Stop,
	Hold_Position, Gather, Return_Cargo, Repair, Siege, Unsiege, Burrow, Unburrow, Cloak, Load,
	Unload, Unload_All, Right_Click_Unit, Cancel_Construction, Use_Tech, Use_Tech_Position,
	Use_Tech_Unit, None
}
