package ixrito;

/**
 * BotMissions represent commands for an individual BotUnit.
 */
public interface BotMission {

  boolean canBeInterrupted();

  boolean updateUnit(BotUnit bot);

  /**
   * Defaults to true unless a mission overrides it.
   */
  default boolean updateAlways(BotUnit bot){
    return true;
  }

}
