/*
 * Assigns army units to missions and keeps army-wide state for the bot. update() runs every tick.
 * On each tick it advances the big-drop state machine, refreshes the stupidBuildings list and
 * moves the army's front-line target. On a short random interval it also recomputes unit needs,
 * army strengths, emergency status and cloak detection. getMission, getArmyTarget and canUseBot
 * read that cached state to hand out missions and positions, and canUseBot uses up the needed-unit
 * counts as it accepts units. Other managers query needs, emergencies, army advantage and drop
 * state through the getters.
 */
package ixrito;

import bwapi.Game;
import bwapi.Position;
import bwapi.Race;
import bwapi.Unit;
import bwapi.UnitType;
import bwapi.UpgradeType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.pmw.tinylog.Logger;

/**
 * Overrides the MissionProvider hooks initialize, getMission, canUseBot and update, so every
 * decision below depends on update having refreshed the cached strengths and counts.
 */
public class CentralArmyManager extends MissionProvider {
    /**
     * The drop cycles INACTIVE to LOADING to DROPPING and back to INACTIVE. update moves to the
     * next state only when bigDropTimer reaches zero.
     */
    enum BigDropState {
        INACTIVE, LOADING, DROPPING
    }

    private final Random rand = new XORShiftRandom();
    private List<Unit> stupidBuildings = new ArrayList<>();
    Position lastAttackTarget = null;
    /**
     * Counts down once per update and resets to 300–399. GuardAreaMission durations are derived
     * from it, so guards started close together expire at similar times.
     */
    private int attackTimer = 500;
    /**
     * Starts at 40, so the first recompute of needs and strengths happens after 40 updates; until
     * then all strengths read as zero.
     */
    private int neededUnitsTimer = 40;
    private int neededDetectors = 0;
    private int neededMedics = 0;
    /**
     * Negative means SCVs are not wanted, which also lets getMission release worker bots. The
     * starting -1 holds until the first recompute.
     */
    private int neededSCVs = -1;
    private int neededTransports = 0;
    private int emergencyDefenseTimer = 0;
    private int emergencyRecruitTimer = 0;
    private int defendPositionTimer = 0;
    private double playerArmyStrengthAir = 0.0;
    private double playerArmyStrengthGround = 0.0;
    private double enemyArmyStrengthAir = 0.0;
    private double enemyArmyStrengthGround = 0.0;
    private boolean enemyHasCloak = false;
    /** A position to defend, with high priority */
    private Position defendPosition = null;
    private boolean neverRetreat = false;
    /**
     * Starts true, so the army holds at the retreat position until its total strength first
     * reaches Weights.nextWaveArmyStrength.
     */
    private boolean awaitNextAttackWave = true;
    /** The position that the bots think is the current front line */
    private Position currentArmyTarget = Position.None;
    private int bigDropTimer = 0;
    private BigDropState bigDropState = BigDropState.INACTIVE;
    /** Target position of the current big drop */
    private Position bigDropTarget = null;

    @Override
    void initialize(Game game) {
        super.initialize(game);
        // The front line starts at the map middle, and update then steps it gradually toward the
        // game's army target.
        currentArmyTarget = Utils.getPositionInMiddleOfMap();
    }

