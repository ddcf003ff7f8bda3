package bwta;

import bwapi.*;
import java.util.*;

/**
 * Replacement for the JBWAPI class BWTA, written for this project: a small terrain analysis of the
 * map of the Game given to readMap, nothing fixed per map. It works on build tiles. Regions come
 * from a watershed over each walkable tile's clearance (distance to the nearest unwalkable tile):
 * two areas that meet through a gap clearly narrower than both become two regions with a
 * chokepoint at the gap, otherwise they merge. Base locations are placed beside clusters of
 * static resources, where a 4x3 depot fits at least 3 tiles away from them; the start locations
 * are the bases at the game's start tiles. Ground distances are searched over walkable tiles.
 */
public class BWTA {
	private static final int[] DX = {1, -1, 0, 0, 1, -1, 1, -1}, DY = {0, 0, 1, -1, 1, -1, -1, 1};
	private static Game game;
	private static int w, h;
	/** Walkable build tiles; for the regions also small obstacles inside open ground. */
	private static boolean[] walk, ground;
	private static int[] clear, component;
	private static Region[] regionAt;
	private static List<Region> regions;
	private static List<Chokepoint> chokepoints;
	private static List<BaseLocation> bases, starts;

	public static void readMap(Game g) {
		game = g;
	}

	/** Analysis errors are not caught here, so there is nothing to switch. */
	public static void setFailOnError(boolean fail) {}

	public static void analyze() {
		w = game.mapWidth();
		h = game.mapHeight();
		int n = w * h;
		walk = new boolean[n];
		for (int i = 0; i < n; i++) {
			// A build tile counts as walkable when at least half of its 16 walk tiles are.
			int c = 0;
			for (int k = 0; k < 16; k++) {
				c += game.isWalkable(i % w * 4 + k % 4, i / w * 4 + k / 4) ? 1 : 0;
			}
			walk[i] = c >= 8;
		}
		component = new int[n];
		Arrays.fill(component, -1);
		for (int i = 0, c = 0; i < n; i++) {
			if (walk[i] && component[i] < 0) {
				component[i] = c;
				ArrayDeque<Integer> open = new ArrayDeque<>(List.of(i));
				while (!open.isEmpty()) {
					int t = open.poll();
					for (int k = 0; k < 8; k++) {
						int q = step(walk, t, k);
						if (q >= 0 && component[q] < 0) {
							component[q] = c;
							open.add(q);
						}
					}
				}
				c++;
			}
		}
		// Unwalkable blobs under 100 tiles that do not touch the map edge stand in open ground and
		// split no region.
		ground = walk.clone();
		boolean[] seen = new boolean[n];
		for (int i = 0; i < n; i++) {
			if (walk[i] || seen[i]) {
				continue;
			}
			List<Integer> blob = new ArrayList<>(List.of(i));
			seen[i] = true;
			boolean edge = false;
			for (int j = 0; j < blob.size(); j++) {
				for (int k = 0; k < 8; k++) {
					int x = blob.get(j) % w + DX[k], y = blob.get(j) / w + DY[k];
					if (x < 0 || y < 0 || x >= w || y >= h) {
						edge = true;
					} else if (!walk[y * w + x] && !seen[y * w + x]) {
						seen[y * w + x] = true;
						blob.add(y * w + x);
					}
				}
			}
			if (!edge && blob.size() < 100) {
				blob.forEach(t -> ground[t] = true);
			}
		}
		computeClearance();
		findRegions();
		findBases();
	}

	/** Walkable tiles next to an unwalkable tile or the map edge get 1, the others one more than their nearest neighbour. */
	private static void computeClearance() {
		clear = new int[w * h];
		ArrayDeque<Integer> open = new ArrayDeque<>();
		for (int i = 0; i < w * h; i++) {
			for (int k = 0; k < 8 && ground[i] && clear[i] == 0; k++) {
				if (!in(ground, i % w + DX[k], i / w + DY[k])) {
					clear[i] = 1;
					open.add(i);
				}
			}
		}
		while (!open.isEmpty()) {
			int t = open.poll();
			for (int k = 0; k < 8; k++) {
				int x = t % w + DX[k], y = t / w + DY[k];
				if (in(ground, x, y) && clear[y * w + x] == 0) {
					clear[y * w + x] = clear[t] + 1;
					open.add(y * w + x);
				}
			}
		}
	}

