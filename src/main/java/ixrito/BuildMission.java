/*
 * Drives one unit through making one unit type: updateUnit is run each tick as a state machine
 * that moves from ORDERING to MOVING (for buildings given a tile) and ends in FINISHED or FAILED,
 * while checkBuildMission is a separate check that reacts to the builder vanishing, starting to
 * morph or losing this mission. Both methods share buildState, and updateUnit keeps the
 * order-delay countdown, the mission clock and three retry counters. Orders are tried in a fixed
 * order: addon, morph, placed or unplaced build, then train. updateUnit returns true to keep
 * working the unit and false once it has nothing more to do with it.
 */
package ixrito;

import bwapi.Color;
import bwapi.TilePosition;
import bwapi.Unit;
import bwapi.UnitType;

import org.pmw.tinylog.Logger;

/**
 * Builds a building or produces a unit.
 */
class BuildMission implements BotMission {

    /**
     * The unit given at construction; checkBuildMission inspects this one, while updateUnit acts
     * on the unit passed to it.
     */
    final BotUnit builder;
    final UnitType type;
    /**
     * Top-left tile of the placement, or null when the type is made without a location; it can be
     * replaced by a new position after repeated bad move orders.
     */
    private TilePosition buildTilePos;
    /**
     * Game frame when the placed build order was issued; for probes the production tracker's
     * last-made frame is compared against it to tell whether the warp-in started.
     */
    private int buildAtTileFrame;
    enum BuildState {
        FAILED, FINISHED, MOVING, ORDERING
    }
    /**
     * Every mission starts by trying to issue an order.
     */
    BuildState buildState = BuildState.ORDERING;
    /**
     * Each counter is post-incremented and compared with 20, so the mission fails on the 21st bad
     * event of that kind (the counter reads 20 at that check).
     */
    private int badIdle = 0;
    private int badMoveOrder = 0;
    private int badProduceOrder = 0;
    /**
     * Updates to skip before acting; the initial 5 means the first five calls do nothing, and
     * later orders set it to 7, 10 or 30.
     */
    private int orderDelay = 5;
    /**
     * Counts only updates that get past the order delay, so waiting ticks never use up the time
     * limit.
     */
    private int missionTime = 0;

    BuildMission(BotUnit bot, UnitType type) {
        this.buildAtTileFrame = 0;
        this.builder = bot;
        this.type = type;
        this.buildTilePos = null;
        Logger.debug("" + bot + " ordered to produce " + type);
    }

    BuildMission(BotUnit bot, UnitType type, TilePosition buildTilePos) {
        this.buildAtTileFrame = 0;
        this.builder = bot;
        this.type = type;
        this.buildTilePos = buildTilePos;
        Logger.debug("" + bot + " ordered to produce " + type + " at " + buildTilePos);
    }

    @Override
    public boolean canBeInterrupted() {
        return false;
    }

