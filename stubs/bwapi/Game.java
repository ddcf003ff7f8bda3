package bwapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Replacement for the JBWAPI class Game, written for this project: the game stand-in's map, players
 * and units as the bot queries them (map text file, one character per build tile, see standin.map),
 * plus what the stand-in needs for itself: vision, creep, power, placement rules and ground paths.
 * BWClient steps the frames.
 */
public class Game {
	final int width, height;
	private final boolean[] walkable, buildable;
	private final int[] groundHeight, regionOf;
	private final List<Region> regions = new ArrayList<>();
	private final List<TilePosition> startLocations = new ArrayList<>();
	private final String mapFile, mapName, mapHash;
	final Player self, enemy, neutral;
	/** Live units in creation order. */
	final List<Unit> units = new ArrayList<>();
	/** Units that died since the last event batch. */
	final List<Unit> dead = new ArrayList<>();
	final List<Unit> staticMinerals = new ArrayList<>(), staticGeysers = new ArrayList<>(), staticNeutrals = new ArrayList<>();
	/** Scanner sweeps: x, y, last frame, owner index (0 self, 1 enemy). */
	final List<int[]> scans = new ArrayList<>();
	private final int[] seenAt;
	private final boolean[] creep;
	boolean creepDirty = true;
	int frame, nextId;
	boolean left;

