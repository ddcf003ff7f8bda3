/*
 * Holds one strategy object per StrategyEnum value, tracks which one is active, and shifts the
 * shared Weights settings as the game unfolds. initialize picks the starting strategy from
 * OpponentModeler and starts it; each later update asks the active strategy whether to hand over
 * to another. If it stays and allows reactions, updateReactions checks for a rush, early static
 * defence, enemy air and cloaked units, in that order, and pauses between reactions with a
 * countdown. switchStrategy is the one place that stops the old strategy, starts the new one and
 * extends a readable history string. The rest serves build orders per strategy and prints every
 * opening in ini format.
 */
package ixrito.opening;

import ixrito.CentralIntelligence;
import ixrito.Utils;
import ixrito.Weights;
import ixrito.opening.strategy.NormalPlay;
import ixrito.opening.strategy.OpenBattleCruisers;
import ixrito.opening.strategy.OpenCannonRush;
import ixrito.opening.strategy.OpenCarriers;
import ixrito.opening.strategy.OpenCheese5PoolRush;
import ixrito.opening.strategy.OpenCheeseGatesRush;
import ixrito.opening.strategy.OpenCheeseSCVRush;
import ixrito.opening.strategy.OpenDTCorsair;
import ixrito.opening.strategy.OpenDTRush;
import ixrito.opening.strategy.OpenDragoons;
import ixrito.opening.strategy.OpenForgeFirst;
import ixrito.opening.strategy.OpenLurkers;
import ixrito.opening.strategy.OpenMacro;
import ixrito.opening.strategy.OpenMarineRush;
import ixrito.opening.strategy.OpenMarines;
import ixrito.opening.strategy.OpenMech;
import ixrito.opening.strategy.OpenQuickDrop;
import ixrito.opening.strategy.OpenSunkenMutas;
import ixrito.opening.strategy.OpenZealots;

import bwapi.Game;
import bwapi.Position;
import bwapi.Race;
import bwapi.TechType;
import bwapi.UnitType;
import bwapi.UpgradeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.pmw.tinylog.Configurator;

/**
 * The strategy objects and the active strategy live in instance fields, while Weights,
 * CentralIntelligence and OpponentModeler are reached statically.
 */
public class CentralStrategyHandler {

    /**
     * Each value is a key into the strategies map built in the constructor, and each value there
     * gets an entry, so lookups by any value find an object.
     */
    public enum StrategyEnum {
        NORMAL_PLAY,
        CAUTIOUS_PLAY,
        ACTIVE_BRAVE_PLAY,
        PASSIVE_BRAVE_PLAY,
        OPEN_BATTLE_CRUISERS,
        OPEN_CANNON_CONTAIN,
        OPEN_CANNON_RUSH,
        OPEN_CARRIER_RUSH,
        OPEN_CARRIERS,
        OPEN_CHEESE_5_POOL_RUSH,
        OPEN_CHEESE_GATES_RUSH,
        OPEN_CHEESE_SCV_RUSH,
        OPEN_DT_CORSAIR,
        OPEN_DT_RUSH,
        OPEN_DRAGOONS,
        OPEN_DRAGOONS_MACRO,
        OPEN_FORGE_FIRST,
        OPEN_LURKERS,
        OPEN_MARINE_RUSH,
        OPEN_MARINES,
        OPEN_MECH,
        OPEN_SUNKEN_MUTAS,
        OPEN_ZEALOT_RUSH,
        OPEN_ZEALOTS,
        OPEN_BIG_MACRO,
        OPEN_MEGA_MACRO,
        OPEN_QUICK_DROP
    }

    /**
     * A TreeMap on an enum key orders entries by declaration order. Several keys share one class
     * with different constructor arguments, so each key has its own object and its own state.
     */
    private final Map<StrategyEnum, StrategyInterface> strategies;

    private Game game;
    private StrategyEnum currentStrategy;
    /**
     * Starts empty so that the first switchStrategy call can tell it is first and write the
     * "Strategy: " prefix.
     */
    private String strategyString = "";
    private boolean chatAboutStrategy;
    /**
     * Counts down once per updateReactions call while positive; a reaction sets it to 4000 or 8000
     * so that no further reaction fires for that many calls.
     */
    private int reactionTimer;

