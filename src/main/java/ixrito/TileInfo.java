/*
 * Caches facts about one build tile, each computed on first request and reused afterwards.
 * Buildability and ground height come from the game, and full walkability checks all walk cells
 * inside the tile. Building ID and type are plain values set by callers.
 */
package ixrito;

import bwapi.Game;

/**
 * Information about one tile in the map relevant to building placement etc. 
 */
class TileInfo {
	
	private final Game game;
	private final int x;
	private final int y;
	private int buildingID;
	private int buildingType;
	private boolean isBuildable;
	private boolean isBuildableIsCached;
	private boolean isFullyWalkable;
	private boolean isFullyWalkableIsCached;
	private int groundHeight;
	private boolean groundHeightIsCached;

	TileInfo(final Game game, final int x, final int y) {
		this.game = game;
		this.x = x;
		this.y = y;
	}
	
	boolean isBuildable() {
		if (!isBuildableIsCached) {
			isBuildable = game.isBuildable(x, y);
			isBuildableIsCached = true;
		}
		return isBuildable;
	}
	
	boolean isFullyWalkable() {
		if (!isFullyWalkableIsCached) {
			isFullyWalkable = true;
			// A build tile spans 4 by 4 walk cells, so tile (x, y) covers walk cells x*4 to x*4+3
			// and y*4 to y*4+3; any blocked cell marks the tile as not fully walkable.
			for (int wx = 0; wx < 4; wx++) {
				for (int wy = 0; wy < 4; wy++) {
					if (!CentralIntelligence.centralMapHandler.walkableGrid.isWalkable(x * 4 + wx, y * 4 + wy)) {
						isFullyWalkable = false;
					}
				}
			}
			isFullyWalkableIsCached = true;
		}
		return isFullyWalkable;
	}
	
	int getBuildingID() {
		return buildingID;
	}

	void setBuildingID(final int number) {
		buildingID = number;
	}

	int getBuildingType() {
		return buildingType;
	}

	void setBuildingType(final int number) {
		buildingType = number;
	}

	int getGroundHeight() {
		if (!groundHeightIsCached) {
			groundHeight = game.getGroundHeight(x, y);
			groundHeightIsCached = true;
		}
		return groundHeight;
	}
}
