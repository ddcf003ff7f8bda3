/*
 * Wraps one of our own game units with a stack of missions and a stack of triggers, and answers
 * the bot's questions about what the unit can attack, build, research or carry. Each call to
 * updateBot runs the base update, checks every trigger, refills an empty mission stack from the
 * mission provider, runs updateUnit on the top mission only, runs updateAlways on every mission,
 * and refills again. A mission or trigger whose update returns false is removed. When the provider
 * has nothing to give it is dropped. A morph clears provider and missions and rebuilds the
 * triggers for the new type.
 */
package ixrito;

import bwapi.Position;
import bwapi.Race;
import bwapi.TechType;
import bwapi.Unit;
import bwapi.UnitType;
import bwapi.UpgradeType;

import java.util.Iterator;
import java.util.Optional;
import java.util.Stack;

import org.pmw.tinylog.Logger;

public class BotUnit extends BetterUnit {

	/**
	 * Asked for a mission whenever the stack is empty; set to null once it returns none. Replaced
	 * only through setMissionProvider, which clears the missions and detaches the bot from the old
	 * provider.
	 */
	private MissionProvider missionProvider;
	/**
	 * The top entry is the active mission; entries below it still receive updateAlways on each
	 * updateBot call.
	 */
	private Stack<BotMission> missionStack = new Stack<BotMission>();
	/**
	 * Rebuilt by setupTriggers from the current unit type and checked on each update of a
	 * completed unit.
	 */
	private Stack<BotTrigger> triggerStack = new Stack<BotTrigger>();
	
	BotUnit(Unit unit, int birth) {
		super(unit, birth);
		setupTriggers();		
	}
	
	private void setupTriggers() {
		// Needed because onMorph calls this again; without clearing, triggers of the pre-morph
		// type would stay.
		triggerStack.clear();
		for (TechType tech : unitSelf.getType().abilities()) {
			triggerStack.push(new CastSpellTrigger(tech, getUnitType().sightRange()));
		}
		if (unitSelf.getType().isBuilding()) {
			triggerStack.push(new RequestDefenceTrigger());
		}
		if (unitSelf.getType().isMechanical()) {
			triggerStack.push(new RequestRepairTrigger());
		}
		if (unitSelf.getType() == UnitType.Terran_Bunker ) {
			triggerStack.push(new BunkerTrigger(unitSelf));
		}
		if (unitSelf.getType() == UnitType.Terran_Comsat_Station ) {
			triggerStack.push(new RequestScanTrigger());
		}
	}

	@Override
	public boolean isAlive() {
		return unitSelf.exists(); 
	}
	
	@Override
	void onRemove() {
		super.onRemove();
		if (type.isWorker()) {
			CentralIntelligence.centralWorkerManager.lostWorkersCounter++;
		}
	}
	
	
	/**
	 * Free as a taxi only if completed, able to move, with room for the passenger, and either idle
	 * or running a mission that allows it.
	 */
	public boolean isAvailableAsTaxi(TaxiCaller caller) {
		if (unitSelf.exists() && unitSelf.isCompleted()) {
			// An Overlord carries nothing until Ventral Sacs has at least one level.
			if (getUnitType() == UnitType.Zerg_Overlord && CentralIntelligence.game.self().getUpgradeLevel(UpgradeType.Ventral_Sacs) <= 0) {
				return false;
			}
			// Example: 2 slots left and a passenger needing 4 gives false.
			if (unitSelf.getSpaceRemaining() < caller.getPassenger().getUnitType().spaceRequired()) {
				return false;
			}
			if (!unitSelf.canMove()) {
				return false;
			}
			// ok
			if (missionStack.isEmpty()) {
				return true;
			} else {
				BotMission mission = missionStack.peek();
				assert(mission != null);
				// A unit already driving can take another rider only if its ride agrees to share;
				// any other mission just has to be interruptible.
				if (mission instanceof DriveTaxiMission) {
					DriveTaxiMission taxiMission = (DriveTaxiMission) mission;  
					return taxiMission.canShareRide(caller);
				} else {
					return mission.canBeInterrupted();
				}
			}
		} else {
			return false;
		}
	}
	