    @Override
    Optional<BotMission> getMission(BotUnit bot) {
        // Worker bots take this path only when no emergency recruitment is active and SCVs are not
        // wanted, and then only half the time. Half of those attack a random stupidBuilding and
        // the rest get no mission.
        if (!recruitEmergencyDefense() && bot.isWorkerType() && rand.nextBoolean() && neededSCVs < 0) {
            if (!stupidBuildings.isEmpty() && rand.nextBoolean()) {
                return Optional.of(new AttackNeutralMission(stupidBuildings.get(rand.nextInt(stupidBuildings.size()))));
            }
            return Optional.empty();
        }
        // When no enemy units are known, a bot attacks a stupidBuilding with a chance of one in
        // four, from two coin flips.
        if (CentralIntelligence.allEnemyUnits.isEmpty() && rand.nextBoolean() && !stupidBuildings.isEmpty()
                && rand.nextBoolean()) {
            return Optional.of(new AttackNeutralMission(stupidBuildings.get(rand.nextInt(stupidBuildings.size()))));
        }
        // Runbys are skipped only during an emergency with player strength under 2000. For
        // example, bot fitness 0.8 times base fitness 1.5 gives 1.2, which is above 1.0, so the
        // runby is taken.
        if ((!isEmergency() || !(getPlayerArmyStrength(1.0) < 2000.0)) && rand.nextBoolean() && bot.canDoRunby()) {
            Optional<BaseManager> baseMaybe = CentralIntelligence.centralRegionHandler.getBestRunbyBaseManager();
            if (baseMaybe.isPresent() && bot.getRunbyFitness() * baseMaybe.get().fitnessForRunby() > 1.0) {
                return Optional.of(new RunByMission(bot, baseMaybe.get()));
            }
        }
        // Bots that never retreat guard the army target for attackTimer plus 5 to 29 updates.
        // Island maps skip this path.
        if (bot.neverRetreat() && !CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
            return Optional.of(new GuardAreaMission(getArmyTarget(bot.unitSelf.getPosition()),
                    attackTimer + 5 + rand.nextInt(25), getClusterScale()));
        }
        if (!stupidBuildings.isEmpty() && rand.nextFloat() < 0.15) {
            return Optional.of(new AttackNeutralMission(stupidBuildings.get(rand.nextInt(stupidBuildings.size()))));
        }
        return Optional.of(new FollowClusterMission());
    }

    /**
     * Priority order: while loading for a drop, units gather at the main workers. Next comes any
     * defend position. Next, a weak army or one waiting for the next wave falls back to the
     * retreat position. Otherwise the army goes to the front line.
     */
    Position getArmyTarget(Position sourcePosition) {
        if (bigDropState == BigDropState.LOADING) {
            return CentralIntelligence.centralRegionHandler.getMainWorkers();
        }
        if (defendPosition != null) {
            return getDefendOrAttackPosition(sourcePosition);
        }
        if (getArmyAdvantage() < 0.5 || awaitNextAttackWave) {
            return getRetreatPosition();
        }
        return currentArmyTarget;
    }

    /**
     * Against a single enemy, and only once attacking is allowed, a known enemy building that is
     * closer to the source than the defend position becomes the target instead.
     */
    Position getDefendOrAttackPosition(Position sourcePosition) {
        if (awaitNextAttackWave || sourcePosition == null || game.enemies().size() > 1) {
            return defendPosition;
        }
        // Picks the nearest enemy building for which isArmyType(true, true) is false, by squared
        // distance from the source position.
        Optional<EnemyUnit> target = CentralIntelligence.allEnemyUnits.stream()
                .filter(e -> !e.isArmyType(true, true) && e.getUnitType().isBuilding())
                .min(Comparator.comparing(e -> e.getVectorDistanceSquared(sourcePosition)));
        if (target.isPresent()
                && sourcePosition.getApproxDistance(defendPosition) > sourcePosition
                        .getApproxDistance(target.get().lastSeenPosition)) {
            return target.get().lastSeenPosition;
        }
        return defendPosition;
    }

    double getClusterScale() {
        // Scale is the inverse of army advantage clamped to 0.6–1.3. For example, an advantage of
        // 2.0 gives 0.5, clamped to 0.6, then times 0.75 while defending gives 0.45.
        double clusterScale = 1.0 / getArmyAdvantage();
        clusterScale = Math.min(Math.max(0.6, clusterScale), 1.3);
        if (defendPosition != null) {
            clusterScale *= 0.75;
        }
        if (bigDropState == BigDropState.DROPPING) {
            // While dropping, the scale is made almost zero.
            clusterScale *= 0.001;
        }
        clusterScale *= Weights.enemy_strength_cluster;
        return clusterScale;
    }

