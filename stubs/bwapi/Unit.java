/*
 * Keeps a unit's whole state in package fields that Game and Player read directly, and stands in
 * for the game engine through step(), one frame at a time. Most commands here change the order and
 * state at once, while BWAPI's take effect on a later frame. Many spells and unit states are not
 * simulated at all.
 */
package bwapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the JBWAPI class Unit, written for this project: one unit of the game stand-in
 * (one object for its whole life, through morphs, owner changes and death). Besides what the bot
 * reads and orders, it holds the unit's state and its per-frame behaviour (step): walking,
 * gathering, building, training, morphing, research and fighting, in the simplest way that gives
 * the effects the bot waits for.
 */
public class Unit {
	/** Frames at a mineral patch or in a refinery: 75 and 37 of harvesting plus 30 for stopping and turning at both ends. */
	static final int MINING_FRAMES = 105, GAS_FRAMES = 67, LARVA_FRAMES = 342;

	final Game game;
	private final int id;
	private final UnitType initialType;
	private final Position initialPosition;
	private final TilePosition initialTilePosition;
	private final int initialResources;
	Player player;
	UnitType type;
	/** Morph target, or the building a worker is on its way to place. */
	UnitType buildType = UnitType.None;
	UnitType prevType = UnitType.None;
	double x, y, hp, shields, energy, vx, vy, speed, repairCost;
	int resources, remaining, timer, carry, carryAmount, kills, groundCooldown, airCooldown;
	int stimTimer, scarabs, interceptors, minesUsed, larvaTimer, trainLeft, researchLeft;
	boolean alive = true, completed, morphing, burrowed, cloaked, startingAttack, moving, trainStarted, cancelled;
	Order order;
	Unit target, buildUnit, addon, loadedIn, hatchery, producer, gatherTarget, trainee;
	/** Of a mineral field or refinery: the worker gathering from it now. */
	Unit miner;
	Position targetPos, resumePos;
	TilePosition buildTile;
	final List<Unit> loaded = new ArrayList<>();
	final List<UnitType> queue = new ArrayList<>();
	TechType researching = TechType.None;
	UpgradeType upgrading = UpgradeType.None;
	private UnitCommandType lastCommand = UnitCommandType.None;
	private List<Position> path;
	private Position pathGoal;
	private int pathIndex;
	/** Event bookkeeping of BWClient: what the bot has been told. */
	boolean createPending = true, completeSent, morphPending, renegadePending, acc, announced;

	Unit(Game game, int id, UnitType type, Player player, double x, double y, boolean completed, int resources) {
		this.game = game;
		this.id = id;
		this.type = type;
		this.player = player;
		this.x = x;
		this.y = y;
		this.completed = completed;
		this.resources = resources;
		initialType = type;
		initialPosition = new Position((int) x, (int) y);
		initialTilePosition = new TilePosition(tileX(), tileY());
		initialResources = resources;
		hp = type.maxHitPoints();
		shields = type.maxShields();
		energy = type.maxEnergy() > 0 ? 50 : 0;
		order = idleOrder();
		acc = player != game.enemy;
	}

	// ---------------------------------------------------------------- identity and state

	public int getID() { return id; }
	public boolean exists() { return alive && acc; }
	public Player getPlayer() { return player; }
	private boolean masked() { return alive && !acc; }
	public UnitType getType() { return masked() ? UnitType.Unknown : type; }
	public Position getPosition() { return masked() ? Position.Unknown : new Position((int) x, (int) y); }
	public TilePosition getTilePosition() { return masked() ? TilePosition.Unknown : new TilePosition(tileX(), tileY()); }
	int tileX() { return (int) (x - type.tileWidth() * 16) / 32; }
	int tileY() { return (int) (y - type.tileHeight() * 16) / 32; }
	/**
	 * The initial type, position, tile and resources are kept for every unit from the moment it is
	 * spawned. BWAPI keeps them only for static neutral units present at the start, and gives
	 * unknown values or 0 for all others.
	 */
	public UnitType getInitialType() { return initialType; }
	public Position getInitialPosition() { return initialPosition; }
	public TilePosition getInitialTilePosition() { return initialTilePosition; }
	public int getInitialResources() { return initialResources; }
	public Region getRegion() { return game.getRegionAt(getPosition()); }
	public int getHitPoints() { return masked() ? 0 : (int) Math.ceil(hp); }
	public int getShields() { return masked() ? 0 : (int) shields; }
	public int getEnergy() { return masked() ? 0 : (int) energy; }
	public int getResources() { return masked() ? 0 : resources; }
	public double getVelocityX() { return vx; }
	public double getVelocityY() { return vy; }
	public int getKillCount() { return kills; }
	public int getScarabCount() { return scarabs; }
	public int getSpiderMineCount() { return player.hasResearched(TechType.Spider_Mines) && type == UnitType.Terran_Vulture ? 3 - minesUsed : 0; }
	/**
	 * Always false, so a Nuclear Silo never reports a stored nuke here, unlike BWAPI.
	 */
	public boolean hasNuke() { return false; }
	public List<Unit> getLoadedUnits() { return new ArrayList<>(loaded); }
	public Unit getTransport() { return loadedIn; }
	public boolean isLoaded() { return loadedIn != null; }
	public int getSpaceRemaining() {
		int space = type.spaceProvided();
		for (Unit u : loaded) {
			space -= u.type.spaceRequired();
		}
		return space;
	}
	public Order getOrder() { return order; }
	/**
	 * Always Nothing here, while BWAPI reports the unit's real secondary order, such as training
	 * or cloaking.
	 */
	public Order getSecondaryOrder() { return Order.Nothing; }
	public Unit getTarget() { return target; }
	public Unit getOrderTarget() { return target; }
	public Position getTargetPosition() { return targetPos; }
	public Position getOrderTargetPosition() { return targetPos; }
	public UnitCommand getLastCommand() { return new UnitCommand(lastCommand); }
	public Unit getBuildUnit() { return buildUnit != null && buildUnit.alive ? buildUnit : null; }
	public Unit getAddon() { return addon != null && addon.alive ? addon : null; }
	public List<UnitType> getTrainingQueue() { return new ArrayList<>(queue); }
	public int getRemainingTrainTime() { return trainStarted ? trainLeft : 0; }
	public int getRemainingBuildTime() { return completed ? 0 : remaining; }
	public int getGroundWeaponCooldown() { return groundCooldown; }
	public int getAirWeaponCooldown() { return airCooldown; }
	public UnitType getBuildType() {
		if (morphing) {
			return buildType;
		}
		if (!completed && type.isBuilding()) {
			return type;
		}
		if (order == Order.PlaceBuilding) {
			return buildType;
		}
		return order == Order.ConstructingBuilding && getBuildUnit() != null ? buildUnit.type : UnitType.None;
	}