	public boolean isFreeForWork() {
		if (unitSelf.exists() && unitSelf.isCompleted() && 
				!unitSelf.isConstructing() && !unitSelf.isLoaded() && !unitSelf.isMorphing() && !unitSelf.isResearching() && 
				!unitSelf.isSieged() && !unitSelf.isUpgrading() && !unitSelf.getType().isSpell()) {
			// ok
			if (unitSelf.getType().producesLarva()) {
				return true;
			} else {  // the rest (like carriers) is too complicated to detect, might be training, might not
				// Units queued but not yet started still count as busy.
				if (unitSelf.getRemainingTrainTime() == 0 && unitSelf.getTrainingQueue().size() > 0) {
					return false;
				}
				// Example: 15 frames left with one unit queued passes on to the mission check; 30
				// frames left, or two units queued, gives false.
				if (unitSelf.getRemainingTrainTime() <= 20 && unitSelf.getTrainingQueue().size() <= 1) {
					if (unitSelf.getType() == UnitType.Terran_Nuclear_Silo && unitSelf.hasNuke()) {
						return false;
					}
					// ok
					if (missionStack.isEmpty()) {
						return true;
					}
					BotMission mission = missionStack.peek();
					assert(mission != null);
					return mission.canBeInterrupted();
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
	
	boolean canAttack(EnemyUnit enemy) {
		return canAttack(enemy.unitSelf);
	}
	
	
	/**
	 * Requires an existing, detected unit of an enemy player; neutral units fail the isEnemy test.
	 */
	boolean canAttack(Unit unit) {
		if (!unit.exists()) {
			return false;
		}
		if (!unit.isDetected()) {
			return  false;
		}
		if (!unitSelf.getPlayer().isEnemy(unit.getPlayer())) {
			//it can be 'neutral' player					
			return false;
		}
		
		UnitType type = getUnitType();
		// Lurkers are decided before the spell and weapon checks, and only ground targets count.
		if (type == UnitType.Zerg_Lurker) {
			return !unit.isFlying();
		}
		
		if (type.isSpell()){
			return false;
		}
		
		//check for valid weapons!
		if (unit.isFlying()) {
			return type.airWeapon().targetsAir();
		} else {
			return type.groundWeapon().targetsGround();
		}		
		
	}
	
	boolean canDoRunby() {
		if (!isArmyType(false,  false)) {
			return false;
		}
		if (!isFreeForWork()) {
			return false;
		}		
		if (isWorkerType()) {
			return false;
		}
		if (!unitSelf.getType().groundWeapon().targetsGround()) {
			return false;
		}
		// On island maps ground units cannot reach the enemy, so only flyers qualify.
		if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
			// only flying units
			return unitSelf.getType().isFlyer();
		} 
		return true;		
	}
	
	/**
	 * Speed per cost, with a cost floor of 100. Example: top speed 5, 75 minerals and 25 gas gives
	 * 500 / max(100, 125) = 4; a permanently cloaked flyer would score 16 times that.
	 */
	double getRunbyFitness() {
		if (!canDoRunby()) {
			return 0;
		}
		double fitness = getUnitType().topSpeed()*100;
		double cost = Math.max(100, getUnitType().gasPrice()*2+ getUnitType().mineralPrice());
		if (unitSelf.getType().isFlyer()) {
			fitness *= 4;
		}
		if (unitSelf.getType().hasPermanentCloak()) {
			fitness *= 4;
		}
		return fitness/cost;
	}
	
	/**
	 * The type's first builder must be this unit type, and an addon needs a free slot.
	 */
	boolean canProduceType(UnitType type) {
		if (type.whatBuilds().getFirst() != unitSelf.getType()) {
			return false;
		}
		if (type.isAddon() && unitSelf.getAddon() != null) {
			return false;
		}
		//not checked by canBuild/canMorph/canTrain? Required addons must be checked before
		for (UnitType req : type.requiredUnits().keySet()) {
			if (req.isAddon() && req.whatBuilds().getFirst() == unitSelf.getType()) {
				Unit addon = unitSelf.getAddon();
				if (addon != null && req == addon.getType()) {
					// ok, the addon is here
					continue;
				}
				return false;
			}
		}
		// Buildings made by workers only need a worker that can build at all; the placement itself
		// is left to queuing.
		if (type.isBuilding() && type.whatBuilds().getFirst().isWorker()) {
			if (getUnitType().isWorker() && unitSelf.canBuild(true)) {
				// we ignore any checks, building can be done with queuing
				return true;
			} else {
				return false;
			}
		}
		if (!(unitSelf.canBuild(type, true, true) || unitSelf.canMorph(type, true, true) || unitSelf.canTrain(type, true, true))) {
			return false;
		}
		return true;
	}
	
	boolean canResearchTech(TechType tech) {
		if (tech.whatResearches() != unitSelf.getType()) {
			return false;
		}
		return unitSelf.canResearch(tech, true);
	}
	
	boolean canUpgrade(UpgradeType upgrade) {
		if (upgrade.whatUpgrades() != unitSelf.getType()) {
			return false;
		}
		return unitSelf.canUpgrade(upgrade, true);		
	}
	
	boolean isScoutType() {
		UnitType type = getUnitType();
		// Immobile, uncontrollable and transport units never scout.
		if (!type.canMove() || isIncontrollableType() || type == UnitType.Protoss_Shuttle || type == UnitType.Terran_Dropship) {
			return false;
		}
		if (CentralIntelligence.centralRegionHandler.getMapIsIslands()) {
			return getUnitType().isFlyer();  // no ground units allowed
		} else {
			return true;
		}
	}

	/**
	 * Creep producers, resource depots, pylons and Terran buildings other than bunkers and missile
	 * turrets count.
	 */
	boolean isBuildAroundType() {
		UnitType type = getUnitType();
		if (type.producesCreep() ||
			type.isResourceDepot() ||
			type == UnitType.Protoss_Pylon) {
			return true;
		} else if (type.getRace() == Race.Terran && type.isBuilding()) {
			// exclude missile turret and bunker
			if (type == UnitType.Terran_Bunker ||
				type == UnitType.Terran_Missile_Turret) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}


	public void pushMission(BotMission mission) {
		missionStack.push(mission);
	}


	@Override
	boolean updateBot() {
		super.updateBot();
		checkTriggers();
		checkMissionPresent();
		if (!missionStack.isEmpty()) {
			assert(missionStack.size() < 16);  // mission stack is growing beyond control
			
			BotMission mission = missionStack.peek();
			// A false result means the mission is done. It is popped before the loop below, so it
			// gets no updateAlways in this call.
			if (!mission.updateUnit(this)) {
				missionStack.pop();
				Logger.debug(this + " removed completed mission.");
			}

			// Removing through the iterator avoids the ConcurrentModificationException that
			// removing from the stack inside the loop would throw.
			Iterator<BotMission> iter = missionStack.iterator();
			while (iter.hasNext()) {
				if (!iter.next().updateAlways(this)) {
					iter.remove();
					Logger.debug(this + " removed completed mission in updateAlways.");
				}
			}
			// Refills right after removals so the unit does not stay without a mission until the
			// next call.
			checkMissionPresent();
		}
		return !missionStack.isEmpty();
	}
	
	private void checkTriggers() {
		// Units that are gone or still under construction fire no triggers.
		if (!unitSelf.exists() || !unitSelf.isCompleted()) {
			return;
		}

		Iterator<BotTrigger> iter = triggerStack.iterator();
		while (iter.hasNext()) {
			if (!iter.next().checkTrigger(this)) {
				iter.remove();
				Logger.debug(this + " removed completed trigger.");
			}
		}

	}

	public void clearAllMissions() {
		missionStack.clear();
	}

	void attackOrMoveTo(Position position) {
		if (unitSelf.canAttack()) {
			unitSelf.attack(position);
		} else {
			unitSelf.move(position);
		}
	}

	/**
	 * Only an empty stack asks the provider. An empty answer detaches the provider for good, so
	 * later updates will not ask it again.
	 */
	private void checkMissionPresent() {
		if (missionStack.isEmpty() && missionProvider != null) {
			Optional<BotMission> mission = missionProvider.getMission(this);
			if (mission.isPresent()) {
				Logger.debug(this + " got a new mission: ");
				missionStack.push(mission.get());
			} else {
				Logger.debug(this + " leaving mission provider.");
				missionProvider = null;
			}
		}
	}
	
	boolean hasMission(BotMission mission) {
		// Dead units report no missions, even if their stack still holds entries.
		if (!isAlive()) {
			return false;
		} else {
			if (missionStack.contains(mission)) {
				return true;
			}
		}
		return false;		
	}
	
	public BotMission getCurrentMission() {
		if (missionStack.isEmpty()) {
			return null;
		} else {
			return missionStack.peek();
		}
	}

	boolean isDistanceMining() {
		for (BotMission mission : missionStack) {
			if (mission instanceof DistanceMineMission) {
				return true;
			}
		}
		return false;
	}

	String debugString() {
		String debug = this.toString();
		debug += "{";
		debug += " missions = [";
		for (BotMission mission : missionStack) {
			debug += " " + mission.toString();
		}
		debug += " ]";
		debug += ", unit = [";
		debug += " exists:" + unitSelf.exists();
		debug += " isBeingConstructed:" + unitSelf.isBeingConstructed();
		debug += " isConstructing:" + unitSelf.isConstructing();
		debug += " isMorphing:" + unitSelf.isMorphing();
		debug += " isMoving:" + unitSelf.isMoving();
		debug += " getBuildType:" + unitSelf.getBuildType();
		debug += " getBuildUnit:" + unitSelf.getBuildUnit();
		debug += " getOrder:" + unitSelf.getOrder();
		debug += " getOrderTarget:" + unitSelf.getOrderTarget();
		debug += " getSecondaryOrder:" + unitSelf.getSecondaryOrder();
		debug += " getTarget:" + unitSelf.getTarget();
		debug += " ]";
		debug += " }";
		return debug;

	}

	boolean ignoreMorph() {
		return getCurrentMission() instanceof SiegeTankMission;
	}

	/**
	 * Needs a vulture, at least one mine left, and the Spider Mines tech researched.
	 */
	boolean canLaySpiderMines() {
		if (unitSelf.getType() != UnitType.Terran_Vulture) {
			return false;
		}
		if (unitSelf.getSpiderMineCount() <= 0) {
			return false;
		}
		return CentralIntelligence.game.self().hasResearched(TechType.Spider_Mines);
	}

	boolean needsRepair() {
		if (!unitSelf.getType().isMechanical()) {
			return false;
		}
		return isDamaged(false);

	}

	boolean isDamaged(boolean includeShields) {
		// Any health below 99.9 percent counts as damaged.
		if (getHealthAsPercentage(includeShields) < 0.999) {
			return true;
		} else {
			return false;
		}
	}

	public void setMissionProvider(MissionProvider newMissionProvider) {
		// Missions are cleared first, then the old provider is told to drop this bot, before the
		// new provider is stored.
		clearAllMissions();
		if (missionProvider != null) {
			missionProvider.removeBot(this);
		}
		missionProvider = newMissionProvider;
	}

	boolean isMissionProvider(MissionProvider testMissionProvider) {
		if (missionProvider == testMissionProvider) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	void onMorph(boolean fromUpdate) {
		// Calls from the update loop are passed to the central handler. Other calls record the new
		// type, count workers that turned into non-workers, and reset missions, provider and
		// triggers.
		if (fromUpdate) {
			CentralIntelligence.centralSelf.handleUnitMorph(unitSelf);
		} else {
			Logger.debug(this + " morphing from " + type + " to " + unitSelf.getType());

			assert type != unitSelf.getType();
			if (type.isWorker() && !unitSelf.getType().isWorker()) {
				CentralIntelligence.centralWorkerManager.morphedWorkersCounter++;
			}
			type = unitSelf.getType();
			setMissionProvider(null);
			setupTriggers(); 
		}
	}
	
	/**
	 * Dark Templar hold while undamaged, and Reavers hold while they have scarabs. Zealots hold
	 * while the weight flag is set, and the listed Zerg types always hold. Every other type
	 * follows the army-wide setting.
	 */
	boolean neverRetreat() {
		UnitType type = getUnitType();
		if (type == UnitType.Protoss_Dark_Templar && !isTakingDamage()) {
			return true;
		} else if (type == UnitType.Protoss_Reaver && unitSelf.getScarabCount() > 0) {
			return true;
		} else if (type == UnitType.Protoss_Zealot && Weights.noZealotRetreats) {
			return true;
		} else if (type == UnitType.Zerg_Infested_Terran) {
			return true;
		} else if (type == UnitType.Zerg_Lurker) {
			return true;
		} else if (type == UnitType.Zerg_Scourge) {
			return true;
		} else if (type == UnitType.Zerg_Ultralisk) {
			return true;
		} else {
			return CentralIntelligence.centralArmyManager.getNeverRetreat();
		}
	}
	
}
