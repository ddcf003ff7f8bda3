/*
 * Tracks one unit that is being built or morphed until it completes, disappears, overruns its
 * expected build time or is nearly destroyed while under attack. The constructor fixes the target
 * type and the start frame. Each call to checkMission re-runs the checks from the top and cancels
 * construction on every failure, so a later call can replace an earlier result. updateUnit returns
 * true only while the state is still WAITING.
 */
package ixrito;

import bwapi.Game;
import bwapi.UnitType;

import org.pmw.tinylog.Logger;

class AwaitCompletionMission implements BotMission {

  enum AwaitCompletionState {
    FAILED,
    FINISHED,
    WAITING
  }

  private final Game                  game;
  private final BotUnit               bot;
  private final UnitType              type;
  private       int                   buildStart;
  private       AwaitCompletionState  awaitCompletionState = AwaitCompletionState.WAITING;

  public AwaitCompletionMission(Game game, BotUnit bot) {
    this.game = game;
    this.bot = bot;
    if (bot.unitSelf.isMorphing()) {
      this.type = bot.unitSelf.getBuildType();  // a morphing unit reports its target type as build type
    } else {
      this.type = bot.unitSelf.getType();
    }
    // The start frame is the base of the timeout checked in checkMission.
    this.buildStart = game.getFrameCount();
    Logger.debug("Waiting for " + bot + " to complete a " + this.type.toString());
  }

  @Override
  public boolean canBeInterrupted() {
    // The mission holds the unit until checkMission moves it out of WAITING.
    return false;
  }

  @Override
  public boolean updateUnit(BotUnit bot) {
    if (awaitCompletionState == AwaitCompletionState.WAITING) {
      return true;
    }
    return false;
  }

  AwaitCompletionState checkMission() {
    if (!bot.unitSelf.exists()) {
      Logger.debug(bot + " failed to complete since it no longer exists.");
      awaitCompletionState = AwaitCompletionState.FAILED;
      bot.unitSelf.cancelConstruction();

    } else if (bot.unitSelf.isCompleted()) {
      Logger.debug(bot + " is completed.");
      awaitCompletionState = AwaitCompletionState.FINISHED;

    } else if (game.getFrameCount() >= buildStart + type.buildTime() * 1.1 + 50) {
      // The deadline is buildStart + buildTime * 1.1 + 50 frames: for a build time of 1200
      // starting at frame 3000, the unit fails at frame 4370.
      Logger.debug(bot + " failed to complete since it took too long.");
      awaitCompletionState = AwaitCompletionState.FAILED;
      bot.unitSelf.cancelConstruction();

    } else
    if (bot.getHealthAsPercentage(true) < 0.1
        && bot.isTakingDamage()
        && bot.unitSelf.getRemainingBuildTime() < type.buildTime() * 0.75
        && bot.getUnitType() != UnitType.Resource_Vespene_Geyser
       ) {
      // Cancelling needs health below 0.1, ongoing damage and less than three quarters of the
      // build time left. Vespene geysers never take this branch.
      Logger.debug(bot + " failed to complete since it is under attack.");
      awaitCompletionState = AwaitCompletionState.FAILED;
      bot.unitSelf.cancelConstruction();
    }
    return awaitCompletionState;
  }

  BotUnit getBot() {
    return bot;
  }

  UnitType getType() {
    return type;
  }

}
