package bwapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replacement for the JBWAPI class Region, written for this project: one piece of the map as the
 * game stand-in cuts it (a connected walkable or unwalkable part of a square block of build tiles),
 * with its centre and the regions it touches.
 */
public class Region {
	private final int id;
	private final boolean accessible;
	Position center;
	final List<Region> neighbors = new ArrayList<>();

	Region(int id, boolean accessible) {
		this.id = id;
		this.accessible = accessible;
	}

	public int getID() { return id; }
	public Position getCenter() { return center; }
	public List<Region> getNeighbors() { return Collections.unmodifiableList(neighbors); }
	public boolean isAccessible() { return accessible; }
}
