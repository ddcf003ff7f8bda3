/*
 * Keeps map-wide bookkeeping for a BWAPI/BWTA bot: one BaseManager per BWTA base location, one
 * manager per BWAPI region and per BWTA region, and lists of low-resource minerals. initialize
 * must run first, because update, the getters and the placement helpers all read the maps and
 * bases it fills. Each update call feeds known own and enemy units into the region managers and
 * picks the army's attack targets from the region with the highest conflict. It uses its own
 * counters: units are fed in and targets picked on every 21st call, blur runs on every 11th call,
 * and mineral pruning runs on frames divisible by 100. The add/remove base methods keep the main
 * own and main enemy base in step with the ownership flags that every base-filtering query reads.
 */
package ixrito;

import bwapi.Game;
import bwapi.Position;
import bwapi.Race;
import bwapi.Region;
import bwapi.TilePosition;
import bwapi.Unit;
import bwapi.UnitType;

import bwta.BWTA;
import bwta.BaseLocation;
import bwta.Chokepoint;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.vecmath.Vector2f;

import org.pmw.tinylog.Logger;

public class CentralRegionHandler {

    /**
     * One entry per BWTA base location, created in initialize and never removed; ownership is
     * tracked through each manager's takenByMe/takenByEnemy flags rather than by set membership.
     */
    private final Set<BaseManager> allBases = new HashSet<>();
    /**
     * Keyed by BWAPI region ID; every region from game.getAllRegions is inserted at initialize, so
     * lookups by a unit's region ID are asserted to hit.
     */
    private final Map<Integer, GameRegionManager> allGameRegions = new HashMap<>();
    /**
     * Keyed by each BWTA region's center converted to a tile, so every lookup must derive its key
     * the same way: BWTA.getRegion(tile).getCenter().toTilePosition().
     */
    private final Map<TilePosition, BWTARegionManager> allBWTARegions = new HashMap<>();
    /**
     * Minerals with fewer than 100 initial resources, pruned by manageStrangeMinerals once they
     * are seen to be gone.
     */
    private final List<Unit> stupidMinerals = new ArrayList<>();
    /**
     * Minerals with 100 to 499 initial resources, pruned the same way as stupidMinerals.
     */
    private final List<Unit> travelMinerals = new ArrayList<>();
    private Game game;
    /**
     * Null until addEnemyBase is first called, and null again once removeEnemyBase leaves no base
     * flagged as enemy-taken.
     */
    private BaseLocation mainEnemyBase;
    /**
     * Starts as the BWTA start location, which can be null; addOwnBase and removeOwnBase keep it
     * in step afterwards.
     */
    private BaseLocation mainOwnBase;
    private int blurTicker;
    private int updateTicker;
    /**
     * Army target chosen from BWAPI region conflict; armyBWTATarget below is the one chosen from
     * BWTA region conflict.
     */
    private Position armyGameTarget;
    private Position armyBWTATarget;
    private boolean mapHasIslands = false;
    private boolean mapIsIslands = false;
    private boolean mapIsMoney = false;

    //TODO: islands

    void initialize(Game game) {
        // mainOwnBase has to be set before BWTA.getBaseLocations().forEach(this::initBase),
        // because initBase measures each base's distance to it; allBases has to be filled before
        // the neutral-building loop, which picks among those bases.
        this.game = game;
        mainEnemyBase = null;
        mainOwnBase = BWTA.getStartLocation(game.self());
        game.getAllRegions().forEach(r -> allGameRegions.put(r.getID(), new GameRegionManager(game, r)));
        BWTA.getRegions().forEach(r -> allBWTARegions.put(r.getCenter().toTilePosition(), new BWTARegionManager(game, r)));
        BWTA.getBaseLocations().forEach(this::initBase);

        for (Unit neutral : CentralIntelligence.game.getStaticNeutralUnits()) {
            // Only destructible neutral buildings are handed to a base; invincible ones are
            // skipped.
            if (neutral.getInitialType().isBuilding() && !neutral.getInitialType().isInvincible()) {
                // Assign the destructible neutral building to the closest base.
                Optional<BaseManager> baseMaybe = allBases.stream().min(
                        Comparator.comparingDouble(
                                b -> b.getBaseLocation().getPosition().getApproxDistance(neutral.getInitialPosition())));
                // baseMaybe is empty only when BWTA reported no base locations at all.
                if (baseMaybe.isPresent()) {
                    baseMaybe.get().addStupidBuilding(neutral);
                    Logger.info("Adding neutral building " + neutral.getInitialType() + " to base " + baseMaybe.get() + ".");
                } else {
                    Logger.error("No base is closest to neutral building " + neutral.getInitialType());
                    assert false;
                }
            }
        }

        // Example: a mineral with 40 initial resources goes to stupidMinerals, one with 250 to
        // travelMinerals, and one with 1500 to neither list.
        for (Unit mineral : game.getStaticMinerals()) {
            if (mineral.getInitialResources() < 100) {
                stupidMinerals.add(mineral);
            } else if (mineral.getInitialResources() < 500) {
                travelMinerals.add(mineral);
            }
        }
        Logger.info("Found " + stupidMinerals.size() + " stupid minerals on the map.");
        Logger.info("Found " + travelMinerals.size() + " travel minerals on the map.");

        // Both army targets start at the own main so update always has a position to fall back on,
        // or at the map middle when BWTA found no start location.
        if (mainOwnBase != null) {
            armyGameTarget = mainOwnBase.getPosition();
            armyBWTATarget = mainOwnBase.getPosition();
        } else {
            Logger.warn("BWTA failed to find start location.");
            armyGameTarget = Utils.getPositionInMiddleOfMap();
            armyBWTATarget = Utils.getPositionInMiddleOfMap();
        }

        initIslands();
        initIsMoney();
    }

