package ixrito;

import bwapi.Game;

import org.pmw.tinylog.Logger;

/**
 * One instance of this class is used per update to calculate whether the player can
 * afford or expects to afford a given mineral & gas cost (or a combination of the two)
 * at some time in the future. First, add in all the reserves. Then use the "can I
 * afford X after a travel time" method to request items. The bank keeps track of expected
 * future money, thereby reserving funds for given tasks, including future tasks.
 *<p>
 * Times are measured in ticks.
 */
public class BankHelper {
  /**
   * Resources and income are a snapshot taken at creation. Only the reserved, expected and starved
   * fields change afterwards.
   */
  private final int     gameMinerals;
  private final int     gameGas;
  private final double  mineralsPerTick;
  private final double  gasPerTick;
  // These become true when a resource cannot be gathered in time
  private boolean       isMineralStarved = false;
  private boolean       isGasStarved = false;
  private int           reservedMinerals = 0;
  private int           reservedGas = 0;
  // These can be used to...
  // 1. debit/credit the bank to track when available gas/minerals will match requirements
  // 2. present a short-term forecast of what we're working towards. Can be negative.
  private int           expectedMinerals = 0;
  private int           expectedGas = 0;

  /**
   * Start an empty bank from the player's current resources and income.
   *
   * @param game BWAPI game API
   */
  BankHelper(Game game) {
    this( game.self().minerals()
        , game.self().gas()
        , CentralIntelligence.centralProductionTracker.getMineralsPerTick()
        , CentralIntelligence.centralProductionTracker.getGasPerTick()
    );
  }

  /**
   * Creates a bank from explicit parameters.
   *
   * @param minerals available minerals
   * @param gas available gas
   * @param mineralsPerTick available minerals per tick
   * @param gasPerTick available gas per tick
   */
  public BankHelper(int minerals, int gas, double mineralsPerTick, double gasPerTick) {
    gameMinerals = minerals;
    gameGas = gas;
    this.mineralsPerTick = mineralsPerTick;
    this.gasPerTick = gasPerTick;
    expectedMinerals = minerals;
    expectedGas = gas;
    Logger.debug(String.format("Bank created: %dm %dg : %.2fm/t %.2fg/t", minerals, gas, mineralsPerTick, gasPerTick));
  }

  /**
   * Reserves must be added before any canAfford call. They lower expected funds and the cash
   * counted as available, and never expire.
   */
  public void addReserve(int mineralPrice, int gasPrice) {
    reservedMinerals += mineralPrice;
    reservedGas += gasPrice;
    expectedMinerals -= mineralPrice;
    expectedGas -= gasPrice;
  }

  public boolean canAfford(int mineralPrice, int gasPrice) {
    return canAffordAfterTravel(0, mineralPrice, gasPrice);
  }

  /**
   * Determine whether the player can afford an order by the time the travel time has passed.
   *<p>
   * A resource becomes "starved" when there is no income for it, or when gathering it
   * would take longer than the travel time. Starvation persists for later requests.
   *<p>
   * If both resources are starved, all requests are rejected.
   *<p>
   * @param travelTime time in ticks before the purchase will be paid for
   * @param mineralPrice amount of minerals desired
   * @param gasPrice amount of gas desired
   * @return true if the player can afford this order at the time it is delivered,
   *         else false
   */
  public boolean canAffordAfterTravel(double travelTime, int mineralPrice, int gasPrice) {
    Logger.debug(this + " canAfford(" + mineralPrice+", "+gasPrice + ")");
    assert mineralPrice >= 0 && gasPrice >= 0 && travelTime >= 0.0;
    // Free orders pass automatically
    if (mineralPrice == 0 && gasPrice == 0)  {
      return true;
    }

    // Time in ticks until the income covers the price
    double timeToMinerals = 0;
    boolean skipThis = false;
    if (mineralPrice > expectedMinerals && mineralPrice != 0) {
      if (mineralsPerTick > 0.0) {
        // Ticks until income covers the shortfall. For example, a price of 150 with 50 expected at
        // 0.5 per tick takes 200 ticks.
        timeToMinerals = (mineralPrice - expectedMinerals) / mineralsPerTick;
      } else {
        // With no income the shortfall can never close, so the resource is starved and this order
        // is not debited from the expected funds.
        isMineralStarved = true;
        skipThis = true;
      }
    }
    double timeToGas = 0;
    if (gasPrice > expectedGas && gasPrice != 0) {
      if (gasPerTick > 0.0) {
        timeToGas = (gasPrice - expectedGas) / gasPerTick;
      } else {
        isGasStarved = true;
        skipThis = true;
      }
    }

    // Both resources are taken as arriving at the later of the two times. The income over that
    // time is credited.
    double timeToPrice = Math.max(timeToMinerals, timeToGas);
    double extraMinerals = mineralsPerTick * timeToPrice;
    double extraGas = gasPerTick * timeToPrice;
    assert extraMinerals >= 0.0 && extraGas >= 0.0;
    // Needing longer than the travel time counts as starvation
    if (timeToMinerals > travelTime && (gasPrice == 0 || gasPerTick > 0.0)) {
      isMineralStarved = true;
    }
    if (timeToGas > travelTime && (mineralPrice == 0 || mineralsPerTick > 0.0)) {
      isGasStarved = true;
    }
    if (!skipThis) {
      // Debits the order. In the example above, 50 + 0.5*200 - 150 leaves 0 expected. The result
      // is then capped at current funds less reserves.
      expectedMinerals += extraMinerals - mineralPrice;
      expectedGas += extraGas - gasPrice;
      // Expected funds never exceed what is available after reserves
      expectedMinerals = Math.min(expectedMinerals, gameMinerals - reservedMinerals);
      expectedGas = Math.min(expectedGas, gameGas - reservedGas);
    }
    // Future income counts only for a positive travel time and when nothing of that resource is
    // reserved.
    if (travelTime <= 0.0 || reservedMinerals > 0.0) {
      extraMinerals = 0.0;
    }
    if (travelTime <= 0.0 || reservedGas > 0.0) {
      extraGas = 0.0;
    }

    // The starved flags are never cleared, so once both are set this bank rejects every later
    // non-free request.
    if (isMineralStarved && isGasStarved) {
      Logger.debug(this + " is starved.");
      return false;
    }

    // Does the player have enough money right now or in future?
    boolean gotMinerals = (mineralPrice == 0)
                       || (!isMineralStarved && timeToMinerals <= travelTime && gameMinerals + extraMinerals - reservedMinerals >= mineralPrice);
    // Checks current funds less reserves plus income rather than expectedMinerals/expectedGas.
    // Earlier requests affect this only through the starved flags.
    boolean gotGas = (gasPrice == 0)
                  || (!isGasStarved && timeToGas <= travelTime && gameGas + extraGas - reservedGas >= gasPrice);
    Logger.debug(this + " returns with gotMinerals=" + gotMinerals + " gotGas=" + gotGas + " skipThis=" + skipThis);
    assert !skipThis || !gotMinerals || !gotGas;
    if (gotMinerals && gotGas) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return String.format("game=%dm+%dg income=%.2fm/t+%.2fg/t reserved=%dm+%dg expected=%dm+%dg starved=%s%s"
        , gameMinerals, gameGas
        , mineralsPerTick, gasPerTick
        , reservedMinerals, reservedGas
        , expectedMinerals, expectedGas
        , isMineralStarved ? "M":"", isGasStarved ? "G":""
    );
  }
}