	public boolean isCompleted() { return completed; }
	public boolean isMorphing() { return morphing; }
	public boolean isBeingConstructed() { return alive && !completed && type.isBuilding() && (morphing || type.getRace() != Race.Terran || getBuildUnit() != null); }
	public boolean isConstructing() {
		return alive && (order == Order.PlaceBuilding || order == Order.ConstructingBuilding || (getAddon() != null && !addon.completed));
	}
	public boolean isResearching() { return researching != TechType.None; }
	public boolean isUpgrading() { return upgrading != UpgradeType.None; }
	public boolean isIdle() {
		return alive && completed && queue.isEmpty() && !isResearching() && !isUpgrading() && !isConstructing()
				&& (order == Order.PlayerGuard || order == Order.Nothing || order == Order.Stop);
	}
	public boolean isMoving() { return moving; }
	public boolean isFlying() { return type.isFlyer(); }
	public boolean isVisible() { return exists(); }
	public boolean isDetected() {
		return player == game.self || (exists() && !(cloaked || burrowed || type.hasPermanentCloak()) || exists() && game.detects(game.self, this));
	}
	public boolean isCloaked() { return cloaked || type.hasPermanentCloak(); }
	public boolean isBurrowed() { return burrowed; }
	public boolean isSieged() { return type == UnitType.Terran_Siege_Tank_Siege_Mode; }
	public boolean isHoldingPosition() { return order == Order.HoldPosition; }
	public boolean isAttacking() { return order == Order.AttackUnit && target != null; }
	/**
	 * Mirrors isStartingAttack and is true only on the frame fire() ran. In BWAPI it stays true
	 * through the whole attack animation.
	 */
	public boolean isAttackFrame() { return startingAttack; }
	public boolean isStartingAttack() { return startingAttack; }
	public boolean isStimmed() { return stimTimer > 0; }
	public boolean isGatheringMinerals() {
		return gatherTarget != null && (order == Order.MoveToMinerals || order == Order.WaitForMinerals || order == Order.MiningMinerals
				|| order == Order.ReturnMinerals);
	}
	public boolean isGatheringGas() {
		return gatherTarget != null && (order == Order.MoveToGas || order == Order.WaitForGas || order == Order.HarvestGas || order == Order.ReturnGas);
	}
	public boolean isCarryingMinerals() { return carry == 1; }
	public boolean isCarryingGas() { return carry == 2; }
	// Spells and states the stand-in does not model.
	public boolean isBeingHealed() { return false; }
	public boolean isBlind() { return false; }
	public boolean isDefenseMatrixed() { return false; }
	public boolean isEnsnared() { return false; }
	public boolean isHallucination() { return false; }
	public boolean isInvincible() { return type.isInvincible(); }
	public boolean isIrradiated() { return false; }
	public boolean isLockedDown() { return false; }
	public boolean isMaelstrommed() { return false; }
	public boolean isParasited() { return false; }
	public boolean isPlagued() { return false; }
	public boolean isStasised() { return false; }
	public boolean isUnderDarkSwarm() { return false; }
	public boolean isUnderDisruptionWeb() { return false; }
	public boolean isUnderStorm() { return false; }
	public boolean isSelected() { return false; }
	public int getEnsnareTimer() { return 0; }
	public int getIrradiateTimer() { return 0; }
	public int getLockdownTimer() { return 0; }
	public int getMaelstromTimer() { return 0; }
	public int getPlagueTimer() { return 0; }

	// ---------------------------------------------------------------- distances and weapons

	private int left() { return (int) x - type.dimensionLeft(); }
	private int right() { return (int) x + type.dimensionRight(); }
	private int top() { return (int) y - type.dimensionUp(); }
	private int bottom() { return (int) y + type.dimensionDown(); }

	/** Edge to edge distance in pixels, as BWAPI measures it. */
	public int getDistance(Unit u) {
		if (!exists() || u == null || !u.exists()) {
			return Integer.MAX_VALUE;
		}
		return edgeDistance(u);
	}

	int edgeDistance(Unit u) {
		int dx = Math.max(0, Math.max(u.left() - right() - 1, left() - u.right() - 1));
		int dy = Math.max(0, Math.max(u.top() - bottom() - 1, top() - u.bottom() - 1));
		return (int) Math.hypot(dx, dy);
	}

	/** Whether this unit's body overlaps the w x h tile rectangle at (tx, ty). */
	boolean overlaps(int tx, int ty, int w, int h) {
		return left() < (tx + w) * 32 && right() >= tx * 32 && top() < (ty + h) * 32 && bottom() >= ty * 32;
	}

	public int getDistance(Position p) {
		if (!exists() || p == null) {
			return Integer.MAX_VALUE;
		}
		int dx = Math.max(0, Math.max(p.getX() - right(), left() - p.getX()));
		int dy = Math.max(0, Math.max(p.getY() - bottom(), top() - p.getY()));
		return (int) Math.hypot(dx, dy);
	}

	/** The weapon this unit would use against t (Carrier and Reaver fire their interceptors and scarabs). */
	WeaponType weaponAgainst(Unit t) {
		boolean air = t.isFlying();
		if (type == UnitType.Protoss_Carrier) {
			return interceptors > 0 ? (air ? UnitType.Protoss_Interceptor.airWeapon() : UnitType.Protoss_Interceptor.groundWeapon()) : WeaponType.None;
		}
		if (type == UnitType.Protoss_Reaver) {
			return !air && scarabs > 0 ? UnitType.Protoss_Scarab.groundWeapon() : WeaponType.None;
		}
		if (burrowed != (type == UnitType.Zerg_Lurker) && type != UnitType.Terran_Vulture_Spider_Mine) {
			return WeaponType.None;
		}
		return air ? type.airWeapon() : type.groundWeapon();
	}

	int rangeOf(WeaponType w) {
		if (type == UnitType.Protoss_Carrier || type == UnitType.Protoss_Reaver) {
			return 256;
		}
		return w.maxRange() + (loadedIn != null ? 32 : 0);
	}

	public boolean isInWeaponRange(Unit t) {
		if (!exists() || t == null || !t.exists()) {
			return false;
		}
		WeaponType w = weaponAgainst(t);
		int d = edgeDistance(t);
		return w != WeaponType.None && d <= rangeOf(w) && d >= w.minRange();
	}

	/** Whether this unit may pick t as a target: an enemy it can hit, seen (for self) and detected. */
	boolean canTarget(Unit t) {
		if (!t.alive || t.loadedIn != null || t.producer != null || !t.player.isEnemy(player) || weaponAgainst(t) == WeaponType.None) {
			return false;
		}
		if (player == game.self && !t.acc) {
			return false;
		}
		return !(t.cloaked || t.burrowed || t.type.hasPermanentCloak()) || game.detects(player, t);
	}

	// ---------------------------------------------------------------- capability checks

	private boolean own() { return alive && player != game.neutral; }
	/** Completed, or a building morphing into its next form (a Lair still makes larvae). */
	boolean working() { return completed || (morphing && type.isBuilding() && prevType.isBuilding()); }

	int supplyTaken() {
		if (type == UnitType.Zerg_Egg || type == UnitType.Zerg_Lurker_Egg || type == UnitType.Zerg_Cocoon) {
			return supplyOf(buildType);
		}
		return type.supplyRequired();
	}

