/*
 * Provides static position helpers for unit movement: converting between BWAPI pixel Positions and
 * float vectors, stepping a fixed distance toward a point, and picking a random point near a
 * centre. It also truncates on-screen debug text. Computed movement points are checked for map
 * validity and walkability. When a point fails, the helpers fall back to the army's retreat
 * position or to the destination. All helpers read the shared game through CentralIntelligence,
 * and the random ones share one XORShiftRandom instance.
 */
package ixrito;

import bwapi.Position;
import bwapi.TilePosition;
import bwapi.Unit;
import bwapi.UnitType;

import java.util.List;
import java.util.Random;

import javax.vecmath.Vector2f;

public class Utils
{
    private static final Random rand = new XORShiftRandom();

    static void drawTextScreen(int x, int y, String cstr_format)
    {
        final int length = cstr_format.length();
        final int MAX_SIZE = 1023;
        // Strings of 1023 characters or more are cut to their first 1022, so a 1500-character
        // string becomes 1022 characters.
        if (length >= MAX_SIZE)
        {
            cstr_format = cstr_format.substring(0, Math.min(MAX_SIZE - 1, length));
        }
        CentralIntelligence.game.drawTextScreen(x, y, cstr_format);
    }

    static Position getPositionAwayFrom(Vector2f position, final Unit fromUnit, final float howFar)
    {
        return getPositionAwayFrom(position, positionToVector2f(fromUnit.getPosition()), howFar);
    }

    /**
     * The result lies howFar pixels from fromPosition along the direction toward position. From
     * (0,0) toward (30,40) with howFar 10 it gives (6,8). The point is thus moved away from
     * fromPosition, not from position.
     */
    static Position getPositionAwayFrom(Vector2f position, Vector2f fromPosition, final float howFar)
    {
        Vector2f distance = new Vector2f(position);
        distance.sub(fromPosition);
        // now that we have the vector between them, scale it to the wanted length
        distance.normalize();
        distance.scale(howFar);
        Vector2f target = new Vector2f(fromPosition);
        target.add(distance);
        Position away = vector2fToPosition(target);
        if (away.isValid(CentralIntelligence.game) && isWalkable(away))
        {
            return away;
        }
        // Used when the stepped point is off the map or on an unwalkable walk tile.
        return CentralIntelligence.centralArmyManager.getRetreatPosition();
    }

    static Position getPositionInMiddleOfMap()
    {
        return getTilePositionInMiddleOfMap().toPosition();
    }

    /**
     * Each offset is the difference of two draws in [0, radius), so it ranges from -(radius-1) to
     * radius-1 and is most likely near zero. radius must be positive or nextInt throws.
     */
    static Position getPositionNear(Vector2f position, final int radius)
    {
        //position will be center, random near distance
        int dX = rand.nextInt(radius) - rand.nextInt(radius);
        int dY = rand.nextInt(radius) - rand.nextInt(radius);
        int x = Math.round(position.getX() + dX);
        int y = Math.round(position.getY() + dY);
        // Clamped to pixel bounds at 32 pixels per build tile, so a point past the edge lands on
        // the last pixel and the assert below holds.
        x = Math.min(Math.max(0, x), CentralIntelligence.game.mapWidth() * 32 - 1);
        y = Math.min(Math.max(0, y), CentralIntelligence.game.mapHeight() * 32 - 1);
        final Position p = new Position(x, y);
        assert (p.isValid(CentralIntelligence.game));
        return p;
    }

    static Position getPositionNear(Position position, final int radius)
    {
        return getPositionNear(positionToVector2f(position), radius);
    }

    static Position getPositionTowards(Position fromPosition, Position toPosition, final float howMuch)
    {
        Vector2f target = getPositionTowards(positionToVector2f(fromPosition), positionToVector2f(toPosition), howMuch);
        Position away = vector2fToPosition(target);
        if (away.isValid(CentralIntelligence.game) && isWalkable(away))
        {
            return away;
        }
        // If the stepped point is off the map or unwalkable, the destination itself is returned.
        return toPosition;
    }

    static Vector2f getPositionTowards(Vector2f fromPosition, Vector2f toPosition, final float howMuch)
    {
        // epsilonEquals compares each coordinate separately, so when both differ by at most
        // howMuch the destination is returned instead of a full step.
        if (fromPosition.epsilonEquals(toPosition, howMuch))
        {
            return toPosition;
        }
        Vector2f distance = new Vector2f(toPosition);
        distance.sub(fromPosition);
        // now that we have the vector between them, scale it to the wanted length
        distance.normalize();
        distance.scale(howMuch);
        Vector2f target = new Vector2f(fromPosition);
        target.add(distance);
        return target;
    }

    static TilePosition getTilePositionInMiddleOfMap()
    {
        return new TilePosition(CentralIntelligence.game.mapWidth() / 2, CentralIntelligence.game.mapHeight() / 2);
    }

    public static TilePosition getTilePositionNearTowards(final BetterUnit fromUnit, Position toPosition,
            final int radius, final float howMuch)
    {
        // Steps howMuch pixels from the unit toward toPosition, then scatters the result within
        // radius and converts it to a build tile.
        final Vector2f towards = getPositionTowards(fromUnit.getVectorPosition(), positionToVector2f(toPosition),
                howMuch);
        return getPositionNear(towards, radius).toTilePosition();
    }

    public static int numberOfCompleted(final UnitType type)
    {
        // Types with no completed units have no map entry, which counts as zero.
        final List<BotUnit> units = CentralIntelligence.completedUnitMap.get(type);
        if (units == null)
        {
            return 0;
        }
        else
        {
            return units.size();
        }
    }

    private static boolean isWalkable(final Position position)
    {
        // Walk tiles are 8 pixels across, so pixel coordinates are divided by 8: pixel (100, 50)
        // checks walk tile (12, 6).
        return CentralIntelligence.game.isWalkable(position.getX() / 8, position.getY() / 8);
    }

    private static Vector2f positionToVector2f(final Position position)
    {
        return new Vector2f(position.getX(), position.getY());
    }

    private static Position vector2fToPosition(final Vector2f vector)
    {
        return new Position(Math.round(vector.x), Math.round(vector.y));
    }
}