    public CentralStrategyHandler() {
        strategies = new TreeMap<>();
        // The four play styles share NormalPlay and differ only in the two numbers passed in.
        strategies.put(StrategyEnum.NORMAL_PLAY, new NormalPlay(StrategyEnum.NORMAL_PLAY, 1.1, 1.2));
        strategies.put(StrategyEnum.CAUTIOUS_PLAY, new NormalPlay(StrategyEnum.CAUTIOUS_PLAY, 1.3, 1.7));
        strategies.put(StrategyEnum.ACTIVE_BRAVE_PLAY, new NormalPlay(StrategyEnum.ACTIVE_BRAVE_PLAY, 0.75, 0.7));
        strategies.put(StrategyEnum.PASSIVE_BRAVE_PLAY, new NormalPlay(StrategyEnum.PASSIVE_BRAVE_PLAY, 0.75, 1.7));
        strategies.put(StrategyEnum.OPEN_BATTLE_CRUISERS, new OpenBattleCruisers());
        // Contain and rush share OpenCannonRush with different numbers and flag; the carrier,
        // dragoon, zealot and macro pairs below follow the same pattern.
        strategies.put(StrategyEnum.OPEN_CANNON_CONTAIN, new OpenCannonRush(35, 10, true));
        strategies.put(StrategyEnum.OPEN_CANNON_RUSH, new OpenCannonRush(25, 20, false));
        strategies.put(StrategyEnum.OPEN_CARRIER_RUSH, new OpenCarriers(true));
        strategies.put(StrategyEnum.OPEN_CARRIERS, new OpenCarriers(false));
        strategies.put(StrategyEnum.OPEN_CHEESE_5_POOL_RUSH, new OpenCheese5PoolRush());
        strategies.put(StrategyEnum.OPEN_CHEESE_GATES_RUSH, new OpenCheeseGatesRush());
        strategies.put(StrategyEnum.OPEN_CHEESE_SCV_RUSH, new OpenCheeseSCVRush());
        strategies.put(StrategyEnum.OPEN_DT_CORSAIR, new OpenDTCorsair());
        strategies.put(StrategyEnum.OPEN_DT_RUSH, new OpenDTRush());
        strategies.put(StrategyEnum.OPEN_DRAGOONS, new OpenDragoons(false));
        strategies.put(StrategyEnum.OPEN_DRAGOONS_MACRO, new OpenDragoons(true));
        strategies.put(StrategyEnum.OPEN_FORGE_FIRST, new OpenForgeFirst());
        strategies.put(StrategyEnum.OPEN_LURKERS, new OpenLurkers());
        strategies.put(StrategyEnum.OPEN_MARINE_RUSH, new OpenMarineRush());
        strategies.put(StrategyEnum.OPEN_MARINES, new OpenMarines());
        strategies.put(StrategyEnum.OPEN_MECH, new OpenMech());
        strategies.put(StrategyEnum.OPEN_SUNKEN_MUTAS, new OpenSunkenMutas());
        strategies.put(StrategyEnum.OPEN_ZEALOT_RUSH, new OpenZealots(true));
        strategies.put(StrategyEnum.OPEN_ZEALOTS, new OpenZealots(false));
        strategies.put(StrategyEnum.OPEN_BIG_MACRO, new OpenMacro(25));
        strategies.put(StrategyEnum.OPEN_MEGA_MACRO, new OpenMacro(45));
        strategies.put(StrategyEnum.OPEN_QUICK_DROP, new OpenQuickDrop());
    }

    public void initialize(Game game) {
        this.game = game;

        // only send strategy chat if an opening was configured
        chatAboutStrategy = false;
        if (CentralIntelligence.userConfig.hasOpening()) {
            chatAboutStrategy = true;
        }

        // currentStrategy is set before switchStrategy because switchStrategy looks up and stops
        // the current entry first; here that is the same object it then starts.
        currentStrategy = OpponentModeler.getStrategy();
        switchStrategy(currentStrategy);
    }