	private static void findRegions() {
		int n = w * h;
		int[] label = new int[n], parent = new int[n], peak = new int[n];
		Arrays.fill(label, -1);
		List<int[]> cuts = new ArrayList<>();
		int seeds = 0;
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			if (ground[i]) {
				order.add(i);
			}
		}
		order.sort(Comparator.comparingInt(i -> -clear[i]));
		// Flood the tiles from the widest open ground down to the narrowest; a tile touching no
		// labelled area starts a new one.
		for (int t : order) {
			int r = -1;
			for (int k = 0; k < 8; k++) {
				int q = step(ground, t, k);
				if (q < 0 || label[q] < 0) {
					continue;
				}
				q = find(parent, label[q]);
				if (r < 0 || q == r) {
					r = q;
				} else if (!cut(cuts, parent, r, q)) {
					int low = Math.min(peak[r], peak[q]);
					if (low >= 4 && clear[t] * 4 <= low * 3) {
						// Both areas are open ground and the gap is clearly narrower than either.
						cuts.add(new int[] {r, q});
					} else {
						int keep = peak[q] > peak[r] ? q : r;
						parent[keep == q ? r : q] = keep;
						r = keep;
					}
				}
			}
			if (r < 0) {
				r = seeds++;
				parent[r] = r;
				peak[r] = clear[t];
			}
			label[t] = r;
		}

		regions = new ArrayList<>();
		regionAt = new Region[n];
		Region[] ofRoot = new Region[seeds];
		long[][] sums = new long[seeds][];
		for (int i = 0; i < n; i++) {
			if (ground[i]) {
				int r = find(parent, label[i]);
				if (sums[r] == null) {
					sums[r] = new long[3];
				}
				sums[r][0]++;
				sums[r][1] += i % w;
				sums[r][2] += i / w;
			}
		}
		// The centre is the region's own tile nearest its centroid, so no two regions share it.
		int[] centre = new int[seeds];
		Arrays.fill(centre, -1);
		for (int i = 0; i < n; i++) {
			if (ground[i]) {
				int r = find(parent, label[i]), c = centre[r];
				double cx = (double) sums[r][1] / sums[r][0], cy = (double) sums[r][2] / sums[r][0];
				if (c < 0 || Math.hypot(i % w - cx, i / w - cy) < Math.hypot(c % w - cx, c / w - cy)) {
					centre[r] = i;
				}
			}
		}
		for (int r = 0; r < seeds; r++) {
			if (centre[r] >= 0) {
				ofRoot[r] = new Region();
				ofRoot[r].center = new Position(centre[r] % w * 32 + 16, centre[r] / w * 32 + 16);
				ofRoot[r].size = (int) sums[r][0];
				regions.add(ofRoot[r]);
			}
		}
		ArrayDeque<Integer> open = new ArrayDeque<>();
		for (int i = 0; i < n; i++) {
			if (ground[i]) {
				regionAt[i] = ofRoot[find(parent, label[i])];
				open.add(i);
			}
		}
		// Unwalkable tiles belong to the nearest region.
		while (!open.isEmpty()) {
			int t = open.poll();
			for (int k = 0; k < 8; k++) {
				int x = t % w + DX[k], y = t / w + DY[k];
				if (x >= 0 && y >= 0 && x < w && y < h && regionAt[y * w + x] == null) {
					regionAt[y * w + x] = regionAt[t];
					open.add(y * w + x);
				}
			}
		}