    Position getGameArmyTarget() {
        return armyGameTarget;
    }
    Position getBWTAArmyTarget() {
        return armyBWTATarget;
    }

    /**
     * A null base gives the map middle; a region with no chokepoints gives the region center;
     * otherwise the first chokepoint BWTA lists is used.
     */
    public Position getBaseChoke(BaseLocation base) {
        if (base != null) {
            List<Chokepoint> chokePoints = base.getRegion().getChokepoints();
            if (chokePoints.isEmpty()) {
                return base.getRegion().getCenter();
            } else {
                // Use the first choke only.
                return chokePoints.get(0).getCenter();
            }
        } else {
            return Utils.getPositionInMiddleOfMap();
        }
    }

    public Position getMainEnemyBasePosition() {
        if (mainEnemyBase != null) {
            return mainEnemyBase.getPosition();
        } else {
            return null;
        }
    }

    public TilePosition getMainEnemyChokeTile() {
        if (mainEnemyBase != null) {
            return getBaseChoke(mainEnemyBase).toTilePosition();
        } else {
            return null;
        }
    }

    public Position getMainChoke() {
        return getBaseChoke(mainOwnBase);
    }

    /**
     * Picks the other base whose region center is closest, in approximate straight-line pixels, to
     * the given base's choke; no ground path is measured. Returns null for a null base or when no
     * other base exists.
     */
    public BaseLocation getNearestBaseByGround(BaseLocation base) {
        if (base == null) {
            return null;
        }
        Position baseChoke = getBaseChoke(base);
        Optional<BaseLocation> natural = allBases.stream()
                .filter(b -> b.getBaseLocation() != base)
                .map(BaseManager::getBaseLocation)
                .min(Comparator.comparingDouble(b -> b.getRegion().getCenter().getApproxDistance(baseChoke)));
        if (natural.isPresent()) {
            // The chosen region center is asserted to lie more than 10 pixels from the choke.
            assert natural.get().getRegion().getCenter().getApproxDistance(baseChoke) > 10.0;
            return natural.get();
        } else {
            return null;
        }
    }