	static int supplyOf(UnitType t) { return t.supplyRequired() * (t.isTwoUnitsInOneEgg() ? 2 : 1); }

	private boolean is(UnitType t) {
		return type == t || (t == UnitType.Zerg_Hatchery && (type == UnitType.Zerg_Lair || type == UnitType.Zerg_Hive))
				|| (t == UnitType.Zerg_Lair && type == UnitType.Zerg_Hive) || (t == UnitType.Zerg_Spire && type == UnitType.Zerg_Greater_Spire);
	}

	private boolean hasCompleted(Player p, UnitType t) {
		for (Unit u : game.units) {
			if (u.alive && u.player == p && u.completed && u.is(t)) {
				return true;
			}
		}
		return false;
	}

	private boolean requirementsMet(UnitType t) {
		for (UnitType r : t.requiredUnits().keySet()) {
			if (!hasCompleted(player, r)) {
				return false;
			}
		}
		return t.requiredTech() == TechType.None || player.hasResearched(t.requiredTech());
	}

	private boolean affordable(UnitType t, int supplyBack) {
		int supply = supplyOf(t) - supplyBack;
		return player.canAfford(t.mineralPrice(), t.gasPrice()) && (supply <= 0 || player.supplyUsed() + supply <= player.supplyTotal());
	}

	private List<Unit> larvae() {
		List<Unit> list = new ArrayList<>();
		for (Unit u : game.units) {
			if (u.alive && u.hatchery == this && u.type == UnitType.Zerg_Larva) {
				list.add(u);
			}
		}
		return list;
	}

	private boolean larvaBorn(UnitType t) { return t.whatBuilds().getFirst() == UnitType.Zerg_Larva; }

	private boolean canMake(UnitType t, boolean morph) {
		if (!own() || t == UnitType.Zerg_Larva || t == UnitType.Zerg_Egg || t == UnitType.Zerg_Cocoon || t == UnitType.Zerg_Lurker_Egg) {
			return false;
		}
		UnitType builder = t.whatBuilds().getFirst();
		boolean fromLarva = builder == UnitType.Zerg_Larva && type.producesLarva() && working() && !larvae().isEmpty();
		if (!fromLarva && (!completed || morphing || !is(builder))) {
			return false;
		}
		int back = morph && !fromLarva && !type.isBuilding() ? type.supplyRequired() : 0;
		return affordable(t, back) && requirementsMet(t);
	}

	private static boolean isMorpher(UnitType t) {
		return t == UnitType.Zerg_Larva || t == UnitType.Zerg_Hydralisk || t == UnitType.Zerg_Mutalisk || t == UnitType.Zerg_Creep_Colony
				|| t == UnitType.Zerg_Spire || t == UnitType.Zerg_Hatchery || t == UnitType.Zerg_Lair || t == UnitType.Zerg_Hive;
	}

	/**
	 * The checkCanIssue and checkCommandibility flags of these can* methods are ignored; each
	 * method always runs all of its own checks.
	 */
	public boolean canMorph(UnitType t, boolean checkCanIssue, boolean checkCommandibility) {
		return isMorpher(type) && canMake(t, true) && (!t.isBuilding() || type.isBuilding());
	}

	public boolean canTrain(UnitType t, boolean checkCanIssue, boolean checkCommandibility) {
		boolean fromWorker = t.isBuilding() && t.whatBuilds().getFirst().isWorker();
		int stock = (t == UnitType.Protoss_Scarab ? scarabs : interceptors) + queue.size();
		if (t == UnitType.Protoss_Scarab && stock >= (player.getUpgradeLevel(UpgradeType.Reaver_Capacity) > 0 ? 10 : 5)
				|| t == UnitType.Protoss_Interceptor && stock >= (player.getUpgradeLevel(UpgradeType.Carrier_Capacity) > 0 ? 8 : 4)) {
			return false;
		}
		return !fromWorker && !t.isAddon() && queue.size() < 5 && (getAddon() == null || addon.completed) && canMake(t, false);
	}

	public boolean canBuild(boolean checkCommandibility) {
		return own() && completed && type.isWorker() && !isConstructing() && !morphing && loadedIn == null;
	}

	public boolean canBuild(UnitType t, boolean checkCanIssue, boolean checkCommandibility) {
		return canBuild(true) && t.isBuilding() && !t.isAddon() && canMake(t, false);
	}

	public boolean canBuildAddon(UnitType t, boolean checkCanIssue, boolean checkCommandibility) {
		return t.isAddon() && getAddon() == null && queue.isEmpty() && !isResearching() && !isUpgrading() && canMake(t, false);
	}

	public boolean canResearch(TechType tech, boolean checkCanIssue) {
		return own() && completed && is(tech.whatResearches()) && !busy() && !player.hasResearched(tech) && !player.isResearching(tech)
				&& player.canAfford(tech.mineralPrice(), tech.gasPrice())
				&& (tech.requiredUnit() == UnitType.None || hasCompleted(player, tech.requiredUnit()));
	}

	public boolean canUpgrade(UpgradeType upg, boolean checkCanIssue) {
		int level = player.getUpgradeLevel(upg) + 1;
		return own() && completed && is(upg.whatUpgrades()) && !busy() && !player.isUpgrading(upg) && level <= upg.maxRepeats()
				&& player.canAfford(upg.mineralPrice(level), upg.gasPrice(level))
				&& (upg.whatsRequired(level) == UnitType.None || hasCompleted(player, upg.whatsRequired(level)));
	}

	private boolean busy() { return !queue.isEmpty() || isResearching() || isUpgrading() || morphing || (getAddon() != null && !addon.completed); }

	public boolean canGather() { return own() && completed && type.isWorker() && !isConstructing() && loadedIn == null && !morphing; }
	public boolean canReturnCargo() { return own() && completed && carry != 0; }
	public boolean canMove() { return own() && completed && type.canMove() && type != UnitType.Zerg_Larva && !burrowed && !isSieged() && loadedIn == null; }
	public boolean canAttack() {
		return type.groundWeapon() != WeaponType.None || type.airWeapon() != WeaponType.None || type == UnitType.Protoss_Carrier
				|| type == UnitType.Protoss_Reaver;
	}
	public boolean canAttack(Unit t) { return own() && completed && t != null && t.exists() && t.isDetected() && weaponAgainst(t) != WeaponType.None; }
	public boolean canRepair(Unit t) {
		return own() && completed && type == UnitType.Terran_SCV && t != null && t != this && t.alive && t.player == player && t.completed
				&& (t.type.isMechanical() || (t.type.isBuilding() && t.type.getRace() == Race.Terran)) && t.hp < t.type.maxHitPoints();
	}
	public boolean canSiege() {
		return own() && completed && type == UnitType.Terran_Siege_Tank_Tank_Mode && player.hasResearched(TechType.Tank_Siege_Mode) && order != Order.Sieging;
	}
	public boolean canCloak(boolean checkCommandibility) {
		TechType tech = type == UnitType.Terran_Wraith ? TechType.Cloaking_Field : type == UnitType.Terran_Ghost ? TechType.Personnel_Cloaking : null;
		return own() && completed && tech != null && player.hasResearched(tech) && !cloaked && energy >= tech.energyCost();
	}