    @Override
    boolean canUseBot(BotUnit bot) {
        if (bot.isIncontrollableType()) {
            return false;
        }
        if (bot.unitSelf.getType().isDetector() && bot.unitSelf.getType().canMove() && neededDetectors > 0
                && bot.unitSelf.getType() != UnitType.Terran_Vulture_Spider_Mine) {
            --neededDetectors;
            return true;
        }
        if (neededSCVs > 0 && bot.unitSelf.getType() == UnitType.Terran_SCV) {
            --neededSCVs;
            return true;
        }
        return bot.isArmyType(false, false);
    }

    @Override
    void update() {
        super.update();
        // The timer ticks down first, and a state changes only on the update where it is already
        // zero. A drop needs at least 3 transports plus research. LOADING lasts 1600 updates,
        // DROPPING lasts 2500, then there is a 4000-update cooldown. A missing target retries
        // after 400 updates, and missing transports or research after 1000.
        if (bigDropTimer > 0) {
            bigDropTimer--;
        } else if (bigDropState == BigDropState.DROPPING) {
            bigDropState = BigDropState.INACTIVE;
            bigDropTarget = null;
            bigDropTimer = 40 * 100;
        } else if (bigDropState == BigDropState.INACTIVE) {
            if (CentralIntelligence.centralStrategyHandler.haveAtLeast(3, game.self().getRace().getTransport())
                    && hasTransportResearch()) {
                bigDropTarget = CentralIntelligence.centralRegionHandler.getDropTarget();
                if (bigDropTarget != null) {
                    bigDropState = BigDropState.LOADING;
                    bigDropTimer = 40 * 40;
                } else {
                    bigDropTimer = 400;
                }
            } else {
                bigDropTimer = 1000;
            }
        } else if (bigDropState == BigDropState.LOADING) {
            bigDropState = BigDropState.DROPPING;
            bigDropTimer = 2500;
        }

        // The stupidBuildings list is refreshed once every 500 frames, on frame 34 of each cycle.
        if (game.getFrameCount() % 500 == 34) {
            stupidBuildings = CentralIntelligence.centralRegionHandler.getAllStupidBuildings();
        }

        if (game.getFrameCount() % Weights.armyTargetMoveDelay == 0) {
            // Below 340 supply the front line moves one step of 5 toward the next target per move
            // delay. At or above 340 it jumps straight to the game target.
            if (game.self().supplyUsed() < 340) {
                // Move towards enemy, interpolate slowly so we don't move too erratically
                Position nextArmyTarget = CentralIntelligence.centralRegionHandler.getGameArmyTarget();
                Optional<Cluster<EnemyUnit>> strongestEnemyCluster = CentralIntelligence.centralClusterHandler
                        .getStrongestEnemyCluster(false);
                Optional<Cluster<BotUnit>> strongestPlayerCluster = CentralIntelligence.centralClusterHandler
                        .getStrongestPlayerCluster(false);
                // When the strongest enemy cluster scores more than twice the strongest own
                // cluster, the target becomes the own cluster's average position. With advantage
                // under 0.75, the front line snaps there before the step.
                if (strongestEnemyCluster.isPresent() && strongestPlayerCluster.isPresent()
                        && strongestEnemyCluster.get().getCombatScore(false) > strongestPlayerCluster.get()
                                .getCombatScore(false) * 2.0) {
                    nextArmyTarget = strongestPlayerCluster.get().getAveragePosition();
                    if (getArmyAdvantage() < .75) {
                        // Move the army retreat point to our own strongest cluster
                        currentArmyTarget = nextArmyTarget;
                    }
                }
                currentArmyTarget = Utils.getPositionTowards(currentArmyTarget, nextArmyTarget, 5.f);
            } else {
                currentArmyTarget = CentralIntelligence.centralRegionHandler.getGameArmyTarget();
            }
        }

        if (emergencyDefenseTimer > 0) {
            --emergencyDefenseTimer;
        }
        if (emergencyRecruitTimer > 0) {
            --emergencyRecruitTimer;
        }
        // The defend position is dropped every 200–399 updates, so it lasts only while
        // requestDefence keeps setting it.
        if (--defendPositionTimer <= 0) {
            defendPositionTimer = 200 + rand.nextInt(200);
            defendPosition = null;
        }
        if (--attackTimer <= 0) {
            attackTimer = 300 + rand.nextInt(100);
        }
        if (--neededUnitsTimer <= 0) {
            neededUnitsTimer = 20 + rand.nextInt(10);
            // For example, 100 bots with 1 detector gives round(2 + 0.25 - 1) = 1. Zerg and known
            // enemy cloak add one each. A Terran with 3 comsats subtracts round(1.5) = 2.
            neededDetectors = Math.round(
                    ((float) botUnits.size() / 50f) + .25f - botUnits.stream().filter(b -> b.unitSelf.getType().isDetector()).count());
            if (game.self().getRace() == Race.Zerg) {
                ++neededDetectors;
            }
            if (enemyHasCloak) {
                ++neededDetectors;
            }
            if (game.self().getRace() == Race.Terran) {
                neededDetectors -= Math.round(0.5f * Utils.numberOfCompleted(UnitType.Terran_Comsat_Station));
            }
            // findAvailableDetectors offers at most one detector per recompute.
            if (neededDetectors > 0) {
                findAvailableDetectors();
            }
            // For example, 21 organic non-worker bots, 1 medic and none in production gives
            // round((21 - 1.5) / 5 - 1) = round(2.9) = 3.
            neededMedics = Math.round(
                    (botUnits.stream().filter(b -> b.unitSelf.getType().isOrganic() && !b.isWorkerType()).count() - 1.5f) / 5f
                            - botUnits.stream().filter(b -> b.unitSelf.getType() == UnitType.Terran_Medic).count()
                            - CentralIntelligence.centralProductionManager.isBuildingCount(UnitType.Terran_Medic));
            // Counts ground movers across all bot units, not only this manager's. For example, 44
            // of them with no transports gives (44 - 12) / 16 = 2.
            neededTransports = Math.round(
                    (CentralIntelligence.allBotUnits.stream().filter(b -> !b.getUnitType().isFlyer() && b.getUnitType().canMove()).count() - 12f) / 16f
                            - botUnits.stream().filter(b -> b.getUnitType() == game.self().getRace().getTransport()).count()
                            - CentralIntelligence.centralProductionManager.isBuildingCount(game.self().getRace().getTransport()));
            if (game.self().getRace() == Race.Terran) {
                // For example, 9 mechanical bots and 1 SCV gives round((9 - 0.5) / 4 - 1) =
                // round(1.125) = 1. Races other than Terran get -1, so their workers are never
                // requested.
                neededSCVs = Math
                        .round((botUnits.stream().filter(b -> b.unitSelf.getType().isMechanical()).count() - .5f)
                                / 4f - botUnits.stream().filter(b -> b.unitSelf.getType() == UnitType.Terran_SCV).count());
            } else {
                neededSCVs = -1;
            }
            // Strength sums cover all bot units and all known enemy units, not only the units this
            // manager holds.
            playerArmyStrengthAir = CentralIntelligence.allBotUnits.stream().filter(b -> b.getUnitType().isFlyer())
                    .mapToDouble(CombatSim::getGenericCombatStrengthInArmy).sum();
            playerArmyStrengthGround = CentralIntelligence.allBotUnits.stream().filter(b -> !b.getUnitType().isFlyer())
                    .mapToDouble(CombatSim::getGenericCombatStrengthInArmy).sum();
            enemyArmyStrengthAir = CentralIntelligence.allEnemyUnits.stream().filter(e -> e.getUnitType().isFlyer())
                    .mapToDouble(CombatSim::getGenericCombatStrengthInArmy).sum();
            enemyArmyStrengthGround = CentralIntelligence.allEnemyUnits.stream().filter(e -> !e.getUnitType().isFlyer())
                    .mapToDouble(CombatSim::getGenericCombatStrengthInArmy).sum();
            if (game.enemies().size() > 1) {
                // With several enemies, count only part of their combined army strength
                double ffaScale = 1.0 / (game.enemies().size() * 0.6);
                enemyArmyStrengthAir *= ffaScale;
                enemyArmyStrengthGround *= ffaScale;
            }
            // For example, enemy strength 1000 against player strength 400 gives 500 > 400, and
            // 1000 is above 300, so an emergency starts. A minor enemy force below 300 never
            // triggers it.
            if (getEnemyArmyStrength(0.15) * 0.5 > getPlayerArmyStrength(0.15) && getEnemyArmyStrength(0.0) > 300.0) {
                Logger.debug("Emergency retreat, small army!");
                emergencyDefenseTimer = 600;
                // When the main base is in danger and this manager holds fewer bots than the
                // worker manager claims, the retreat is called only on a one-in-five roll.
                if (CentralIntelligence.centralRegionHandler.isMainBaseInDanger()
                        && botUnits.size() < CentralIntelligence.centralWorkerManager.getClaimedBots().size()) {
                    emergencyRecruitTimer = 0;
                    if (rand.nextInt(5) == 0) {
                        CentralIntelligence.centralRegionHandler.emergencyRetreat();
                    }
                } else {
                    CentralIntelligence.centralRegionHandler.emergencyRetreat();
                    emergencyRecruitTimer = 0;
                }
            }

            // Hysteresis: an emergency sets the flag, and it clears only once total strength
            // reaches the wave threshold. In between, the flag keeps its value.
            if (isEmergency()) {
                awaitNextAttackWave = true;
            } else if ((playerArmyStrengthAir + playerArmyStrengthGround) >= Weights.nextWaveArmyStrength) {
                awaitNextAttackWave = false;
            }

            // Once enemy cloak is seen, the flag stays set, so the production boosts below are
            // applied only once.
            if (!enemyHasCloak
                    && CentralIntelligence.allEnemyUnits.stream()
                            .anyMatch(e -> e.type.hasPermanentCloak()
                                    || e.type == UnitType.Terran_Vulture_Spider_Mine
                                    || e.type == UnitType.Zerg_Lurker
                                    || e.type == UnitType.Zerg_Lurker_Egg
                                    || e.unitSelf.isCloaked())) {
                enemyHasCloak = true;
                if (CentralIntelligence.centralStrategyHandler.getCurrentStrategyReacts()) {
                    Logger.info("Reacting to enemy has cloak!");
                    if (game.self().getRace() == Race.Protoss) {
                        Weights.addBoostRecursive(UnitType.Protoss_Observer, 0.3, 0.2);
                        Weights.addBoostRecursive(UnitType.Protoss_Photon_Cannon, 0.2, 0.1);
                    } else if (game.self().getRace() == Race.Terran) {
                        Weights.addBoostRecursive(UnitType.Terran_Comsat_Station, 0.3, 0.2);
                        Weights.addBoostRecursive(UnitType.Terran_Missile_Turret, 0.2, 0.1);
                        Weights.addBoostRecursive(UnitType.Terran_Science_Vessel, 0.2, 0.1);
                    } else if (game.self().getRace() == Race.Zerg) {
                        Weights.addBoostRecursive(UpgradeType.Pneumatized_Carapace, 0.2, 0.1);
                    }
                }
            }
            // Never retreating also holds on island maps. Otherwise it needs minerals plus twice
            // the gas above 2000 and supply above 360.
            neverRetreat = (game.self().minerals() + game.self().gas() * 2 > 2000 && game.self().supplyUsed() > 360)
                    || CentralIntelligence.centralRegionHandler.getMapIsIslands();
        }
    }

