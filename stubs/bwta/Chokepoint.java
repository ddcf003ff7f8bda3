package bwta;

import bwapi.Pair;
import bwapi.Position;

/**
 * Replacement for the JBWAPI class Chokepoint, written for this project: the narrowest straight
 * run of walkable ground across the gap where two regions meet (found by BWTA.analyze).
 */
public class Chokepoint {
	private final Position center;
	private final double width;
	private final Pair<Region, Region> regions;

	Chokepoint(Position center, double width, Region a, Region b) {
		this.center = center;
		this.width = width;
		regions = new Pair<>(a, b);
	}

	/** Middle of the gap, in pixels. */
	public Position getCenter() {
		return center;
	}

	/** The two regions the gap joins. */
	public Pair<Region, Region> getRegions() {
		return regions;
	}

	/** Width of the gap in pixels. */
	public double getWidth() {
		return width;
	}

	Region other(Region r) {
		return regions.getFirst() == r ? regions.getSecond() : regions.getFirst();
	}

	boolean joins(Region a, Region b) {
		return regions.getFirst() == a && regions.getSecond() == b || regions.getFirst() == b && regions.getSecond() == a;
	}
}
