/*
 * Holds one byte per tile, indexed [x][y], where reads outside the grid give 0 and writes outside
 * it are ignored. Values are Java bytes, so a sum past 127 wraps, for example 127 plus 1 becomes
 * -128. The circle form adds a delta over a filled disc of tiles sized from a pixel range.
 */
package ixrito;

import bwapi.TilePosition;

class ByteGrid {

    private final byte[][] grid;

    ByteGrid(int width, int height) {
        this.grid = new byte[width][height];
    }

    int getValue(int x, int y) {
        if (!isValidCoordinate(x, y)) {
            return 0;
        }
        return grid[x][y];
    }

    int getValue(TilePosition tilePosition) {
        return getValue(tilePosition.getX(), tilePosition.getY());
    }

    void modifyValue(int x, int y, int delta) {
        if (isValidCoordinate(x, y)) {
            grid[x][y] += delta;
        }
    }

    // Modifies a filled circle of tiles around (cX, cY) using the midpoint circle algorithm
    void modifyValue(int cX, int cY, int sightRange, int delta) {
        // Pixel range becomes a tile radius, rounded: a range of 224 gives 248/32 = 7.75, so
        // radius 8.
        int x = Math.round((sightRange+24)/32.0f);
        int y = 0;
        int radiusError = 1 - x;
        // Draw horizontal lines to make the circle more solid
        while (x >= y) {
            int startX = cX - x;
            int endX = cX + x;
            drawHorizontalLine(startX, endX, cY + y, delta);
            if (y != 0) {
                drawHorizontalLine(startX, endX, cY - y, delta);
            }
            y++;
            if (radiusError < 0) {
                radiusError += 2 * y + 1;
            } else {
                if (x >= y) {
                    startX = cX - y + 1;
                    endX = cX + y - 1;
                    drawHorizontalLine(startX, endX, cY + x, delta);
                    drawHorizontalLine(startX, endX, cY - x, delta);
                }
                x--;
                radiusError += 2 * (y - x + 1);
            }
        }
    }

    private void drawHorizontalLine(int startX, int endX, int y, int delta) {
        for (int x = startX; x <= endX; x++) {
            modifyValue(x, y, delta);
        }
    }

    private boolean isValidCoordinate(int x, int y) {
        return x >= 0 && x < grid.length && y >= 0 && y < grid[0].length;
    }
}