    /**
     * Relies on initialize having set game and currentStrategy. A non-null result from the
     * strategy's update means switch now; reactions are only checked on calls where no switch
     * happens.
     */
    public void update() {
        StrategyInterface strategy = strategies.get(currentStrategy);
        StrategyEnum newStrategy = strategy.update(game);
        if (newStrategy != null) {
            switchStrategy(newStrategy);
        } else if (strategy.shouldReact()) {
            updateReactions();
        }
    }
    
    /**
     * Counts completed units only, so a building still under construction does not count toward
     * number.
     */
    public boolean haveAtLeast(int number, UnitType type) {
        if (Utils.numberOfCompleted(type) >= number) {
            return true;
        }
        return false;
    }
    
    // early game: at least three enemy workers near our main base
    private boolean detectWorkerRush() {
        // Only looks within the first 4000 frames; after that, or while the main base position is
        // unknown, it reports no rush.
        if (game.getFrameCount() > 4000) {
            return false;
        }
        Position mainBase = CentralIntelligence.centralRegionHandler.getMainBasePosition();
        if (mainBase == null) {
            return false;
        }
        
        // Three or more enemy worker-type units within approximate distance 1000 of the main base
        // count as a worker rush.
        if (CentralIntelligence.allEnemyUnits.stream()
                .filter(e -> e.isWorkerType() && e.getApproxDistance(mainBase) < 1000)
                .count() >= 3)
        {
            return true;
        }
        return false;
    }

