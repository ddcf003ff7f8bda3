package ixrito;

import bwapi.Game;
import bwapi.Unit;
import bwapi.UnitType;

import org.pmw.tinylog.Logger;

/**
 * Remembered information of an enemy unit. Updated when units are seen, even if moved.
 */
public class EnemyUnit extends BetterUnit {
    private int sinceLastSeen = 0;
    private boolean alive = true;

    EnemyUnit(Unit unit, int id) {
        super(unit, id);
        alive = true;
    }

    @Override
    boolean isAlive() {
        return alive;
    }

    /**
     * True only for a unit still thought alive that was not seen on its latest update.
     */
    boolean isMissing() {
        if (alive && sinceLastSeen > 0)
            return true;
        return false;
    }

    @Override
    void onAdd() {
        super.onAdd();
        if (type.isResourceDepot())
            checkIfBaseAdded();
    }

    @Override
    void onMorph(boolean fromUpdate) {
        // The stored type is compared with the current one to detect a depot gained or lost. It is
        // updated after the check, so the next morph compares against this one.
        if (!type.isResourceDepot() && unitSelf.getType().isResourceDepot())
            checkIfBaseAdded();
        else if (type.isResourceDepot() && !unitSelf.getType().isResourceDepot())
            checkIfBaseRemoved();
        type = unitSelf.getType();
    }

    @Override
    void onRemove() {
        super.onRemove();
        if (type.isResourceDepot())
            checkIfBaseRemoved();
    }

    /**
     * @return true if workers should join battles
     */
    boolean shouldWorkersAttack() {
        // Workers never engage targets they cannot hit, such as missing, undetected, flying or
        // spell units.
        if (!unitSelf.exists() || !unitSelf.isDetected() || unitSelf.isFlying()
                || unitSelf.getType().isSpell())
            return false;
        // A weapon on cooldown means the unit has been firing, so workers engage even an enemy
        // worker.
        if (unitSelf.getGroundWeaponCooldown() > 0)
            return true;
        if (type.isWorker())
            //probably doing worker stuff
            return false;
        return true; //better be safe and assume the unit is enemy and can attack us
    }

    boolean update(Game game) {
        super.updateBot();
        // A geyser seen where this unit was means its refinery is gone.
        if (unitSelf.getType() == UnitType.Resource_Vespene_Geyser) {
            //original geyser was destroyed
            Logger.debug("Removing Vespene_Geyser from enemy list, assuming refinery was destroyed.");
            alive = false;
            return false;
        }

        if (unitSelf.exists()) {
            sinceLastSeen = 0;
            return true;
        }

        // The last seen tile is visible, but the unit is not there.
        if (game.isVisible(lastSeenPosition.toTilePosition())) {
            //if we can see it and we know it's removed, it has been destroyed, probably
            alive = false;
            return false;
        }

        sinceLastSeen++;
        // After more than 8000 unseen updates, mobile units are given up on, while units that
        // cannot move stay remembered.
        if (sinceLastSeen > 8000) {
            //probably dead now, either when it died, or when it hid, it's gone
            alive = !type.canMove();
        }

        return alive;
    }

    /**
     * Mark this unit as dead.
     */
    void setDead() {
        alive = false;
    }

    private void checkIfBaseAdded() {
        // Base lookup uses the last seen tile, so it still works after the unit is out of sight.
        BaseManager base = CentralIntelligence.centralRegionHandler.checkIfBaseLocation(lastSeenTilePosition);
        if (base != null) {
            CentralIntelligence.centralRegionHandler.addEnemyBase(base);
            Logger.debug("New enemy base added!");
        }
    }

    private void checkIfBaseRemoved() {
        BaseManager base = CentralIntelligence.centralRegionHandler.checkIfBaseLocation(lastSeenTilePosition);
        if (base != null) {
            CentralIntelligence.centralRegionHandler.removeEnemyBase(base);
            Logger.debug("Existing enemy base removed!");
        }
    }
}
