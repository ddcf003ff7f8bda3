package ixrito;

/**
 * Doesn't do anything, ever. Just holds its mission place
 */
class DoNothingForeverMission implements BotMission {
    @Override
    public boolean canBeInterrupted() {
        return true;
    }

    /**
     * Returning true keeps the mission on the unit for good; other missions may still interrupt
     * it.
     */
    @Override
    public boolean updateUnit(BotUnit bot) {
        //do nothing, forever
        return true;
    }
}
