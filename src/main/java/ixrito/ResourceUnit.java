/*
 * Tracks the workers assigned to one mineral field or gas geyser and decides, update by update,
 * whether each of them keeps gathering here. update() prunes workers whose mission is no longer
 * this one, recomputes the gas surplus every few hundred updates and switches mineral locking on
 * or off. updateUnit() handles a single worker and returns false to release it.
 * additionalWorkersRequired() and needOfWorkerUnit() report demand to the code that assigns
 * workers. That demand is lowered by the gas surplus and by reducedWorkerNeed, a penalty that
 * grows when workers are dropped and decays by one per update.
 */
package ixrito;

import bwapi.Order;
import bwapi.TilePosition;
import bwapi.Unit;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import org.pmw.tinylog.Logger;

/**
 * Stores and manages the workers in one gather mission, for mining one resource unit. 
 */
public class ResourceUnit implements BotMission {
	
	private final Random rand = new XORShiftRandom();
	private final Set<BotUnit> workers = new HashSet<BotUnit>();
	private Unit unitSelf;

	private final GameRegionManager regionManager;
	private final int desiredWorkers;
	private final boolean needRefinery;
	private final int number;
	private final int baseNumber;
	private int haveTooMuchGas = 0;
	private int checkTooMuchGas = 0;
	private int moveMisplacedWorkerCounter = 0;
	private int reassignWorkerCounter = 0;
	/**
	 * Starts at 100, so the first enemy check comes after that many worker updates; after each
	 * check it is reset to a random 40 to 79.
	 */
	private int checkForEnemies = 100;
	/**
	 * Penalty counter, raised by 700 or 200 when workers leave, lowered by one per update() and
	 * capped at 3000; each full 500 removes one worker from the reported need.
	 */
	private int reducedWorkerNeed = 0;
	private boolean useMineralLocking = false;
	private int gatheringGasWorkaroundCounter = 0;
	
	ResourceUnit(final Unit unit, final int desiredWorkers, final boolean needRefinery, final int number, final int baseNumber) {
		this.unitSelf = unit;
		this.desiredWorkers = desiredWorkers; 
		this.needRefinery = needRefinery;
		this.number = number;
		this.baseNumber = baseNumber;
		this.regionManager = CentralIntelligence.centralRegionHandler.getGameRegionManagerFor(
				CentralIntelligence.game.getRegionAt(unitSelf.getInitialPosition()).getID());
		Logger.debug(this + " created.");
	}
	
	public boolean canBeInterrupted() {
		// A gas mission with two or fewer workers refuses interruption, so its last gatherers stay
		// on the refinery.
		if (needRefinery && workers.size() <= 2) {
			return false;
		}
		return true;
	};
	
	public String toString() {
		return unitSelf.getType() + "#" + baseNumber + "_" + number;
	}
	
	int additionalWorkersRequired() {
		int need = desiredWorkers - workers.size();
		// A geyser without a completed refinery, a region with negative ownership, or a resource
		// that is exhausted or gone all set the need to minus the current worker count, which asks
		// every worker to leave.
		if (needRefinery && (!unitSelf.getType().isRefinery() || !unitSelf.isCompleted())) {
			need = 0 - workers.size();
		}
		else if ((unitSelf.getResources() > 0) && unitSelf.exists()) {
			if (regionManager.getOwnership() < 0.0f) {
				need = 0 - workers.size();
			}
		}
		else {
			need = 0 - workers.size();
		}
		// Example: 3 desired, 2 workers, no gas surplus and reducedWorkerNeed 1200 give 3 - 2 - 0
		// - 2 = -1, so one worker is offered back.
		return need - haveTooMuchGas - (reducedWorkerNeed / 500);
	}
	
	void handleGeyserCreated(final Unit geyser) {
		// When the tracked unit no longer exists, a new geyser at the same initial tile replaces
		// it, so the mission keeps pointing at a live unit.
		if (needRefinery && !unitSelf.exists() &&
				unitSelf.getInitialTilePosition().equals(geyser.getInitialTilePosition())) {
			Logger.info("Replaced geyser " + unitSelf.getID() + " with " + geyser.getID());
			unitSelf = geyser;
		}
	}

	boolean needsRefinery() {
		if (needRefinery && !unitSelf.getType().isRefinery()) {
			return true;
		}
		return false;
	}