	// ---------------------------------------------------------------- commands

	private boolean command(UnitCommandType kind, boolean ok) {
		if (ok) {
			lastCommand = kind;
		}
		return ok;
	}

	/** Drops the current order (the unit becomes idle); a constructing SCV leaves its building. */
	void idle() {
		if (order == Order.ConstructingBuilding && getBuildUnit() != null && buildUnit.buildUnit == this) {
			buildUnit.buildUnit = null;
		}
		if (!morphing) {
			buildType = UnitType.None;
		}
		if (gatherTarget != null && gatherTarget.miner == this) {
			gatherTarget.miner = null;
		}
		buildUnit = type.isBuilding() ? buildUnit : null;
		target = null;
		targetPos = null;
		resumePos = null;
		gatherTarget = null;
		order = idleOrder();
	}

	private Order idleOrder() {
		return type.isBuilding() || type == UnitType.Zerg_Larva || !type.canMove() ? Order.Nothing : Order.PlayerGuard;
	}

	public boolean stop() {
		if (!own() || !completed) {
			return false;
		}
		idle();
		return command(UnitCommandType.Stop, true);
	}

	public boolean holdPosition() {
		if (!canMove()) {
			return false;
		}
		idle();
		order = Order.HoldPosition;
		return command(UnitCommandType.Hold_Position, true);
	}

	public boolean move(Position p) {
		if (!canMove() || p == null) {
			return false;
		}
		idle();
		order = Order.Move;
		targetPos = p;
		return command(UnitCommandType.Move, true);
	}

	public boolean attack(Position p) {
		if (!own() || !completed || p == null || !canAttack() || burrowed && type != UnitType.Zerg_Lurker) {
			return false;
		}
		idle();
		order = canMove() ? Order.AttackMove : idleOrder();
		targetPos = p;
		return command(UnitCommandType.Attack_Move, true);
	}

	public boolean attack(Unit t) {
		if (!own() || !completed || t == null || !canTarget(t)) {
			return false;
		}
		idle();
		order = Order.AttackUnit;
		target = t;
		return command(UnitCommandType.Attack_Unit, true);
	}

	public boolean rightClick(Unit t) {
		if (t == null || !t.exists()) {
			return false;
		}
		if (type.isWorker() && (t.type.isMineralField() || t.type.isRefinery())) {
			return gather(t) && command(UnitCommandType.Right_Click_Unit, true);
		}
		if (canTarget(t)) {
			return attack(t) && command(UnitCommandType.Right_Click_Unit, true);
		}
		return move(t.getPosition()) && command(UnitCommandType.Right_Click_Unit, true);
	}

	public boolean gather(Unit r) {
		boolean valid = r != null && r.alive && (r.acc || player != game.self)
				&& (r.type.isMineralField() || (r.type.isRefinery() && r.player == player && r.completed));
		if (!canGather() || !valid) {
			return false;
		}
		idle();
		gatherTarget = r;
		boolean mineral = r.type.isMineralField();
		boolean returnFirst = carry == (mineral ? 1 : 2);
		order = returnFirst ? (mineral ? Order.ReturnMinerals : Order.ReturnGas) : (mineral ? Order.MoveToMinerals : Order.MoveToGas);
		target = r;
		return command(UnitCommandType.Gather, true);
	}

	public boolean returnCargo() {
		if (!canReturnCargo()) {
			return false;
		}
		idle();
		order = carry == 1 ? Order.ReturnMinerals : Order.ReturnGas;
		return command(UnitCommandType.Return_Cargo, true);
	}

	public boolean build(UnitType t, TilePosition tile) {
		if (tile == null) {
			return build(t);
		}
		if (!canBuild(t, true, true) || !tile.isValid(game)) {
			return false;
		}
		idle();
		order = Order.PlaceBuilding;
		buildType = t;
		buildTile = tile;
		targetPos = new Position(tile.getX() * 32 + t.tileWidth() * 16, tile.getY() * 32 + t.tileHeight() * 16);
		return command(UnitCommandType.Build, true);
	}

	/** Without a tile, build is the train command (a morph for Zerg morphers). */
	public boolean build(UnitType t) {
		return isMorpher(type) ? morph(t) : train(t);
	}

	public boolean train(UnitType t) {
		if (larvaBorn(t) || isMorpher(type) && t.isBuilding()) {
			return morph(t);
		}
		if (!canTrain(t, true, true)) {
			return false;
		}
		player.pay(t.mineralPrice(), t.gasPrice());
		queue.add(t);
		return command(UnitCommandType.Train, true);
	}

	public boolean morph(UnitType t) {
		if (!canMorph(t, true, true)) {
			return false;
		}
		if (type != UnitType.Zerg_Larva && larvaBorn(t)) {
			return larvae().get(0).morph(t) && command(UnitCommandType.Morph, true);
		}
		player.pay(t.mineralPrice(), t.gasPrice());
		idle();
		UnitType shell = t;
		if (!t.isBuilding()) {
			shell = type == UnitType.Zerg_Larva ? UnitType.Zerg_Egg : type == UnitType.Zerg_Hydralisk ? UnitType.Zerg_Lurker_Egg : UnitType.Zerg_Cocoon;
		}
		startMorph(shell, t);
		order = t.isBuilding() ? Order.ZergBuildingMorph : Order.ZergUnitMorph;
		hatchery = null;
		return command(UnitCommandType.Morph, true);
	}

	/** This unit turns into shell (an egg, or the target building itself) and becomes target after its build time. */
	void startMorph(UnitType shell, UnitType t) {
		double fraction = hp / type.maxHitPoints();
		prevType = type;
		setType(shell);
		hp = shell.isBuilding() ? Math.max(1, fraction * shell.maxHitPoints()) : shell.maxHitPoints();
		buildType = t;
		morphing = true;
		completed = false;
		remaining = t.buildTime();
	}

	void setType(UnitType t) {
		type = t;
		morphPending = true;
		completeSent = false;
		game.creepDirty = true;
	}

	public boolean buildAddon(UnitType t) {
		if (!canBuildAddon(t, true, true)) {
			return false;
		}
		int tx = tileX() + type.tileWidth(), ty = tileY() + type.tileHeight() - t.tileHeight();
		if (!game.canBuildHere(player, tx, ty, t, this, false, false)) {
			return false;
		}
		player.pay(t.mineralPrice(), t.gasPrice());
		addon = construction(t, tx, ty);
		addon.buildUnit = this;
		order = Order.BuildAddon;
		return command(UnitCommandType.Build_Addon, true);
	}

	/** A new incomplete building at a tile, starting at a tenth of its hit points. */
	private Unit construction(UnitType t, int tx, int ty) {
		Unit b = game.spawn(t, player, tx * 32 + t.tileWidth() * 16, ty * 32 + t.tileHeight() * 16, false, 0);
		b.hp = t.maxHitPoints() / 10.0;
		b.shields = t.maxShields() / 10.0;
		b.remaining = t.buildTime();
		return b;
	}

