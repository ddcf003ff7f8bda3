package ixrito;

import bwapi.Game;
import bwapi.Position;
import bwapi.TilePosition;
import bwapi.UnitType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import static ixrito.CentralIntelligence.*;
import static bwapi.UnitType.*;

/**
 * Finds tiles for buildings made by workers. A tile is legal when the footprint (with the addon
 * columns for types that can build one) is buildable and free on the tile grid, and the game says
 * the type can go there (power, creep, units in the way). Pending build missions and unfinished
 * buildings hold their space through the building IDs of the grid, so nothing else is reserved.
 */
public class CentralBuildingPlacer {
	/** The next pylon goes at or near this tile while it is set; written by the openings. */
	public TilePosition nextPylonAt = null;
	/** The next defensive building goes at or near this tile while it is set; written by the openings. */
	public TilePosition nextDefenciveBuildingAt = null;
	/** 1 while the anti-rush cannons build uses our main for the forge-first spot, else 0. */
	public int forgeFirstPlacement = 0;
	/** True while a cannon rush or contain builds pylons and cannons at the enemy. */
	public boolean buildCannonRushPylonsMode = false;
	/**
	 * How many of the coming ordinary pylons go at a defence point of an owned base instead of the
	 * usual spot, so that cannons built there have power. One is taken off per such pylon; 0 means
	 * off, and a build that wants many cannons sets it to 99.
	 */
	public int defensePylonCounter = 0;

	/** How far in tiles a search goes from where it starts. */
	private static final int searchRadius = 10;

	/**
	 * Set in initialize; the other methods read it without a null check.
	 */
	private Game game;
	private TileInfoGrid grid;
	/** Where findBuildPosition last looked for a defensive building; a pylon is prepared there. */
	private TilePosition defenceSite;
	/**
	 * The last logged placement text per type, so placed() logs only when it changes.
	 */
	private final Map<UnitType, String> loggedPlacements = new HashMap<>();
	private String lastPlacement = "-";
	private String placerString = "Placer: -";

	/**
	 * Runs after the strategy has started, so the public fields keep what the strategy and the
	 * fixed build order set in them.
	 */
	void initialize(Game game) {
		this.game = game;
		// Read once here, so the map handler's grid must exist by now.
		this.grid = centralMapHandler.tileInfoGrid;
	}

	/** Only refreshes the status line; the strategies decide how long their fields stay set. */
	void update() {
		placerString = "Placer: pylonAt=" + (nextPylonAt == null ? "-" : nextPylonAt) +
				" defAt=" + (nextDefenciveBuildingAt == null ? "-" : nextDefenciveBuildingAt) +
				" ffp=" + forgeFirstPlacement + " rushPylons=" + buildCannonRushPylonsMode +
				" defPylons=" + defensePylonCounter + " last=" + lastPlacement;
	}

	/** Drawn every frame; made in update(). */
	String getBuildingPlacerString() {
		return placerString;
	}

	/**
	 * A legal tile for a building a worker makes, or null if none fits. Pylons follow nextPylonAt,
	 * defensive buildings the defence sites of the region handler, the rest go around our own
	 * depots, pylons, creep makers and Terran buildings, the ones nearest our main first.
	 */
	TilePosition findBuildPosition(UnitType type) {
		// Pylon order: the forced tile, then the rush target, then a defence point, then spread
		// around the bases, then any fit.
		if (type == Protoss_Pylon) {
			List<TilePosition> pylons = getPylonTiles();
			TilePosition at = nextPylonAt;
			// Once the rush has its first three pylons, more pylons are only wanted to power the
			// cannons at the target.
			if (at == null && buildCannonRushPylonsMode && pylons.size() >= 3) {
				at = nextDefenciveBuildingAt;
			}
			// A forced tile with no room gives null; the other searches are not tried.
			if (at != null) {
				return findBuildPosition(type, at, false);
			}
			if (defensePylonCounter > 0) {
				TilePosition t = centralRegionHandler.findDefenseBuildLocation(type, false);
				// The counter drops only when a defence pylon is actually placed; otherwise the
				// ordinary search runs.
				if (t != null && (t = findBuildPosition(type, t, false)) != null) {
					defensePylonCounter--;
					return t;
				}
			}
			// Pylons keep apart from each other, so that they widen the powered area.
			TilePosition t = searchAroundBase(type, p -> fits(p, type, false, false) &&
					pylons.stream().noneMatch(q -> Math.abs(q.getX() - p.getX()) < 5 && Math.abs(q.getY() - p.getY()) < 5));
			// If spreading finds nothing, any fitting tile will do. Example: a pylon at (10,10)
			// keeps new top-left tiles out of x 6..14 and y 6..14.
			return placed(type, t != null ? t : searchAroundBase(type, p -> fits(p, type, false, false)));
		}
		if (isDefence(type)) {
			// With a forced spot the region handler has searched already, except in the cannon
			// rush, where it gives the target as it is.
			boolean searched = nextDefenciveBuildingAt != null && !buildCannonRushPylonsMode;
			TilePosition t = centralRegionHandler.findDefenseBuildLocation(type, false);
			// Kept for findPreparingBuildPosition, which prepares a pylon or colony at this same
			// site.
			defenceSite = searched ? nextDefenciveBuildingAt : t;
			if (t != null && !searched) {
				t = search(t, type, false);
			}
			// Only psi types can wait for a pylon that is still coming; creep-based types cannot.
			if (t == null && defenceSite != null && type.requiresPsi()) {
				t = findBesidePlannedPylon(type, defenceSite);
			}
			// Cannons without room get a pylon prepared at the site; the others go near home.
			if (t != null || type.requiresPsi()) {
				// A psi type returns even null here, so the caller prepares a pylon at defenceSite
				// instead of building far away.
				return placed(type, t);
			}
		}
		// Non-psi defences with no room at their site end up here, around the bases.
		TilePosition t = searchAroundBase(type, p -> fits(p, type, false, false));
		return placed(type, t == null && type.requiresPsi() ? findBesidePlannedPylon(type, null) : t);
	}

