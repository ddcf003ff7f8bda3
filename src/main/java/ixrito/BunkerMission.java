/*
 * Keeps a marine assigned to one BunkerTrigger, asking the trigger every 50 to 99 ticks whether it
 * is still wanted; the trigger issues the load order. An unwanted marine is unloaded and the
 * mission ends, and a marine that goes over 1000 ticks without being seen loaded at a check gives
 * up its slot.
 */
package ixrito;

import java.util.Random;

class BunkerMission implements BotMission {

    private final BunkerTrigger bunker;
    private int orderWaitTimer;
    private int missionTime;
    private final Random rand = new XORShiftRandom();

    BunkerMission(BunkerTrigger bunker) {
        this.bunker = bunker;
    }

    @Override
    public boolean canBeInterrupted() {
        return false;
    }

    @Override
    public boolean updateUnit(BotUnit bot) {
        missionTime++;
        if (orderWaitTimer > 0) {
            orderWaitTimer--;
            return true;
        }
        if (missionTime > 1000) {
            bunker.releaseMarine(bot);
            return false;
        }
        orderWaitTimer = 50 + rand.nextInt(50);

        boolean needed = bunker.updateMarine(bot);
        if (!needed) {
            if (bot.unitSelf.isLoaded()) {
                bot.unitSelf.getTransport().unload(bot.unitSelf);
            }
            return false;
        } else {
            if (bot.unitSelf.isLoaded()) {
                // Being loaded restarts the 1000-tick give-up clock.
                missionTime = 0;
            }
            return true;
        }
    }
}