	public boolean research(TechType tech) {
		if (!canResearch(tech, true)) {
			return false;
		}
		player.pay(tech.mineralPrice(), tech.gasPrice());
		player.researching.add(tech);
		researching = tech;
		researchLeft = tech.researchTime();
		return command(UnitCommandType.Research, true);
	}

	public boolean upgrade(UpgradeType upg) {
		if (!canUpgrade(upg, true)) {
			return false;
		}
		int level = player.getUpgradeLevel(upg) + 1;
		player.pay(upg.mineralPrice(level), upg.gasPrice(level));
		player.upgrading.add(upg);
		upgrading = upg;
		researchLeft = upg.upgradeTime(level);
		return command(UnitCommandType.Upgrade, true);
	}

	/** Cancels an incomplete building, unit or morph; the game carries it out when it next steps. */
	public boolean cancelConstruction() {
		if (!own() || completed || cancelled) {
			return false;
		}
		cancelled = true;
		return command(UnitCommandType.Cancel_Construction, true);
	}

	/** A cancel with a 75% refund, unless the unit has completed meanwhile. */
	private void cancel() {
		cancelled = false;
		if (completed) {
			return;
		}
		UnitType paid = morphing ? buildType : type;
		player.minerals += paid.mineralPrice() * 3 / 4;
		player.gas += paid.gasPrice() * 3 / 4;
		if (producer != null) {
			producer.queue.remove(0);
			producer.trainee = null;
			producer.trainStarted = false;
			die(null);
		} else if (type.isRefinery()) {
			if (prevType == UnitType.Zerg_Drone) {
				game.spawn(UnitType.Zerg_Drone, player, x, y + 48, true, 0);
			}
			player = game.neutral;
			renegadePending = true;
			setType(UnitType.Resource_Vespene_Geyser);
			completed = true;
			morphing = false;
		} else if (morphing) {
			setType(prevType);
			hp = Math.min(hp, type.maxHitPoints());
			morphing = false;
			completed = true;
			buildType = UnitType.None;
			order = idleOrder();
		} else {
			die(null);
		}
	}

	public boolean repair(Unit t) {
		if (!canRepair(t)) {
			return false;
		}
		idle();
		order = Order.Repair;
		target = t;
		return command(UnitCommandType.Repair, true);
	}

	public boolean siege() {
		if (!canSiege()) {
			return false;
		}
		idle();
		order = Order.Sieging;
		timer = 40;
		return command(UnitCommandType.Siege, true);
	}

	public boolean unsiege() {
		if (!own() || !isSieged()) {
			return false;
		}
		idle();
		order = Order.Unsieging;
		timer = 40;
		return command(UnitCommandType.Unsiege, true);
	}

	public boolean burrow() {
		boolean known = type == UnitType.Zerg_Lurker || player.hasResearched(TechType.Burrowing);
		if (!own() || !completed || burrowed || !type.isBurrowable() || !known) {
			return false;
		}
		idle();
		order = Order.Burrowing;
		timer = 12;
		return command(UnitCommandType.Burrow, true);
	}

	public boolean unburrow() {
		if (!own() || !burrowed) {
			return false;
		}
		idle();
		order = Order.Unburrowing;
		timer = 12;
		return command(UnitCommandType.Unburrow, true);
	}

	public boolean cloak() {
		if (!canCloak(true)) {
			return false;
		}
		energy -= 25;
		cloaked = true;
		return command(UnitCommandType.Cloak, true);
	}

	/** This transport orders passenger p in: p walks over and boards. */
	public boolean load(Unit p) {
		boolean sacs = type != UnitType.Zerg_Overlord || player.getUpgradeLevel(UpgradeType.Ventral_Sacs) > 0;
		if (!own() || !completed || !sacs || p == null || !p.canMove() || p.player != player || getSpaceRemaining() < p.type.spaceRequired()) {
			return false;
		}
		p.idle();
		p.order = Order.EnterTransport;
		p.target = this;
		return command(UnitCommandType.Load, true);
	}

	/**
	 * The passenger is set down at once beside the transport, without the unloading delay the game
	 * has.
	 */
	public boolean unload(Unit p) {
		if (p == null || !loaded.remove(p)) {
			return false;
		}
		p.loadedIn = null;
		p.place(besideMe(p.type));
		return command(UnitCommandType.Unload, true);
	}

	public boolean unloadAll() {
		for (Unit p : new ArrayList<>(loaded)) {
			unload(p);
		}
		return command(UnitCommandType.Unload_All, true);
	}

	/**
	 * The only untargeted technology handled is Stim Packs, and it costs 10 hit points for a
	 * Firebat as well. In Brood War a stimmed Firebat loses 20.
	 */
	public boolean useTech(TechType tech) {
		if (tech == TechType.Stim_Packs && own() && completed && player.hasResearched(tech)
				&& (type == UnitType.Terran_Marine || type == UnitType.Terran_Firebat) && hp > 10) {
			hp -= 10;
			stimTimer = 300;
			return command(UnitCommandType.Use_Tech, true);
		}
		return false;
	}

	public boolean useTech(TechType tech, Position p) {
		if (!own() || !completed || p == null || !player.hasResearched(tech)) {
			return false;
		}
		// The mine appears burrowed at p straight away; the Vulture does not travel there to lay
		// it as in the game.
		if (tech == TechType.Spider_Mines && getSpiderMineCount() > 0) {
			minesUsed++;
			Unit mine = game.spawn(UnitType.Terran_Vulture_Spider_Mine, player, p.getX(), p.getY(), true, 0);
			mine.burrowed = true;
			return command(UnitCommandType.Use_Tech_Position, true);
		}
		if (energy < tech.energyCost() || tech.energyCost() == 0) {
			return false;
		}
		// Apart from the Scanner Sweep entry below, spending the energy is the only effect here;
		// the spell itself does nothing, unlike in the game.
		energy -= tech.energyCost();
		if (tech == TechType.Scanner_Sweep) {
			game.scans.add(new int[] { p.getX(), p.getY(), game.frame + 262, player == game.self ? 0 : 1 });
		}
		return command(UnitCommandType.Use_Tech_Position, true);
	}

	public boolean useTech(TechType tech, Unit t) {
		if (!own() || !completed || t == null || !player.hasResearched(tech)) {
			return false;
		}
		if ((tech == TechType.Archon_Warp || tech == TechType.Dark_Archon_Meld) && t != this && t.alive && t.player == player && t.type == type
				&& t.completed && (type == UnitType.Protoss_High_Templar || type == UnitType.Protoss_Dark_Templar)) {
			t.die(null);
			UnitType archon = tech == TechType.Archon_Warp ? UnitType.Protoss_Archon : UnitType.Protoss_Dark_Archon;
			idle();
			startMorph(archon, archon);
			hp = archon.maxHitPoints();
			shields = archon.maxShields();
			return command(UnitCommandType.Use_Tech_Unit, true);
		}
		if (energy < tech.energyCost() || tech.energyCost() == 0) {
			return false;
		}
		// Lockdown, Feedback and the other unit-targeted spells only spend energy here; their
		// effects on the target are not simulated, unlike in the game.
		energy -= tech.energyCost();
		return command(UnitCommandType.Use_Tech_Unit, true);
	}