    void update() {
        // manageStrangeMinerals throttles itself by frame count, so it is called on every update.
        manageStrangeMinerals();

        // With the reset to 0, this block runs on every 21st call: the counter goes 1..21, and 21
        // > 20 triggers the work.
        if (++updateTicker > 20) {
            updateTicker = 0;

            // Each own unit is handed to both its BWAPI region manager and its BWTA region
            // manager; units with no BWAPI region or with an unknown tile skip that part.
            for (BotUnit bot : CentralIntelligence.allBotUnits) {
                Region r = bot.unitSelf.getRegion();
                if (r != null) {
                    int id = r.getID();
                    assert (allGameRegions.containsKey(id));
                    allGameRegions.get(id).haveBotUnit(bot);
                }
                TilePosition t = bot.unitSelf.getPosition().toTilePosition();
                if (!t.equals(TilePosition.Unknown)) {
                    bwta.Region bwtaRegion = BWTA.getRegion(t);
                    if (bwtaRegion != null) {
                        TilePosition key = bwtaRegion.getCenter().toTilePosition();
                        assert (allBWTARegions.containsKey(key));
                        allBWTARegions.get(key).haveBotUnit(bot);
                    } else {
                        Logger.debug(bot + " at " + t + " has no BWTA region.");
                    }
                }
            }
            allGameRegions.values().forEach(GameRegionManager::updateUnits);

            // Figure out where army should focus attack.
            Optional<GameRegionManager> gameConflict = allGameRegions.values().stream().filter(GameRegionManager::hasConflict).max(Comparator.comparingDouble(GameRegionManager::getConflict));
            if (gameConflict.isPresent()) {
                armyGameTarget = gameConflict.get().getCenter();
            } else {
                // Without any conflict, the last seen position of an arbitrary known enemy
                // building is used.
                Optional<EnemyUnit> enemy = CentralIntelligence.allEnemyUnits.stream().filter(e -> e.getUnitType().isBuilding()).findAny();
                if (enemy.isPresent()) {
                    armyGameTarget = enemy.get().lastSeenPosition;
                } else if (Weights.armyTargetMoveDelay <= 3) {
                    // If no enemy buildings are known, then move to scout target.
                    TilePosition scoutTarget = CentralIntelligence.centralScoutManager.peekScoutTarget();
                    if (scoutTarget != null) {
                        armyGameTarget = scoutTarget.toPosition();
                    } else {
                        armyGameTarget = Utils.getPositionInMiddleOfMap();
                    }
                }
            }

            // Periodically (or always, if configured) target the most vulnerable enemy building instead.
            if (Weights.attackWeakPoint || (CentralIntelligence.centralArmyManager.getArmyAdvantage() >= 1.0 && ((game.getFrameCount() / 4000) % 4 == 3))) {
                armyGameTarget = getDropTarget();
            }
            // getDropTarget returns null when no enemy building is known, so the target is rebuilt
            // from the scout target or the map middle.
            if (armyGameTarget == null) {
                // In case dropping backfires.
                TilePosition scoutTarget = CentralIntelligence.centralScoutManager.peekScoutTarget();
                if (scoutTarget != null) {
                    armyGameTarget = scoutTarget.toPosition();
                } else {
                    armyGameTarget = Utils.getPositionInMiddleOfMap();
                }
            }

            // Enemy units are placed by lastSeenPosition, so units out of sight still count toward
            // the region where they were last seen.
            for (EnemyUnit enemy : CentralIntelligence.allEnemyUnits) {
                Region r = game.getRegionAt(enemy.lastSeenPosition);
                if (r != null) {
                    int id = r.getID();
                    assert (allGameRegions.containsKey(id));
                    allGameRegions.get(id).haveEnemyUnit(enemy);
                }
                TilePosition t = enemy.lastSeenPosition.toTilePosition();
                if (!t.equals(TilePosition.Unknown)) {
                    bwta.Region bwtaRegion = BWTA.getRegion(t);
                    if (bwtaRegion != null) {
                        TilePosition key = bwtaRegion.getCenter().toTilePosition();
                        assert (allBWTARegions.containsKey(key));
                        allBWTARegions.get(key).haveEnemyUnit(enemy);
                    } else {
                        Logger.debug(enemy + " at " + t + " has no BWTA region.");
                    }
                }
            }
            // BWTA managers are refreshed only after both own and enemy units have been handed to
            // them in this round.
            allBWTARegions.values().forEach(BWTARegionManager::updateUnits);

            // Figure out where army should focus attack.
            Optional<BWTARegionManager> BWTAconflict = allBWTARegions.values().stream().filter(BWTARegionManager::hasConflict).max(Comparator.comparingDouble(BWTARegionManager::getConflict));
            if (BWTAconflict.isPresent()) {
                // BWTA conflicts report their own conflict position rather than the region center.
                armyBWTATarget = BWTAconflict.get().getConflictPosition();
            } else {
                // Any known enemy unit qualifies here, not only buildings; with no enemies known,
                // armyBWTATarget is left unchanged.
                Optional<EnemyUnit> enemy = CentralIntelligence.allEnemyUnits.stream().findAny();
                if (enemy.isPresent()) {
                    armyBWTATarget = enemy.get().lastSeenPosition;
                }
            }
        }
        // Runs on every 11th call; every manager runs updateBlur1 before any manager runs
        // updateBlur2.
        if (++blurTicker > 10) {
            blurTicker = 0;

            allGameRegions.values().forEach(GameRegionManager::updateBlur1);
            allGameRegions.values().forEach(GameRegionManager::updateBlur2);
            allBWTARegions.values().forEach(BWTARegionManager::updateBlur1);
            allBWTARegions.values().forEach(BWTARegionManager::updateBlur2);
        }
        // These per-manager updates run on every call, whatever the tickers say.
        allGameRegions.values().forEach(GameRegionManager::update);
        allBWTARegions.values().forEach(BWTARegionManager::update);
        allBases.forEach(BaseManager::update);
    }

