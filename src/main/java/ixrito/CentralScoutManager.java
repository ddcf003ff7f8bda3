/*
 * Tracks which enemy start locations are still unseen and hands out scouting missions.
 * Initialization loads the start locations except our own. Each update drops locations that have
 * become visible and deduces the enemy base once one candidate remains. When no scout is held and
 * conditions allow, it also offers the fittest free scout-type unit. Missions send units to unseen
 * locations in rotating order, sometimes to a random start location, and otherwise to general map
 * scouting.
 */
package ixrito;

import ixrito.opening.CentralStrategyHandler;

import bwapi.Game;
import bwapi.TilePosition;
import bwapi.Unit;
import bwapi.UnitType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.pmw.tinylog.Logger;

public class CentralScoutManager extends MissionProvider {
   /**
    * Number of claimed workers that must be reached before a new scout is picked; public and
    * static, so it can be changed from outside.
    */
   public static int workerScoutAt = 8;

   private final List<TilePosition> toScoutLocations = new ArrayList<>();
   private final Random rand = new Random();
   
   /** The number of start locations that have become visible while waiting to be scouted. */
   private int scoutedLocations=0;
   
   @Override
   void initialize(Game game) {
      super.initialize(game);
      toScoutLocations.addAll(game.getStartLocations());
      // Our own start location is never a scouting target, so remove(Object) drops its entry.
      toScoutLocations.remove(game.self().getStartLocation());
   }

   @Override
   void update() {
      super.update();
      manageScouting();
   }
   

   private void manageScouting() {
      // Removing through the iterator avoids a ConcurrentModificationException while the list is
      // walked.
      Iterator<TilePosition> locIter = toScoutLocations.iterator();
      while (locIter.hasNext()) {
         TilePosition pos = locIter.next();
         if (game.isVisible(pos)) {
            locIter.remove();
            scoutedLocations += 1;
            Logger.debug("Location scouted.");
         }
      }

      // By elimination, the one remaining unseen start location is treated as the enemy's. The
      // getTakenByEnemy check stops it being added again on later updates.
      if (toScoutLocations.size() == 1) {
         BaseManager base = CentralIntelligence.centralRegionHandler.checkIfBaseLocation(
               toScoutLocations.get(0));
         if (base != null && !base.getTakenByEnemy()) {
            CentralIntelligence.centralRegionHandler.addEnemyBase(base);
            Logger.info("Deduced enemy base location!");
         }
      }

      // See if we should pick a unit as a new scout
      if (botUnits.isEmpty() &&
            CentralIntelligence.allEnemyUnits.isEmpty() &&
            CentralIntelligence.centralWorkerManager.getClaimedBots().size() >= workerScoutAt &&
            !CentralIntelligence.centralArmyManager.isEmergency()) {
         Optional<BotUnit> scoutMaybe = findNewScoutUnit();
         if (scoutMaybe.isPresent()) {
            BotUnit scout = scoutMaybe.get();
            offerUnit(scout);
         }

      }
   }
   
   /** Get the move target for a unit that can scout, or null if it shouldn't scout */
   private TilePosition getMoveTargetForScoutUnit(Unit unit) {
      // Rotates the list so successive scouts get different targets: [A, B, C] returns A and
      // leaves [B, C, A].
      if (!toScoutLocations.isEmpty()) {
         TilePosition target = toScoutLocations.get(0);
         toScoutLocations.remove(0);
         toScoutLocations.add(target);
         return target;
      }
      // With no unseen locations left, one call in five (nextInt(5) yields 0 to 4) picks any start
      // location, possibly our own; null leads to a map-scouting mission.
      if ((rand.nextInt(5) == 0)) {
         Logger.debug("Scout a random base.");
         return game.getStartLocations().get((rand.nextInt(game.getStartLocations().size())));
      }
      return null;
   }
   
   public int getScoutedLocations() {
      return scoutedLocations;
   }

   /**
    * Cost, especially gas, and being a worker or lurker lower the score; speed, acceleration and
    * durability raise it. A 50-mineral, no-gas worker starts at -40 - 70 = -110 before bonuses.
    */
   private float unitScoutFitness(BotUnit bot) {
      float fitness = 0;
      UnitType type = bot.unitSelf.getType();
      fitness -= 1.5f * type.gasPrice();
      fitness -= 0.8f * type.mineralPrice();
      if(type.isWorker() || type == UnitType.Zerg_Lurker) {
         fitness -=  70;
      }
      fitness += 1.9f * type.topSpeed();
      fitness += 1.1f * type.acceleration();

      fitness += type.armor();
      fitness += 0.5f * type.maxShields();
      fitness += 0.2f * type.maxHitPoints();

      return fitness;
   }

   /** Find the best available unit to scout the map with. */
   private Optional<BotUnit> findNewScoutUnit() {
      // Empty when no scout-type unit is free for work.
      Optional<BotUnit> scout = CentralIntelligence.allBotUnits.stream().
            filter(BotUnit::isScoutType).
            filter(BotUnit::isFreeForWork).
            max(Comparator.comparing(this::unitScoutFitness));
      if (scout.isPresent()) {
         Logger.debug("Found " + scout + " as scout with fitness " + unitScoutFitness(scout.get()));
      }
      return scout;
   }

   /** Peek what the next target for a scouting unit will be, or null if there is no target. */
   TilePosition peekScoutTarget() {
      // Returns the head that getMoveTargetForScoutUnit would hand out next, without rotating.
      if (!toScoutLocations.isEmpty()) {
         return toScoutLocations.get(0);
      } else {
         return null;
      }
   }

   @Override
   boolean canUseBot(BotUnit bot) {
      if(!bot.isScoutType()) return false;
      if(botUnits.size() > 1) return false;
      return CentralIntelligence.centralArmyManager.canSpareForScouting(bot);
   }

   @Override
   public Optional<BotMission> getMission(BotUnit bot) {
      Logger.debug("Giving scout mission to " + bot);
      if(bot.isWorkerType() && ! CentralIntelligence.allEnemyUnits.isEmpty()) {
         return Optional.empty();
      }

      // While any enemy unit is known, no scouting mission is given to any unit type.
      if(! CentralIntelligence.allEnemyUnits.isEmpty()) {
         // Don't just yet send out new scouts...
         return Optional.empty();
      }

      TilePosition target = getMoveTargetForScoutUnit(bot.unitSelf);
      if(target != null) {
         // The first flag is set when cannon-rush pylon placement or the gates-rush opening is
         // active.
         return Optional.of(
               new TravelMission(game, target.toPosition(), CentralIntelligence.centralBuildingPlacer.buildCannonRushPylonsMode || CentralIntelligence.centralStrategyHandler.getCurrentStrategy() == CentralStrategyHandler.StrategyEnum.OPEN_CHEESE_GATES_RUSH, true, 0, 1.5f));
      } else {
         return Optional.of(new ScoutMapMission(game));
      }
   }
}