	// ---------------------------------------------------------------- per-frame behaviour

	/** One frame of this unit. */
	void step() {
		if (cancelled) {
			cancel();
			return;
		}
		startingAttack = false;
		if (!moving) {
			speed = 0;
		}
		moving = false;
		vx = 0;
		vy = 0;
		groundCooldown = Math.max(0, groundCooldown - 1);
		airCooldown = Math.max(0, airCooldown - 1);
		stimTimer = Math.max(0, stimTimer - 1);
		if (!completed) {
			progress();
			return;
		}
		regenerate();
		if (loadedIn != null) {
			x = loadedIn.x;
			y = loadedIn.y;
			if (loadedIn.type == UnitType.Terran_Bunker && (game.frame + id) % 4 == 0) {
				Unit t = findTarget(rangeOf(type.groundWeapon()));
				if (t != null && isInWeaponRange(t) && fireReady(t)) {
					fire(t);
				}
			}
			return;
		}
		produce();
		switch (order) {
			case Move:
				if (walk(targetPos)) {
					idle();
				}
				break;
			case AttackMove:
				if (!acquire(type.sightRange(), true) && walk(targetPos)) {
					idle();
				}
				break;
			case AttackUnit:
				attackStep();
				break;
			case HoldPosition:
				acquire(0, false);
				break;
			case MoveToMinerals: case WaitForMinerals: case MiningMinerals: case ReturnMinerals:
			case MoveToGas: case WaitForGas: case HarvestGas: case ReturnGas:
				gatherStep();
				break;
			case PlaceBuilding:
				placeStep();
				break;
			case ConstructingBuilding:
				if (getBuildUnit() == null || buildUnit.completed) {
					idle();
				}
				break;
			case BuildAddon:
				if (getAddon() == null || addon.completed) {
					idle();
				}
				break;
			case Repair:
				repairStep();
				break;
			case EnterTransport:
				if (!target.alive || target.getSpaceRemaining() < type.spaceRequired()) {
					idle();
				} else if (edgeDistance(target) <= 8 || walk(target.getPosition())) {
					Unit t = target;
					idle();
					loadedIn = t;
					t.loaded.add(this);
				}
				break;
			case Sieging: case Unsieging: case Burrowing: case Unburrowing:
				if (--timer <= 0) {
					if (order == Order.Sieging || order == Order.Unsieging) {
						setType(order == Order.Sieging ? UnitType.Terran_Siege_Tank_Siege_Mode : UnitType.Terran_Siege_Tank_Tank_Mode);
					} else {
						burrowed = order == Order.Burrowing;
					}
					idle();
				}
				break;
			default:
				// A Spider Mine here strikes any target within 96 pixels and dies on the same
				// frame. It does not unburrow and chase its target as a mine does in the game.
				if (type == UnitType.Terran_Vulture_Spider_Mine) {
					Unit t = findTarget(96);
					if (t != null) {
						fire(t);
						die(null);
					}
				} else if (!type.isWorker() && canAttack() && (game.frame + id) % 4 == 0) {
					acquire(canMove() ? type.sightRange() : 0, canMove());
				}
				break;
		}
	}

	/** Shields, energy and Zerg hit points come back slowly; cloak costs energy. */
	private void regenerate() {
		if (type.getRace() == Race.Protoss && shields < type.maxShields()) {
			shields = Math.min(type.maxShields(), shields + 7 / 256.0);
		}
		if (type.getRace() == Race.Zerg && hp < type.maxHitPoints()) {
			hp = Math.min(type.maxHitPoints(), hp + 4 / 256.0);
		}
		if (type.maxEnergy() > 0) {
			energy = Math.min(type.maxEnergy(), energy + (cloaked ? -0.04 : 8 / 256.0));
			if (energy <= 0) {
				cloaked = false;
			}
		}
	}

	/** Construction, warp-in and morphs count down to completion (a Terran building only while its SCV works on it). */
	private void progress() {
		if (producer != null) {
			return;
		}
		if (type.isBuilding() && !morphing && type.getRace() == Race.Terran && !type.isAddon()
				&& (getBuildUnit() == null || buildUnit.buildUnit != this)) {
			return;
		}
		int total = Math.max(1, (morphing ? buildType : type).buildTime());
		if (type.isBuilding()) {
			hp = Math.min(type.maxHitPoints(), hp + 0.9 * type.maxHitPoints() / total);
			shields = Math.min(type.maxShields(), shields + 0.9 * type.maxShields() / total);
		}
		if (--remaining <= 0) {
			finish();
		}
	}

	private void finish() {
		completed = true;
		if (morphing && !type.isBuilding() && type != buildType) {
			setType(buildType);
			completeSent = false;
			hp = type.maxHitPoints();
			shields = type.maxShields();
			if (type.isTwoUnitsInOneEgg()) {
				game.spawn(type, player, x + 12, y + 8, true, 0);
			}
		}
		morphing = false;
		buildType = UnitType.None;
		if (getBuildUnit() != null && buildUnit.buildUnit == this) {
			buildUnit.buildUnit = null;
			buildUnit.idle();
		}
		buildUnit = null;
		order = idleOrder();
		game.creepDirty = true;
	}

	/** Training queue, research, upgrades and larvae of a completed unit. */
	private void produce() {
		if (!queue.isEmpty()) {
			UnitType t = queue.get(0);
			if (!trainStarted) {
				if (player.supplyUsed() + supplyOf(t) <= player.supplyTotal() || t.supplyRequired() == 0) {
					trainStarted = true;
					trainLeft = t.buildTime();
					if (t != UnitType.Protoss_Scarab && t != UnitType.Protoss_Interceptor) {
						Position p = besideMe(t);
						trainee = game.spawn(t, player, p.getX(), p.getY(), false, 0);
						trainee.producer = this;
					}
				}
			} else if (--trainLeft <= 0) {
				queue.remove(0);
				trainStarted = false;
				if (trainee != null) {
					trainee.producer = null;
					trainee.completed = true;
					trainee.order = trainee.idleOrder();
					trainee = null;
				} else if (t == UnitType.Protoss_Scarab) {
					scarabs++;
				} else {
					interceptors++;
				}
			}
		}
		if ((isResearching() || isUpgrading()) && --researchLeft <= 0) {
			if (researching != TechType.None) {
				player.researching.remove(researching);
				player.researched.add(researching);
				researching = TechType.None;
			}
			if (upgrading != UpgradeType.None) {
				player.upgrading.remove(upgrading);
				player.upgrades.merge(upgrading, 1, Integer::sum);
				upgrading = UpgradeType.None;
			}
		}
		if (type.producesLarva() && working()) {
			if (larvae().size() >= 3) {
				larvaTimer = 0;
			} else if (++larvaTimer >= LARVA_FRAMES) {
				larvaTimer = 0;
				spawnLarva();
			}
		}
	}