    @Override
    public boolean updateUnit(BotUnit bot) {
        // Show building area if it exist
        if (buildTilePos != null) {
            // Tiles are 32 pixels wide, so a 3x2 type at tile (10,4) is outlined from pixel
            // (320,128) to (416,192).
            int x1 = buildTilePos.getX() * 32;
            int y1 = buildTilePos.getY() * 32;
            int x2 = x1 + type.tileWidth() * 32;
            int y2 = y1 + type.tileHeight() * 32;
            CentralIntelligence.game.drawBoxMap(x1, y1, x2, y2, Color.Grey);
            CentralIntelligence.game.drawTextMap(buildTilePos.toPosition(), type.toString());
        }
        // If the mission is on order delay don't continue it
        if (this.orderDelay > 0) {
            this.orderDelay--;
            return true;
        }
        // Increase mission time
        this.missionTime++;
        // If the production is taking too long fail it
        if (this.missionTime >= (type.buildTime() * 1.25 + 3000)) {
            Logger.debug("" + bot + " failed build mission since it took too long: " + missionTime);
            this.buildState = BuildState.FAILED;
            bot.unitSelf.stop();
            return false;
        }
        switch (this.buildState) {
            // Ended missions keep the unit only while it is still constructing.
            case FAILED:
                // Fall through
            case FINISHED:
                return bot.unitSelf.isConstructing();
            case MOVING:
                // A constructing builder with a build unit means the structure has been placed;
                // with no build unit yet it falls to the break and then to the idle check below.
                if (bot.unitSelf.isConstructing()) {
                    Unit target = bot.unitSelf.getBuildUnit();
                    if (target != null) {
                        this.buildState = BuildState.FINISHED;
                        Logger.debug("" + bot + " finished moving to begin building " + type + " after " + missionTime);
                        return true;
                    }
                    // The builder is still starting construction of the building
                } else {
                    // The builder no longer has a build order, sanitize
                    if (bot.unitSelf.isIdle() && bot.unitSelf.getType() == UnitType.Protoss_Probe) {
                        // Protoss probes start warp-in building right after a move order instead of proper building
                        int lastBuild = CentralIntelligence.centralProductionTracker.getWhenWasLastMade(this.type);
                        // Anything of this type made after the order frame is taken as this
                        // warp-in having started.
                        if (lastBuild > this.buildAtTileFrame) {
                            Logger.debug("" + bot + " hopefully finished moving to begin warp-in of " + type +
                                    " after " + missionTime);
                            this.buildState = BuildState.FINISHED;
                            return false;
                        } else if (badMoveOrder++ >= 20) {
                            Logger.info(bot.debugString() + " warp-in of " + type + " failed because of bad move order." +
                                    " after " + missionTime);
                            this.buildState = BuildState.FAILED;
                            return false;
                        } else {
                            Logger.warn("" + bot + " failed to begin warp-in of " + type + " after " + missionTime + " re-ordering.");
                            // After 4 faulty orders, try to resolve the issue by picking a new build location
                            if ((badMoveOrder % 4) == 0 && !type.isResourceDepot() && !type.isRefinery()) {
                                buildTilePos = CentralIntelligence.centralBuildingPlacer.findBuildPosition(type, buildTilePos, false);
                                CentralIntelligence.centralMapHandler.tileInfoGrid.invalidateBuildingIDs();
                            }
                            // Stopping, waiting 10 ticks and going back to ORDERING makes the next
                            // counted update reissue the build order at the current position.
                            bot.unitSelf.stop();
                            this.orderDelay = 10;
                            this.buildState = BuildState.ORDERING;
                            return true;
                        }
                    } else {
                        Logger.debug("" + bot + " building " + type + " is " + bot.unitSelf.getOrder() + " re-ordering. " + bot.debugString());
                        // Reached when the builder is neither constructing nor an idle probe, that
                        // is, it is doing some other order.
                        if (badMoveOrder++ >= 20) {
                            Logger.debug(bot.debugString() + " building " + type + " failed because of bad move order." +
                                    " after " + missionTime);
                            this.buildState = BuildState.FAILED;
                            return false;
                        } else {
                            // After 4 faulty orders, try to resolve the issue by picking a new build location
                            if ((badMoveOrder % 4) == 0 && !this.type.isResourceDepot() && !this.type.isRefinery()) {
                                this.buildTilePos = CentralIntelligence.centralBuildingPlacer.findBuildPosition(this.type, this.buildTilePos, false);
                                CentralIntelligence.centralMapHandler.tileInfoGrid.invalidateBuildingIDs();
                            }
                            // Construction was never started
                            bot.unitSelf.stop();
                            this.orderDelay = 10;
                            this.buildState = BuildState.ORDERING;
                            return true;
                        }
                    }
                }
                // Leaves MOVING through the idle check below, so a builder that stalled while
                // still constructing without a build unit is handled there.
                break;
            case ORDERING:
                // An addon that cannot be built yet issues no order and falls to the idle check
                // rather than counting as a bad produce order.
                if (type.isAddon()) {
                    if (bot.unitSelf.canBuildAddon(type, true, true)) {
                        bot.unitSelf.buildAddon(type);
                        this.buildState = BuildState.FINISHED;
                        // TODO Check if the order failed
                        return false;
                    }
                } else {
                    // Morphing is tried before building or training, and a morph ends the mission
                    // at once with no position used.
                    if (bot.unitSelf.canMorph(type, true, true)) {
                        bot.unitSelf.build(type);
                        this.buildState = BuildState.FINISHED;
                        // TODO Check if the order failed
                        return false;
                    } else if (buildTilePos != null &&
                            (CentralIntelligence.game.self().minerals() < type.mineralPrice() ||
                            CentralIntelligence.game.self().gas() < type.gasPrice())) {
                        Logger.debug("" + bot + " waiting for money to make " + type + " at " + buildTilePos + " after " + missionTime);
                        this.orderDelay = 7;
                        return true;
                    } else if (bot.unitSelf.canBuild(type, true, true)) {
                        // Without a position the build is issued with no target and the mission
                        // ends straight away.
                        if (this.buildTilePos == null) {
                            bot.unitSelf.build(type);
                            this.buildState = BuildState.FINISHED;
                            Logger.warn("Warning, " + bot + " building " + type + " with no target. after " + missionTime);
                            return false;
                        } else {
                            // The frame is recorded before the order so a warp-in made later shows
                            // up in the tracker as newer; the 30-tick delay gives the builder time
                            // to start moving before MOVING checks it.
                            this.buildAtTileFrame = CentralIntelligence.game.getFrameCount();
                            bot.unitSelf.build(type, this.buildTilePos);
                            Logger.debug("" + bot + " ordered to build " + type + " at " + buildTilePos + " after " + missionTime);
                            this.orderDelay = 30;
                            this.buildState = BuildState.MOVING;
                            return true;
                        }
                    } else if (bot.unitSelf.canTrain(type, true, true)) {
                        bot.unitSelf.train(type);
                        this.buildState = BuildState.FINISHED;
                        // TODO Check if the order failed
                        return false;
                    } else {
                        // None of the order kinds can be issued: stop and retry in 10 ticks,
                        // failing on the 21st attempt.
                        Logger.debug("" + bot + " producing " + type + " is " + bot.unitSelf.getOrder() + " re-ordering. " + bot.debugString());
                        if (badProduceOrder++ >= 20) {
                            Logger.warn("Warning, " + bot.debugString() + " failed to produce " + type + " after " + missionTime);
                            this.buildState = BuildState.FAILED;
                            return false;
                        } else {
                            bot.unitSelf.stop();
                            this.orderDelay = 10;
                            return true;
                        }
                    }
                }
                break;
            default:
                Logger.warn("Warning, " + buildState + " not handled in BuildMission");
        };
        // Reached only after a break; an idle builder here means its order was lost, so it is sent
        // back to ORDERING, failing on the 21st idle.
        if (bot.unitSelf.isIdle()) {
            Logger.warn("" + bot + " is idle when making " + type + " is " +  bot.unitSelf.getOrder() + " after " + missionTime + " waiting. " + bot.debugString());
            if (badIdle++ >= 20) {
                Logger.warn(bot.debugString() + " building " + type + " failed because of bad idle after " + missionTime);
                this.buildState = BuildState.FAILED;
                return false;
            }
            bot.unitSelf.stop();
            this.orderDelay = 10;
            this.buildState = BuildState.ORDERING;
            return true;
        }
        return true;
    }