    /**
     * The checks run in a fixed order and the first one that fires returns, so one call makes at
     * most one reaction.
     */
    private void updateReactions() {
        int frame = game.getFrameCount();
        Race race = game.self().getRace();
        Race enemyRace = game.enemy().getRace();

        // While the timer runs, each call just decrements it, so no check happens until it reaches
        // zero.
        if (reactionTimer > 0) {
            reactionTimer--;
            return;
        }

        // rush detection: enemy army much stronger than ours early on
        if (frame < 4500 && CentralIntelligence.centralArmyManager.getEnemyArmyStrength(1.0) 
                > CentralIntelligence.centralArmyManager.getPlayerArmyStrength(1.0) * 2.0 + 200.0) {
            // Appended before switchStrategy adds " into " and the new name, giving text such as
            // "..., reacted to rush into ...". Example: with our strength 100 the threshold is 100
            // * 2.0 + 200 = 400, so an enemy strength of 450 triggers this.
            strategyString += ", reacted to rush";

            if (race == Race.Protoss) {
                switchStrategy(StrategyEnum.OPEN_ZEALOTS);
            } else if (race == Race.Terran) {
                switchStrategy(StrategyEnum.OPEN_MARINE_RUSH);
            } else if (race == Race.Zerg) {
                switchStrategy(StrategyEnum.OPEN_CHEESE_5_POOL_RUSH);
            }
            
            // Set after the switch, so the new strategy runs 8000 reaction calls before any
            // further reaction can fire.
            reactionTimer = 8000;
            return;
        }

        // if enemy builds early static defences, go for macro
        if (frame < 7000
                && CentralIntelligence.allEnemyUnits.stream()
                    .anyMatch(e -> e.getUnitType() == UnitType.Protoss_Photon_Cannon
                                   || e.getUnitType() == UnitType.Terran_Bunker
                                   || e.getUnitType() == UnitType.Zerg_Sunken_Colony))
        {
            // If OpenMacro.shouldSwitchToNormalPlay() returns true, this check does nothing and
            // control falls through to the air and cloak checks on the same call.
            if (!OpenMacro.shouldSwitchToNormalPlay()) {
                strategyString += ", reacted to early defences";
                switchStrategy(StrategyEnum.OPEN_MEGA_MACRO);
                reactionTimer = 4000;
                return;
            }
        }
        
        // react to a strong enemy air force or an early spire
        if ((CentralIntelligence.centralArmyManager.getEnemyAirGroundRatio() > 0.75
            && CentralIntelligence.centralArmyManager.getEnemyArmyStrength(0.0) > 500.0)
            || (frame < 9000
                && CentralIntelligence.allEnemyUnits.stream()
                    .anyMatch(e -> e.getUnitType() == UnitType.Zerg_Spire)))
        {
            // The label depends only on the frame, so a mass-air trigger before frame 9000 is
            // still recorded as early air.
            if (frame < 9000) {
                strategyString += ", reacted to early air";
            } else {
                strategyString += ", reacted to mass air";
            }

            // Unlike the rush and defence cases, the strategy is not switched; weights go back to
            // defaults and the anti-air settings below are applied on top while the current
            // strategy keeps running.
            Weights.resetToDefault();
            if (race == Race.Protoss) {
                Weights.emergencyPhotonCannonWorkersPerUnit = 2.5;
                Weights.emergencyPhotonCannonAfterInitialWorkers = 3;
                Weights.defencePhotonCannonWorkersPerUnit = 3.5;
                Weights.defencePhotonCannonAfterInitialWorkers = 5;
                
                Weights.addBoostRecursive(UnitType.Protoss_Archon, 1.5, 1.5);
                Weights.setUnitWeight(UnitType.Protoss_Archon, 15.0);
                Weights.addBoostRecursive(UnitType.Protoss_Corsair, 1.5, 1.5);
                Weights.setUnitWeight(UnitType.Protoss_Corsair, 15.0);
                Weights.addBoostRecursive(UnitType.Protoss_Dragoon, 1.5, 1.5);
                Weights.setUnitWeight(UnitType.Protoss_Dragoon, 15.0);
                
                Weights.addBoostFirst(UpgradeType.Singularity_Charge, 1.0);
                Weights.setUnitWeight(UnitType.Protoss_Zealot, 0.15);

                Weights.removeBuildLimit(UnitType.Protoss_Corsair);
                
                // Against Zerg the archon boost and weight are applied again with larger values
                // after the general ones above.
                if (enemyRace == Race.Zerg) {
                    Weights.researchFirst.add(TechType.Psionic_Storm);
                    Weights.setUnitWeight(UnitType.Protoss_High_Templar, 4.0);
                    Weights.removeBuildLimit(UnitType.Protoss_High_Templar);
                    
                    Weights.addBoostRecursive(UnitType.Protoss_Archon, 2.5, 2.5);
                    Weights.setUnitWeight(UnitType.Protoss_Archon, 35.0);
                }
                
                // Added after the Zerg-only block, so against Zerg Psionic_Storm is added to
                // researchFirst before Singularity_Charge.
                Weights.researchFirst.add(UpgradeType.Singularity_Charge);
            }
            else if (race == Race.Terran) {
                Weights.emergencyMissileTurretWorkersPerUnit = 2.5;
                Weights.emergencyMissileTurretAfterInitialWorkers = 3;
                Weights.defenceMissileTurretWorkersPerUnit = 3.5;
                Weights.defenceMissileTurretAfterInitialWorkers = 5;
                
                // boost missile turrets, goliaths and valkyries
                Weights.addBoostRecursive(UnitType.Terran_Missile_Turret, 2.0, 2.0);
                Weights.addBoostRecursive(UnitType.Terran_Goliath, 2.0, 2.0);
                Weights.addBoostRecursive(UnitType.Terran_Valkyrie, 2.0, 1.0);
                Weights.setUnitWeight(UnitType.Terran_Valkyrie, 10.0);
                
                Weights.setUnitWeight(UnitType.Terran_Goliath, 20.0);
                Weights.addBoostFirst(UpgradeType.Charon_Boosters, 1.0);
                Weights.researchFirst.add(UpgradeType.Charon_Boosters);

                // de-emphasize units without anti-air
                Weights.setUnitWeight(UnitType.Terran_Firebat, 0.2);
                Weights.setUnitWeight(UnitType.Terran_Science_Vessel, 0.2);
                Weights.setUnitWeight(UnitType.Terran_Siege_Tank_Tank_Mode, 0.2);
                Weights.setUnitWeight(UnitType.Terran_Vulture, 0.2);
            }
            else if (race == Race.Zerg) {
                // Spore colonies get the same thresholds that the other races' anti-air defences
                // get.
                Weights.emergencySporeColonyWorkersPerUnit = 2.5;
                Weights.emergencySporeColonyAfterInitialWorkers = 3;
                Weights.defenceSporeColonyWorkersPerUnit = 3.5;
                Weights.defenceSporeColonyAfterInitialWorkers = 5;

                // fewer sunkens
                Weights.emergencySunkenColonyWorkersPerUnit = 8.0;
                Weights.emergencySunkenColonyAfterInitialWorkers = 6;
                Weights.defenceSunkenColonyWorkersPerUnit = 16.0;
                Weights.defenceSunkenColonyAfterInitialWorkers = 12;
                
                // Because haveAtLeast counts completed units only, a den still building also gets
                // this boost.
                if (haveAtLeast(1, UnitType.Zerg_Hydralisk_Den) == false) {
                    Weights.addBoostFirst(UnitType.Zerg_Hydralisk_Den, 2.0);
                }
                
                Weights.setUnitWeight(UnitType.Zerg_Hydralisk, 20.0);
                Weights.addBoostFirst(UnitType.Zerg_Hydralisk, 2.0);
                Weights.addBoostFirst(UpgradeType.Grooved_Spines, 1.0);
                Weights.addBoostFirst(UpgradeType.Muscular_Augments, 1.0);
                
                // de-emphasize zerglings
                Weights.setUnitWeight(UnitType.Zerg_Zergling, 0.2);
            }

            reactionTimer = 8000;
            return;
        }

        // many cloaked enemy army units: go for detection
        long enemyCloaked = CentralIntelligence.allEnemyUnits.stream()
                .filter(e -> e.isArmyType(false, false) && e.needsDetection())
                .count();
        // Needs more than six cloaked army units and more than half of all enemy army units.
        // Example: 7 cloaked out of 10 fires (7 > 6 and 7 > 5); 6 cloaked out of 8 does not.
        if (enemyCloaked > 6
            && enemyCloaked > CentralIntelligence.allEnemyUnits.stream()
                .filter(e -> e.isArmyType(false, false))
                .count() * 0.5)
        {
            strategyString += ", reacted to many invisible units";
            
            // No Weights reset happens here, so these boosts are applied on top of whatever the
            // current weights are.
            if (race == Race.Protoss) {
                Weights.addBoostRecursive(UnitType.Protoss_Observer, 1.0, 1.0);
                Weights.addBoostRecursive(UnitType.Protoss_Photon_Cannon, 1.0, 1.0);
                Weights.addBoostRecursive(UpgradeType.Gravitic_Boosters, 0.2, 0.1);
                Weights.addBoostRecursive(UpgradeType.Sensor_Array, 0.1, 0.05);
            }
            else if (race == Race.Terran) {
                Weights.addBoostRecursive(UnitType.Terran_Comsat_Station, 1.0, 1.0);
                Weights.addBoostRecursive(UnitType.Terran_Science_Vessel, 1.0, 1.0);
                if (enemyRace == Race.Protoss) {
                    Weights.addBoostRecursive(TechType.EMP_Shockwave, 0.1, 0.05);
                }
                else if (enemyRace == Race.Zerg) {
                    Weights.addBoostRecursive(TechType.Irradiate, 0.4, 0.2);
                }
            }
            else if (race == Race.Zerg) {
                Weights.addBoostRecursive(UpgradeType.Pneumatized_Carapace, 0.8, 0.4);
                Weights.addBoostRecursive(UpgradeType.Antennae, 0.2, 0.1);
            }

            // The shorter 4000 timer lets another reaction, for example to air, fire sooner than
            // after a rush or air reaction.
            reactionTimer = 4000;
            return;
        }
    }

