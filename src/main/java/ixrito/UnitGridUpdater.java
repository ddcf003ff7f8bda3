/*
 * Keeps one unit's contribution to the map handler's sight and weapon-range grids in step with its
 * type and tile. When either value changes, update subtracts what was last added, adds the new
 * footprint and stores the new pair, so the next subtraction cancels exactly. Bot or enemy grids
 * are chosen at construction. Updates count only after start, and stop withdraws the contribution.
 */
package ixrito;

import bwapi.Position;
import bwapi.TilePosition;
import bwapi.UnitType;

import org.pmw.tinylog.Logger;

class UnitGridUpdater {
    private final boolean isBotUnit;
    private boolean active = false;
    private UnitType lastGridType = null;
    private TilePosition lastGridTile = null;

    UnitGridUpdater(BetterUnit self) {
        this.isBotUnit = self instanceof BotUnit;
    }

    void start() {
        active = true;
    }

    void stop() {
        // Removal must run while still active, since update drops calls once active is false;
        // swapping these two lines would leave the footprint in the grids.
        update(null, null);
        active = false;
    }

    void update(UnitType newType, Position newPosition) {
        // convert position to tile
        TilePosition newTile = null;
        if (newPosition != null) {
            int ts = 32;
            // Converts pixels to a tile by dividing by 32, so (100, 70) becomes tile (3, 2).
            newTile = new TilePosition(newPosition.getX() / ts, newPosition.getY() / ts);
        }

        if (!active) {
            // Calls before start are dropped without recording anything, so the first update after
            // start adds the full footprint.
            return;
        }

        // only update if there is a change
        if(isSame(newType, lastGridType) && isSame(newTile, lastGridTile)) {
            return;
        }

        CentralIntelligence.timeTracker.startTask("UnitGridUpdater");

        // remove old from grid and add new
        Logger.debug(newType + " != " + lastGridType +" || " + newTile + " != " + lastGridTile);
        modifyGrid(lastGridType, lastGridTile, isBotUnit, -1);
        modifyGrid(newType, newTile, isBotUnit, 1);

        lastGridType = newType;
        lastGridTile = newTile;

        CentralIntelligence.timeTracker.stopTask("UnitGridUpdater");
    }

    private static void modifyGrid(UnitType type, TilePosition tile, boolean isBot, int delta) {
        if (type == UnitType.Terran_Bunker) {
            // A bunker is entered with the sight and weapon ranges of Hero_Jim_Raynor_Marine
            // instead of its own.
            type = UnitType.Hero_Jim_Raynor_Marine;
        }
        // return if either is null
        if (type == null || tile == null) {
            // A null type or tile means nothing to add or remove, as on the first addition or in
            // stop.
            return;
        }

        if (isBot) {
            // can see
            CentralIntelligence.centralMapHandler.botCanSeeGrid.modifyValue(tile.getX(), tile.getY(), type.sightRange(), delta);

            // can attack air
            if (type.maxAirHits() > 0) {
                CentralIntelligence.centralMapHandler.botCanAttackAirGrid.modifyValue(tile.getX(), tile.getY(), type.airWeapon().maxRange(), delta);
            }

            // can attack ground
            if (type.maxGroundHits() > 0) {
                CentralIntelligence.centralMapHandler.botCanAttackGroundGrid.modifyValue(tile.getX(), tile.getY(), type.groundWeapon().maxRange(), delta);
                // remove the area inside the minimum range
                if (type.groundWeapon().minRange() > 0) {
                    // Because this call uses -delta, removing a unit with delta -1 reverses both
                    // calls together.
                    CentralIntelligence.centralMapHandler.botCanAttackGroundGrid.modifyValue(tile.getX(), tile.getY(), type.groundWeapon().minRange(), -delta);
                }
            }
        } else {
            // can see
            CentralIntelligence.centralMapHandler.enemyCanSeeGrid.modifyValue(tile.getX(), tile.getY(), type.sightRange(), delta);

            // can attack air
            if (type.maxAirHits() > 0) {
                CentralIntelligence.centralMapHandler.enemyCanAttackAirGrid.modifyValue(tile.getX(), tile.getY(), type.airWeapon().maxRange(), delta);
            }

            // can attack ground
            if (type.maxGroundHits() > 0) {
                CentralIntelligence.centralMapHandler.enemyCanAttackGroundGrid.modifyValue(tile.getX(), tile.getY(), type.groundWeapon().maxRange(), delta);
                // remove the area inside the minimum range
                if (type.groundWeapon().minRange() > 0) {
                    CentralIntelligence.centralMapHandler.enemyCanAttackGroundGrid.modifyValue(tile.getX(), tile.getY(), type.groundWeapon().minRange(), -delta);
                }
            }
        }
    }

    private static boolean isSame(Object first, Object second) {
        // Treats two nulls as the same, and null versus a value as different.
        if (first == null) {
            if (second == null) {
                return true;
            } else {
                return false;
            }
        }
        return first.equals(second);
    }
}