	/**
	 * The legal tile nearest to near, or null. With preparing set, power and creep are not asked
	 * for, because a pylon or colony made first will bring them. Never asks the region handler,
	 * which calls this.
	 */
	TilePosition findBuildPosition(UnitType type, TilePosition near, boolean preparing) {
		if (near == null) {
			return findBuildPosition(type);
		}
		return placed(type, search(near, type, preparing));
	}

	/**
	 * A tile for prepType (a pylon or creep colony) that leaves room beside it for forType, which
	 * could not be placed. Defensive types prepare at their defence site.
	 */
	TilePosition findPreparingBuildPosition(UnitType prepType, UnitType forType) {
		// The defence site is the one findBuildPosition(forType) just found no room at.
		TilePosition at = prepType == Protoss_Pylon ? nextPylonAt : null;
		// For defences, the site of the last failed findBuildPosition call is used.
		if (at == null && isDefence(forType)) {
			at = defenceSite;
		}
		if (at != null) {
			// One asked flag sets the margins for both the preparing building and the one beside
			// it.
			boolean asked = isAsked(at);
			return placed(prepType, search(at, p -> fits(p, prepType, asked, false) && findBeside(p, prepType, forType, asked) != null));
		}
		// Without a site, the preparing building goes around the bases like an ordinary building.
		return placed(prepType, searchAroundBase(prepType, p -> fits(p, prepType, false, false) && findBeside(p, prepType, forType, false) != null));
	}

	private boolean isDefence(UnitType type) {
		return type == Protoss_Photon_Cannon || type == Terran_Bunker || type == Terran_Missile_Turret || type == Zerg_Creep_Colony;
	}

	/** Tiles a strategy asked for may lie in a choke and are filled tightly. */
	private boolean isAsked(TilePosition tile) {
		return tile.equals(nextPylonAt) || tile.equals(nextDefenciveBuildingAt);
	}

	/** The legal tile nearest to near, without logging. */
	private TilePosition search(TilePosition near, UnitType type, boolean preparing) {
		boolean asked = isAsked(near);
		return search(near, p -> fits(p, type, asked, preparing));
	}

	/**
	 * For a psi type that found no power: a tile beside a pylon whose worker is still on the way,
	 * which gives power by the time this building's worker arrives. Only pylons near site count
	 * when it is given.
	 */
	private TilePosition findBesidePlannedPylon(UnitType type, TilePosition site) {
		boolean asked = site != null && isAsked(site);
		// Missions are taken in their list order and the first with room wins, not the nearest.
		// Distance is the larger of the x and y offsets.
		return getPlannedPylonTiles()
				.filter(p -> site == null || Math.max(Math.abs(p.getX() - site.getX()), Math.abs(p.getY() - site.getY())) <= searchRadius)
				.map(p -> findBeside(p, Protoss_Pylon, type, asked)).filter(p -> p != null).findFirst().orElse(null);
	}

	/** Own pylons and those that build missions are about to place. */
	private List<TilePosition> getPylonTiles() {
		// Counts our existing pylons plus planned ones, so spreading also keeps clear of pylons
		// not yet started.
		return Stream.concat(allBotUnits.stream().filter(b -> b.getUnitType() == Protoss_Pylon).map(b -> b.unitSelf.getTilePosition()),
				getPlannedPylonTiles()).collect(Collectors.toList());
	}

	private Stream<TilePosition> getPlannedPylonTiles() {
		// Missions without a chosen tile yet are left out.
		return centralProductionManager.buildMissions.stream()
				.filter(m -> m.type == Protoss_Pylon && m.getTilePosition() != null)
				.map(BuildMission::getTilePosition);
	}