    private void switchStrategy(StrategyEnum strategy) {
        // The reset comes before start() so that the new strategy begins from default weights plus
        // whatever its start() applies, not from what the old strategy or earlier reactions left.
        Weights.resetToDefault();

        // strategyString looks like: "Strategy: A into B, reacted to rush into C"
        if (strategyString.length() == 0) {
            strategyString += "Strategy: ";
        } else {
            strategyString += " into ";
        }

        // race-specific army strength for the next wave
        Race race = game.self().getRace();
        // Any other race leaves nextWaveArmyStrength at the value resetToDefault gave it.
        if (race == Race.Protoss) Weights.nextWaveArmyStrength = 100.0;
        else if (race == Race.Terran) Weights.nextWaveArmyStrength = 350.0;
        else if (race == Race.Zerg) Weights.nextWaveArmyStrength = 50.0;

        // currentStrategy must already name a strategy; initialize ensures this before the first
        // call.
        StrategyInterface oldStrategy = strategies.get(currentStrategy);
        oldStrategy.stop();
        StrategyInterface newStrategy = strategies.get(strategy);
        newStrategy.start();
        // Chat goes out only when initialize found a configured opening.
        if (chatAboutStrategy) {
            game.sendText(newStrategy.getStartChat());
        }
        strategyString += newStrategy.getStrategyString();
        currentStrategy = strategy;
    }