    /**
     * @return true if the race's transport has the upgrades needed for a big
     *         drop, false otherwise
     */
    private boolean hasTransportResearch() {
        if (game.self().getRace() == Race.Protoss) {
            if (game.self().getUpgradeLevel(UpgradeType.Gravitic_Drive) > 0) {
                return true;
            }
            return false;
        } else if (game.self().getRace() == Race.Zerg) {
            if (game.self().getUpgradeLevel(UpgradeType.Pneumatized_Carapace) > 0
                    && game.self().getUpgradeLevel(UpgradeType.Ventral_Sacs) > 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void findAvailableDetectors() {
        // Searches all bot units for any moving detector that is free for work, and hands the
        // first one found to offerUnit.
        Optional<BotUnit> detectorMaybe = CentralIntelligence.allBotUnits.stream()
                .filter(b -> b.unitSelf.getType().canMove() && b.unitSelf.getType().isDetector())
                .filter(BotUnit::isFreeForWork).findAny();
        if (detectorMaybe.isPresent()) {
            BotUnit detector = detectorMaybe.get();
            offerUnit(detector);
        }
    }

    void addOwnBase(BaseManager base) {
    }

    void removeOwnBase(BaseManager base) {
    }

    int getNeededDetectors() {
        return neededDetectors;
    }

    int getNeededMedics() {
        return neededMedics;
    }

    int getNeededTransports() {
        return neededTransports;
    }

    public boolean getEnemyHasCloak() {
        return enemyHasCloak;
    }

    boolean buildEmergencyDefense() {
        if (emergencyDefenseTimer > 0) {
            return true;
        }
        return false;
    }

    boolean recruitEmergencyDefense() {
        if (emergencyRecruitTimer > 0) {
            return true;
        }
        return false;
    }

    public boolean isEmergency() {
        // Either timer still running counts as an emergency, so isEmergency stays true until both
        // have run out.
        if (emergencyDefenseTimer + emergencyRecruitTimer > 0) {
            return true;
        }
        return false;
    }

    /**
     * Calculates expected power difference between army while taking unit
     * production into account
     * 
     * @return player army power / enemy army power
     */
    double getArmyAdvantage() {
        // Both sides are floored at 600, which avoids division by zero and keeps small armies near
        // 1.0. For example, player 300 against enemy 1200 gives 600 / 1200 = 0.5.
        return Math.max(600.0, getPlayerArmyStrength(1.0)) / Math.max(600.0, getEnemyArmyStrength(1.0));
    }

    /**
     * @return Fraction (0.0 – 1.0) of the current enemy army that is airborne.
     */
    public double getEnemyAirGroundRatio() {
        // The denominator is floored at 1, so with no known enemy army the ratio is 0.
        return enemyArmyStrengthAir / Math.max(1.0, enemyArmyStrengthAir + enemyArmyStrengthGround);
    }

    double getPlayerAirGroundRatio() {
        return playerArmyStrengthAir / Math.max(1.0, (playerArmyStrengthAir + playerArmyStrengthGround));
    }

    /**
     * @param productionWeight
     *            how much to scale the effect of unit production
     */
    public double getEnemyArmyStrength(double productionWeight) {
        // For example, with a weight of 0.15, an enemy production value of 400 adds 60 to the
        // current air plus ground strength.
        return enemyArmyStrengthAir + enemyArmyStrengthGround
                + CentralIntelligence.centralProductionTracker.getEnemyArmyProduction() * productionWeight;
    }

    public double getPlayerArmyStrength(double productionWeight) {
        return playerArmyStrengthAir + playerArmyStrengthGround
                + CentralIntelligence.centralProductionTracker.getPlayerArmyProduction() * productionWeight;
    }

    /**
     * Builds a multi-line debug summary of strengths, emergencies, income, drop state and wave
     * status.
     */
    String getArmyStatusString() {
        String armyStatus = "   Bot army strength: " + Math.round(playerArmyStrengthGround) + "G + "
                + Math.round(playerArmyStrengthAir) + "A + "
                + Math.round(CentralIntelligence.centralProductionTracker.getPlayerArmyProduction()) + "P";
        armyStatus += "\nEnemy army strength: " + Math.round(enemyArmyStrengthGround) + "G + "
                + Math.round(enemyArmyStrengthAir) + "A + "
                + Math.round(CentralIntelligence.centralProductionTracker.getEnemyArmyProduction()) + "P";
        if (buildEmergencyDefense()) {
            armyStatus += "\nBuilding emergency defenses!";
        }
        if (recruitEmergencyDefense()) {
            armyStatus += "\nRecruiting emergency defenses!";
        }
        if (defendPosition != null) {
            armyStatus += "\nDefending position: " + defendPosition;
        }
        armyStatus += String.format("\nIncome per tick: %.2fm + %.2fg",
                CentralIntelligence.centralProductionTracker.getMineralsPerTick(),
                CentralIntelligence.centralProductionTracker.getGasPerTick());
        armyStatus += "\nbigDropState=" + bigDropState;
        armyStatus += " bigDropTimer=" + bigDropTimer;
        if (bigDropTarget != null) {
            armyStatus += " bigDropTarget=" + bigDropTarget.toString();
        }
        if (awaitNextAttackWave) {
            armyStatus += "\nNext wave at " + Weights.nextWaveArmyStrength;
        }
        return armyStatus;
    }

    /**
     * @return true if emergency defense is being recruited or the army needs
     *         more SCVs, false otherwise
     */
    boolean armyNeedsWorkers() {
        // Either signal makes other managers treat workers as wanted by the army.
        if (recruitEmergencyDefense() || neededSCVs > 0) {
            return true;
        }
        return false;
    }

    public void overrideNeededSCVs(int amount) {
        neededSCVs = amount;
    }

    Position getRetreatPosition() {
        // Island maps and heavily outmatched armies fall back to the main workers. So does an army
        // whose side has a resource depot being moved to build. Otherwise the army holds the main
        // choke.
        if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
            return CentralIntelligence.centralRegionHandler.getMainWorkers();
        } else if (getPlayerArmyStrength(0.5) < getEnemyArmyStrength(0.5) * 0.5
                || CentralIntelligence.centralProductionManager.movingToBuild.stream()
                        .anyMatch(t -> t.isResourceDepot())) {
            return CentralIntelligence.centralRegionHandler.getMainWorkers();
        } else {
            return CentralIntelligence.centralRegionHandler.getMainChoke();
        }
    }

    /**
     * @param bot
     *            the unit whose position should be defended
     */
    void requestDefence(BotUnit bot) {
        // On island maps an existing defend position is kept. Elsewhere it is replaced only half
        // the time, and when none is set the request always takes effect.
        if (defendPosition != null && CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
            return;
        }
        // Keep the current defend position half of the time
        if (defendPosition != null && rand.nextBoolean()) {
            return;
        }
        defendPosition = bot.unitSelf.getPosition();
    }

    boolean getNeverRetreat() {
        return neverRetreat;
    }

    boolean canSpareForScouting(BotUnit bot) {
        // Bots are spared for scouting only while no enemy units are known. Army units are still
        // kept home while CentralIntelligence.centralArmyManager awaits the next wave.
        if (CentralIntelligence.allEnemyUnits.isEmpty()) {
            if (bot.isArmyType(false, false) && CentralIntelligence.centralArmyManager.awaitNextAttackWave) {
                return false;
            }
            return true;
        }
        return false;
    }

    BigDropState getBigDropState() {
        return bigDropState;
    }

    public Position getBigDropTarget() {
        return bigDropTarget;
    }
}
