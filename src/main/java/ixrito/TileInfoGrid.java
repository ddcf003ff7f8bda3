/*
 * Keeps a per-tile grid of TileInfo objects for the whole map and fills it with building-type
 * codes when it is built: chokepoint areas, base and start locations, static neutral units,
 * geysers and minerals. A second layer of building IDs is rebuilt by updateBuildingIDs, but only
 * after invalidateBuildingIDs has marked it stale. That layer comes from own buildings, last-seen
 * enemy buildings and pending production missions. Both layers are written through drawBoxToGrid,
 * which relies on getTileInfo to clip rectangles at the map edge.
 */
package ixrito;

import bwapi.Color;
import bwapi.Game;
import bwapi.Position;
import bwapi.TilePosition;
import bwapi.Unit;
import bwapi.UnitType;

import bwta.BWTA;
import bwta.BaseLocation;
import bwta.Chokepoint;

import javax.vecmath.Vector2f;

import org.pmw.tinylog.Logger;

class TileInfoGrid {
    private final Game game;
    private final TileInfo[][] grid;
    private final int width;
    private final int height;
    /**
     * Starts false, so the first updateBuildingIDs call always does a full rebuild.
     */
    private boolean buildingIDsAreValid;

    TileInfoGrid(Game game) {
        this.game = game;
        this.width = game.mapWidth();
        this.height = game.mapHeight();
        Logger.debug("Making BuildingGrid with size " + this.width + "*" + this.height + ".");

        // Cells start as null and are created lazily by getTileInfo, so reading grid directly can
        // yield null.
        this.grid = new TileInfo[width][height];

        initializeGrid();
    }

    // draws grid of colored squares for debugging
    void drawToScreen() {
        Position screenPos = game.getScreenPosition();
        if (!screenPos.isValid(game)) {
            return;
        }
        TilePosition screenTile = screenPos.toTilePosition();

        int sx = screenTile.getX();
        int sy = screenTile.getY();

        // Tiles are 32 pixels, and the loops cover a 20 by 11 tile window from the screen's
        // top-left tile, clipped at the map edge.
        int ts = 32;
        for (int x = sx; x < game.mapWidth() && x < sx + 20; x++) {
            for (int y = sy; y < game.mapHeight() && y < sy + 11; y++) {
                int buildingType = getTileInfo(x,y).getBuildingType();
                if (!getTileInfo(x,y).isBuildable()) {
                    // Unbuildable tiles are shifted by 10 so they get their own colors. For
                    // example, an unbuildable chokepoint tile (1) becomes 11 and draws Teal, while
                    // a code with no case, such as 5 on a buildable tile, stays Red.
                    buildingType += 10;
                }

                Color color = Color.Red;
                if (buildingType == 0) {
                    color = Color.Green;
                } else if (buildingType == 1) {
                    color = Color.Cyan;
                } else if (buildingType == 2) {
                    color = Color.Orange;
                } else if (buildingType == 3) {
                    color = Color.Yellow;
                } else if (buildingType == 4) {
                    color = Color.Blue;
                } else if (buildingType == 6) {
                    color = Color.Brown;
                } else if (buildingType == 10) {
                    color = Color.Grey;
                } else if (buildingType == 11) {
                    color = Color.Teal;
                } else if (buildingType == 15) {
                    color = Color.Purple;
                }
                game.drawBoxMap(x * ts + 1, y * ts + 1, x * ts + ts - 1, y * ts + ts - 1, color);
            }
        }
    }

    TileInfo getTileInfo(Vector2f vectorPosition) {
        // Converts pixels to tiles by truncating to int and dividing by 32, so (100.7, 70.0) gives
        // tile (3, 2).
        return getTileInfo((int) vectorPosition.x / 32, (int) vectorPosition.y / 32);
    }

    // returns the value in the grid position if it exists, otherwise null
    TileInfo getTileInfo(int x, int y) {
        // Out-of-map coordinates return null, and drawBoxToGrid depends on this to skip the parts
        // of a box that overhang the edge.
        if (x >= 0 && x < width && y >= 0 && y < height) {
            TileInfo ti = grid[x][y];
            if (ti == null) {
                ti = new TileInfo(game, x, y);
                grid[x][y] = ti;
            }
            return ti;
        }
        return null;
    }

