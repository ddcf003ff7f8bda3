package ixrito;

import bwapi.Position;
import bwapi.TilePosition;
import bwapi.Unit;
import bwapi.UnitType;

import javax.vecmath.Vector2f;

import org.pmw.tinylog.Logger;

/**
 * BetterUnit is a wrapper for units that contains some usefull extra methods
 */
public abstract class BetterUnit {
  /**
   * BetterUnit wraps (contains) a Unit that it calls unitSelf
   */
  public final Unit unitSelf;

  /**
   * ID of the BetterUnit
   */
  final int number;

  /**
   * The current UnitType of the BetterUnit
   */
  UnitType type;

  /**
   * Position where the BetterUnit was last seen. Note that this is not necessary the current position in case the
   * unitSelf pointer became useles (ie died or become out of vision)
   */
  public Position lastSeenPosition;

  /**
   * TilePosition where the BetterUnit was last seen. Note that this is not necessary the current position in case the
   * unitSelf pointer became useles (ie died or become out of vision)
   */
  public TilePosition lastSeenTilePosition;

  private final UnitGridUpdater unitGridUpdater;
  private Cluster<? extends BetterUnit> cluster = null;
  private Vector2f vectorPosition = new Vector2f();
  private Vector2f vectorTrueVelocity = new Vector2f();
  private Vector2f vectorVelocity = new Vector2f();

  /**
   * Set to 100 whenever health drops and decremented once per updateBot call, so isTakingDamage
   * stays true for 100 updates after the last hit.
   */
  private int tookDamageRecently = 0;
  /**
   * Starts at 0, so the first health reading can never count as damage.
   */
  private double lastHealth = 0;

  /**
   * Creates a BetterUnit that wraps the provided BWAPI Unit and gives it the provides id
   *
   * @param unit   a BWAPI Unit this BetterUnit wraps
   * @param number the id of this BetterUnit
   */
  BetterUnit(final Unit unit, final int number) {
    unitSelf = unit;
    this.number = number;
    type = unit.getType();
    lastSeenPosition = unit.getPosition();
    lastSeenTilePosition = unit.getTilePosition();

    unitGridUpdater = new UnitGridUpdater(this);

    // Seeds vectorPosition from the spawn position; the smoothed velocities start from the zero
    // vector.
    updateVectorPosition();
    vectorTrueVelocity.set(0.0F, 0.0F);
  }

  /**
   * Returns the UnitType of this BetterUnit
   * @return the UnitType of the BetterUnit
   */
  public UnitType getUnitType() {
    return type;
  }

  /**
   * Performs a query to see if this BetterUnit is alive.
   * Needs to be implemented in subclasses
   *
   * @return true if the BetterUnit declares it is alive, false otherwise
   */
  abstract boolean isAlive();

