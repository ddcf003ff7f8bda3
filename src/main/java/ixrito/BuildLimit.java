/*
 * Decides whether enough units of a type exist or are in production, checking their total either
 * against a fixed cap or against a linear function of another type's total. The first constructor
 * sets the cap and the second sets the ratio.
 */
package ixrito;

import bwapi.UnitType;

public final class BuildLimit {
	
	private final UnitType type;
	private final int maxAmount;
	private final double scale;
	private final UnitType other;
	private final double offset;

	public BuildLimit(UnitType type, int maxAmount) {
		this.type = type;
		this.maxAmount = maxAmount;
		scale = 0.0;
		other = null;
		offset = 0.0;
	}
	public BuildLimit(UnitType type, UnitType other, double scale, double offset) {
		this.type = type;
		this.maxAmount = 0;
		this.other = other;
		this.scale = scale;
		this.offset = offset;
	}
	public final boolean hasReachedLimit() {
		int numberOfType = CentralIntelligence.centralProductionManager.isBuildingCount(type) + Utils.numberOfCompleted(type);
		if (maxAmount > 0) {
			return numberOfType >= maxAmount;
		} else if (other != null) {
			int numberOfOther = CentralIntelligence.centralProductionManager.isBuildingCount(other) + Utils.numberOfCompleted(other);
			// Example: 4 of the other type, scale 0.5 and offset 1 give a limit of 3.0, so 3 of
			// this type reach it.
			return numberOfType >= numberOfOther * scale + offset;
		}
		return false;
	}
}
