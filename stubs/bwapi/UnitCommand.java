package bwapi;

/** Replacement for the JBWAPI class UnitCommand, written for this project: the last command given to a unit. */
public class UnitCommand {
	/**
	 * Only the type is kept, while JBWAPI's UnitCommand also carries the unit, target and
	 * position.
	 */
	private final UnitCommandType type;

	public UnitCommand(UnitCommandType type) {
		this.type = type;
	}

	public UnitCommandType getType() { return type; }
}
