/*
 * Answers walkability queries on the 8-pixel walk-tile grid. It asks the game once per cell and
 * remembers the answer in two parallel arrays, one for the value and one marking that it has been
 * fetched. drawToScreen shows that cache for the visible area and reads the cached flag first, so
 * drawing adds no new lookups.
 */
package ixrito;

import bwapi.Color;
import bwapi.Game;
import bwapi.Position;
import bwapi.TilePosition;

/**
 * @brief Holds information about which parts of the map is walkable and caches this info.
 */
class WalkableGrid
{
    private final Game game;
    private final boolean[][] isWalkable;

    private final boolean[][] isWalkableIsCached;

    WalkableGrid(Game game)
    {
        this.game = game;
        // Four walk tiles per build tile in each direction.
        isWalkable = new boolean[game.mapWidth() * 4][game.mapHeight() * 4];
        isWalkableIsCached = new boolean[game.mapWidth() * 4][game.mapHeight() * 4];
    }

    boolean isWalkable(final int x, final int y)
    {
        // Out-of-range coordinates answer false without querying the game.
        if (x < 0 || x >= isWalkable.length || y < 0 || y >= isWalkable[0].length)
        {
            // not valid position
            return false;
        }
        if (!isWalkableIsCached[x][y])
        {
            isWalkable[x][y] = game.isWalkable(x, y);
            isWalkableIsCached[x][y] = true;
        }
        return isWalkable[x][y];
    }

    void drawToScreen()
    {
        final Position screenPos = game.getScreenPosition();
        if (!screenPos.isValid(game))
        {
            return;
        }
        final TilePosition screenTile = screenPos.toTilePosition();
        final int startingX = screenTile.getX() * 4, startingY = screenTile.getY() * 4;
        final int ts = 8; // Tilesize
        // Covers at most 80 by 44 walk tiles, 640 by 352 pixels, starting at the tile holding the
        // screen's top-left corner. Grey means never queried, green means walkable, and red means
        // queried and unwalkable.
        for (int x = startingX; x < game.mapWidth() * 4 && x < startingX + 80; x++)
        {
            for (int y = startingY; y < game.mapHeight() * 4 && y < startingY + 44; y++)
            {
                Color color = Color.Red;
                if (!isWalkableIsCached[x][y])
                {
                    color = Color.Grey;
                }
                else if (isWalkable(x, y))
                {
                    color = Color.Green;
                }
                game.drawBoxMap(x * ts + 3, y * ts + 3, x * ts + ts - 3, y * ts + ts - 3, color);
            }
        }
    }
}