    public String getStrategyString() {
        return strategyString;
    }

    public StrategyEnum getCurrentStrategy() {
        return currentStrategy;
    }

    public boolean getCurrentStrategyReacts() {
        return strategies.get(currentStrategy).shouldReact();
    }

    /**
     * Any aborted build order falls back to NORMAL_PLAY through the normal switch path, so weights
     * are reset and the history string grows.
     */
    void buildOrderAborted() {
        switchStrategy(StrategyEnum.NORMAL_PLAY);
    }

    /**
     * Works with a null game by assuming Protoss against Zerg on 4 start locations. The map size
     * passed on is the number of start locations. The assert only runs when assertions are
     * enabled.
     */
    FixedBuildOrders.Build[] getPossibleBuilds(Game game, StrategyEnum strategy) {
        assert strategies.containsKey(strategy);
        Race selfRace = (game != null) ? game.self().getRace() : Race.Protoss;
        Race enemyRace = (game != null) ? game.enemy().getRace() : Race.Zerg;
        int mapSize = (game != null) ? game.getStartLocations().size() : 4;
        FixedBuildOrders.Build[] builds = strategies.get(strategy).getPossibleBuilds(selfRace, enemyRace, mapSize,
            CentralIntelligence.centralRegionHandler.getMapHasIslands(), CentralIntelligence.centralRegionHandler.getMapIsIslands(), CentralIntelligence.fewerBuilds);
        // A strategy with no builds for this setup yields an empty array, so callers can loop
        // without a null check.
        if (builds == null) {
            return new FixedBuildOrders.Build[0];
        }
        return builds;
    }

