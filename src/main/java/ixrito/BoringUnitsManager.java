/*
 * Gives any bot it is asked about a mission that does nothing forever, and logs each hand-out.
 */
package ixrito;

import bwapi.UnitType;

import java.util.Optional;

import org.pmw.tinylog.Logger;

class BoringUnitsManager extends MissionProvider {

  @Override
  public Optional<BotMission> getMission(BotUnit bot) {
    BotMission mission = new DoNothingForeverMission();
    Logger.info(bot + " told to chill forever.");


    // Checked only with assertions enabled; otherwise units of any type still get the idle
    // mission.
    assert bot.getUnitType().isBuilding() || bot.isIncontrollableType() || bot.getUnitType() == UnitType.Zerg_Overlord || bot.getUnitType() == UnitType.Special_Map_Revealer;

    return Optional.of(mission);
  }

  @Override
  boolean canUseBot(BotUnit bot) {
    return true;
  }

}