	void spawnLarva() {
		int n = larvae().size();
		Unit l = game.spawn(UnitType.Zerg_Larva, player, x - 32 + 32 * n, y + type.dimensionDown() + 10, true, 0);
		l.hatchery = this;
	}

	/** A free walkable spot next to this unit for a unit of type t (below, above, right, left). */
	Position besideMe(UnitType t) {
		int[][] sides = { { 0, type.dimensionDown() + t.dimensionUp() + 2 }, { 0, -type.dimensionUp() - t.dimensionDown() - 2 },
				{ type.dimensionRight() + t.dimensionLeft() + 2, 0 }, { -type.dimensionLeft() - t.dimensionRight() - 2, 0 } };
		for (int[] s : sides) {
			int px = (int) x + s[0], py = (int) y + s[1];
			if (t.isFlyer() || game.isWalkable(px / 8, py / 8)) {
				return new Position(px, py);
			}
		}
		return new Position((int) x, (int) y);
	}

	void place(Position p) {
		x = p.getX();
		y = p.getY();
		path = null;
	}

	/** One frame of walking towards p along a ground path (flyers straight); true on arrival. */
	boolean walk(Position p) {
		if (p == null) {
			return true;
		}
		if (!canMove() || type.topSpeed() <= 0) {
			return true;
		}
		Position goal = p;
		if (!isFlying()) {
			if (path == null || pathGoal == null || Math.abs(pathGoal.getX() - p.getX()) + Math.abs(pathGoal.getY() - p.getY()) > 32) {
				path = game.findPath(x, y, p.getX(), p.getY());
				pathGoal = p;
				pathIndex = 0;
			}
			while (pathIndex < path.size() - 1 && Math.hypot(path.get(pathIndex).getX() - x, path.get(pathIndex).getY() - y) < 1) {
				pathIndex++;
			}
			goal = path.get(pathIndex);
		}
		double top = type.topSpeed() * (stimTimer > 0 ? 1.5 : 1);
		speed = type.acceleration() > 1 ? Math.min(top, speed + type.acceleration() / 256.0) : top;
		double dx = goal.getX() - x, dy = goal.getY() - y, d = Math.hypot(dx, dy);
		if (d <= speed) {
			vx = dx;
			vy = dy;
			x = goal.getX();
			y = goal.getY();
		} else {
			vx = dx / d * speed;
			vy = dy / d * speed;
			x += vx;
			y += vy;
		}
		moving = d > 0;
		boolean last = isFlying() || pathIndex >= path.size() - 1;
		if (last && d <= speed) {
			path = null;
			return true;
		}
		return false;
	}

	/** The nearest enemy this unit may target within range pixels (edge distance). */
	Unit findTarget(int range) {
		Unit best = null;
		int bestD = Integer.MAX_VALUE;
		for (Unit u : game.units) {
			if (u.player != player && u.player != game.neutral && canTarget(u)) {
				int d = edgeDistance(u);
				if (d <= range && d < bestD) {
					best = u;
					bestD = d;
				}
			}
		}
		return best;
	}

	/**
	 * Looks for an enemy within range (weapon range if range is 0) and attacks it; a unit that may
	 * chase comes back to resume its attack-move, or to where it stood.
	 */
	private boolean acquire(int range, boolean chase) {
		Unit best = null;
		int bestD = Integer.MAX_VALUE;
		for (Unit u : game.units) {
			if (u.player != player && u.player != game.neutral && canTarget(u)) {
				int d = edgeDistance(u);
				WeaponType w = weaponAgainst(u);
				int r = range > 0 ? Math.max(range, rangeOf(w)) : rangeOf(w);
				if (d <= r && d < bestD && (chase || d >= w.minRange())) {
					best = u;
					bestD = d;
				}
			}
		}
		if (best == null) {
			return false;
		}
		if (!chase) {
			if (fireReady(best)) {
				fire(best);
			}
			return true;
		}
		Position back = order == Order.AttackMove ? targetPos : new Position((int) x, (int) y);
		order = Order.AttackUnit;
		target = best;
		resumePos = back;
		return true;
	}

	private boolean fireReady(Unit t) { return (t.isFlying() ? airCooldown : groundCooldown) == 0; }

	private void attackStep() {
		boolean leash = resumePos != null && Math.hypot(target.x - resumePos.getX(), target.y - resumePos.getY()) > type.sightRange() * 2 + 64;
		if (!canTarget(target) || leash) {
			Position back = resumePos;
			idle();
			if (back != null && canMove()) {
				order = leash ? Order.Move : Order.AttackMove;
				targetPos = back;
			}
			return;
		}
		if (isInWeaponRange(target)) {
			if (fireReady(target)) {
				fire(target);
			}
		} else if (!canMove()) {
			idle();
		} else {
			walk(target.pos());
		}
	}

	Position pos() { return new Position((int) x, (int) y); }

	/** One attack: damage to the target (and splash around it), cooldown, scarab use, suicide attackers die. */
	void fire(Unit t) {
		WeaponType w = weaponAgainst(t);
		boolean air = t.isFlying();
		int hits = Math.max(1, air ? type.maxAirHits() : type.maxGroundHits());
		if (type == UnitType.Protoss_Carrier) {
			hits = interceptors;
		} else if (type == UnitType.Protoss_Reaver) {
			scarabs--;
			hits = 1;
		}
		startingAttack = true;
		int cooldown = Math.max(1, w.damageCooldown() / (stimTimer > 0 ? 2 : 1));
		if (air) {
			airCooldown = cooldown;
		} else {
			groundCooldown = cooldown;
		}
		if (w.outerSplashRadius() > 0) {
			for (Unit u : new ArrayList<>(game.units)) {
				if (u != t && u.alive && u.loadedIn == null && u.isFlying() == air && u.player.isEnemy(player)) {
					double d = Math.hypot(u.x - t.x, u.y - t.y);
					double f = d <= w.innerSplashRadius() ? 1 : d <= w.medianSplashRadius() ? 0.5 : d <= w.outerSplashRadius() ? 0.25 : 0;
					if (f > 0) {
						u.takeDamage(w, hits, f, this);
					}
				}
			}
		}
		t.takeDamage(w, hits, 1, this);
		if (w == WeaponType.Suicide_Scourge || w == WeaponType.Suicide_Infested_Terran) {
			die(null);
		}
	}

	/** Shields take the damage first; the rest goes through armor and the damage type against the unit size. */
	void takeDamage(WeaponType w, int hits, double factor, Unit attacker) {
		if (!alive || type.isInvincible()) {
			return;
		}
		for (int k = 0; k < hits; k++) {
			double d = w.damageAmount() * factor;
			double s = Math.min(shields, d);
			shields -= s;
			d -= s;
			if (d > 0) {
				hp -= Game.hullDamage(d, w.damageType(), type);
			}
		}
		if (hp <= 0) {
			die(attacker);
		}
	}

