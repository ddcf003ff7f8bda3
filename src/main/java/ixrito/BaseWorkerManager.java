/*
 * Tracks the resources of one base as ResourceUnits, one per geyser and per filtered mineral
 * field. Worker capacity is four per gas; per mineral it is two for Zerg and three otherwise. Its
 * queries combine those units: the summed shortfall of workers, the highest need for a given
 * worker, the first resource wanting a refinery, and a mission on the neediest resource that is
 * not mined out, with distance mining as the fallback.
 */
package ixrito;

import bwapi.Race;
import bwapi.TilePosition;
import bwapi.Unit;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;

import org.pmw.tinylog.Logger;

/**
 * Each BaseWorkerManager tracks the resources of one base and their demand for workers.
 */
class BaseWorkerManager {
  private final Set<ResourceUnit> baseResources = new HashSet<>();
  private final int number;
  /**
   * Each resource gets the next number, geysers first, then minerals.
   */
  private int resourceCounter = 0;
  private int workersPerGas = 4;
  private int workersPerMineral = 3;

  BaseWorkerManager(BaseManager base, int number) {
    this.number = number;
    if (CentralIntelligence.game.self().getRace() == Race.Zerg) {
      this.workersPerGas = 4;
      this.workersPerMineral = 2;
    }
    base.getGeysers().forEach(unit -> baseResources.add(new ResourceUnit(unit, workersPerGas, true, resourceCounter++, number)));
    base.getMinerals().forEach(unit -> baseResources.add(new ResourceUnit(unit, workersPerMineral, false, resourceCounter++, number)));
  }

  @Override
  public String toString() {
    return "BaseWorkerManager#" + number;
  }

  int getNeededWorkers() {
    // The sum adds each resource's additionalWorkersRequired.
    return baseResources.stream().mapToInt(ResourceUnit::additionalWorkersRequired).sum();
  }

  void handleGeyserCreated(Unit geyser) {
    for (ResourceUnit ru : baseResources) {
      ru.handleGeyserCreated(geyser);
    }
  }

  boolean needsRefinery() {
    for (ResourceUnit ru : baseResources) {
      if (ru.needsRefinery()) {
        return true;
      }
    }
    return false;
  }

  TilePosition needRefineryPosition() {
    // HashSet order is unspecified, so when several resources need a refinery, which position is
    // returned is not fixed. Returns null when none does.
    for (ResourceUnit ru : baseResources) {
      if (ru.needsRefinery()) {
        return ru.getRefineryTilePosition();
      }
    }
    return null;
  }

  double needOfWorkerUnit(BotUnit unit) {
    double need = 0.0;
    // An empty set leaves the need at 0.0.
    OptionalDouble needMax = baseResources.stream().mapToDouble(m -> m.needOfWorkerUnit(unit)).max();
    if (needMax.isPresent()) {
      need = needMax.getAsDouble();
    }
    Logger.debug(this + " need=" + need);
    return need;
  }

  Optional<BotMission> getMission(BotUnit bot) {
    Optional<ResourceUnit> ru = baseResources.stream().filter(ResourceUnit::notMinedOut).max(Comparator.comparing(m -> m.needOfWorkerUnit(bot)));
    // Resources whose need is -3.0 or lower are refused, so the result is never empty: it falls
    // back to a DistanceMineMission.
    if (ru.isPresent() && ru.get().needOfWorkerUnit(bot) > -3.0) {
      Logger.debug(this + " found " + ru.get() + " as mission for " + bot);
      return Optional.of(ru.get());
    } else {
      Logger.debug(this + " failed to find mission for " + bot);
      return Optional.of(new DistanceMineMission());
    }
  }

  void update() {
    baseResources.forEach(ResourceUnit::update);
  }

  void removeBot(BotUnit bot) {
    baseResources.forEach(ru -> ru.removeBot(bot));
  }

}