    private void initializeGrid() {
        // Fill in the chokepoints
        for (Chokepoint chokePoint : BWTA.getChokepoints()) {
            TilePosition position = chokePoint.getCenter().toTilePosition();
            // mark a square around the choke center, scaled with the choke width
            int size = (int) chokePoint.getWidth() / 40 + 4;
            drawBoxToGrid(position.getX() - size / 2, position.getY() - size / 2, size, size, 1, false);
        }

        // Fill in the base locations
        for (BaseLocation baseLocation : BWTA.getBaseLocations()) {
            // Later loops overwrite earlier codes on shared tiles, so a start location (2)
            // replaces the base-location code (6), and minerals (4), written last, win over
            // everything. Footprints use this bot's own race's resource depot size.
            addToGrid(baseLocation.getTilePosition(), game.self().getRace().getResourceDepot(), 6, false);
        }

        for (TilePosition startLocation : game.getStartLocations()) {
            addToGrid(startLocation, game.self().getRace().getResourceDepot(), 2, false);
        }

        for (Unit neutralUnit : game.getStaticNeutralUnits()) {
            addToGrid(neutralUnit.getInitialTilePosition(), neutralUnit.getType(), 5, false);
        }
        for (Unit geyser : game.getStaticGeysers()) {
            addToGrid(geyser.getInitialTilePosition(), geyser.getType(), 3, false);
        }
        for (Unit mineral : game.getStaticMinerals()) {
            addToGrid(mineral.getInitialTilePosition(), mineral.getType(), 4, false);
        }
    }

    private void addToGrid(TilePosition startLocation, UnitType type, int number, boolean drawID) {
        int width = type.tileWidth();
        // reserve extra width for the addon if the type can build one
        if (type.canBuildAddon()) {
            // The box starts at startLocation, so the reserved columns lie to the right; a
            // 4-tile-wide type with an addon marks 6 columns.
            width += 2;
        }
        drawBoxToGrid(startLocation.getX(), startLocation.getY(), width, type.tileHeight(), number, drawID);
    }

    private void drawBoxToGrid(int drawX, int drawY, int drawWidth, int drawHeight, int number, boolean drawID) {
        for (int x=drawX; x < drawX + drawWidth; x++) {
            for (int y=drawY; y < drawY + drawHeight; y++) {
                if (drawID) {
                    TileInfo ti = getTileInfo(x, y);
                    if (ti != null) {
                        ti.setBuildingID(number);
                    }
                } else {
                    TileInfo ti = getTileInfo(x, y);
                    if (ti != null) {
                        ti.setBuildingType(number);
                    }
                }
            }
        }
    }

    void invalidateBuildingIDs() {
        buildingIDsAreValid = false;
    }

    void updateBuildingIDs() {
        if (buildingIDsAreValid) {
            return;
        }

        // remove all building IDs
        for (int x = 0; x < game.mapWidth(); x++) {
            for (int y = 0; y < game.mapHeight(); y++) {
                // Clearing every tile first means buildings that are gone leave no stale IDs.
                // getTileInfo never returns null inside these bounds.
                getTileInfo(x, y).setBuildingID(0);
            }
        }

        // go through all units, and modify their building ID
        for (BotUnit bot : CentralIntelligence.allBotUnits) {
            UnitType type = bot.getUnitType();
            if (type.isBuilding()) {
                TilePosition p = bot.unitSelf.getTilePosition();
                if (p.isValid(game)) {
                    // Own buildings are tagged with their unit number, and where footprints
                    // overlap, entries written later in this method overwrite earlier ones.
                    addToGrid(p, type, bot.number, true);
                }
            }
        }
        for (EnemyUnit enemy : CentralIntelligence.allEnemyUnits) {
            UnitType type = enemy.getUnitType();
            if (type.isBuilding()) {
                TilePosition p = enemy.lastSeenTilePosition;
                if (p.isValid(game)) {
                    // All enemy buildings share ID -1 and use their last seen tile, so they stay
                    // marked while out of sight.
                    addToGrid(p, type, -1, true);
                }
            }
        }

        // go through all build missions, and add them as well
        for (BuildMission buildMission : CentralIntelligence.centralProductionManager.buildMissions) {
            UnitType type = buildMission.type;
            if (type.isBuilding()) {
                TilePosition p = buildMission.getTilePosition();
                if (p != null && p.isValid(game)) {
                    // Planned buildings are tagged with the builder's number so their footprint is
                    // reserved before construction. A mission with no chosen tile (null) is
                    // skipped.
                    addToGrid(p, type, buildMission.builder.number, true);
                }
            }
        }

        // go through all buildings awaiting completion, and add them as well
        for (AwaitCompletionMission completeMission : CentralIntelligence.centralProductionManager.completeMissions) {
            UnitType type = completeMission.getType();
            if (type.isBuilding()) {
                TilePosition p = completeMission.getBot().unitSelf.getTilePosition();
                if (p != null && p.isValid(game)) {
                    addToGrid(p, type, completeMission.getBot().number, true);
                }
            }
        }

        buildingIDsAreValid = true;
    }
}
