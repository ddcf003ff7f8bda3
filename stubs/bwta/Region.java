package bwta;

import bwapi.Position;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the JBWAPI class bwta.Region, written for this project: one area of connected
 * walkable ground found by BWTA.analyze, bounded by unwalkable ground and chokepoints.
 */
public class Region {
	Position center;
	/** Number of walkable build tiles. */
	int size;
	final List<Chokepoint> chokepoints = new ArrayList<>();

	/** A walkable tile of the region nearest its centroid (the tile's centre pixel). */
	public Position getCenter() {
		return center;
	}

	/** The chokepoints to neighbouring regions; the first leads to the most ground. */
	public List<Chokepoint> getChokepoints() {
		return chokepoints;
	}
}
