/*
 * Acts as the bot's central hub: static fields hold every subsystem, the game handle and the
 * registries of own and enemy units that the other classes read. The constructor initializes the
 * subsystems in a fixed order, and each update call runs them in a fixed order before walking both
 * unit registries. The unit-event handlers keep the registries, completedUnitMap, the own-base
 * list and the production tracker in step as units appear, morph, complete or die. doSanityChecks
 * compares the registries with what the game reports, and surrenderPerhaps can schedule leaving
 * the game.
 */
package ixrito;

import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.OpponentModeler;

import bwapi.Game;
import bwapi.Player;
import bwapi.Unit;
import bwapi.UnitType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

/**
 * One instance is created with the game, and it publishes itself through centralSelf; every other
 * piece of state is static, so it outlives the instance and is shared across the program.
 */
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class CentralIntelligence {

    /**
     * Stays null until the constructor has finished initializing every module, because it is
     * assigned last.
     */
    public static CentralIntelligence centralSelf = null;

    /**
     * Built when the class loads but only initialized by the constructor, so none of them should
     * be used before a CentralIntelligence exists.
     */
    static final BoringUnitsManager boringUnitsManager = new BoringUnitsManager();
    public static final CentralArmyManager centralArmyManager = new CentralArmyManager();
    public static final CentralProductionManager centralProductionManager = new CentralProductionManager();
    static final CentralProductionPlanner centralProductionPlanner = new CentralProductionPlanner();
    public static final CentralScoutManager centralScoutManager = new CentralScoutManager();
    public static final CentralWorkerManager centralWorkerManager = new CentralWorkerManager();
    static final CentralClusterHandler centralClusterHandler = new CentralClusterHandler();
    static final CentralMapHandler centralMapHandler = new CentralMapHandler();
    public static final CentralRegionHandler centralRegionHandler = new CentralRegionHandler();
    public static final CentralStrategyHandler centralStrategyHandler = new CentralStrategyHandler();
    static final CentralTaxiHandler centralTaxiHandler = new CentralTaxiHandler();
    public static final CentralBuildingPlacer centralBuildingPlacer = new CentralBuildingPlacer();
    static final CentralChatter centralChatter = new CentralChatter();
    public static final CentralProductionTracker centralProductionTracker = new CentralProductionTracker();

    public static final UserConfig userConfig = new UserConfig();

    /**
     * Lookups in the handlers below match entries by reference on unitSelf, so the same game Unit
     * must always map to one entry.
     */
    public static final Set<BotUnit> allBotUnits = new HashSet<>();
    public static final Set<EnemyUnit> allEnemyUnits = new HashSet<>();

    public static final boolean isLocalTesting = false;
    public static boolean fewerBuilds = false;

    /**
     * Defaults to false and is only read in surrenderPerhaps, where it enables the weak-army
     * surrender rule.
     */
    public static boolean opponentIsHuman;

    /**
     * Order matters: update runs the managers in this order, and findMissionProviderForBot gives
     * an idle bot to the first manager in this list that accepts it.
     */
    private final List<MissionProvider> allManagers = Arrays.asList(
            CentralIntelligence.centralProductionPlanner,
            CentralIntelligence.centralProductionManager,
            CentralIntelligence.centralWorkerManager,
            CentralIntelligence.centralScoutManager,
            CentralIntelligence.centralArmyManager,
            CentralIntelligence.boringUnitsManager);

    public static Game game;
    /**
     * Replaced wholesale by updateUnitMap; types with no completed unit have no key, so get
     * returns null for them rather than an empty list.
     */
    public static Map<UnitType, List<BotUnit>> completedUnitMap = new HashMap<>();
    public static final TimeTracker timeTracker = new TimeTracker();

    /**
     * Both counters start at 1 and advance once per unit wrapped, giving each BotUnit or EnemyUnit
     * its own running number.
     */
    private int botCounter = 1;
    private int enemyCounter = 1;
    /**
     * Zero means no surrender is scheduled; otherwise it holds the frame on which surrenderPerhaps
     * leaves the game.
     */
    private int surrenderFrame = 0;

    /**
     * The static game field is set before any module initializes, and modules come up in sequence:
     * regions, opponent model and strategy first, then the managers, then clusters, map, placer,
     * combat sim, chatter, tracker and taxi.
     */
    CentralIntelligence(Game game) {
        // cache the game
        CentralIntelligence.game = game;
        // init user config
        userConfig.initialize();
        // call many static initialize stuff
        centralRegionHandler.initialize(game);
        Logger.info("centralRegionHandler initialized.");
        OpponentModeler.initialize(game);
        Logger.info("OpponentModeler initialized.");
        centralStrategyHandler.initialize(game);
        Logger.info("centralStrategyHandler initialized.");
        allManagers.forEach(m -> m.initialize(game));
        Logger.info("allManagers initialized.");
        centralClusterHandler.initialize(game);
        Logger.info("centralClusterHandler initialized.");
        centralMapHandler.initialize(game);
        Logger.info("centralMapHandler initialized.");
        centralBuildingPlacer.initialize(game);
        Logger.info("centralBuildingPlacer initialized.");
        CombatSim.initialize(game);
        Logger.info("CombatSim initialized.");
        centralChatter.initialize(game);
        Logger.info("centralChatter initialized.");
        centralProductionTracker.initialize(game);
        Logger.info("centralProductionTracker initialized.");
        centralTaxiHandler.initialize(game);
        Logger.info("centralTaxiHandler initialized.");
        // fill self ref
        centralSelf = this;
    }

    /**
     * The assert catches a duplicate only when assertions are enabled; otherwise the getTakenByMe
     * check logs and returns, so a base is never registered twice.
     */
    void addOwnBase(BaseManager base) {
        assert(!base.getTakenByMe());
        if (base.getTakenByMe()) {
            Logger.warn("Trying to add own base twice!");
            return;
        }
        centralRegionHandler.addOwnBase(base);
        centralArmyManager.addOwnBase(base);
        centralWorkerManager.addOwnBase(base);
        Logger.info("New own base added!");
    }

    /**
     * Unlike addOwnBase there is no guard here; the callers check getTakenByMe before calling.
     */
    void removeOwnBase(BaseManager base) {
        centralArmyManager.removeOwnBase(base);
        centralWorkerManager.removeOwnBase(base);
        centralRegionHandler.removeOwnBase(base);
        Logger.info("Existing own base removed!");
    }

    /**
     * Wraps a new own unit, registers it, refreshes completedUnitMap before telling clusters, and
     * parks an unfinished unit on an AwaitCompletionMission that the production manager also
     * tracks.
     */
    void addNewUnitToTheCollective(Unit unit) {
        // make sure that it doesn't already exist
        assert(!allBotUnits.stream().anyMatch(b -> b.unitSelf.getID() == unit.getID() || b.unitSelf == unit));
        // make a bot unit
        BotUnit bot = new BotUnit(unit, botCounter++);
        bot.onAdd();
        // add bot
        allBotUnits.add(bot);
        updateUnitMap();
        // tell clusters about it. clusters must be told about unit after it's registered
        centralClusterHandler.updateNewBot(bot);
        // if not complete, enter AwaitCompletionMission mission - currently this is only supported for player units
        if (!unit.isCompleted()) {
            AwaitCompletionMission mission = new AwaitCompletionMission(game, bot);
            bot.pushMission(mission);
            centralProductionManager.addCompletionMission(mission);
        }
        // The second argument is true only for a refinery here; handleUnitMorph passes false for
        // the same unit later.
        centralProductionTracker.addPlayerUnit(bot, bot.getUnitType().isRefinery());
        Logger.debug(bot + " added to central intelligence.");

    }

    /**
     * The assert fires only when areWeSure is true and the presence of the unit differs from
     * shouldExist; regardless of the assert, a unit already held (matched by reference) is
     * skipped, so repeated calls add it once.
     */
    void addNewUnitToTheEnemy(Unit unit, boolean shouldExist, boolean areWeSure) {
        // make sure that it doesn't already exist
        Optional<EnemyUnit> enemyMaybe = allEnemyUnits.stream().filter(e -> e.unitSelf == unit).findAny();
        assert(enemyMaybe.isPresent() == shouldExist || !areWeSure);
        // protect against multiple calls
        if (enemyMaybe.isPresent()) {
            Logger.debug("New enemy " + unit.getType() + " already in allEnemyUnits!");
            return;
        }
        EnemyUnit enemy = new EnemyUnit(unit, enemyCounter++);
        enemy.onAdd();
        allEnemyUnits.add(enemy);
        // A new enemy unit invalidates the cached building IDs on the tile grid, as updateUnitMap
        // does for own units.
        centralMapHandler.tileInfoGrid.invalidateBuildingIDs();
        centralClusterHandler.updateNewEnemy(enemy);
        centralProductionTracker.addEnemyUnit(enemy);
        Logger.debug(enemy + " added to scumbag-list.");
    }

    /**
     * Each section is wrapped in timeTracker start and stop calls under a label; "misc" is used
     * three times. Managers, regions and strategy run before the combat sim, map, placer, clusters
     * and taxi, and all of these come before the per-unit loops.
     */
    void update() {

        // start time tracking
        timeTracker.startTime();

        // update all managers first
        timeTracker.startTask("managers");
        allManagers.forEach(MissionProvider::update);
        timeTracker.stopTask("managers");

        timeTracker.startTask("regions");
        centralRegionHandler.update();
        timeTracker.stopTask("regions");

        timeTracker.startTask("misc");
        centralStrategyHandler.update();
        timeTracker.stopTask("misc");

        // update combat sim
        timeTracker.startTask("combat");
        CombatSim.update();
        timeTracker.stopTask("combat");

        // update central map
        timeTracker.startTask("map");
        centralMapHandler.update();
        timeTracker.stopTask("map");

        // update other CI modules
        timeTracker.startTask("misc");
        centralBuildingPlacer.update();
        timeTracker.stopTask("misc");

        // update clusters
        timeTracker.startTask("clusters");
        centralClusterHandler.update();
        timeTracker.stopTask("clusters");

        // update taxi before dealing with units
        timeTracker.startTask("taxi");
        centralTaxiHandler.update();
        timeTracker.stopTask("taxi");

        // check all bot units
        timeTracker.startTask("bot units");
        // An explicit iterator is used so units can be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<BotUnit> iterAll = allBotUnits.iterator();
        while (iterAll.hasNext()) {
            // bot update
            BotUnit bot = iterAll.next();
            // A unit that no longer exists is dropped here, with completedUnitMap rebuilt and
            // every manager told to release it, covering cases the destroy handler did not see.
            if (!bot.unitSelf.exists()) {
                Logger.warn("Warning, " + bot + " does not exist, removing unit.");
                bot.onRemove();
                iterAll.remove();
                updateUnitMap();
                allManagers.forEach(m -> m.removeBot(bot));
            } else {
                // update bot unit, find a mission provider if it doesn't have a mission
                if (!bot.updateBot()) {
                    findMissionProviderForBot(bot);
                }
            }
        }
        timeTracker.stopTask("bot units");

        timeTracker.startTask("enemy units");
        Iterator<EnemyUnit> iterEnemy = allEnemyUnits.iterator();
        while (iterEnemy.hasNext()) {
            EnemyUnit enemy = iterEnemy.next();
            // Enemy entries stay remembered until their own update returns false.
            if (!enemy.update(game)) {
                enemy.onRemove();
                iterEnemy.remove();
                Logger.debug("Remembered enemy " + enemy + " removed.");
            }
        }
        timeTracker.stopTask("enemy units");

        timeTracker.startTask("misc");
        surrenderPerhaps();
        centralChatter.update();
        centralProductionTracker.update();
        timeTracker.stopTask("misc");

        timeTracker.stopTime();
    }

    /**
     * The return value is not used by update; a bot nobody accepts is simply offered again on a
     * later update when updateBot returns false.
     */
    private boolean findMissionProviderForBot(BotUnit bot) {
        for (MissionProvider manager : allManagers) {
            if (manager.offerUnit(bot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole map from allBotUnits, so cost grows with unit count and it runs on every
     * add, remove, morph and completion.
     */
    private void updateUnitMap() {
        completedUnitMap = allBotUnits.stream().filter(b -> b.unitSelf.isCompleted())
                .collect(Collectors.groupingBy(b -> b.unitSelf.getType()));
        centralMapHandler.tileInfoGrid.invalidateBuildingIDs(); // dunno where to put this to make sure it's called often
    }

    /**
     * Idempotent: only the first call picks a frame and sends the message. Called on frame 20000,
     * it sets surrenderFrame to 20100.
     */
    public void surrenderNow() {
        if (surrenderFrame == 0) {
            surrenderFrame = game.getFrameCount() + 100;
            game.sendText("GG!");
            Logger.info("Decided to surrender on frame " + game.getFrameCount() + " + 100");
        }
    }

    /**
     * Once the scheduled frame is reached, leaveGame is called on every later update. The two
     * surrender rules are only checked after frame 15000 and while nothing is scheduled. If both
     * match, the second surrenderNow call does nothing.
     */
    private void surrenderPerhaps() {
        // exit internal game
        if (surrenderFrame != 0 && surrenderFrame <= game.getFrameCount()) {
            game.leaveGame();
        }
        // surrender now?
        if (surrenderFrame == 0 && game.getFrameCount() > 15000) {
            // no units?
            if(game.self().minerals() < 50 && allBotUnits.stream().noneMatch(b -> b.unitSelf.getType().canAttack()
                    || b.unitSelf.getType().isSpellcaster()) && !centralProductionManager.isBuildingAnything()) {
                surrenderNow();
            }
            // really weak versus human?
            if(opponentIsHuman && centralArmyManager.getPlayerArmyStrength(0.5) * 10
                    < centralArmyManager.getEnemyArmyStrength(0.5)
                    && centralProductionTracker.getMineralsPerTick() < 0.25 && game.self().minerals() < 250) {
                surrenderNow();
            }
        }
    }

    /**
     * A morph may arrive for a unit never registered; the assert allows this only for refineries
     * and the listed infested command center, and such a unit is wrapped here without the tracker
     * and cluster steps of addNewUnitToTheCollective.
     */
    void handleUnitMorph(Unit unit) {
        Optional<BotUnit> botMaybe = allBotUnits.stream().filter(b -> b.unitSelf == unit).findAny();
        boolean existingUnit = botMaybe.isPresent();
        assert(existingUnit || unit.getType().isRefinery() || unit.getType() == UnitType.Zerg_Infested_Command_Center);
        // no existing unit? create bot
        if (!existingUnit) {
            Logger.info("Failed to find morphing " + unit.getType() + " in allBotUnits!");
            // make a bot unit
            BotUnit bot = new BotUnit(unit, botCounter++);
            bot.onAdd();
            // add bot
            allBotUnits.add(bot);
            botMaybe = Optional.of(bot);
        }
        BotUnit bot = botMaybe.get();
        // refineries are special (and hydralisk burrows into infested cc are special, sometimes)
        if (unit.getType() == bot.getUnitType()) {
            if (unit.getType().isRefinery()) {
                centralProductionTracker.addPlayerUnit(bot, false);
            } else {
                Logger.warn("Redundant onMorph for " + bot);
            }
            return;
        }
        updateUnitMap();
        // tell clusters about it. clusters must be told about unit after it's registered
        centralClusterHandler.updateNewBot(bot);
        // ask if bot wants to ignore morph
        if (bot.ignoreMorph()) {
            return;
        }
        // tell bot to morph
        if (existingUnit) {
            Logger.info("Morphing existing unit " + unit);
            bot.onMorph(false);
        }
        centralProductionTracker.addPlayerUnit(bot, false);
        // if not complete, enter AwaitCompletionMission mission?
        if (!unit.isCompleted() && unit.getBuildType() != UnitType.None) {
            AwaitCompletionMission mission = new AwaitCompletionMission(game, bot);
            bot.pushMission(mission);
            centralProductionManager.addCompletionMission(mission);
        }
        // Every manager drops the bot after the morph, so its old assignment does not survive the
        // type change; the completion mission pushed above stays on the bot.
        allManagers.forEach(m -> m.removeBot(bot));
    }

    /**
     * A renegaded unit's owner may have changed, so both registries are searched for it and a miss
     * in either is not logged.
     */
    void removeDestroyedUnit(Unit unit, boolean renegaded) {
        // only look in allBotUnits for units owned by the player;
        // getPlayer() may not equal player when renegaded
        if (unit.getPlayer() == game.self() || renegaded) {
            Optional<BotUnit> botMaybe = allBotUnits.stream().filter(b -> b.unitSelf == unit).findAny();
            if (!botMaybe.isPresent()) {
                if (!renegaded) {
                    Logger.warn("Warning, failed to find destroyed " + unit.getType() + " in allBotUnits!");
                }
            } else {
                BotUnit bot = botMaybe.get();
                bot.onRemove();
                allBotUnits.remove(bot);
                updateUnitMap();
                allManagers.forEach(m -> m.removeBot(bot));
            }
            // Only a completed resource depot removes a base, matching handlePlayerUnitComplete,
            // which adds bases only on completion.
            if (unit.getType() == game.self().getRace().getResourceDepot() && unit.isCompleted()) {
                BaseManager base = centralRegionHandler.checkIfBaseLocation(unit.getTilePosition());
                assert(!renegaded || base == null || base.getTakenByMe());
                if (base != null && base.getTakenByMe()) {
                    removeOwnBase(base);
                }
            }
        }
        if (unit.getPlayer().isEnemy(game.self()) || renegaded) {
            Optional<EnemyUnit> enemyMaybe = allEnemyUnits.stream().filter(b -> b.unitSelf == unit).findAny();
            if (!enemyMaybe.isPresent()) {
                if (!renegaded) {
                    Logger.warn("Warning, failed to find destroyed " + unit.getType() + " in allEnemyUnits!");
                }
            } else {
                EnemyUnit enemy = enemyMaybe.get();
                enemy.onRemove();
                allEnemyUnits.remove(enemy);
            }
        }
    }

    /**
     * If the unit was never registered, the fallback registers it now; since it is complete it
     * gets no completion mission.
     */
    void handlePlayerUnitComplete(Unit unit) {
        // the unit must exist already
        Optional<BotUnit> botMaybe = allBotUnits.stream().filter(b -> b.unitSelf == unit).findAny();
        assert(botMaybe.isPresent());
        if (!botMaybe.isPresent()) {
            Logger.warn("Warning, failed to find complete " + unit.getType() + " in allBotUnits!");
            // backup plan
            addNewUnitToTheCollective(unit);
        }
        updateUnitMap();
        if (unit.getType() == game.self().getRace().getResourceDepot()) {
            BaseManager base = centralRegionHandler.checkIfBaseLocation(unit.getTilePosition());
            // addOwnBase ignores a base already taken, so a repeated completion event adds
            // nothing.
            if (base != null) {
                addOwnBase(base);
            }
        }
    }

    /**
     * Returns false if any of the three checks fails; in builds with assertions enabled, each
     * failure also throws right after its log line.
     */
    boolean doSanityChecks() {
        boolean stillSane = true;
        // player units
        List<Unit> gamePlayerUnits = game.self().getUnits();
        Set<Integer> gamePlayerUnitIDs = gamePlayerUnits.stream().map(b -> b.getID()).collect(Collectors.toSet());
        Set<Integer> botUnitIDs = allBotUnits.stream().map(b -> b.unitSelf.getID()).collect(Collectors.toSet());
        // Both sides are compared as sets of unit IDs, so every mismatching unit is logged from
        // either side before the flag is cleared.
        if (!botUnitIDs.equals(gamePlayerUnitIDs)) {
            for (Unit unit : gamePlayerUnits) {
                if (!botUnitIDs.contains(unit.getID())) {
                    Logger.warn("Missing bot unit: " + unit.getType() + " " + unit.getID() + " " + unit.exists()
                            + " " + unit.isCompleted());
                    assert(false);
                }
            }
            for (BotUnit bot : allBotUnits) {
                if (!gamePlayerUnitIDs.contains(bot.unitSelf.getID())) {
                    Logger.warn("Extra bot unit: " + bot.unitSelf.getType() + " " + bot.unitSelf.getID()
                            + " " + bot.unitSelf.exists() + " " + bot.unitSelf.isCompleted());
                    assert(false);
                }
            }
            stillSane = false;
        }
        // enemy units
        List<Unit> gameEnemyUnits = new ArrayList<>();
        for (Player enemyPlayer : game.enemies()) {
            gameEnemyUnits.addAll(enemyPlayer.getUnits());
        }
        // Only existing units count on both sides, and an extra enemy entry is not an error while
        // it reports isMissing.
        Set<Integer> gameEnemyUnitIDs = gameEnemyUnits.stream().filter(Unit::exists).map(b -> b.getID())
                .collect(Collectors.toSet());
        Set<Integer> enemyUnitIDs = allEnemyUnits.stream().filter(e -> e.unitSelf.exists())
                .map(b -> b.unitSelf.getID()).collect(Collectors.toSet());
        if (!enemyUnitIDs.equals(gameEnemyUnitIDs)) {
            for (Unit unit : gameEnemyUnits) {
                if (!enemyUnitIDs.contains(unit.getID())) {
                    Logger.warn("Missing enemy unit: " + unit.getType() + " " + unit.getID() + " " + unit.exists()
                            + " " + unit.isCompleted());
                    assert(false);
                    stillSane = false;
                }
            }
            for (EnemyUnit enemy : allEnemyUnits) {
                if (!gameEnemyUnitIDs.contains(enemy.unitSelf.getID()) && !enemy.isMissing()) {
                    Logger.warn("Extra enemy unit: " + enemy.unitSelf.getType() + " (" + enemy.getUnitType() + ") "
                            + enemy.unitSelf.getID() + " " + enemy.unitSelf.exists() + " (" + enemy.isAlive() + ") "
                            + enemy.unitSelf.isCompleted() + " " + enemy.unitSelf.getPlayer().isNeutral() + " "
                            + enemy.unitSelf.getPlayer().isEnemy(game.self()));
                    assert(false);
                    stillSane = false;
                }
            }
        }
        // worker count mismatch
        if (allBotUnits.stream().filter(BetterUnit::isWorkerType).count()
                != centralProductionTracker.getPlayerProducedUnitCount(game.self().getRace().getWorker())
                - centralWorkerManager.lostWorkersCounter - centralWorkerManager.morphedWorkersCounter) {
            Logger.warn("Worker number mismatch: "
                    + allBotUnits.stream().filter(BetterUnit::isWorkerType).count() + " != "
                    + centralProductionTracker.getPlayerProducedUnitCount(game.self().getRace().getWorker()) + " - "
                    + centralWorkerManager.lostWorkersCounter + " - " + centralWorkerManager.morphedWorkersCounter);
            assert(false);
            stillSane = false;
        }
        // return true if sane
        return stillSane;
    }
}