  /**
   * Helper function.
   *
   * @return true if this BetterUnit's inner unitSelf exists and is detected
   */
  boolean existsAndDetected() {
    if (unitSelf.exists()) {
      if (unitSelf.isDetected()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Helper function to calculate the true health percentage (health + shield)/(maxHealth + maxShield)
   *
   * @param includeShields set true if shields are to be considered in the calculation
   * @return the helth as a percentage, ranging from 1.0 to 0.0
   */
  public double getHealthAsPercentage(boolean includeShields) {
    int hitPoints = unitSelf.getHitPoints();
    int maxPoints = getUnitType().maxHitPoints();

    if (includeShields) {
      hitPoints += unitSelf.getShields();
      maxPoints += getUnitType().maxShields();
    }

    // Types with no hit points or shields report full health instead of dividing by zero.
    if (maxPoints == 0) {
      return 1;
    }

    if (hitPoints == 0) {
      return 1;
    }

    // Example with shields: 40 hp and 20 shields of 80 and 80 gives 60 / 160 = 0.375.
    return (double) (hitPoints) / maxPoints;
  }

  /**
   * Helper function to check for unit type where it's best used to preserve, or otherwise not destroyed army units.
   * Note that 'preserving' can mean actight to defend or flee to another place in order to survive longer.
   *
   * @return a boolean indicating whether the unit is an army support type
   */
  boolean isArmySupportType() {
    // Lurker is ruled out before the worker and canAttack checks.
    if (getUnitType() == UnitType.Zerg_Lurker) { return false; }
    if (getUnitType() == UnitType.Terran_Medic || getUnitType().isWorker()) { return true; }
    return !getUnitType().canAttack();
  }

  /**
   * @param includeStatic include Turrets and Bunkers
   * @param includeWorkers include Drones and SCVs and Probes
   * @return true if the BotUnit can be considered a fighting unit that is able to protect other workers
   */
  public boolean isArmyType(boolean includeStatic, boolean includeWorkers) {
    UnitType type = getUnitType();
    // These types are rejected first because some of them can move and would otherwise pass the
    // canMove test.
    if (type == UnitType.Zerg_Larva) { return false; }
    if (type == UnitType.Zerg_Overlord) { return false; }
    if (type == UnitType.Terran_Vulture_Spider_Mine) { return false; }
    if (type.isSpell()) { return false; }

    // Sieged tanks cannot move, so they are accepted here, whatever includeStatic is.
    if (type == UnitType.Terran_Siege_Tank_Siege_Mode) { return true; }

    // Workers are decided before canMove, which they would always pass.
    if (type.isWorker()) { return includeWorkers; }

    if (type.canMove()) { return true; }
    if (!includeStatic) { return false; }

    // Bunkers are accepted before canAttack is asked.
    if (type == UnitType.Terran_Bunker) { return true; }
    return type.canAttack();
  }

  /**
   * @return checks if the BotUnit is a flying unit. Gives accurate results even if the inner unitSelf is not visible
   */
  boolean isFlying() {
    // The live unit is used while it exists; otherwise the type's default is the best guess.
    if (unitSelf.exists()) {
      return unitSelf.isFlying();
    }
    else {
      return getUnitType().isFlyer();
    }
  }

  /**
   * @return true if the bot cannot be given commands because they are not controlled bij human controlled units
   */
  boolean isIncontrollableType() {
    UnitType type = getUnitType();

    if (type == UnitType.Protoss_Interceptor) { return true; }
    if (type == UnitType.Protoss_Scarab) { return true; }
    if (type == UnitType.Terran_Nuclear_Missile) { return true; }
    if (type == UnitType.Terran_Vulture_Spider_Mine) { return true; }
    if (type == UnitType.Zerg_Cocoon) { return true; }
    if (type == UnitType.Zerg_Egg) { return true; }
    if (type == UnitType.Zerg_Larva) { return true; }
    if (type == UnitType.Zerg_Lurker_Egg) { return true; }
    if (type.isSpell()) { return true; }

    return false;
  }

  /**
   * @return if the BotUnit is a worker type unit.
   */
  public boolean isWorkerType() {
    return getUnitType().isWorker();
  }

  public boolean needsDetection() {
    if (unitSelf.exists()) {
      return !unitSelf.isDetected();
    }
    else {
      return getUnitType().hasPermanentCloak();
    }
  }

  boolean updateBot() {
    // The damage counter runs down even while the unit is out of sight.
    if (tookDamageRecently  > 0) { tookDamageRecently--; }

    if (!unitSelf.exists()) {
      return true;
    }

    // Catches a type change whose onMorph was not called yet, so onMorph runs before positions and
    // the grid use the new type.
    if (type != unitSelf.getType()) {
      Logger.debug("Missing onMorph? " + type + " to " + unitSelf.getType());
      onMorph(true);
    }

    updateLastPosition();
    updateVectorPosition();
    // Interceptors, scarabs and nukes are not written to the unit grid.
    if (type == UnitType.Protoss_Interceptor || type == UnitType.Protoss_Scarab || type == UnitType.Terran_Nuclear_Missile) {} else { unitGridUpdater.update(type, lastSeenPosition); }

    double newHealth = getHealthAsPercentage(true);
    // Compares percentages including shields, so any drop, shield or hull, restarts the 100-update
    // window.
    if (newHealth < lastHealth) {
      tookDamageRecently = 100;
    }
    lastHealth = newHealth;

    return true;
  }

  /**
   * Helper function that update this BetterUnit's knowledge about the last seen position
   */
  private void updateLastPosition() {
    final Position p = unitSelf.getPosition();
    if (p.isValid(CentralIntelligence.game)) {
      lastSeenPosition = p;
    }
    final TilePosition t = unitSelf.getTilePosition();
    // Only a real, on-map tile replaces the last seen tile; the sentinels Invalid, None and
    // Unknown are skipped.
    if (t != TilePosition.Invalid) {
      if (t != TilePosition.None) {
        if (t != TilePosition.Unknown) {
          if (t.isValid(CentralIntelligence.game)) {
            lastSeenTilePosition = t;
          }
        }
      }
    }
  }

  /**
   * Upated the Position and Velocity vectors from the last bwapi position and speed reading
   */
  private void updateVectorPosition() {
    final Position p = unitSelf.getPosition();
    // An invalid position leaves the position and both velocities unchanged, with no decay.
    if (!p.isValid(CentralIntelligence.game)) {
      return;
    }

    final float oldX = vectorPosition.x;
    final float oldY = vectorPosition.y;

    vectorPosition.x = p.getX();
    vectorPosition.y = p.getY();

    // Exponential moving average with weight 0.2: from velocity 0, two frames moving 10 px each
    // give 2.0, then 3.6.
    vectorTrueVelocity.x = vectorTrueVelocity.x * 0.8F + ((vectorPosition.x - oldX)) * 0.2F;
    vectorTrueVelocity.y = vectorTrueVelocity.y * 0.8F + ((vectorPosition.y - oldY)) * 0.2F;
    // Same smoothing applied to the velocity the game reports instead of the measured
    // displacement.
    vectorVelocity.x = (float)(vectorVelocity.x * 0.8F + ((unitSelf.getVelocityX())) * 0.2F);
    vectorVelocity.y = (float)(vectorVelocity.y * 0.8F + ((unitSelf.getVelocityY())) * 0.2F);
  }

  /**
   * Returns copies so callers can modify them without touching this unit's state.
   */
  Vector2f getVectorPosition() {
    return new Vector2f(vectorPosition);
  }
  Vector2f getVectorTrueVelocity() {
    return new Vector2f(vectorTrueVelocity);
  }

  Vector2f getVectorVelocity() {
    return new Vector2f(vectorVelocity);
  }

  /**
   * Straight-line extrapolation with the smoothed velocity: position (100,100), velocity (2,0), 10
   * frames gives (120,100).
   */
  Vector2f getFutureVectorPosition(int frames) {
    final Vector2f p = getVectorPosition();
    final Vector2f v = getVectorVelocity();
    v.scale(frames);
    p.add(v);
    return p;
  }

  /**
   * Returns an approximation of the BWAPI distance to a unit
   *
   * @param other another BetterUnit
   * @return the distance in BWAPI's Position and Distance format
   */
  int getApproxDistance(final BetterUnit other) {
   return getApproxDistance(other.unitSelf);
  }

  /**
   * Returns an approximation of the BWAPI distance to a position
   *
   * @param point a position
   * @return the distance in BWAPI's Position and Distance format
   */
  public int getApproxDistance(final Position point) {
    // Uses the live unit position, not lastSeenPosition.
    return unitSelf.getPosition().getApproxDistance(point);
  }

  /**
   * Returns an approximation of the BWAPI distance to a BWAPI unit
   *
   * @param other another BWAPI Unit
   * @return the distance in BWAPI's Position and Distance format
   */
  int getApproxDistance(Unit other) {
    return getApproxDistance(other.getPosition());
  }

  /**
   * Calculates from both BetterUnit's last known exact position the true Euclidean distance between them in pixels.
   * @param other the other BetterUnit
   * @return the exact distance in pixels
   */
  double getVectorDistance(final BetterUnit other) {
    // Uses the cached vector positions, so it still works for units no longer in view.
    Vector2f distance = getVectorPosition();
    distance.sub(other.vectorPosition);
    return distance.length();
  }

  /**
   * Squared distance skips the square root; compare it against squared ranges.
   */
  public double getVectorDistanceSquared(final BetterUnit other) {
    Vector2f distance = getVectorPosition();
    distance.sub(other.vectorPosition);
    return distance.lengthSquared();
  }

  public double getVectorDistanceSquared(final Position position) {
    Vector2f distance = new Vector2f(position.getX(), position.getY());
    distance.sub(vectorPosition);
    return distance.lengthSquared();
  }

  double getVectorDistanceSquared(final Vector2f position) {
    Vector2f distance = getVectorPosition();
    distance.sub(position);
    return distance.lengthSquared();
  }

  Cluster<? extends BetterUnit> getCluster() {
    return cluster;
  }

  /**
   * Notifies the cluster, if callCluster, before clearing the reference.
   */
  void leaveCluster(final boolean callCluster) {
    if (cluster != null) {
      if (callCluster) { cluster.botLeaves(this); }
      cluster = null;
    }
  }

  /**
   * Switching clusters leaves the old one first, so the unit is in at most one cluster.
   */
  void setCluster(final Cluster<? extends BetterUnit> c) {
    if (c != cluster) {
      leaveCluster(true);
    }
    cluster = c;
    cluster.botEnters(this);
  }

  /**
   * Without its own cluster the unit never counts as better; an enemy without a cluster, or one
   * that cannot hit this unit, always counts as weaker.
   */
  boolean isInBetterCluster(final EnemyUnit enemyUnit, final double scale) {
    if (cluster == null) {
      return false;
    }
    final Cluster<? extends BetterUnit> enemyCluster = enemyUnit.getCluster();

    if (enemyCluster == null) {
      return true;
    }

    if (!enemyCluster.canAttackUnit(this)) {
      return true;
    }

    // If this cluster can attack the enemy, go on to the score comparison; it is lost only when
    // just the enemy can attack.
    if (cluster.canAttackCluster(enemyCluster)) {
    }
    else if (enemyCluster.canAttackCluster(cluster)) {
      return false;
    }

    // Scale is a required margin: with 1.5 our score must exceed 1.5 times the enemy's.
    if (cluster.getCombatScoreVs(enemyCluster, true) > enemyCluster.getCombatScoreVs(cluster, true) * scale) {
      return true;
    }
    return false;
  }

  boolean isTakingDamage() {
    if (tookDamageRecently > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  double getHighGroundAdvantage() {
    // Flyers ignore terrain height; ground heights 0–1, 2–3 and 4–5 map to 0.625, 1.0 and 1.6, and
    // anything else to 1.0.
    if (getUnitType().isFlyer()) { return 1; }

    TileInfo ti = CentralIntelligence.centralMapHandler.tileInfoGrid.getTileInfo(vectorPosition);

    if (ti != null) {
      switch (ti.getGroundHeight()) {
        case 0 :
        case 1 :
          return 0.625;
        case 2 :
        case 3 :
          return 1.0;
        case 4 :
        case 5 :
          return 1.6;
      }
    }

    return 1.0;
  }

  double getStatusCombatStrengthAdjustment() {
    // Factors multiply: ensnared and stimmed together give 0.5 × 1.5 = 0.75.
    double combatStrengthAdjustment = 1;
    if (unitSelf.isEnsnared()) { combatStrengthAdjustment *= 0.5; }
    if (unitSelf.isHallucination()) { combatStrengthAdjustment *= 0.01; }
    if (unitSelf.isLockedDown()) { combatStrengthAdjustment *= 0.01; }
    if (unitSelf.isMaelstrommed()) { combatStrengthAdjustment *= 0.01; }
    if (unitSelf.isStasised()) { combatStrengthAdjustment *= 0.01; }
    if (unitSelf.isStimmed()) { combatStrengthAdjustment *= 1.5; }
    if (unitSelf.isUnderDisruptionWeb()) { combatStrengthAdjustment *= 0.1; }

    // The incomplete penalty only applies while the unit is visible.
    if (unitSelf.isVisible()) {
      if (!unitSelf.isCompleted()) {
        combatStrengthAdjustment *= 0.1;
      }
    }

    return combatStrengthAdjustment;
  }

  /**
   * Runs whenever this BetterUnit is added. Will call start() in its grid updater.
   */
  void onAdd() {
    unitGridUpdater.start();
  }

  /**
   * When a BotUnit is morphed into a different BWAPI UnitType, this function is run. It is also run
   * from update, whenever type != unitSelf.getType(). This indicates that this function has not yet run.
   * Actual implementation in subclasses.
   * @param runFromUpdate true if this function is run from update.
   */
  abstract void onMorph(boolean runFromUpdate);

  /**
   * Runs whenever this BetterUnit is removed. Leaves its cluster and calls stop() on its grid updater.
   * Will call setMissionProvider(null) if it is a BotUnit, and setDead() if the BetterUnit is an EnemyUnit.
   */
  void onRemove() {
    // Leaves the cluster and stops grid updates before the subclass-specific teardown.
    leaveCluster(true);

    unitGridUpdater.stop();

    if (this instanceof BotUnit) {
      BotUnit bu = (BotUnit)this;
      bu.setMissionProvider(null);
    }
    else if (this instanceof EnemyUnit) {
      EnemyUnit eu = (EnemyUnit)this;
      eu.setDead();
    }
  }

  /**
   * returns a String of '#', the number and the unit type name without its race prefix
   *
   * @return toString for BetterUnit
   */
  @Override
  public String toString() {
    // Strips only the first race prefix from the type name.
    return "#" + number + getUnitType().toString().replaceFirst("Terran|Protoss|Zerg", "");
  }
}