    private void initBase(BaseLocation baseLocation) {
        // With no known main base, the base is recorded as ground-reachable at distance 0.
        boolean needAirToReach = false;
        double groundDistanceToMainBase = 0.0;
        if (mainOwnBase != null) {
            double groundDistanceToMainBase2 = baseLocation.getGroundDistance(mainOwnBase);
            Logger.info(" groundDistanceToMainBase=" + groundDistanceToMainBase2);
            // A negative ground distance is treated as unreachable by ground; the air distance is
            // then stored in its place, so getGroundDistanceToMainBase mixes both kinds of
            // distance.
            if (groundDistanceToMainBase2 < 0.0) {
                needAirToReach = true;
                groundDistanceToMainBase = baseLocation.getAirDistance(mainOwnBase);
            } else {
                groundDistanceToMainBase = groundDistanceToMainBase2;
            }
        }
        allBases.add(new BaseManager(baseLocation, needAirToReach, groundDistanceToMainBase));
    }

    private void initIslands() {
        List<BaseLocation> starts = BWTA.getStartLocations();
        List<BaseLocation> bases = BWTA.getBaseLocations();
        // Too few locations are only logged; the counting below still runs on whatever lists BWTA
        // returned.
        if (starts.size() < 2 || bases.size() < 2) {
            Logger.error("BWTA failed to find locations. starts=" + starts.size() + " bases=" + bases.size());
        }
        int otherIslandStarts = 0;
        int otherIslandBases = 0;
        if (starts.size() > 1) {
            // Counts the other start locations with no ground path from the first start location.
            for (int n = 1; n < starts.size(); n++) {
                double groundDistance = starts.get(0).getGroundDistance(starts.get(n));
                if (groundDistance < 0.0) {
                    otherIslandStarts++;
                }
            }
        }
        if (bases.size() > 0) {
            // Counts unordered pairs of bases with no ground path between them. Example: with
            // three bases where only base 2 is cut off, pairs (0,2) and (1,2) count, giving 2.
            for (int n = 0; n < bases.size(); n++) {
                for (int m = n + 1; m < bases.size(); m++) {
                    double groundDistance = bases.get(n).getGroundDistance(bases.get(m));
                    if (groundDistance < 0.0) {
                        otherIslandBases++;
                    }
                }
            }
        }
        // An unreachable start makes the map an island map, and any island map also counts as
        // having islands.
        mapIsIslands = otherIslandStarts > 0;
        mapHasIslands = otherIslandBases > 0 || mapIsIslands;
        if (mapIsIslands) {
            Logger.info("Map is an island-map!");
        } else if (mapHasIslands) {
            Logger.info("Map has islands!");
        }
    }

    private void initIsMoney() {
        // Sums the initial resources of all static minerals, giving 0 when there are none; the map
        // counts as money only above 1,000,000.
        int allTheMoney = game.getStaticMinerals().stream().map(Unit::getInitialResources).reduce(Integer::sum).orElse(0);
        mapIsMoney = allTheMoney > 1000000;
        Logger.info("Map has " + allTheMoney + " minerals in " + game.getStaticMinerals().size() + " units.");
    }

    private void manageStrangeMinerals() {
        // Works only on frames divisible by 100.
        if (game.getFrameCount() % 100 != 0) {
            return;
        }
        Iterator<Unit> iter = stupidMinerals.iterator();
        while (iter.hasNext()) {
            Unit mineral = iter.next();
            // The tile must also be visible, because BWAPI reports unseen units as not existing; a
            // mineral hidden only by fog stays in the list.
            if (!mineral.exists() && game.isVisible(mineral.getInitialTilePosition())) {
                iter.remove();
                Logger.info("Stupid mineral removed.");
            }
        }
        iter = travelMinerals.iterator();
        while (iter.hasNext()) {
            Unit mineral = iter.next();
            if (!mineral.exists() && game.isVisible(mineral.getInitialTilePosition())) {
                iter.remove();
                Logger.info("Travel mineral removed.");
            }
        }
    }

    void addEnemyBase(BaseManager base) {
        // Only the first enemy base found becomes the main; later ones just get flagged.
        if (mainEnemyBase == null) {
            mainEnemyBase = base.getBaseLocation();
        }
        base.setTakenByEnemy(true);
    }

    void addOwnBase(BaseManager base) {
        if (mainOwnBase == null) {
            mainOwnBase = base.getBaseLocation();
        }
        base.setTakenByMe(true);
    }