	boolean notMinedOut() {
		if (needRefinery) {
			if (unitSelf.getType().isRefinery() && unitSelf.isCompleted()) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (unitSelf.getResources() > 0) {
			return true;
		}
		return false;
	}

	double needOfWorkerUnit(final BotUnit unit) {
		double need = (double) additionalWorkersRequired();
		// Each 1200 of approximate distance costs one point, capped at 1.5; a worker 600 away
		// loses 0.5.
		need -= Math.min(1.5, unit.getApproxDistance(unitSelf) / 1200.0);
		if (needRefinery) {
			// Gas demand is scaled by 0.9 and then by the gas mining weight.
			need *= 0.9;
			need *= Weights.gas_mining;
		}
		return need;
	}

	void update() {
		if (gatheringGasWorkaroundCounter > 0) {
			gatheringGasWorkaroundCounter--;
		}
		// Re-evaluated after a random 300 to 599 updates.
		if (--checkTooMuchGas <= 0) {
			checkTooMuchGas = 300 + rand.nextInt(300);
			if (needRefinery) {
				// Example: gas 600 and minerals 170 give 600 - 170 - 170 = 260, and 260 / 130 = 2
				// surplus workers, clamped between 0 and desiredWorkers.
				haveTooMuchGas = CentralIntelligence.game.self().gas() - 170 - CentralIntelligence.game.self().minerals();
				haveTooMuchGas = Math.min(Math.max(0, haveTooMuchGas / 130), desiredWorkers);
			}
			else {
				haveTooMuchGas = 0;
			}
		}
		
		if (reducedWorkerNeed > 3000) {
			reducedWorkerNeed = 3000;
		}
		else if (reducedWorkerNeed > 0) {
			reducedWorkerNeed--;
		}
		// Drops workers whose current mission is something else, so the displayed count and the
		// need reflect only active gatherers.
		final Iterator<BotUnit> iter = workers.iterator();
		while (iter.hasNext()) {
			final BotUnit bot = iter.next();
			if (!bot.hasMission(this)) {
				iter.remove();
				Logger.debug(this + " removing " + bot);
			}
		}
		CentralIntelligence.game.drawTextMap(unitSelf.getPosition(), 
				workers.size() + "/" + (workers.size() + additionalWorkersRequired()));
		
		// Locking applies only to mineral fields with at least two workers; updateUnit then
		// re-sends gather orders to workers that drift to another field.
		useMineralLocking = !needRefinery && (workers.size() >= 2);
	}

	void removeBot(final BotUnit bot) {
		if (workers.remove(bot)) {
			// A penalty of 700 cuts the reported need by one worker until it decays below 500,
			// which takes 200 updates unless more is added.
			reducedWorkerNeed += 700;
			Logger.debug(bot + " removed from " +  this + " by base manager.");
		}
	}
	
	@Override
	public boolean updateUnit(final BotUnit bot) {
		// This countdown is shared by all workers of this mission, so whichever worker's update
		// expires it runs the check.
		if (--checkForEnemies <= 0) {
			checkForEnemies = 40 + rand.nextInt(40);
			if (CentralIntelligence.centralWorkerManager.shouldWorkersDefend()) {
				if (bot.getApproxDistance(unitSelf) < 600) {
					// Chooses the nearest enemy, by squared distance, among those flagged for
					// workers to attack, and engages it only if it is within 300; the pushed
					// attack mission gets 300 for a worker enemy and 700 otherwise.
					final Optional<EnemyUnit> enemy = CentralIntelligence.allEnemyUnits.stream()
							.filter(EnemyUnit::shouldWorkersAttack)
							.min(Comparator.comparingDouble(bot::getVectorDistanceSquared));
					if (enemy.isPresent() && bot.getApproxDistance(enemy.get()) < 300) {
						CentralIntelligence.centralArmyManager.requestDefence(bot);
						bot.pushMission(new AttackUnitMission(enemy.get(), 1.0, enemy.get().isWorkerType() ? 300 : 700));
						Logger.debug(bot + " gathering " + this + " now attacking " + enemy.get());
						CentralIntelligence.centralWorkerManager.workerStartedDefending();
						return true;
					}
				}
			}
			if (bot.isTakingDamage()) {
				CentralIntelligence.centralArmyManager.requestDefence(bot);
			}
		}
		// Ownership below -10 makes the worker abandon this resource with a 700 penalty.
		if (regionManager.getOwnership() < -10.0f) {
			workers.remove(bot);
			reducedWorkerNeed += 700;
			Logger.debug(bot + " removed from " + this + " because of attack.");
			return false;
		}
		// Workers still walking to a resource are candidates for two periodic releases driven by
		// shared counters.
		if (bot.unitSelf.getOrder() == Order.MoveToMinerals ||
				bot.unitSelf.getOrder() == Order.MoveToGas) {
			// Without mineral locking, about once every 700 to 800 such updates, a worker heading
			// to a different non-depot resource is released instead of being forced back here.
			if (!useMineralLocking && moveMisplacedWorkerCounter++ >= 800) {
				moveMisplacedWorkerCounter = rand.nextInt(100);
				final Unit botTarget = bot.unitSelf.getTarget();
				if (botTarget != null &&
						!botTarget.getType().isResourceDepot() &&
						!unitSelf.getTilePosition().equals(botTarget.getTilePosition())) {
					// Can we move an idle worker closer to that, instead of this worker?
					Logger.debug(bot + " gathering at " + botTarget.getType() + " at " + 
							botTarget.getTilePosition() + " so removing from " + this + " at " + 
							unitSelf.getTilePosition());
					workers.remove(bot);
					return false;
				}
			}
			// Separately, one walking worker is released roughly every 850 to 950 such updates so
			// it can be reassigned; this adds no penalty.
			if (reassignWorkerCounter++ >= 950) {
				Logger.debug(this + " gather mission ended to reassign " + bot);
				workers.remove(bot);
				reassignWorkerCounter = rand.nextInt(100);
				return false;
			}
		}
		final boolean isDepleted = unitSelf.getResources() <= 0 || !unitSelf.exists();
		if (isDepleted) {
			workers.remove(bot);
			reducedWorkerNeed += 700;
			Logger.debug("Gather mission ended, " + this + " is depleted.");
			return false;
		}
		// A new worker gathers directly when within 180 pixels of the resource's initial position;
		// otherwise a travel mission is pushed on top of this one first.
		if (!workers.contains(bot)) {
			if (bot.getVectorDistanceSquared(unitSelf.getInitialPosition()) > 32400.0) { // 180 pixels
				bot.pushMission(new TravelMission(CentralIntelligence.game, unitSelf.getInitialPosition(), true, false, 175.0, 0.2f));
			}
			else {
				bot.unitSelf.gather(unitSelf);
			}
			workers.add(bot);
			Logger.debug(bot + " added to workers, ordered to gather " + this);
			return true;
		}
		// An idle worker is re-ordered in the same way; one that cannot gather is released with
		// the smaller 200 penalty.
		if (bot.unitSelf.isIdle()) {
			if (bot.unitSelf.canGather()) {
				if (bot.getVectorDistanceSquared(unitSelf.getInitialPosition()) > 32400.0) { // 180 pixels
					bot.pushMission(new TravelMission(CentralIntelligence.game, unitSelf.getInitialPosition(), true, false, 175.0, 0.2f));
				}
				else {
					bot.unitSelf.gather(unitSelf);
				}
				workers.add(bot);
				Logger.debug(bot + " was idle, ordered to gather " + this);
				return true;
			}
			workers.remove(bot);
			reducedWorkerNeed += 200;
			Logger.debug(bot + " removed from " + this + " because of idle and !canGather.");
			return false;
		}
		// A completed worker that is not gathering adds 10 to a counter that update() decays by
		// one; the worker is dropped only once the counter passes 30, so short gaps are tolerated.
		if (!bot.unitSelf.isGatheringGas() && !bot.unitSelf.isGatheringMinerals() && 
				bot.unitSelf.isCompleted()) {
			gatheringGasWorkaroundCounter += 10;
			if (gatheringGasWorkaroundCounter > 30) {
				gatheringGasWorkaroundCounter = 0;
				workers.remove(bot);
				reducedWorkerNeed += 200;
				Logger.debug(bot + " removed from " + this + " because it isn't gathering.");
				return false;
			}
		}
		
		// Under mineral locking, a worker whose order target is another non-depot unit on a
		// different tile gets the gather command for this resource again on every update.
		final Unit orderTarget = bot.unitSelf.getOrderTarget();
		if (useMineralLocking && orderTarget != null && 
				!orderTarget.getType().isResourceDepot() && 
				!unitSelf.getTilePosition().equals(orderTarget.getTilePosition())) {
			Logger.debug("Spam mineral locking gather command for " + bot + " at " + this);
			bot.unitSelf.gather(unitSelf);
		}
		
		return true;
	}
	
	TilePosition getRefineryTilePosition() {
		return unitSelf.getInitialTilePosition();
	}

}
