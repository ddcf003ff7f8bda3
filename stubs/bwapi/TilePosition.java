package bwapi;

/**
 * Replacement for the JBWAPI class TilePosition, written for this project: a build tile
 * (32 x 32 pixels), compared by value.
 */
public class TilePosition {
	public static final TilePosition Invalid = new TilePosition(1000, 1000);
	public static final TilePosition None = new TilePosition(1000, 1001);
	public static final TilePosition Unknown = new TilePosition(1000, 1002);

	private final int x;
	private final int y;

	public TilePosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() { return x; }
	public int getY() { return y; }

	/** Inside the map: 0 <= coordinate < map size in build tiles. */
	public boolean isValid(Game game) {
		return x >= 0 && y >= 0 && x < game.mapWidth() && y < game.mapHeight();
	}

	/** The top-left pixel of the tile. */
	public Position toPosition() {
		return new Position(x * 32, y * 32);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TilePosition && ((TilePosition) o).x == x && ((TilePosition) o).y == y;
	}

	@Override
	public int hashCode() {
		return x * 65521 + y;
	}

	@Override
	public String toString() {
		return "[" + x + ", " + y + "]";
	}
}