		chokepoints = new ArrayList<>();
		for (int[] c : cuts) {
			Region a = ofRoot[find(parent, c[0])], b = ofRoot[find(parent, c[1])];
			if (a != b && chokepoints.stream().noneMatch(o -> o.joins(a, b))) {
				Chokepoint choke = narrowest(a, b);
				chokepoints.add(choke);
				a.chokepoints.add(choke);
				b.chokepoints.add(choke);
			}
		}
		// A region's first chokepoint is its way out: the one with the most ground behind it.
		for (Region r : regions) {
			Map<Chokepoint, Integer> behind = new HashMap<>();
			for (Chokepoint c : r.chokepoints) {
				Set<Region> seen = new HashSet<>(List.of(r, c.other(r)));
				ArrayDeque<Region> todo = new ArrayDeque<>(List.of(c.other(r)));
				int size = 0;
				while (!todo.isEmpty()) {
					Region s = todo.poll();
					size += s.size;
					for (Chokepoint d : s.chokepoints) {
						if (seen.add(d.other(s))) {
							todo.add(d.other(s));
						}
					}
				}
				behind.put(c, size);
			}
			r.chokepoints.sort(Comparator.comparingInt(c -> -behind.get(c)));
		}
	}

	private static int find(int[] parent, int r) {
		while (parent[r] != r) {
			r = parent[r];
		}
		return r;
	}

	private static boolean cut(List<int[]> cuts, int[] parent, int r, int q) {
		for (int[] c : cuts) {
			int a = find(parent, c[0]), b = find(parent, c[1]);
			if (a == r && b == q || a == q && b == r) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The chokepoint between two regions. Of the tiles of region a touching region b, the one
	 * farthest from unwalkable ground is the middle of the gap (of equals, the one nearest their
	 * mean); the gap spans from the unwalkable tile nearest it to the nearest one on its other side.
	 */
	private static Chokepoint narrowest(Region a, Region b) {
		List<Integer> edge = new ArrayList<>();
		double mx = 0, my = 0;
		for (int i = 0; i < w * h; i++) {
			for (int k = 0; k < 8 && ground[i] && regionAt[i] == a; k++) {
				int q = step(ground, i, k);
				if (q >= 0 && regionAt[q] == b) {
					edge.add(i);
					mx += i % w;
					my += i / w;
					break;
				}
			}
		}
		mx /= edge.size();
		my /= edge.size();
		int t = edge.get(0);
		for (int i : edge) {
			if (clear[i] > clear[t] || clear[i] == clear[t] && Math.hypot(i % w - mx, i / w - my) < Math.hypot(t % w - mx, t / w - my)) {
				t = i;
			}
		}
		int tx = t % w, ty = t / w, reach = 2 * clear[t] + 2;
		int[][] side = new int[2][];
		for (int pass = 0; pass < 2; pass++) {
			double best = Double.MAX_VALUE;
			for (int y = ty - reach; y <= ty + reach; y++) {
				for (int x = tx - reach; x <= tx + reach; x++) {
					double d = Math.hypot(x - tx, y - ty);
					if (!in(ground, x, y) && d < best && (pass == 0 || (x - tx) * (side[0][0] - tx) + (y - ty) * (side[0][1] - ty) < 0)) {
						best = d;
						side[pass] = new int[] {x, y};
					}
				}
			}
		}
		int[] p1 = side[0], p2 = side[1] != null ? side[1] : new int[] {2 * tx - p1[0], 2 * ty - p1[1]};
		double width = (Math.hypot(p1[0] - p2[0], p1[1] - p2[1]) - 1) * 32;
		return new Chokepoint(new Position((p1[0] + p2[0]) * 16 + 16, (p1[1] + p2[1]) * 16 + 16), width, a, b);
	}

	private static void findBases() {
		List<Unit> all = new ArrayList<>(game.getStaticMinerals());
		all.addAll(game.getStaticGeysers());
		// Mineral blockers (under 100) make no base; the rest cluster when at most 6 tiles apart,
		// and a cluster with a geyser or 4000 minerals gets a base.
		List<Unit> res = new ArrayList<>();
		for (Unit u : all) {
			if (u.getInitialType() != UnitType.Resource_Vespene_Geyser && u.getInitialResources() < 100) {
				continue;
			}
			res.add(u);
		}
		int[] parent = new int[res.size()];
		for (int i = 0; i < res.size(); i++) {
			parent[i] = i;
			for (int j = 0; j < i; j++) {
				if (gap(rect(res.get(i).getInitialTilePosition(), res.get(i).getInitialType()), rect(res.get(j).getInitialTilePosition(), res.get(j).getInitialType())) <= 6) {
					parent[find(parent, j)] = find(parent, i);
				}
			}
		}
		List<int[]> tiles = new ArrayList<>();
		List<List<Unit>> clusters = new ArrayList<>();
		for (int i = 0; i < res.size(); i++) {
			if (find(parent, i) != i) {
				continue;
			}
			List<Unit> cluster = new ArrayList<>();
			int minerals = 0, geysers = 0;
			for (int j = 0; j < res.size(); j++) {
				if (find(parent, j) == i) {
					cluster.add(res.get(j));
					if (res.get(j).getInitialType() == UnitType.Resource_Vespene_Geyser) {
						geysers++;
					} else {
						minerals += res.get(j).getInitialResources();
					}
				}
			}
			int[] tile = geysers > 0 || minerals >= 4000 ? depotTile(cluster, all) : null;
			if (tile != null) {
				tiles.add(tile);
				clusters.add(cluster);
			}
		}
		// Each start tile takes over the nearest base found within 10 tiles, or makes its own.
		List<Integer> startIndex = new ArrayList<>();
		for (TilePosition s : game.getStartLocations()) {
			int best = -1, bestDistance = 11;
			for (int i = 0; i < tiles.size(); i++) {
				int d = Math.max(Math.abs(tiles.get(i)[0] - s.getX()), Math.abs(tiles.get(i)[1] - s.getY()));
				if (d < bestDistance && !startIndex.contains(i)) {
					best = i;
					bestDistance = d;
				}
			}
			if (best < 0) {
				best = tiles.size();
				clusters.add(new ArrayList<>());
				tiles.add(null);
			}
			tiles.set(best, new int[] {s.getX(), s.getY()});
			startIndex.add(best);
		}
		bases = new ArrayList<>();
		for (int i = 0; i < tiles.size(); i++) {
			int[] t = tiles.get(i);
			List<Unit> minerals = new ArrayList<>(), geysers = new ArrayList<>();
			for (Unit u : clusters.get(i)) {
				(u.getInitialType() == UnitType.Resource_Vespene_Geyser ? geysers : minerals).add(u);
			}
			bases.add(new BaseLocation(new TilePosition(t[0], t[1]), getRegion(new TilePosition(t[0] + 2, t[1] + 1)), minerals, geysers));
		}
		starts = new ArrayList<>();
		startIndex.forEach(i -> starts.add(bases.get(i)));
	}

	/** The buildable depot tile nearest in sum to the cluster's resources, 3 tiles clear of all resources; null if none. */
	private static int[] depotTile(List<Unit> cluster, List<Unit> all) {
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = 0, y1 = 0;
		for (Unit u : cluster) {
			x0 = Math.min(x0, u.getInitialTilePosition().getX());
			y0 = Math.min(y0, u.getInitialTilePosition().getY());
			x1 = Math.max(x1, u.getInitialTilePosition().getX());
			y1 = Math.max(y1, u.getInitialTilePosition().getY());
		}
		int[] best = null;
		double bestSum = Double.MAX_VALUE;
		for (int y = Math.max(0, y0 - 12); y <= Math.min(h - 3, y1 + 12); y++) {
			for (int x = Math.max(0, x0 - 12); x <= Math.min(w - 4, x1 + 12); x++) {
				boolean fits = true;
				for (int k = 0; k < 12 && fits; k++) {
					fits = game.isBuildable(x + k % 4, y + k / 4);
				}
				for (Unit u : all) {
					fits &= gap(new int[] {x, y, 4, 3}, rect(u.getInitialTilePosition(), u.getInitialType())) >= 3;
				}
				double sum = 0;
				for (Unit u : cluster) {
					sum += Math.hypot(x * 32 + 64 - u.getInitialPosition().getX(), y * 32 + 48 - u.getInitialPosition().getY());
				}
				if (fits && sum < bestSum) {
					bestSum = sum;
					best = new int[] {x, y};
				}
			}
		}
		return best;
	}

	private static int[] rect(TilePosition t, UnitType type) {
		return new int[] {t.getX(), t.getY(), type.tileWidth(), type.tileHeight()};
	}

	/** Number of tiles between two rectangles {x, y, width, height}, 0 if they touch or overlap. */
	private static int gap(int[] a, int[] b) {
		int gx = Math.max(b[0] - a[0] - a[2], a[0] - b[0] - b[2]), gy = Math.max(b[1] - a[1] - a[3], a[1] - b[1] - b[3]);
		return Math.max(0, Math.max(gx, gy));
	}

	static int tileIndex(int x, int y) {
		return y * w + x;
	}

	private static boolean in(boolean[] g, int x, int y) {
		return x >= 0 && y >= 0 && x < w && y < h && g[y * w + x];
	}

	/** Index of the tile of g one step from tile i in direction k, or -1 if not in g; diagonal steps do not cut corners. */
	private static int step(boolean[] g, int i, int k) {
		int x = i % w + DX[k], y = i / w + DY[k];
		if (!in(g, x, y) || k >= 4 && (!in(g, x, i / w) || !in(g, i % w, y))) {
			return -1;
		}
		return y * w + x;
	}

	/** Ground distances in pixels from the tile to every tile (-1 where not reachable), searched over walkable tiles. */
	static int[] groundDistances(int x, int y) {
		int[] dist = new int[w * h];
		Arrays.fill(dist, -1);
		int s = tileIndex(x, y);
		if (!walk[s]) {
			return dist;
		}
		dist[s] = 0;
		PriorityQueue<long[]> open = new PriorityQueue<>(Comparator.comparingLong(e -> e[0]));
		open.add(new long[] {0, s});
		while (!open.isEmpty()) {
			long[] e = open.poll();
			int t = (int) e[1];
			if (e[0] > dist[t]) {
				continue;
			}
			for (int k = 0; k < 8; k++) {
				int q = step(walk, t, k), d = dist[t] + (k < 4 ? 32 : 45);
				if (q >= 0 && (dist[q] < 0 || d < dist[q])) {
					dist[q] = d;
					open.add(new long[] {d, q});
				}
			}
		}
		return dist;
	}

	public static List<Region> getRegions() {
		return regions;
	}

	public static List<Chokepoint> getChokepoints() {
		return chokepoints;
	}

	public static List<BaseLocation> getBaseLocations() {
		return bases;
	}

	public static List<BaseLocation> getStartLocations() {
		return starts;
	}

	public static BaseLocation getStartLocation(Player player) {
		return starts.stream().filter(b -> b.getTilePosition().equals(player.getStartLocation())).findFirst().orElse(null);
	}

	/** The region containing the tile, or the nearest one for an unwalkable tile; null off the map. */
	public static Region getRegion(TilePosition t) {
		return t.getX() >= 0 && t.getY() >= 0 && t.getX() < w && t.getY() < h ? regionAt[t.getY() * w + t.getX()] : null;
	}

	public static Chokepoint getNearestChokepoint(Position p) {
		return chokepoints.stream().min(Comparator.comparingDouble(c -> c.getCenter().getDistance(p))).orElse(null);
	}

	/** True if both tiles are walkable and joined by walkable ground. */
	public static boolean isConnected(TilePosition a, TilePosition b) {
		return in(walk, a.getX(), a.getY()) && in(walk, b.getX(), b.getY())
				&& component[a.getY() * w + a.getX()] == component[b.getY() * w + b.getX()];
	}
}