	/**
	 * Searches around each of our build-around units in turn, the one nearest our main first,
	 * with the footprint of type centred on the unit.
	 */
	private TilePosition searchAroundBase(UnitType type, Predicate<TilePosition> fits) {
		// With no main base known, the comparator gives 0 and the units keep their stream order.
		Position main = centralRegionHandler.getMainBasePosition();
		List<Position> centres = allBotUnits.stream()
				.filter(b -> b.isAlive() && b.isBuildAroundType())
				.sorted((a, b) -> main == null ? 0 : Double.compare(a.getVectorDistanceSquared(main), b.getVectorDistanceSquared(main)))
				.map(b -> b.unitSelf.getPosition())
				.collect(Collectors.toList());
		for (Position centre : centres) {
			// Example: a 2x2 pylon around a unit at pixel (1000,600) starts at tile (31-1, 18-1) =
			// (30,17).
			TilePosition t = search(new TilePosition(centre.getX() / 32 - type.tileWidth() / 2, centre.getY() / 32 - type.tileHeight() / 2), fits);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Looks at the top-left tiles in growing squares around start and returns the one nearest
	 * start of the first square that has any that fit.
	 */
	private TilePosition search(TilePosition start, Predicate<TilePosition> fits) {
		// Ring r holds 8r tiles (one at r=0); radius 10 covers a 21x21 square of 441 tiles.
		for (int r = 0; r <= searchRadius; r++) {
			TilePosition best = null;
			int bestDistance = Integer.MAX_VALUE;
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					// Skips tiles inside the ring and tiles no nearer than the best so far, so on
					// a tie the first one found stays.
					if (Math.max(Math.abs(dx), Math.abs(dy)) != r || dx * dx + dy * dy >= bestDistance) {
						continue;
					}
					TilePosition t = new TilePosition(start.getX() + dx, start.getY() + dy);
					if (fits.test(t)) {
						best = t;
						bestDistance = dx * dx + dy * dy;
					}
				}
			}
			if (best != null) {
				return best;
			}
		}
		return null;
	}

	/**
	 * Every footprint tile must be buildable, walkable, without a building ID and without a type
	 * code; a strategy's tile may be in a choke. Two free tiles are kept to minerals and geysers, so
	 * mining is not blocked, except in a cannon rush; one to other buildings, so units can pass,
	 * except at a strategy's tile, where buildings are packed.
	 */
	private boolean fits(TilePosition t, UnitType type, boolean asked, boolean preparing) {
		int x1 = t.getX();
		int y1 = t.getY();
		// Types that can take an addon reserve 2 extra columns on the right. Example: a 4-wide
		// building at x1=10 gives x2=15.
		int x2 = x1 + type.tileWidth() + (type.canBuildAddon() ? 2 : 0) - 1;
		int y2 = y1 + type.tileHeight() - 1;
		// The 2-tile ring is dropped only for an asked tile in the cannon rush.
		int margin = asked && buildCannonRushPylonsMode ? 0 : 2;
		// Returns at once while the IDs are still valid.
		grid.updateBuildingIDs();
		for (int x = x1 - margin; x <= x2 + margin; x++) {
			for (int y = y1 - margin; y <= y2 + margin; y++) {
				// 0 inside the footprint, otherwise how many tiles outside it
				int distance = Math.max(Math.max(x1 - x, x - x2), Math.max(y1 - y, y - y2));
				TileInfo ti = grid.getTileInfo(x, y);
				if (distance <= 0) {
					// Inside the footprint any type code rejects, except code 1 at an asked tile.
					if (ti == null || !ti.isBuildable() || !ti.isFullyWalkable() || ti.getBuildingID() != 0 ||
							(ti.getBuildingType() != 0 && !(asked && ti.getBuildingType() == 1))) {
						return false;
					}
				} else if (ti != null && (ti.getBuildingType() == 3 || ti.getBuildingType() == 4 ||
						(!asked && distance == 1 && ti.getBuildingID() != 0))) {
					return false;
				}
			}
		}
		// With preparing set, the game's own check is skipped entirely.
		return preparing || game.canBuildHere(t, type);
	}

	/**
	 * A tile on one of the four sides of a prepType at t where forType fits once prepType brings
	 * power or creep, or null.
	 */
	private TilePosition findBeside(TilePosition t, UnitType prepType, UnitType forType, boolean asked) {
		int gap = asked ? 0 : 1;
		// Tried right, left, below, above; the first that fits wins. Example: a 2x2 pylon at
		// (10,10), a 2x2 cannon and gap 1 give (13,10), (7,10), (10,13), (10,7).
		return Stream.of(new TilePosition(t.getX() + prepType.tileWidth() + gap, t.getY()),
				new TilePosition(t.getX() - forType.tileWidth() - gap, t.getY()),
				new TilePosition(t.getX(), t.getY() + prepType.tileHeight() + gap),
				new TilePosition(t.getX(), t.getY() - forType.tileHeight() - gap))
				.filter(p -> fits(p, forType, asked, true)).findFirst().orElse(null);
	}

	/** Logs a placement unless it repeats the last one for the type, as production asks every frame. */
	private TilePosition placed(UnitType type, TilePosition t) {
		// Set on every call, failures included, for the status line.
		lastPlacement = type + "@" + (t == null ? "fail" : t);
		// put returns the previous text, null on the first call, so the first placement of each
		// type is always logged.
		if (!lastPlacement.equals(loggedPlacements.put(type, lastPlacement))) {
			Logger.info(t == null ? "No placement for " + type : "Placement of " + type + " at " + t);
		}
		return t;
	}
}