	Game(List<String> rows, String mapFile, Race selfRace, Race enemyRace, String enemyName) {
		this.mapFile = mapFile;
		height = rows.size();
		width = rows.get(0).length();
		walkable = new boolean[width * height];
		buildable = new boolean[width * height];
		groundHeight = new int[width * height];
		regionOf = new int[width * height];
		seenAt = new int[width * height];
		creep = new boolean[width * height];
		Arrays.fill(seenAt, -1);
		List<int[]> resources = new ArrayList<>();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				char c = x < rows.get(y).length() ? rows.get(y).charAt(x) : '#';
				int i = y * width + x;
				walkable[i] = c != '#';
				buildable[i] = c != '#' && c != ',' && c != ':';
				groundHeight[i] = Character.isUpperCase(c) || c == 'h' || c == ':' ? 2 : 0;
				switch (Character.toLowerCase(c)) {
					case 's': startLocations.add(new TilePosition(x, y)); break;
					case 'm': case 'g': resources.add(new int[] { x, y, c }); break;
					default: break;
				}
			}
		}
		if (startLocations.size() < 2) {
			throw new IllegalArgumentException(mapFile + " needs two start locations");
		}
		// The name is the start count in brackets plus the file name without its extension, so
		// standin.map with two starts gives (2)standin, whereas BWAPI gives the title stored in
		// the map itself.
		mapName = "(" + startLocations.size() + ")" + mapFile.replaceFirst("\\.[^.]*$", "");
		// The hash is SHA-1 of the kept rows joined by newlines, so comment and empty lines never
		// change it, unlike BWAPI, which hashes the map file.
		mapHash = sha1(String.join("\n", rows));
		buildRegions();
		// Self always gets the first start tile in reading order and the enemy the second, while
		// the game deals starts out itself; any further start tiles stay empty.
		self = new Player(this, "Ixrito", selfRace, startLocations.get(0));
		enemy = new Player(this, enemyName, enemyRace, startLocations.get(1));
		neutral = new Player(this, "Neutral", Race.None, TilePosition.None);
		for (int[] r : resources) {
			boolean mineral = Character.toLowerCase((char) r[2]) == 'm';
			UnitType t = mineral ? UnitType.Resource_Mineral_Field : UnitType.Resource_Vespene_Geyser;
			Unit u = spawn(t, neutral, r[0] * 32 + t.tileWidth() * 16, r[1] * 32 + t.tileHeight() * 16, true, mineral ? 1500 : 5000);
			(mineral ? staticMinerals : staticGeysers).add(u);
			staticNeutrals.add(u);
		}
		for (Player p : new Player[] { self, enemy }) {
			p.minerals = 50;
			Race race = p.getRace();
			UnitType depot = race.getResourceDepot();
			int cx = p.getStartLocation().getX() * 32 + depot.tileWidth() * 16, cy = p.getStartLocation().getY() * 32 + depot.tileHeight() * 16;
			Unit d = spawn(depot, p, cx, cy, true, 0);
			for (int k = 0; k < 4; k++) {
				spawn(race.getWorker(), p, cx - 36 + 24 * k, cy + 64, true, 0);
			}
			if (race == Race.Zerg) {
				spawn(UnitType.Zerg_Overlord, p, cx, cy - 80, true, 0);
				for (int k = 0; k < 3; k++) {
					d.spawnLarva();
				}
			}
		}
	}

	private static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static List<String> readRows(BufferedReader in) throws IOException {
		List<String> rows = new ArrayList<>();
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.startsWith(";") && !line.isEmpty()) {
				rows.add(line);
			}
		}
		return rows;
	}

	/**
	 * Regions: every 12x12 block of build tiles is cut into its 4-connected walkable parts
	 * (accessible regions) and unwalkable parts (inaccessible ones); regions touching across a tile
	 * edge are neighbours.
	 */
	private void buildRegions() {
		final int block = 12;
		Arrays.fill(regionOf, -1);
		for (int i = 0; i < width * height; i++) {
			if (regionOf[i] >= 0) {
				continue;
			}
			Region r = new Region(regions.size(), walkable[i]);
			regions.add(r);
			List<Integer> members = new ArrayList<>();
			ArrayDeque<Integer> open = new ArrayDeque<>();
			open.add(i);
			regionOf[i] = r.getID();
			long sx = 0, sy = 0;
			while (!open.isEmpty()) {
				int t = open.poll();
				members.add(t);
				int x = t % width, y = t / width;
				sx += x;
				sy += y;
				int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
				for (int[] s : steps) {
					int nx = x + s[0], ny = y + s[1];
					if (nx < 0 || ny < 0 || nx >= width || ny >= height || nx / block != x / block || ny / block != y / block) {
						continue;
					}
					int n = ny * width + nx;
					if (regionOf[n] < 0 && walkable[n] == walkable[i]) {
						regionOf[n] = r.getID();
						open.add(n);
					}
				}
			}
			double mx = (double) sx / members.size(), my = (double) sy / members.size();
			int best = members.get(0);
			for (int t : members) {
				if (Math.hypot(t % width - mx, t / width - my) < Math.hypot(best % width - mx, best / width - my)) {
					best = t;
				}
			}
			r.center = new Position(best % width * 32 + 16, best / width * 32 + 16);
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				Region a = regions.get(regionOf[y * width + x]);
				if (x + 1 < width) link(a, regions.get(regionOf[y * width + x + 1]));
				if (y + 1 < height) link(a, regions.get(regionOf[(y + 1) * width + x]));
			}
		}
	}

	private static void link(Region a, Region b) {
		if (a != b && !a.neighbors.contains(b)) {
			a.neighbors.add(b);
			b.neighbors.add(a);
		}
	}

	// ---------------------------------------------------------------- map queries of the bot

	public int mapWidth() { return width; }
	public int mapHeight() { return height; }
	public String mapFileName() { return mapFile; }
	public String mapName() { return mapName; }
	public String mapHash() { return mapHash; }

	boolean onMap(int tx, int ty) { return tx >= 0 && ty >= 0 && tx < width && ty < height; }

	/** Walk-tile (8 pixel) coordinates. */
	public boolean isWalkable(int wx, int wy) { return wx >= 0 && wy >= 0 && onMap(wx / 4, wy / 4) && walkable[wy / 4 * width + wx / 4]; }
	public boolean isBuildable(int tx, int ty) { return onMap(tx, ty) && buildable[ty * width + tx]; }
	/**
	 * Heights here are only 0 or 2 (upper-case letters, 'h' and ':' are high ground), and off-map
	 * tiles give 0, whereas BWAPI reports more height levels.
	 */
	public int getGroundHeight(int tx, int ty) { return onMap(tx, ty) ? groundHeight[ty * width + tx] : 0; }
	public boolean isVisible(int tx, int ty) { return onMap(tx, ty) && seenAt[ty * width + tx] == frame; }
	public boolean isVisible(TilePosition t) { return isVisible(t.getX(), t.getY()); }
	public boolean isExplored(int tx, int ty) { return onMap(tx, ty) && seenAt[ty * width + tx] >= 0; }
	public List<TilePosition> getStartLocations() { return Collections.unmodifiableList(startLocations); }
	public List<Unit> getStaticMinerals() { return Collections.unmodifiableList(staticMinerals); }
	public List<Unit> getStaticGeysers() { return Collections.unmodifiableList(staticGeysers); }
	public List<Unit> getStaticNeutralUnits() { return Collections.unmodifiableList(staticNeutrals); }
	public List<Region> getAllRegions() { return Collections.unmodifiableList(regions); }

	public List<Unit> getNeutralUnits() {
		List<Unit> list = new ArrayList<>();
		for (Unit u : units) {
			if (u.player == neutral && u.exists()) {
				list.add(u);
			}
		}
		return list;
	}

	public Region getRegionAt(Position p) {
		if (p == null || p.getX() < 0 || p.getY() < 0 || !onMap(p.getX() / 32, p.getY() / 32)) {
			return null;
		}
		return regions.get(regionOf[p.getY() / 32 * width + p.getX() / 32]);
	}

	// ---------------------------------------------------------------- players, frames, settings

	public Player self() { return self; }
	public Player enemy() { return enemy; }
	public List<Player> enemies() { return Collections.singletonList(enemy); }
	public int getFrameCount() { return frame; }
	/**
	 * From here to setLatCom the values are fixed and the two setters ignore their argument,
	 * unlike BWAPI, where pause, latency, frame rate and APM follow the running game and the
	 * settings change command handling.
	 */
	public boolean isPaused() { return false; }
	public Latency getLatency() { return Latency.LanLow; }
	public int getLatencyFrames() { return 2; }
	public int getRemainingLatencyFrames() { return 0; }
	public int getFPS() { return 24; }
	public int getAPM() { return 0; }
	public Position getScreenPosition() { return new Position(0, 0); }
	public void setCommandOptimizationLevel(int level) { }
	public void setLatCom(boolean on) { }
	/** The other side does not read chat. */
	public void sendText(String text, Text... format) { }
	/**
	 * Only a flag is set: BWClient runs one more frame, then calls onEnd with the win value from
	 * the frame before, and never onPlayerLeft.
	 */
	public void leaveGame() { left = true; }

	// The stand-in has no screen: drawing does nothing.
	public void drawTextScreen(int x, int y, String text, Text... format) { }
	public void drawTextMap(int x, int y, String text, Text... format) { }
	public void drawTextMap(Position p, String text, Text... format) { }
	public void drawBoxMap(int left, int top, int right, int bottom, Color color) { }
	public void drawCircleMap(int x, int y, int radius, Color color) { }
	public void drawCircleMap(Position p, int radius, Color color, boolean solid) { }
	public void drawLineMap(Position a, Position b, Color color) { }

	/** Damage of one hit of from's weapon against to (air weapon against flyers), after to's armor. */
	public int getDamageTo(UnitType to, UnitType from, Player toPlayer) {
		// toPlayer is ignored, so upgrades never change the result, unlike BWAPI; a 6-damage
		// normal weapon against 1 armor gives 5, and a 20-damage explosive one against an
		// unarmored small unit gives 20 * 0.5 = 10.
		WeaponType w = to.isFlyer() ? from.airWeapon() : from.groundWeapon();
		if (w == WeaponType.None) {
			return 0;
		}
		return (int) Math.max(1, Math.round(hullDamage(w.damageAmount(), w.damageType(), to)));
	}

	static double hullDamage(double amount, DamageType dt, UnitType to) {
		return Math.max(0.5, amount - to.armor()) * damageRatio(dt, to.size());
	}

	static double damageRatio(DamageType dt, UnitSizeType size) {
		switch (dt) {
			case Concussive: return size == UnitSizeType.Small ? 1 : size == UnitSizeType.Medium ? 0.5 : 0.25;
			case Explosive: return size == UnitSizeType.Small ? 0.5 : size == UnitSizeType.Medium ? 0.75 : 1;
			case None: return 0;
			default: return 1;
		}
	}

	// ---------------------------------------------------------------- placement

	/** Zerg creep from completed hatcheries (10 tiles) and colonies (6 tiles). */
	boolean hasCreep(int tx, int ty) {
		// Creep covers its full circle as soon as the building works and is rebuilt only when
		// creepDirty is set, whereas in the game creep spreads and recedes over time.
		if (creepDirty) {
			creepDirty = false;
			Arrays.fill(creep, false);
			for (Unit u : units) {
				if (u.alive && u.type.producesCreep() && u.working()) {
					int r = u.type.isResourceDepot() ? 10 : 6;
					int cx = (int) u.x / 32, cy = (int) u.y / 32;
					for (int y = cy - r; y <= cy + r; y++) {
						for (int x = cx - r; x <= cx + r; x++) {
							if (onMap(x, y) && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
								creep[y * width + x] = true;
							}
						}
					}
				}
			}
		}
		return onMap(tx, ty) && creep[ty * width + tx];
	}

	/** Power for a psi building of this type at this tile: within the field of an own pylon (complete ones only, unless anyPylon). */
	boolean hasPower(Player p, int tx, int ty, UnitType type, boolean anyPylon) {
		double bx = tx * 32 + type.tileWidth() * 16, by = ty * 32 + type.tileHeight() * 16;
		for (Unit u : units) {
			if (u.alive && u.player == p && u.type == UnitType.Protoss_Pylon && (u.completed || anyPylon)) {
				// Power is an ellipse with radii 256 and 160 pixels around the pylon, checked at
				// the building's centre rather than the game's fixed power shape; a centre 200
				// pixels right of the pylon gives (200/256)² ≈ 0.61 < 1, so it is powered.
				double dx = (bx - u.x) / 256, dy = (by - u.y) / 160;
				if (dx * dx + dy * dy < 1) {
					return true;
				}
			}
		}
		return false;
	}

	/** BWAPI's placement check for self without a builder: every ground unit in the way blocks, unfinished pylons give power. */
	public boolean canBuildHere(TilePosition tile, UnitType type) {
		return tile != null && canBuildHere(self, tile.getX(), tile.getY(), type, null, true, true);
	}

	/**
	 * The placement rules: buildable terrain, no building, resource or other unit in the way (with
	 * unitsBlock false only buildings, resources, larvae, eggs and enemy units do; own units step
	 * aside), creep for Zerg and none for the others, power for psi buildings, depots 3 tiles away
	 * from resources, refineries exactly on a geyser.
	 */
	boolean canBuildHere(Player p, int tx, int ty, UnitType type, Unit builder, boolean unitsBlock, boolean anyPylon) {
		if (type.isRefinery()) {
			for (Unit u : units) {
				if (u.alive && u.type == UnitType.Resource_Vespene_Geyser && u.tileX() == tx && u.tileY() == ty) {
					return true;
				}
			}
			return false;
		}
		int w = type.tileWidth(), h = type.tileHeight();
		for (int y = ty; y < ty + h; y++) {
			for (int x = tx; x < tx + w; x++) {
				if (!isBuildable(x, y)) {
					return false;
				}
				boolean needsCreep = type.requiresCreep();
				if (needsCreep != hasCreep(x, y) && (needsCreep || type != UnitType.Zerg_Hatchery)) {
					return false;
				}
			}
		}
		int gap = type.isResourceDepot() ? 3 : 0;
		for (Unit u : units) {
			if (!u.alive || u == builder || u.isFlying() || u.loadedIn != null) {
				continue;
			}
			if (u.type.isBuilding() || u.type.isResourceContainer()) {
				int g = u.type.isResourceContainer() ? gap : 0;
				int ux = u.tileX(), uy = u.tileY();
				if (ux < tx + w + g && ux + u.type.tileWidth() + g > tx && uy < ty + h + g && uy + u.type.tileHeight() + g > ty) {
					return false;
				}
			} else if ((unitsBlock || u.player != p || u.type == UnitType.Zerg_Larva || u.type == UnitType.Zerg_Egg) && u.overlaps(tx, ty, w, h)) {
				return false;
			}
		}
		return !type.requiresPsi() || hasPower(p, tx, ty, type, anyPylon);
	}

	// ---------------------------------------------------------------- vision

	private final Map<Integer, int[]> circles = new HashMap<>();

	/** Tiles within a sight range (pixels) around the centre tile, as dx,dy pairs. */
	private int[] circle(int range) {
		return circles.computeIfAbsent(range, r -> {
			int t = r / 32 + 1;
			List<Integer> list = new ArrayList<>();
			for (int dy = -t; dy <= t; dy++) {
				for (int dx = -t; dx <= t; dx++) {
					if (dx * dx + dy * dy <= (r / 32.0 + 0.5) * (r / 32.0 + 0.5)) {
						list.add(dx);
						list.add(dy);
					}
				}
			}
			return list.stream().mapToInt(Integer::intValue).toArray();
		});
	}

	/** What self sees this frame: own units' sight (ground units do not see up to higher ground) and scans. */
	void updateVision() {
		for (Unit u : units) {
			if (u.alive && u.player == self && u.loadedIn == null) {
				reveal((int) u.x, (int) u.y, u.type.sightRange(), u.isFlying() ? 99 : getGroundHeight((int) u.x / 32, (int) u.y / 32));
			}
		}
		for (int[] s : scans) {
			if (s[3] == 0) {
				reveal(s[0], s[1], 320, 99);
			}
		}
	}

	private void reveal(int px, int py, int range, int eyeHeight) {
		int[] c = circle(range);
		int cx = px / 32, cy = py / 32;
		for (int k = 0; k < c.length; k += 2) {
			int x = cx + c[k], y = cy + c[k + 1];
			if (onMap(x, y) && groundHeight[y * width + x] <= eyeHeight) {
				seenAt[y * width + x] = frame;
			}
		}
	}

	/** Whether p detects cloaked or burrowed u: an own completed detector or a scan in range. */
	boolean detects(Player p, Unit u) {
		for (Unit d : units) {
			if (d.alive && d.player == p && d.completed && d.type.isDetector() && Math.hypot(d.x - u.x, d.y - u.y) <= d.type.sightRange()) {
				return true;
			}
		}
		for (int[] s : scans) {
			if ((s[3] == 0) == (p == self) && Math.hypot(s[0] - u.x, s[1] - u.y) <= 320) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- units and paths

	Unit spawn(UnitType type, Player p, double x, double y, boolean completed, int resources) {
		Unit u = new Unit(this, nextId++, type, p, x, y, completed, resources);
		units.add(u);
		return u;
	}

	private boolean walkTile(int tx, int ty) { return onMap(tx, ty) && walkable[ty * width + tx]; }

	/** A straight walk between two pixel positions crosses only walkable tiles. */
	boolean straightWalk(double x0, double y0, double x1, double y1) {
		int n = (int) (Math.hypot(x1 - x0, y1 - y0) / 8) + 1;
		for (int k = 0; k <= n; k++) {
			double x = x0 + (x1 - x0) * k / n, y = y0 + (y1 - y0) * k / n;
			if (!walkTile((int) x / 32, (int) y / 32)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ground path from (sx,sy) to (gx,gy): A* over walkable build tiles, eight directions, then
	 * shortened to the waypoints that cannot be walked straight. An unreachable goal is replaced by
	 * the reachable tile nearest to it.
	 */
	List<Position> findPath(double sx, double sy, double gx, double gy) {
		List<Position> path = new ArrayList<>();
		int start = (int) sy / 32 * width + (int) sx / 32;
		if (!walkTile((int) sx / 32, (int) sy / 32) || straightWalk(sx, sy, gx, gy)) {
			path.add(new Position((int) gx, (int) gy));
			return path;
		}
		int gtx = (int) gx / 32, gty = (int) gy / 32;
		int[] cost = new int[width * height], from = new int[width * height];
		Arrays.fill(cost, Integer.MAX_VALUE);
		cost[start] = 0;
		from[start] = -1;
		PriorityQueue<long[]> open = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));
		open.add(new long[] { 0, start });
		int best = start;
		double bestH = Double.MAX_VALUE;
		while (!open.isEmpty()) {
			long[] top = open.poll();
			int t = (int) top[1], x = t % width, y = t / width;
			if (top[0] > cost[t] + heuristic(x, y, gtx, gty)) {
				continue;
			}
			double h = Math.hypot(x - gtx, y - gty);
			if (h < bestH) {
				bestH = h;
				best = t;
			}
			if (x == gtx && y == gty) {
				break;
			}
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					int nx = x + dx, ny = y + dy;
					if ((dx == 0 && dy == 0) || !walkTile(nx, ny) || !walkTile(x + dx, y) || !walkTile(x, y + dy)) {
						continue;
					}
					int n = ny * width + nx, c = cost[t] + (dx != 0 && dy != 0 ? 14 : 10);
					if (c < cost[n]) {
						cost[n] = c;
						from[n] = t;
						open.add(new long[] { c + heuristic(nx, ny, gtx, gty), n });
					}
				}
			}
		}
		List<Integer> tiles = new ArrayList<>();
		for (int t = best; t != -1; t = from[t]) {
			tiles.add(0, t);
		}
		double cx = sx, cy = sy;
		int k = 0;
		while (k < tiles.size()) {
			int far = k;
			for (int j = tiles.size() - 1; j > k; j--) {
				if (straightWalk(cx, cy, tiles.get(j) % width * 32 + 16, tiles.get(j) / width * 32 + 16)) {
					far = j;
					break;
				}
			}
			cx = tiles.get(far) % width * 32 + 16;
			cy = tiles.get(far) / width * 32 + 16;
			path.add(new Position((int) cx, (int) cy));
			k = far + 1;
		}
		if (best == gty * width + gtx) {
			path.set(path.size() - 1, new Position((int) gx, (int) gy));
		}
		return path;
	}

	private static int heuristic(int x, int y, int gx, int gy) {
		int dx = Math.abs(x - gx), dy = Math.abs(y - gy);
		return 10 * Math.max(dx, dy) + 4 * Math.min(dx, dy);
	}
}
