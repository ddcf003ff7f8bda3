/*
 * Queues taxi requests and, every 50 frames, drops stale ones and matches the first remaining
 * request with the available unit nearest its passenger. Order and duplicate handling follow
 * TaxiCaller's ordering, since requests sit in a TreeSet.
 */
package ixrito;

import bwapi.Game;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

import org.pmw.tinylog.Logger;

class CentralTaxiHandler {
   private Game game;
   SortedSet<TaxiCaller> callers = new TreeSet<>();
   
   void initialize(Game game) {
      this.game = game;
   }
   
   void update() {
      if (game.getFrameCount() % 50 != 23) return;
      
      //Clean up callers which have become stale
      Iterator<TaxiCaller> iter = callers.iterator();
      while(iter.hasNext()) {
         TaxiCaller c = iter.next();
         // Since this runs every 50 frames, a kept caller must have been updated in the last 10.
         // At frame 123, an update at 115 passes (125 >= 123), but one at 110 fails.
         if(c.getTimeSinceCloser()>=100 && c.getLastUpdate()+10 >= game.getFrameCount() &&
               !c.hasDriveMission() && c.getDestination()!=null) {
            continue;
         } else {
            Logger.info("Stale taxi-caller removed for " + c.getPassenger());
            iter.remove();
         }
      }
      
      if(callers.isEmpty()) return;
      
      // Only one caller is served per run, and the caller stays queued if no taxi is found.
      TaxiCaller caller = callers.first();
      for(TaxiCaller c : callers) {
         Logger.info(c);
      }
      BotUnit passenger = caller.getPassenger();
      Optional<BotUnit> taxiMaybe = CentralIntelligence.allBotUnits.stream()
            .filter(b -> b.isAvailableAsTaxi(caller))
            .min(Comparator.comparingDouble(passenger::getVectorDistanceSquared));
      
      if (taxiMaybe.isPresent()) {
         BotUnit taxi = taxiMaybe.get();
         taxi.pushMission(new DriveTaxiMission(caller));
         callers.remove(caller);
         Logger.info(taxi + " assigned as taxi for " + passenger);
      }
   }
   
   void updateCaller(TaxiCaller taxiCaller) {
      callers.add(taxiCaller);
   }

}
