/*
 * Holds the state of one base location: its geysers, its mineral fields with more than 500
 * starting resources, weighted defence points, ownership flags, an expansion cooldown and a runby
 * estimate. Each update call advances the timers and the runby probability, prunes the neutral
 * buildings every 100 frames and passes our ownership to every defence point. fitnessForExpand and
 * fitnessForRunby turn this state into scores. reportRunbyBegun, reportRunbyKill,
 * willAttemptToExpand and reportScan feed events back in.
 */
package ixrito;

import bwapi.Position;
import bwapi.TilePosition;
import bwapi.Unit;

import bwta.BaseLocation;
import bwta.Chokepoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

public class BaseManager {
  /**
   * The random source sets the starting runby probability and picks runby target positions.
   */
  private final Random                                    rand = new XORShiftRandom();
  private final BaseLocation                              baseLocation;
  private final GameRegionManager                         regionManager;
  /** Neutral buildings registered at this base. */
  private final List<Unit>                                stupidBuildings = new ArrayList<>();
  private final List<DefencePoint>                        defencePoints = new ArrayList<>();
  private final boolean                                   needAirToReach;
  /**
   * Zero marks the main base itself, which gets ten times the expansion fitness.
   */
  private final double                                    groundDistanceToMainBase;

  private boolean drawStuff = false;
  /** True if this base is considered taken by the enemy. */
  private boolean takenByEnemy = false;

  /** True if this base is taken by us. */
  private boolean takenByMe = false;

  /** Counts down after each attempt to expand here. */
  private int expandAttemptTimer;

  /** Gas units assigned to this locale, may be empty. */
  private List<Unit> geysers;
  /** Mineral fields assigned to this locale, may be empty. */
  private List<Unit> minerals;

  /**
   * Decaying score of recent runbys at this base: lowered when a runby begins,
   * raised for each runby kill, capped at 40.
   */
  private double runbySuccess = 0;

  /**
   * Starts in [-2, 0) and is pulled toward 0.6 a little on each update, plus a share of
   * runbySuccess.
   */
  private double runbyProbability = 0;
  /**
   * Each update keeps 1 - 0.00011 of the old probability, so the pull toward 0.6 acts over roughly
   * 9000 updates.
   */
  private double runbySmoothing = 0.00011;

  /**
   * Counts updates since the last reportScan.
   */
  private int timeSinceScan = 0;

  BaseManager(BaseLocation baseLocation, boolean needAirToReach, double groundDistanceToMainBase) {
    this.baseLocation = baseLocation;
    this.needAirToReach = needAirToReach;
    this.groundDistanceToMainBase = groundDistanceToMainBase;
    // The region manager is found by the ID of the game region under the base position.
    this.regionManager = CentralIntelligence.centralRegionHandler.getGameRegionManagerFor(CentralIntelligence.game.getRegionAt(baseLocation.getPosition()).getID());
    drawStuff &= false;
    this.geysers = baseLocation.getGeysers();
    this.minerals = baseLocation.getMinerals().stream().filter(m -> m.getInitialResources() > 500).collect(Collectors.toList());
    // A negative start keeps the base unfit for runbys until the probability has drifted above
    // zero.
    runbyProbability = -rand.nextDouble() * 2.0;
    initDefensePositions();
  }

