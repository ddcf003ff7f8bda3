package bwta;

import bwapi.Position;
import bwapi.TilePosition;
import bwapi.Unit;
import java.util.List;

/**
 * Replacement for the JBWAPI class BaseLocation, written for this project: a place for a resource
 * depot beside a cluster of the map's static minerals and geysers (found by BWTA.analyze).
 */
public class BaseLocation {
	private final TilePosition tile;
	private final Position position;
	private final Region region;
	private final List<Unit> minerals, geysers;
	/** Ground distances from this base to every tile, searched when first asked. */
	private int[] distances;

	BaseLocation(TilePosition tile, Region region, List<Unit> minerals, List<Unit> geysers) {
		this.tile = tile;
		this.region = region;
		this.minerals = minerals;
		this.geysers = geysers;
		position = new Position(tile.getX() * 32 + 64, tile.getY() * 32 + 48);
	}

	/** Top-left tile of the depot. */
	public TilePosition getTilePosition() {
		return tile;
	}

	/** Centre of a depot at the tile, in pixels. */
	public Position getPosition() {
		return position;
	}

	public Region getRegion() {
		return region;
	}

	/** The map's static mineral fields of this base (the same Unit objects as Game.getStaticMinerals). */
	public List<Unit> getMinerals() {
		return minerals;
	}

	/** The map's static geysers of this base (the same Unit objects as Game.getStaticGeysers). */
	public List<Unit> getGeysers() {
		return geysers;
	}

	/** Pixels along walkable ground between the depots' middle tiles; 0 to itself, -1 if not connected. */
	public double getGroundDistance(BaseLocation other) {
		if (other == this) {
			return 0;
		}
		if (distances == null) {
			distances = BWTA.groundDistances(tile.getX() + 2, tile.getY() + 1);
		}
		return distances[BWTA.tileIndex(other.tile.getX() + 2, other.tile.getY() + 1)];
	}

	/** Straight-line pixels between the two base positions. */
	public double getAirDistance(BaseLocation other) {
		return position.getDistance(other.position);
	}
}
