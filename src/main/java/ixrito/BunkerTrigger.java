/*
 * Decides how many marines, from 0 to 4, one bunker should hold and claims the nearest free
 * marines by pushing a BunkerMission onto each. The marines list is the roster shared with those
 * missions: each mission calls updateMarine to be loaded and learn whether it is still wanted, and
 * releaseMarine when it gives up. checkTrigger does its work every 10 to 19 calls, and returns
 * false only once the bunker is gone.
 */
package ixrito;

import bwapi.Unit;
import bwapi.UnitType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.vecmath.Vector2f;

class BunkerTrigger implements BotTrigger {

    private final Unit unitSelf;
    /**
     * Looked up once from the bunker's region, whose conflict and danger flags raise the marine
     * count.
     */
    private final GameRegionManager regionManager;
    /**
     * Ordered by assignment, so surplus marines are dropped oldest first from index 0.
     */
    private final List<BotUnit> marines = new ArrayList<>();
    private int bunkerCheckDelay = 0;
    private final Random rand = new XORShiftRandom();

    BunkerTrigger(Unit unitSelf) {
        this.unitSelf = unitSelf;
        regionManager = CentralIntelligence.centralRegionHandler.getGameRegionManagerFor(this.unitSelf.getRegion().getID());
    }

    @Override
    public boolean checkTrigger(BotUnit bot) {
        if (bunkerCheckDelay > 0) {
            bunkerCheckDelay--;
            return true;
        }
        bunkerCheckDelay = 10 + rand.nextInt(10);

        if (!unitSelf.exists()) {
            marines.clear();
            return false;
        }

        // Later conditions overwrite earlier ones, so the highest that holds wins; with player
        // strength 400 and enemy 200, 280 < 350 gives 2, 340 < 300 fails and 400 < 250 fails, so 2
        // is kept.
        int desired = 0;
        // Low supply, add 1 marine
        if (CentralIntelligence.game.self().supplyUsed() < 300) {
            desired = 1;
        }
        // Enemy presence and player strength
        if (CentralIntelligence.centralArmyManager.getPlayerArmyStrength(0.1)*0.7 < CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0.1) + 150) {
            desired = 2;
        }
        if (CentralIntelligence.centralArmyManager.getPlayerArmyStrength(0.1)*0.85 < CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0.1) + 100) {
            desired = 3;
        }
        // Emergency or enemy conflict presence and player strength in region
        if (CentralIntelligence.centralArmyManager.isEmergency()
                || CentralIntelligence.centralArmyManager.getPlayerArmyStrength(0.1) < CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0.1) + 50
                || regionManager.hasConflict()
                || regionManager.isInDanger()) {
            desired = 4;
        }


        // Only one surplus marine is dropped per check, followed by a longer 50 to 99 tick pause.
        if (marines.size() > desired) {
            if (marines.get(0).unitSelf.isLoaded()) {
                unitSelf.unload(marines.get(0).unitSelf);
            }
            marines.remove(0);
            bunkerCheckDelay = 50 + rand.nextInt(50);
            return true;
        }

        // More units inside than on the roster means the two have drifted apart, so everything is
        // unloaded and the roster starts again.
        if (bot.unitSelf.getLoadedUnits().size() > marines.size()) {
            bot.unitSelf.unloadAll();
            marines.clear();
            bunkerCheckDelay = 50 + rand.nextInt(50);
            return true;
        }

        Iterator<BotUnit> iter = marines.iterator();
        while (iter.hasNext()) {
            BotUnit marine = iter.next();
            if (!marine.isAlive()) {
                iter.remove();
            }
        }

        // Locate the nearest free marine
        if (marines.size() < desired) {
            Vector2f vectorPosition = bot.getVectorPosition();
            Optional<BotUnit> botMaybe = CentralIntelligence.allBotUnits.stream()
                    .filter(b -> !marines.contains(b)
                                 && b.getUnitType() == UnitType.Terran_Marine
                                 && b.isFreeForWork())
                    .min(Comparator.comparing(b -> b.getVectorDistanceSquared(vectorPosition)));

            if (botMaybe.isPresent()){
                BotUnit marine = botMaybe.get();
                if (marine.getApproxDistance(unitSelf) < 1500) {
                    marine.pushMission(new BunkerMission(this));
                    marines.add(marine);
                }
            }
        }

        return true;
    }

    /** Called from BunkerMission when it gives up, so the slot goes to another marine. */
    void releaseMarine(BotUnit bot) {
        marines.remove(bot);
    }

    /**
     * False when the bunker is gone or the marine is off the roster, which makes its mission
     * unload it and end; otherwise a load order is reissued whenever the marine is outside.
     */
    boolean updateMarine(BotUnit bot) {
        if (!unitSelf.exists()) {
            return false;
        }

        if (marines.contains(bot)) {
            if (!bot.unitSelf.isLoaded()) {
                unitSelf.load(bot.unitSelf);
            }
            return true;
        } else {
            return false;
        }
    }
}