	/** Death: passengers, trainee and construction links are released; a refinery leaves a new geyser. */
	void die(Unit killer) {
		if (!alive) {
			return;
		}
		alive = false;
		hp = 0;
		game.dead.add(this);
		game.creepDirty = true;
		if (killer != null && killer.player != player) {
			killer.kills++;
			killer.player.killScore += type.destroyScore();
		}
		for (Unit p : new ArrayList<>(loaded)) {
			if (type == UnitType.Terran_Bunker) {
				unload(p);
			} else {
				p.die(null);
			}
		}
		if (trainee != null) {
			trainee.die(null);
		}
		if (producer != null) {
			producer.trainee = null;
		}
		if (loadedIn != null) {
			loadedIn.loaded.remove(this);
		}
		if (getBuildUnit() != null && buildUnit.buildUnit == this) {
			buildUnit.buildUnit = null;
			if (buildUnit.order == Order.ConstructingBuilding) {
				buildUnit.idle();
			}
		}
		if (type.isRefinery()) {
			game.spawn(UnitType.Resource_Vespene_Geyser, game.neutral, x, y, true, resources);
		}
	}

	private void gatherStep() {
		Unit r = gatherTarget;
		boolean mineral = order == Order.MoveToMinerals || order == Order.WaitForMinerals || order == Order.MiningMinerals || order == Order.ReturnMinerals;
		if (order == Order.ReturnMinerals || order == Order.ReturnGas) {
			Unit depot = nearestDepot();
			if (depot == null) {
				idle();
				return;
			}
			target = depot;
			if (edgeDistance(depot) > 4) {
				walk(depot.pos());
				return;
			}
			if (carry == 1) {
				player.minerals += carryAmount;
				player.gatheredMinerals += carryAmount;
			} else if (carry == 2) {
				player.gas += carryAmount;
				player.gatheredGas += carryAmount;
			}
			carry = 0;
			carryAmount = 0;
			if (r != null && !r.alive && mineral) {
				r = nearestMineral(r);
			}
			if (r == null || !r.alive) {
				idle();
				return;
			}
			gatherTarget = r;
			target = r;
			order = mineral ? Order.MoveToMinerals : Order.MoveToGas;
			return;
		}
		if (r == null || !r.alive || !(r.type.isMineralField() || (r.type.isRefinery() && r.player == player && r.completed))) {
			idle();
			return;
		}
		target = r;
		if (order == Order.MiningMinerals || order == Order.HarvestGas) {
			if (--timer > 0) {
				return;
			}
			carryAmount = r.resources > 0 ? Math.min(8, r.resources) : 2;
			r.resources = Math.max(0, r.resources - carryAmount);
			carry = mineral ? 1 : 2;
			r.miner = null;
			order = mineral ? Order.ReturnMinerals : Order.ReturnGas;
			if (mineral && r.resources == 0) {
				r.die(null);
			}
			return;
		}
		if (edgeDistance(r) > 4) {
			walk(r.pos());
			return;
		}
		Unit m = r.miner;
		if (m != null && m != this && m.alive && m.gatherTarget == r && (m.order == Order.MiningMinerals || m.order == Order.HarvestGas)) {
			order = mineral ? Order.WaitForMinerals : Order.WaitForGas;
			return;
		}
		r.miner = this;
		order = mineral ? Order.MiningMinerals : Order.HarvestGas;
		timer = mineral ? MINING_FRAMES : GAS_FRAMES;
	}

	private Unit nearestDepot() {
		Unit best = null;
		for (Unit u : game.units) {
			if (u.alive && u.player == player && u.type.isResourceDepot() && u.working()
					&& (best == null || Math.hypot(u.x - x, u.y - y) < Math.hypot(best.x - x, best.y - y))) {
				best = u;
			}
		}
		return best;
	}

	private Unit nearestMineral(Unit old) {
		Unit best = null;
		for (Unit u : game.units) {
			if (u.alive && u.type.isMineralField() && Math.hypot(u.x - old.x, u.y - old.y) < 320
					&& (best == null || Math.hypot(u.x - x, u.y - y) < Math.hypot(best.x - x, best.y - y))) {
				best = u;
			}
		}
		return best;
	}

	/** A worker on its way to build: at the site it pays and places the building (or turns into it). */
	private void placeStep() {
		UnitType t = buildType;
		if (Math.hypot(targetPos.getX() - x, targetPos.getY() - y) > 64 && !walk(targetPos)) {
			return;
		}
		int tx = buildTile.getX(), ty = buildTile.getY();
		if (!game.canBuildHere(player, tx, ty, t, this, false, true) || !player.canAfford(t.mineralPrice(), t.gasPrice())) {
			idle();
			return;
		}
		if (!game.canBuildHere(player, tx, ty, t, this, false, false)) {
			return; // the pylon is still warping in
		}
		player.pay(t.mineralPrice(), t.gasPrice());
		for (Unit u : game.units) {
			if (u.alive && u != this && u.player == player && !u.type.isBuilding() && !u.isFlying() && u.loadedIn == null && u.overlaps(tx, ty, t.tileWidth(), t.tileHeight())) {
				u.place(new Position((int) u.x, (ty + t.tileHeight()) * 32 + u.type.dimensionUp() + 1));
			}
		}
		Unit b;
		if (t.isRefinery()) {
			b = null;
			for (Unit g : game.units) {
				if (g.alive && g.type == UnitType.Resource_Vespene_Geyser && g.tileX() == tx && g.tileY() == ty) {
					b = g;
				}
			}
			b.player = player;
			b.renegadePending = true;
			b.startMorph(t, t);
			b.morphing = t.getRace() == Race.Zerg;
			b.prevType = type;
			b.hp = t.maxHitPoints() / 10.0;
			b.shields = t.maxShields() / 10.0;
		} else if (t.getRace() == Race.Zerg) {
			Position site = targetPos;
			carry = 0;
			idle();
			place(site);
			startMorph(t, t);
			hp = t.maxHitPoints() / 10.0;
			order = Order.ZergBuildingMorph;
			return;
		} else {
			b = construction(t, tx, ty);
		}
		if (t.getRace() == Race.Terran) {
			idle();
			b.buildUnit = this;
			buildUnit = b;
			order = Order.ConstructingBuilding;
		} else if (t.getRace() == Race.Zerg) {
			die(null);
		} else {
			idle();
		}
	}

	/** An SCV restores hit points for a third of the unit's price over its whole life. */
	private void repairStep() {
		if (!target.alive || target.hp >= target.type.maxHitPoints()) {
			idle();
			return;
		}
		if (edgeDistance(target) > 4) {
			walk(target.pos());
			return;
		}
		double rate = target.type.maxHitPoints() / (double) Math.max(1, target.type.buildTime());
		repairCost += rate * target.type.mineralPrice() / 3.0 / target.type.maxHitPoints();
		if (repairCost >= 1) {
			if (player.minerals < 1) {
				idle();
				return;
			}
			player.minerals--;
			repairCost--;
		}
		target.hp = Math.min(target.type.maxHitPoints(), target.hp + rate);
	}

	@Override
	public String toString() { return "Unit " + id + " " + type; }
}
