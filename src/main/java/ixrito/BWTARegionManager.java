package ixrito;

import bwapi.Color;
import bwapi.Game;
import bwapi.Position;
import bwapi.TilePosition;

import bwta.Chokepoint;
import bwta.Region;

import java.util.Arrays;

/**
 * Tension control for one BWTA region.
 * Handles blurring of friendly/enemy presence with the regions connected through its chokepoints.
 *<p>
 * Provides a simplistic sense of ownership and conflict for a region based on nearby units.
 *<p>
 * Positive ownership means our side owns the region, negative ownership means the enemy side owns it.
 *<p>
 * Conflict is the ownership difference between an owned region and a neighbouring enemy owned region,
 * measured at the connecting chokepoint.
 *<p>
 * Vulnerability decays over time. Enemy army units lower it, other enemy units raise it.
 */
class BWTARegionManager {

  private final Game game;
  private final Region region;

  // Friendly and enemy presence
  private float playerPresence;
  private float enemyPresence;
  
  // Combined presence indicator
  private float ownership;
  private boolean drawStuff = false;

  private float nextPlayerPresence;
  private float nextEnemyPresence;
  
  // Disturbed region indicator
  private float conflict;
  private Position conflictPosition;
  
  // Strong positive indicates enemy non-army units are present.
  // Strong negative indicates enemy army units are present.
  private float vulnerability;
  private float nextVulnerability;

  BWTARegionManager(Game game, Region r) {
    this.game = game;
    region = r;
    drawStuff &= false;
  }

  Position getCenter() {
    return region.getCenter();
  }

  float getConflict() {
    return conflict;
  }

  boolean hasConflict() {
    if (conflict > 0.0f) {
      return true;
    } else {
      return false;
    }
  }

  Position getConflictPosition() {
    return conflictPosition;
  }

  void update() {
    drawToScreen();
  }

  /**
   * Called once per unit pass. Presence keeps 95% each call. Ownership is a moving average
   * weighted 0.2 toward player minus 1.2 times enemy presence. For example, player 1000 and enemy
   * 500 with ownership 0 decay to 950 and 475, so ownership becomes 0.2*(950-570)=76.
   */
  void updateUnits() {
    playerPresence *= 0.95;
    enemyPresence *= 0.95;
    ownership = ownership * 0.8f + (playerPresence - enemyPresence * 1.2f) * 0.2f;
    vulnerability *= 0.95;
  }

  void haveBotUnit(BotUnit bot) {
    playerPresence += CombatSim.getGenericCombatStrengthOnMap(bot.unitSelf.getType());
  }
  
  void haveEnemyUnit(EnemyUnit enemy) {
    enemyPresence += CombatSim.getGenericCombatStrengthOnMap(enemy.type) * Weights.enemy_strength_map;
    if (enemy.isArmyType(true, false)) {
      // Enemy army units push vulnerability down by twice their destroy score; any other enemy
      // unit raises it by half.
      vulnerability -= enemy.getUnitType().destroyScore() * 2.0;
    } else {
      vulnerability += enemy.getUnitType().destroyScore() * 0.5;
    }
  }

  /**
   * First half of a two-phase blur. It reads neighbours' current values, so every manager must run
   * this before any runs updateBlur2, or neighbours would mix old and new values.
   */
  void updateBlur1() {
    // Start the next iteration with this region's own values weighted by three
    conflict       = 0.0f;
    nextPlayerPresence  = playerPresence * 3.0f;
    nextEnemyPresence   = enemyPresence  * 3.0f;
    nextVulnerability   = vulnerability  * 3.0f;

    // Starts at 3 to match the own-value weight. Each chokepoint adds both of its regions, and one
    // of them is normally this region, so it is counted again. With two chokepoints the divisor is
    // 7.
    int nCounter = 3;
    for (Chokepoint c : region.getChokepoints()) {
      Region r1 = c.getRegions().getFirst();
      Region r2 = c.getRegions().getSecond();

      for (Region r : Arrays.asList(r1, r2)) {
        BWTARegionManager neightbor = CentralIntelligence.centralRegionHandler.getBWTARegionManagerFor(r.getCenter().toTilePosition());
        nextPlayerPresence  += neightbor.playerPresence;
        nextEnemyPresence   += neightbor.enemyPresence;
        nextVulnerability   += neightbor.vulnerability;

        // Conflict is the largest ownership difference to an enemy owned neighbour
        if (ownership > 0.0f && neightbor.ownership < 0.0f) {
          // Both signs are known here, so this is own ownership plus the neighbour's magnitude.
          // For example, 300 against -200 gives 500.
          float tension = Math.abs(ownership - neightbor.ownership);
          if (tension > conflict) {
            conflict = tension;
            conflictPosition = c.getCenter();
          }
        }
        ++nCounter;
      }
    }
    nextPlayerPresence  /= nCounter;
    nextEnemyPresence   /= nCounter;
    nextVulnerability   /= nCounter;
  }

  void updateBlur2() {
    // Commit the next iteration of presence and vulnerability
    playerPresence = nextPlayerPresence;
    enemyPresence  = nextEnemyPresence;
    vulnerability  = nextVulnerability;
  }

  float getOwnership() {
    return ownership;
  }

  boolean hasOwnership() {
    // Ownership must exceed 1000; any smaller positive value only leans our way.
    if (ownership > 1000f) {
      return true;
    } else {
      return false;
    }
  }
  
  boolean isInDanger(){
    // Needs more than 400 enemy presence and more than half of the player presence scaled by the
    // map enemy weight.
    if (enemyPresence > 400 && enemyPresence > playerPresence * Weights.enemy_strength_map * 0.5) {
      return true;
    } else {
      return false;
    }
  }

  float getVulnerability() {
    return vulnerability;
  }
  
  private void drawToScreen() {
    if (!drawStuff) {
      return;
    }
    final Position screenPos = game.getScreenPosition();
    if (! screenPos.isValid(game)) {
      return;
    }
    final TilePosition screenTile = screenPos.toTilePosition();
    final TilePosition centerTile = region.getCenter().toTilePosition();
    final int dx = centerTile.getX() - screenTile.getX();
    final int dy = centerTile.getY() - screenTile.getY();
    // Draws only regions whose centre tile lies within 20 by 10 tiles right of and below the
    // screen's top-left tile.
    if (dx < 0 || dx >= 20 || dy < 0 || dy >= 10) {
      return;
    }
    // Draw
    final int ts = 32;
    final int ts2 = Math.round(ts / 2.0f);
    if (game.isWalkable(centerTile.getX() * 4, centerTile.getY())) {
      game.drawCircleMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts2, 5, Color.Brown);
    } else {
      game.drawCircleMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts2, 5, Color.Blue);
    }
    if (ownership > 0.0f) {
      // Circle radius is one pixel per 100 ownership, so 1500 draws a radius of 15.
      game.drawCircleMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts2, Math.round(ownership * 0.01f), Color.Cyan);
    }
    if (-ownership > 0.0f) {
      game.drawCircleMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts2, Math.round(-ownership * 0.01f), Color.Purple);
    }
    if (vulnerability > 0.0f) {
      game.drawCircleMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts2, Math.round(vulnerability * 0.01f), Color.Blue);
    }
    if (-vulnerability > 0.0f) {
      game.drawCircleMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts2, Math.round(-vulnerability * 0.01f), Color.Yellow);
    }
    game.drawTextMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts2, "" + ownership);
    if (hasConflict()) {
      game.drawTextMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts - ts2, "" + conflict);
    }
    game.drawTextMap(centerTile.getX() * ts + ts2, centerTile.getY() * ts + ts, "" + vulnerability);
  }

}