    static StrategyEnum[] getPossibleStrategies(Race selfRace, Race enemyRace) {
        // Protoss against Zerg gets its own list, which is the only one that includes
        // OPEN_DT_CORSAIR.
        if (selfRace == Race.Protoss && enemyRace == Race.Zerg) {
            return new StrategyEnum[] {StrategyEnum.NORMAL_PLAY, StrategyEnum.CAUTIOUS_PLAY, StrategyEnum.ACTIVE_BRAVE_PLAY, StrategyEnum.PASSIVE_BRAVE_PLAY, StrategyEnum.OPEN_CANNON_CONTAIN, StrategyEnum.OPEN_CANNON_RUSH, StrategyEnum.OPEN_CARRIER_RUSH, StrategyEnum.OPEN_CARRIERS, StrategyEnum.OPEN_DT_CORSAIR, StrategyEnum.OPEN_DT_RUSH, StrategyEnum.OPEN_DRAGOONS, StrategyEnum.OPEN_DRAGOONS_MACRO, StrategyEnum.OPEN_FORGE_FIRST, StrategyEnum.OPEN_CHEESE_GATES_RUSH, StrategyEnum.OPEN_ZEALOT_RUSH, StrategyEnum.OPEN_ZEALOTS, StrategyEnum.OPEN_BIG_MACRO, StrategyEnum.OPEN_MEGA_MACRO, StrategyEnum.OPEN_QUICK_DROP};
        }

        if (selfRace == Race.Protoss) {
            return new StrategyEnum[] {StrategyEnum.NORMAL_PLAY, StrategyEnum.CAUTIOUS_PLAY, StrategyEnum.ACTIVE_BRAVE_PLAY, StrategyEnum.PASSIVE_BRAVE_PLAY, StrategyEnum.OPEN_FORGE_FIRST, StrategyEnum.OPEN_CANNON_CONTAIN, StrategyEnum.OPEN_CANNON_RUSH, StrategyEnum.OPEN_CARRIER_RUSH, StrategyEnum.OPEN_CARRIERS, StrategyEnum.OPEN_CHEESE_GATES_RUSH, StrategyEnum.OPEN_DT_RUSH, StrategyEnum.OPEN_DRAGOONS, StrategyEnum.OPEN_DRAGOONS_MACRO, StrategyEnum.OPEN_ZEALOT_RUSH, StrategyEnum.OPEN_ZEALOTS, StrategyEnum.OPEN_BIG_MACRO, StrategyEnum.OPEN_MEGA_MACRO, StrategyEnum.OPEN_QUICK_DROP};
        }

        if (selfRace == Race.Terran) {
            return new StrategyEnum[] {StrategyEnum.NORMAL_PLAY, StrategyEnum.CAUTIOUS_PLAY, StrategyEnum.ACTIVE_BRAVE_PLAY, StrategyEnum.PASSIVE_BRAVE_PLAY, StrategyEnum.OPEN_BATTLE_CRUISERS, StrategyEnum.OPEN_MARINE_RUSH, StrategyEnum.OPEN_MARINES, StrategyEnum.OPEN_MECH, StrategyEnum.OPEN_CHEESE_SCV_RUSH, StrategyEnum.OPEN_BIG_MACRO, StrategyEnum.OPEN_MEGA_MACRO, StrategyEnum.OPEN_QUICK_DROP};
        }

        if (selfRace == Race.Zerg) {
            return new StrategyEnum[] {StrategyEnum.NORMAL_PLAY, StrategyEnum.CAUTIOUS_PLAY, StrategyEnum.ACTIVE_BRAVE_PLAY, StrategyEnum.PASSIVE_BRAVE_PLAY, StrategyEnum.OPEN_LURKERS, StrategyEnum.OPEN_CHEESE_5_POOL_RUSH, StrategyEnum.OPEN_SUNKEN_MUTAS, StrategyEnum.OPEN_BIG_MACRO, StrategyEnum.OPEN_MEGA_MACRO, StrategyEnum.OPEN_QUICK_DROP};
        }
        // Any self race other than the three handled ones, such as Unknown, gets null;
        // printIniFile only passes those three races, so its loop never sees null.
        return null;
    }

    // prints all possible openings in ini file format, then exits
    public void printIniFile() {
        // Fixed to false here, and the island flags are passed as false below, so the output
        // covers only that setting for each map size.
        boolean fewerBuilds = false;

        List<String> openings = new ArrayList<>();
        // Map sizes 2 to 4 stand for the number of start locations, matching what
        // getPossibleBuilds passes for a real game.
        for (int mapSize = 2; mapSize <= 4; mapSize++) {
            for (Race selfRace : Arrays.asList(Race.Protoss, Race.Terran, Race.Zerg)) {
                // Race.Unknown is included as an enemy race so openings for an unknown opponent
                // are listed too.
                for (Race enemyRace : Arrays.asList(Race.Protoss, Race.Terran, Race.Zerg, Race.Unknown)) {
                    for (StrategyEnum strategy : getPossibleStrategies(selfRace, enemyRace)) {
                        FixedBuildOrders.Build[] builds = strategies.get(strategy).getPossibleBuilds(selfRace, enemyRace, mapSize, false, false, fewerBuilds);
                        if (builds != null) {
                            for (FixedBuildOrders.Build build : builds) {
                                // Each line starts with ";" so it sits in the ini file as a
                                // comment.
                                String opening = ";opening=" + strategy + ":" + build;
                                // The contains check keeps each opening once, even when several
                                // race and map combinations yield the same strategy and build.
                                if (!openings.contains(opening)) {
                                    openings.add(opening);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorted as strings, so lines group by strategy name and then by build text.
        Collections.sort(openings);
        for (String opening : openings) {
            System.out.println(opening);
        }
        // Flushes and stops the tinylog writer thread before System.exit ends the JVM, so the log
        // output is written.
        Configurator.shutdownWritingThread(true);
        System.exit(0);
    }
}
