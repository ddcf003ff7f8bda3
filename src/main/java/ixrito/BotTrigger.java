package ixrito;

/**
 * BotTriggers return true when they fire for the given BotUnit.
 */
interface BotTrigger {
  /**
   * True means the trigger fires for this bot.
   */
  boolean checkTrigger(BotUnit bot);
}
