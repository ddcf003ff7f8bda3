/*
 * Runs one of four strategy variants, each with its own cluster and map enemy-strength weights.
 * getPossibleBuilds offers a fixed opening list for the bot's own race and returns null on island
 * maps or for any race it does not handle. start changes the shared Weights once for the chosen
 * variant, while update rewrites the enemy-strength weights on each call and never asks for a
 * transition. The chat and status strings depend only on the variant.
 */
package ixrito.opening.strategy;

import ixrito.Weights;
import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;
import ixrito.opening.StrategyInterface;

import bwapi.Game;
import bwapi.Race;

public class NormalPlay implements StrategyInterface {
    //-=============================================-//

    public NormalPlay(CentralStrategyHandler.StrategyEnum strategy, double enemy_strength_cluster, double enemy_strength_map) {
        this.strategy = strategy;
        this.enemy_strength_cluster = enemy_strength_cluster;
        this.enemy_strength_map = enemy_strength_map;
    }

    //-=============================================-//

    // internals
    private final CentralStrategyHandler.StrategyEnum strategy;

    // weights
    private final double enemy_strength_cluster;
    private final double enemy_strength_map;

    //-=============================================-//

    @Override
    public FixedBuildOrders.Build[] getPossibleBuilds(Race selfRace, Race enemyRace, int mapSize, boolean mapHasIslands, boolean mapIsIslands, boolean fewerBuilds) {
        // check for island
        if (mapIsIslands) return null;

        // check protoss
        if (selfRace == Race.Protoss) {
            // With fewerBuilds, Protoss gets only the empty build, while Terran and Zerg ignore
            // the flag.
            if (fewerBuilds) return new FixedBuildOrders.Build[]{
                    FixedBuildOrders.Build.NOTHING
            };
            return new FixedBuildOrders.Build[]{
                    FixedBuildOrders.Build.PvA_2_GATE,
                    FixedBuildOrders.Build.NOTHING
            };
        }

        // check terran
        if (selfRace == Race.Terran) {
            return new FixedBuildOrders.Build[]{
                    FixedBuildOrders.Build.TvA_STRANGE_2_FACTORY,
                    FixedBuildOrders.Build.TvA_2_RAX,
                    FixedBuildOrders.Build.NOTHING
            };
        }

        // check zerg
        if (selfRace == Race.Zerg) {
            return new FixedBuildOrders.Build[]{
                    FixedBuildOrders.Build.ZvA_9_POOL,
                    FixedBuildOrders.Build.ZvA_12_HATCH,
                    FixedBuildOrders.Build.ZvA_POOL_SUNKENS,
                    FixedBuildOrders.Build.ZvA_STRANGE_9_HATCH,
                    FixedBuildOrders.Build.NOTHING
            };
        }

        // unknown race ?!
        return null;
    }

    @Override
    public String getStartChat() {
        // The default case covers any StrategyEnum value other than these four.
        switch (strategy) {
            case NORMAL_PLAY:
                return "I'm playing my normal play ...";
            case CAUTIOUS_PLAY:
                return "I'm playing a little more cautiously ...";
            case ACTIVE_BRAVE_PLAY:
                return "I'm playing a little more active and brave ...";
            case PASSIVE_BRAVE_PLAY:
                return "I'm playing a little more passive and brave ...";
            default:
                return "invalid strategy";
        }
    }

    @Override
    public String getStrategyString() {
        switch (strategy) {
            case NORMAL_PLAY:
                return "normal play";
            case CAUTIOUS_PLAY:
                return "cautious play";
            case ACTIVE_BRAVE_PLAY:
                return "active brave play";
            case PASSIVE_BRAVE_PLAY:
                return "passive brave play";
            default:
                return "invalid strategy";
        }
    }

    /**
     * Returning true lets this strategy react to the enemy, unlike strategies that return false.
     */
    @Override
    public boolean shouldReact() {
        // we always react in normal play
        return true;
    }

    @Override
    public void start() {
        // setup weights
        switch (strategy) {
            // The threshold is raised on top of its current value, so the result depends on what
            // it held before start.
            case CAUTIOUS_PLAY:
                // react harder
                Weights.nextWaveArmyStrength += 100.0;
                // The add comes before the multiply, so 200 becomes (200 + 100) * 1.5 = 450; in
                // the other order it would be 200 * 1.5 + 100 = 400.
                Weights.nextWaveArmyStrength *= 1.50;
                // spread less
                Weights.armyTargetMoveDelay = 25;
                break;
            // Setting the threshold to zero drops any army-strength wait before the next wave.
            case ACTIVE_BRAVE_PLAY:
                // active wave
                Weights.nextWaveArmyStrength = 0.0;
                // spread more
                Weights.armyTargetMoveDelay = 7;
                break;
            // Passive brave play uses the same weight changes as cautious play.
            case PASSIVE_BRAVE_PLAY:
                // react harder
                Weights.nextWaveArmyStrength += 100.0;
                Weights.nextWaveArmyStrength *= 1.50;
                // spread less
                Weights.armyTargetMoveDelay = 25;
                break;
            // Normal play leaves all weights as they already are.
            default:
                // normal
                break;
        }

    }

    @Override
    public void stop() {
        // nothing
    }

    /**
     * At 370 or more used supply, both enemy weights drop to 0.5; below that, the constructor's
     * weights are put back. This means dropping under 370 again brings back the variant's values
     * on the next call.
     */
    @Override
    public CentralStrategyHandler.StrategyEnum update(Game game) {

        // setup weights
        if (game.self().supplyUsed() >= 370) {
            // near max supply, weigh the enemy less
            Weights.enemy_strength_cluster = 0.5;
            Weights.enemy_strength_map     = 0.5;
        } else {
            // apply weights
            Weights.enemy_strength_cluster = enemy_strength_cluster;
            // Returning null leaves the strategy unchanged, and the handler makes any transitions
            // itself.
            Weights.enemy_strength_map     = enemy_strength_map;
        }

        // strategy manager handles our transitions
        return null;
    }
}
