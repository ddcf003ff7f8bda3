/*
 * Gives worker units to per-base worker managers and keeps worker bookkeeping. Updates run each
 * base manager, total their worker demand and build a status string. Missions come from the base
 * needing the worker most, or distance mining when no base remains. It also counts defending
 * workers and lets that count decay.
 */
package ixrito;

import bwapi.Race;
import bwapi.TilePosition;
import bwapi.Unit;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.pmw.tinylog.Logger;

public class CentralWorkerManager extends MissionProvider {
   private final Map<BaseManager, BaseWorkerManager> baseWorkerManagers = new HashMap<>();

   private String workerStatus = "";

   int neededWorkers = 0;
   
   private int baseCounter = 0;

   private int defendingWorkers = 0;

   public int lostWorkersCounter = 0;

   public int morphedWorkersCounter = 0;

   void addOwnBase(BaseManager base) {
      if (baseWorkerManagers.containsKey(base)) {
         Logger.warn("BaseWorkerManagers already contains " + base);
         return;
      }
      // baseCounter gives each new base manager a distinct, increasing index.
      BaseWorkerManager baseWorkerManager = new BaseWorkerManager(base, baseCounter++);
      baseWorkerManagers.put(base, baseWorkerManager);
   }

   void removeOwnBase(BaseManager base) {
      // The assert runs only with assertions enabled; otherwise an unknown base is silently
      // ignored.
      assert baseWorkerManagers.containsKey(base);
      baseWorkerManagers.remove(base);
   }

   public boolean needsRefinery() {
      for(BaseWorkerManager bwm : baseWorkerManagers.values()) {
         if(bwm.needsRefinery()) {
            return true;
         }
      }
      return false;
   }

   TilePosition findRefineryPosition() {
      // HashMap order is unspecified, so with several bases needing a refinery, any may be chosen.
      for(BaseWorkerManager bwm : baseWorkerManagers.values()) {
         if(bwm.needsRefinery()) {
            return bwm.needRefineryPosition();
         }
      }
      Logger.debug("Failed to find refinery position.");
      return null;
   }

   void handleGeyserCreated(Unit geyser) {
      for(BaseWorkerManager bwm : baseWorkerManagers.values()) {
         bwm.handleGeyserCreated(geyser);
      }
   }

   boolean shouldWorkersDefend() {
      // True while defenders stay under 80% of held workers. With 10 workers, 7 defenders returns
      // true and 8 returns false.
      if(defendingWorkers < botUnits.size() * 0.8) {
         return true;
      } else {
         return false;
      }
   }

   void workerStartedDefending() {
      defendingWorkers++;
   }

   String getWorkerStatusString() {
      return workerStatus;
   }

   @Override
   boolean canUseBot(BotUnit bot) {
      if(CentralIntelligence.centralArmyManager.armyNeedsWorkers()) return false;
      return bot.isWorkerType();
   }

   @Override
   void update() {
      super.update();

      baseWorkerManagers.values().forEach(BaseWorkerManager::update);

      neededWorkers = baseWorkerManagers.values().stream().
            mapToInt(BaseWorkerManager::getNeededWorkers).sum();

      // Count distance-miners towards the needed-gatherers:
      for(BotUnit bot : botUnits) {
         if(bot.isDistanceMining()) {
            neededWorkers--;
         }
      }

      workerStatus = "workers="+ botUnits.size() +
            " want+=" + neededWorkers + " def=" + defendingWorkers;

      if(game.self().getRace() == Race.Zerg) {
         workerStatus += " exp=" + Weights.zerg_expand_workers + "=" + CentralIntelligence.centralProductionManager.expand;
      }

      if(CentralIntelligence.game.getFrameCount()%200 == 32) {
         Logger.debug(workerStatus);
      }

      // Integer halving every 500 frames decays the count, e.g. 5, 2, 1, 0.
      if(defendingWorkers > 0 && CentralIntelligence.game.getFrameCount()%500 == 32) {
         //Forget about defending workers, gradually.
         defendingWorkers = defendingWorkers / 2;
      }
   }

   @Override
   void removeBot(BotUnit bot) {
      super.removeBot(bot);
      baseWorkerManagers.values().forEach(bwm -> bwm.removeBot(bot));
   }

   @Override
   public Optional<BotMission> getMission(BotUnit bot) {
      if(CentralIntelligence.centralArmyManager.recruitEmergencyDefense()) return Optional.empty();
      // Chooses the base manager reporting the highest need for this particular bot.
      Optional<BaseWorkerManager> bwm = baseWorkerManagers.values().stream().max(Comparator.comparing(m -> m.needOfWorkerUnit(bot)));
      if(bwm.isPresent()) {
         return bwm.get().getMission(bot);
      } else {
         Logger.debug("CentralWorkerManager has no baseWorkerManager left");
         return Optional.of(new DistanceMineMission());
      }
   }
}