    void removeEnemyBase(BaseManager base) {
        base.setTakenByEnemy(false);
        // Ensure we still have a main enemy base.
        Optional<BaseManager> anyBase = allBases.stream().filter(BaseManager::getTakenByEnemy).findAny();
        if (anyBase.isPresent()) {
            mainEnemyBase = anyBase.get().getBaseLocation();
        } else {
            mainEnemyBase = null;
        }
    }

    void removeOwnBase(BaseManager base) {
        base.setTakenByMe(false);
        // Ensure we still have a main own base.
        Optional<BaseManager> anyBase = allBases.stream().filter(BaseManager::getTakenByMe).findAny();
        if (anyBase.isPresent()) {
            mainOwnBase = anyBase.get().getBaseLocation();
        } else {
            mainOwnBase = null;
        }
    }

    TilePosition findExpandBasePosition(boolean expandNow) {
        // Every base competes, taken or not, and the ranking rests entirely on fitnessForExpand;
        // the result is null only when allBases is empty.
        Optional<BaseManager> baseMaybe = allBases.stream().max(Comparator.comparing(BaseManager::fitnessForExpand));
        if (baseMaybe.isPresent()) {
            BaseManager base = baseMaybe.get();
            // Only a real expansion attempt notifies the base; a query with false, as
            // findForgeFirstPylonLocation makes, changes nothing.
            if (expandNow) {
                base.willAttemptToExpand();
            }
            return base.getTilePosition();
        } else {
            Logger.debug("Failed to find expansion position.");
        }
        return null;
    }

    BaseManager checkIfBaseLocation(TilePosition tile) {
        Iterator<BaseManager> iter = allBases.iterator();
        while (iter.hasNext()) {
            BaseManager base = iter.next();
            Logger.debug("Checking if base: " + tile.toString() + " vs " + base.getTilePosition().toString());
            // Matches the exact tile of the base location only, so a depot placed one tile off
            // gets null.
            if (base.getTilePosition().equals(tile)) {
                return base;
            }
        }
        Logger.debug("New resource depot is not on a base location.");
        return null;
    }

    GameRegionManager getGameRegionManagerFor(int id) {
        assert (allGameRegions.containsKey(id));
        return allGameRegions.get(id);
    }

    BWTARegionManager getBWTARegionManagerFor(TilePosition key) {
        assert (allBWTARegions.containsKey(key));
        return allBWTARegions.get(key);
    }

    double getMaxMissingDefence(UnitType type, double desiredDefence) {
        // For each defence point in own bases, the shortfall is scaled by getCountScale, and the
        // 0.0 seed keeps the result from going below zero. Example: desired 3, count 1, scale 2
        // gives 1.0.
        return allBases.stream()
                .filter(BaseManager::getTakenByMe)
                .flatMap(BaseManager::getDefencePointStream)
                .map(dp -> (desiredDefence - dp.getDefenseCount(type)) / dp.getCountScale())
                .reduce(0.0, Math::max);
    }

    TilePosition findDefenseBuildLocation(UnitType type, boolean preparingFor) {
        // In cannon-rush pylon mode the placer's stored tile is returned as is, even if null, with
        // no build-position search.
        if (CentralIntelligence.centralBuildingPlacer.buildCannonRushPylonsMode) {
            return CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt;
        }

        if (CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt != null) {
            return CentralIntelligence.centralBuildingPlacer.findBuildPosition(type, CentralIntelligence.centralBuildingPlacer.nextDefenciveBuildingAt, false);
        } else {
            // Otherwise the own defence point holding the fewest defences of this type is chosen.
            Optional<DefencePoint> defencePointMaybe = allBases.stream()
                    .filter(BaseManager::getTakenByMe)
                    .flatMap(BaseManager::getDefencePointStream)
                    .min(Comparator.comparing(dp -> dp.getDefenseCount(type)));
            if (defencePointMaybe.isPresent()) {
                DefencePoint defencePoint = defencePointMaybe.get();
                Logger.info("Building " + type + " at " + defencePoint + " which has " + defencePoint.getDefenseCount(type) + " defense already.");
                // The amount recorded as underway depends on race and on preparingFor: 600 for
                // Zerg, else 1200 when preparing and 300 when not.
                if (game.self().getRace() == Race.Zerg) {
                    assert !preparingFor;
                    defencePoint.addDefencesUnderway(600);
                } else {
                    defencePoint.addDefencesUnderway(preparingFor ? 1200 : 300);
                }
                return defencePoint.getDefenseTile();
            } else {
                Logger.info("Failed to find defense build position.");
            }
        }
        return null;
    }