  private void initDefensePositions() {
    // On island maps the base position is the only defence point, with weight 1.
    if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
      defencePoints.add(new DefencePoint(baseLocation.getPosition(), 1.0));
      return;
    }
    Position regionCenter = baseLocation.getRegion().getCenter();
    for (Chokepoint chokePoint : baseLocation.getRegion().getChokepoints()) {
      Position chokeCenter = chokePoint.getCenter();
      // The point lies 7/8 of the way from the region centre to the choke: centre (800,800) and
      // choke (1600,800) give (1500,800).
      Position defencePosition = new Position((regionCenter.getX() + chokeCenter.getX() * 7) / 8, (regionCenter.getY() + chokeCenter.getY() * 7) / 8);
      defencePoints.add(new DefencePoint(defencePosition, 1.0));
    }
    defencePoints.add(new DefencePoint(baseLocation.getPosition(), 3.0));   // the base itself gets the highest weight
  }

  private void manageStupidBuildings() {
    // The prune runs only on frames where the count modulo 100 is 10, once per 100 frames.
    if (CentralIntelligence.game.getFrameCount() % 100 != 10) {
      return;
    }
    Iterator<Unit> iter = stupidBuildings.iterator();
    while (iter.hasNext()) {
      Unit building = iter.next();
      // Drop buildings that are invincible or visibly gone
      if (building.isInvincible() || (!building.exists() && CentralIntelligence.game.isVisible(building.getInitialTilePosition()))) {
        iter.remove();
        Logger.info("Stupid building removed.");
      }
    }
  }

  void update() {
    ++timeSinceScan;
    if (expandAttemptTimer > 0) {
      --expandAttemptTimer;
    }
    // Example: a success of 40 decays to 39.8, and the probability then gains 39.8 * 0.00011 * 2,
    // about 0.0088, before blending toward 0.6.
    runbySuccess *= 0.995;
    runbyProbability += runbySuccess * runbySmoothing * 2.0;
    runbyProbability = runbyProbability * (1.0 - runbySmoothing) + 0.6 * runbySmoothing;
    manageStupidBuildings();
    for (DefencePoint defencePoint : defencePoints) {
      defencePoint.update(takenByMe);
    }
    if (drawStuff) {
      CentralIntelligence.game.drawTextMap(baseLocation.getPosition(),
                "runbySuccess="      + runbySuccess +
          "\nrunbyProbability="   + runbyProbability +
          "\nexpandAttemptTimer=" + expandAttemptTimer +
          "\nstupid buildings="   + stupidBuildings.size() +
          "\nfitnessForExpand="   + fitnessForExpand());
    }
  }

  void addStupidBuilding(Unit neutral) {
    // Duplicates are caught only when assertions are enabled.
    assert !stupidBuildings.contains(neutral);
    stupidBuildings.add(neutral);
  }

  void emergencyRetreat() {
    if (takenByMe) {
      regionManager.cancelRetreat();
    }
  }

  double fitnessForExpand() {
    // Example: a free ground base 600 away, with zero ownership and no timer, scores 1000 - 600 =
    // 400. If the base is taken, the 1000 becomes -1000.
    double fitness = 1000.0;
    if (takenByEnemy || takenByMe) {
      fitness *= -1.0;
    }
    if (groundDistanceToMainBase == 0.0) {
      fitness *= 10.0;
    }
    if (needAirToReach) {
      fitness *= 0.2;
    }
    return regionManager.getOwnership() * 0.1 + fitness - groundDistanceToMainBase - expandAttemptTimer;
  }

  boolean fitForRunby() {
    if (fitnessForRunby() > 0.0) {
      return true;
    } else {
      return false;
    }
  }

  double fitnessForRunby() {
    // Returning 0 makes fitForRunby false, because that check needs a value strictly above zero.
    if (needAirToReach
        || takenByMe
       ) {
      return 0.0;
    } else {
      return runbyProbability;
    }
  }

  BaseLocation getBaseLocation() {
    return baseLocation;
  }

  TilePosition getTilePosition() {
    return baseLocation.getTilePosition();
  }

  Stream<DefencePoint> getDefencePointStream() {
    return defencePoints.stream();
  }

  double getGroundDistanceToMainBase() {
    return groundDistanceToMainBase;
  }

  List<Unit> getStupidBuildings() {
    return stupidBuildings;
  }

  boolean getTakenByEnemy() {
    return takenByEnemy;
  }

  boolean getTakenByMe() {
    return takenByMe;
  }

  void setTakenByEnemy(boolean taken) {
    takenByEnemy = taken;
  }

  void setTakenByMe(boolean taken) {
    this.takenByMe = taken;
  }

  List<Unit> getGeysers() {
    return geysers;
  }

  List<Unit> getMinerals() {
    return minerals;
  }

  void willAttemptToExpand() {
    // Each attempt adds 16000 to the timer, which stacks and counts down by one per update. The
    // timer is subtracted straight from fitnessForExpand.
    expandAttemptTimer += 16000;
  }

  void reportRunbyBegun() {
    // A begun runby costs 10 and each kill adds 7.5. Only the upper bound of 40 is enforced.
    runbySuccess -= 10;
  }

  void reportRunbyKill() {
    runbySuccess += 7.5;
    if (runbySuccess > 40.0) {
      runbySuccess = 40.0;
    }
  }

  Position getRunbyPosition() {
    // A random mineral field is tried first, then a random geyser, then the base position when
    // both lists are empty.
    if (!minerals.isEmpty()) {
      return minerals.get(rand.nextInt(minerals.size())).getInitialPosition();
    }
    if (!geysers.isEmpty()) {
      return geysers.get(rand.nextInt(geysers.size())).getInitialPosition();
    }
    return baseLocation.getPosition();
  }

  int getTimeSinceScan() {
    return timeSinceScan;
  }

  void reportScan() {
    timeSinceScan = 0;
  }

  @Override
  public String toString() {
    return "BaseManager for " + baseLocation.getTilePosition().toString();
  }

}