    /**
     * A builder that no longer exists ends the mission even in FINISHED or FAILED; only a refinery
     * build counts that as success, since the state is not looked at first.
     */
    void checkBuildMission() {
        // The builder has died or is for some other reason gone
        if (!this.builder.unitSelf.exists()) {
            // This might have been a legit worker change morphing, we can now rest assured it completed the process
            if (type.isRefinery()) {
                Logger.debug(builder +  " has hopefully begun morphing into a refinery." + " after " + missionTime);
                this.buildState = BuildState.FINISHED;
            } else {
                Logger.debug(builder + " failed to begin building since it no longer exists." + " after " + missionTime);
                this.buildState = BuildState.FAILED;
            }
            return;
        }

        switch (this.buildState) {
            case FAILED:
            case FINISHED:
                return;
            // A builder that is morphing while MOVING is taken as having started the building;
            // otherwise MOVING falls through to the ORDERING check.
            case MOVING:
                if (builder.unitSelf.isMorphing()) {
                    Logger.debug("" + builder + " has begun morphing into " + type + " after " + missionTime);
                    this.buildState = BuildState.FINISHED;
                    return;
                }
                // Fall through
            case ORDERING:
                // TODO Check that the building still has space for the building
                break;
            default:
                Logger.warn("Warning, " + buildState + " not handled in checkBuildMission");
        };

        // Check if mission no longer exists and fail if that is the case
        if (!this.builder.hasMission(this)) {
            Logger.debug("" + builder + " no longer has mission to build " + type + " after " + missionTime);
            this.buildState = BuildState.FAILED;
            return;
        }
    }

    /**
     * Returns the current position, which may have been replaced during MOVING, or null for
     * unplaced production.
     */
    TilePosition getTilePosition() {
        return buildTilePos;
    }
}
