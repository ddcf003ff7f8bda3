package bwapi;

/**
 * Replacement for the JBWAPI class Position, written for this project: a map point in pixels,
 * compared by value.
 */
public class Position {
	public static final Position None = new Position(32000, 32032);
	public static final Position Unknown = new Position(32000, 32064);

	private final int x;
	private final int y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() { return x; }
	public int getY() { return y; }

	/** Inside the map: 0 <= coordinate < map size in pixels (the map size is given in build tiles). */
	public boolean isValid(Game game) {
		return x >= 0 && y >= 0 && x < game.mapWidth() * 32 && y < game.mapHeight() * 32;
	}

	public TilePosition toTilePosition() {
		return new TilePosition(x / 32, y / 32);
	}

	public double getDistance(Position p) {
		return Math.hypot(x - p.x, y - p.y);
	}

	/** Brood War's integer octagonal approximation of the distance in pixels. */
	public int getApproxDistance(Position p) {
		int min = Math.abs(x - p.x);
		int max = Math.abs(y - p.y);
		if (max < min) {
			int t = min;
			min = max;
			max = t;
		}
		if (min < (max >> 2)) {
			return max;
		}
		int minCalc = (3 * min) >> 3;
		return (minCalc >> 5) + minCalc + max - (max >> 4) - (max >> 6);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Position && ((Position) o).x == x && ((Position) o).y == y;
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