    void emergencyRetreat() {
        allGameRegions.values().forEach(GameRegionManager::emergencyRetreat);
        allBases.forEach(BaseManager::emergencyRetreat);
    }

    public Optional<BaseManager> getFurthestEnemyBaseManagerForRunby() {
        // For bases that need air to reach, this compares air distances, because initBase stored
        // those in place of ground distances.
        return allBases.stream()
                .filter(BaseManager::getTakenByEnemy)
                .max(Comparator.comparingDouble(BaseManager::getGroundDistanceToMainBase));
    }

    Optional<BaseManager> getBestRunbyBaseManager() {
        return allBases.stream().filter(BaseManager::fitForRunby).max(Comparator.comparing(BaseManager::fitnessForRunby));
    }

    Position getBestScanLocation() {
        // The base scanned longest ago wins, and reportScan is called on it before its position is
        // returned.
        Optional<BaseManager> base = allBases.stream().max(Comparator.comparingInt(BaseManager::getTimeSinceScan));
        if (base.isPresent()) {
            base.get().reportScan();
            return base.get().getTilePosition().toPosition();
        } else {
            // Reached only when no bases exist.
            return CentralIntelligence.centralArmyManager.getArmyTarget(null);
        }
    }

    List<Unit> getAllStupidBuildings() {
        // These are the destructible neutral buildings assigned at initialize to bases now taken
        // by me.
        return allBases.stream()
                .filter(BaseManager::getTakenByMe)
                .map(BaseManager::getStupidBuildings)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    boolean isMainBaseInDanger() {
        if (mainOwnBase != null) {
            // Converts the main base tile to its BWTA region and then to the center-tile key used
            // by allBWTARegions.
            return getBWTARegionManagerFor(BWTA.getRegion(mainOwnBase.getTilePosition()).getCenter().toTilePosition()).isInDanger();
        } else {
            return false;
        }
    }

    public void fastestMapWorkaround() {
        // Only valid on frame 0, which is asserted; adds the main own base through centralSelf if
        // it is not yet flagged as taken by me.
        assert (game.getFrameCount() == 0);
        for (BaseManager baseManager : allBases) {
            if (baseManager.getBaseLocation() == mainOwnBase && !baseManager.getTakenByMe()) {
                CentralIntelligence.centralSelf.addOwnBase(baseManager);
                Logger.warn("fastest-map workaround; mainOwnBase not taken at end of frame 0 so add it.");
            }
        }
    }

    /**
     * Returns a pylon location around the main enemy base for the given cannon-rush placement.
     */
    public TilePosition findCannonRushPylonLocation(int placement) {
        // Every placement builds on the enemy main, so nothing can be computed until one is known.
        if (mainEnemyBase == null) {
            return null;
        }
        if (placement == 1) {
            return getHiddenSpotInEnemyMain();
        } else if (placement == 2) {
            TilePosition basePos = mainEnemyBase.getTilePosition();
            TilePosition chokePos = getMainEnemyChokeTile();
            if (basePos == null || chokePos == null) {
                return null;
            }
            // Between the enemy main base and its choke, three quarters of the way towards the choke.
            int x = Math.round((basePos.getX() + 2.0f + chokePos.getX() * 3.0f) / 4.0f);
            int y = Math.round((basePos.getY() + 1.0f + chokePos.getY() * 3.0f) / 4.0f);
            return new TilePosition(x, y);
        } else if (placement == 3) {
            // At enemy main choke.
            return getMainEnemyChokeTile();
        } else if (placement == 4) {
            // Between the enemy natural and the middle of the map, close to the natural.
            BaseLocation mainEnemyNaturalBase = getNearestBaseByGround(mainEnemyBase);
            if (mainEnemyNaturalBase == null) {
                return null;
            }
            TilePosition basePos = mainEnemyNaturalBase.getTilePosition();
            TilePosition middleOfMap = Utils.getTilePositionInMiddleOfMap();
            if (basePos == null || middleOfMap == null) {
                return null;
            }
            // Weights the offset natural 3.5 to 1 against the map middle. Example: natural
            // (20,100), middle (64,64) gives x = round(141 / 4.5) = 31 and y = round(417.5 / 4.5)
            // = 93.
            int x = Math.round(((basePos.getX() + 2.0f) * 3.5f + middleOfMap.getX()) / 4.5f);
            int y = Math.round(((basePos.getY() + 1.0f) * 3.5f + middleOfMap.getY()) / 4.5f);
            return new TilePosition(x, y);
        } else if (placement == 5) {
            // Just outside the enemy natural's choke that is furthest from the enemy main.
            BaseLocation mainEnemyNaturalBase = getNearestBaseByGround(mainEnemyBase);
            if (mainEnemyNaturalBase == null) {
                return null;
            }
            TilePosition basePos = mainEnemyNaturalBase.getTilePosition();
            // Picks the natural's chokepoint whose center is farthest, in approximate distance,
            // from the enemy main position.
            Chokepoint naturalChoke = mainEnemyNaturalBase.getRegion().getChokepoints().stream().max(Comparator.comparingDouble(c -> mainEnemyBase.getPosition().getApproxDistance(c.getCenter()))).orElse(null);
            if (naturalChoke == null) {
                return null;
            }
            TilePosition chokePos = naturalChoke.getCenter().toTilePosition();
            if (basePos == null || chokePos == null) {
                return null;
            }
            // Extends half the base-to-choke vector beyond the choke, plus a (2, 1) offset.
            // Example: base (20,100), choke (30,90) gives x = round(30 + 2 + 5) = 37 and y =
            // round(90 + 1 - 5) = 86.
            int x = Math.round(chokePos.getX() + 2.0f + (chokePos.getX() - basePos.getX()) * 0.5f);
            int y = Math.round(chokePos.getY() + 1.0f + (chokePos.getY() - basePos.getY()) * 0.5f);
            return new TilePosition(x, y);
        } else {
            // At the closest free expansion reachable by ground from the enemy main, pulled a quarter of the way
            // towards the enemy main choke.
            Optional<BaseManager> baseMaybe = allBases.stream()
                    .filter(b -> !b.getTakenByEnemy() && !b.getTakenByMe() && mainEnemyBase.getGroundDistance(b.getBaseLocation()) > 0.0)
                    .min(Comparator.comparing(b -> mainEnemyBase.getGroundDistance(b.getBaseLocation())));
            if (!baseMaybe.isPresent()) {
                return null;
            }
            TilePosition expandPos = baseMaybe.get().getTilePosition();
            // Never null here, because mainEnemyBase was checked above.
            TilePosition chokePos = getMainEnemyChokeTile();
            int x = Math.round(((expandPos.getX() + 2.0f) * 3.0f + chokePos.getX()) / 4.0f);
            int y = Math.round(((expandPos.getY() + 1.0f) * 3.0f + chokePos.getY()) / 4.0f);
            return new TilePosition(x, y);
        }
    }

    /**
     * Returns a position for the first pylon when forge rushing, between the expansion (or main base) position
     * and the main choke.
     */
    public TilePosition findForgeFirstPylonLocation() {
        // The expansion query passes false, so no base is told that an expansion is being
        // attempted.
        TilePosition expandPos = findExpandBasePosition(false);
        if (CentralIntelligence.centralBuildingPlacer.forgeFirstPlacement == 1 && mainOwnBase != null) {
            expandPos = mainOwnBase.getTilePosition();
        }
        TilePosition chokePos = getMainChoke().toTilePosition();
        // The same 3 to 1 weighting toward the offset base tile as in placement 0. Example: base
        // (40,40), choke (48,36) gives x = round(174 / 4) = 44 (43.5 rounds up) and y = round(159
        // / 4) = 40.
        int x = Math.round(((expandPos.getX() + 2.0f) * 3.0f + chokePos.getX()) / 4.0f);
        int y = Math.round(((expandPos.getY() + 1.0f) * 3.0f + chokePos.getY()) / 4.0f);
        return new TilePosition(x, y);
    }

    public Position getMainBasePosition() {
        if (mainOwnBase != null) {
            return mainOwnBase.getPosition();
        } else {
            return null;
        }
    }

    Position getMainWorkers() {
        if (mainOwnBase != null) {
            // Uses the base's tile corner converted to pixels, unlike getMainBasePosition, which
            // returns the BWTA position.
            return mainOwnBase.getTilePosition().toPosition(); // Where to put the workers.
        } else {
            return Utils.getPositionInMiddleOfMap();
        }
    }

    public boolean getMapHasIslands() {
        return false;
    }

    public boolean getMapIsIslands() {
        return false;
    }

    public boolean getMapIsMoney() {
        return mapIsMoney;
    }

    public boolean getMapHasTravelMinerals() {
        // Reflects pruning by manageStrangeMinerals, so this turns false once every travel mineral
        // has been seen gone.
        return !travelMinerals.isEmpty();
    }

    Unit checkForNearbyStupidMinerals(BotUnit bot) {
        // A squared distance under 200000 means within about 447 pixels; if several qualify, any
        // one of them is returned.
        Optional<Unit> mineral = stupidMinerals.stream().filter(u -> bot.getVectorDistanceSquared(u.getInitialPosition()) < 200000.0).findAny();
        if (mineral.isPresent()) {
            Logger.info("Found stupid mineral at " + mineral.get().getInitialPosition().toString() + " at squared-distance " + bot.getVectorDistanceSquared(mineral.get().getInitialPosition()));
            return mineral.get();
        }
        return null;
    }

    /**
     * Returns the position of the enemy building with the highest vulnerability, in which to attempt a drop.
     */
    Position getDropTarget() {
        boolean dropRandomly = false;
        if (dropRandomly) {
            ArrayList<Position> buildAroundList = new ArrayList<>(CentralIntelligence.allEnemyUnits.stream()
                    .filter(e -> e.getUnitType().isBuilding())
                    .map(e -> e.lastSeenPosition)
                    .collect(Collectors.toList()));
            Collections.shuffle(buildAroundList);
            if (buildAroundList.isEmpty()) {
                return null;
            }
            return buildAroundList.get(0);
        } else {
            // Pick the enemy building in the most vulnerable region.
            Optional<EnemyUnit> targetMaybe = CentralIntelligence.allEnemyUnits.stream().filter(e -> e.getUnitType().isBuilding()).max(Comparator.comparingDouble(e -> getPositionVulnerability(e.lastSeenPosition)));
            if (targetMaybe.isPresent()) {
                return targetMaybe.get().lastSeenPosition;
            } else {
                return null;
            }
        }
    }

    private TilePosition getHiddenSpotInEnemyMain() {
        if (mainEnemyBase == null) {
            return null;
        }
        // Breadth-first flood fill from the enemy base tile, scoring every reached tile and
        // keeping the best one.
        TilePosition basePos = mainEnemyBase.getTilePosition();
        TilePosition chokePos = getMainEnemyChokeTile();
        // The base point is the base tile offset by (2, 1), the same offset the pylon formulas
        // use.
        Vector2f baseVector = new Vector2f(basePos.getX() + 2, basePos.getY() + 1);
        Vector2f chokeVector = new Vector2f(chokePos.getX(), chokePos.getY());
        TilePosition bestTile = basePos;
        Set<String> visited = new HashSet<>();
        Queue<TilePosition> toSearch = new ArrayDeque<>();
        float bestScore = Float.NEGATIVE_INFINITY;
        toSearch.add(bestTile);
        visited.add(bestTile.toString());
        while (!toSearch.isEmpty()) {
            TilePosition tile = toSearch.remove();
            Vector2f tileVector = new Vector2f(tile.getX(), tile.getY());
            Vector2f distanceBase = new Vector2f();
            distanceBase.sub(tileVector, baseVector);
            Vector2f distanceChoke = new Vector2f();
            distanceChoke.sub(tileVector, chokeVector);
            // Score 0 means exactly 20 tiles from the base point and 22 from the choke; deviations
            // cost 1 per tile from the base and 0.85 per tile from the choke. Example: 15 from
            // base and 25 from choke gives -5 - 2.55 = -7.55.
            float score = Math.abs(20.0f - distanceBase.length()) * -1.0f + Math.abs(distanceChoke.length() - 22.0f) * -0.85f;
            // A strict comparison keeps the first tile found when scores tie; the start tile is
            // always scored, even though it is never checked for buildability.
            if (score > bestScore) {
                bestScore = score;
                bestTile = tile;
                Logger.info("New best hidden tile: " + tile.toString() + " score=" + score);
            }
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    // Only the four edge neighbours are followed; diagonals are skipped.
                    if (Math.abs(x) + Math.abs(y) != 1) {
                        continue;
                    }
                    TilePosition newTile = new TilePosition(tile.getX() + x, tile.getY() + y);
                    // Visited tiles are keyed by their string form, and the fill spreads only
                    // through tiles with no building type, that are buildable and fully walkable.
                    if (newTile.isValid(game) && visited.add(newTile.toString())) {
                        TileInfo tileInfo = CentralIntelligence.centralMapHandler.tileInfoGrid.getTileInfo(newTile.getX(), newTile.getY());
                        if (tileInfo.getBuildingType() == 0 && tileInfo.isBuildable() && tileInfo.isFullyWalkable()) {
                            toSearch.add(newTile);
                        }
                    }
                }
            }
        }
        return bestTile;
    }

    private float getPositionVulnerability(Position position) {
        Region r = game.getRegionAt(position);
        if (r != null) {
            int id = r.getID();
            assert (allGameRegions.containsKey(id));
            return allGameRegions.get(id).getVulnerability();
        } else {
            // Positions outside any BWAPI region score Float.MIN_VALUE.
            return Float.MIN_VALUE;
        }
    }
}
