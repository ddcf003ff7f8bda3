/*
 * Decides whether a spellcasting bot unit should cast one fixed tech spell, and on whom, and
 * queues a CastSpellMission for the best-scoring target. The constructor sets the spell's cast
 * range and sorts the spell into one of three groups: cast on own units, cast on enemies, or
 * unsupported. checkTrigger limits how often it runs with a countdown and checks energy, research
 * and availability. It then filters either CentralIntelligence's enemy list or its own bot list
 * and keeps the target with the highest targetFitnessForSpell score, casting only if that score is
 * above zero.
 */
package ixrito;

import bwapi.TechType;
import bwapi.Unit;
import bwapi.UnitType;
import bwapi.UpgradeType;

import java.util.Comparator;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Stream;

class CastSpellTrigger implements BotTrigger {

	/**
	 * Used only to randomise castCheckDelay.
	 */
	private final Random rand = new XORShiftRandom();
	private final TechType spell;
	private final double castDistance;
	private final boolean useOnEnemy;
	private final boolean supported;

	/**
	 * Counts down by one on each checkTrigger call; while it is positive, the call returns true
	 * without checking anything else.
	 */
	private int castCheckDelay = 0;

	CastSpellTrigger(TechType tech, int sightRange) {
		this.spell = tech;
		int range = this.spell.getWeapon().maxRange();
		// A weapon range of 3 or less is replaced by the caster's sight range.
		if (range <= 3)
			range = sightRange;
		assert range > 0;
		// Holds a squared distance, because it is compared with getVectorDistanceSquared, and it
		// allows 1.5 times the range: a range of 10 gives 10*10*2.25 = 225, so targets must be
		// closer than 15.
		this.castDistance = range * range * 1.5 * 1.5;
		// Spells outside both lists are left unsupported, and checkTrigger then returns false for
		// them.
		if (isMySpell(TechType.Consume) || isMySpell(TechType.Dark_Swarm) || isMySpell(TechType.Defensive_Matrix) || isMySpell(TechType.Hallucination) || isMySpell(TechType.Restoration)) {
			this.useOnEnemy = false;
			this.supported = true;
		} else if (isMySpell(TechType.Disruption_Web) || isMySpell(TechType.EMP_Shockwave) || isMySpell(TechType.Ensnare) || isMySpell(TechType.Feedback) || isMySpell(TechType.Irradiate) || isMySpell(TechType.Lockdown) || isMySpell(TechType.Maelstrom) || isMySpell(TechType.Mind_Control) || isMySpell(TechType.Nuclear_Strike) || isMySpell(TechType.Optical_Flare) || isMySpell(TechType.Parasite) || isMySpell(TechType.Plague) || isMySpell(TechType.Psionic_Storm) || isMySpell(TechType.Spawn_Broodlings) || isMySpell(TechType.Stasis_Field) || isMySpell(TechType.Yamato_Gun)) {
			this.useOnEnemy = true;
			this.supported = true;
		} else {
			this.useOnEnemy = false;
			this.supported = false;
		}
	}

	@Override
	public boolean checkTrigger(BotUnit bot) {
		if (castCheckDelay > 0) {
			castCheckDelay--;
			return true;
		}
		// The delay is set only after this check, so an unsupported spell never starts a countdown
		// and returns false on every call.
		if (!supported)
			return false;
		// The delay is set before the early exits below, so low energy, a busy unit or missing
		// research still causes a wait of 50 to 99 calls before the next try.
		castCheckDelay = 50 + rand.nextInt(50);
		if (bot.unitSelf.getEnergy() < spell.energyCost() || !bot.isFreeForWork())
			return true;
		assert bot.unitSelf.getType().isSpellcaster();
		if (!CentralIntelligence.game.self().hasResearched(spell))
			return true;
		// A nuclear strike also needs a completed missile listed in completedUnitMap.
		if (isMySpell(TechType.Nuclear_Strike) && !CentralIntelligence.completedUnitMap.containsKey(UnitType.Terran_Nuclear_Missile))
			return true;
		// The identity map widens the element type to BetterUnit, so the stream of either list can
		// be stored in unitStream.
		Stream<BetterUnit> unitStream = CentralIntelligence.allEnemyUnits.stream().map(e -> e);
		if (!useOnEnemy)
			unitStream = CentralIntelligence.allBotUnits.stream().map(e -> e);
		// Candidates must be alive and of army type, must not be the caster itself for friendly
		// spells, and must be detected unless the spell targets a position. Hallucinations,
		// stasised units and units already under this spell's effect are excluded, as is anything
		// beyond castDistance. max returns an empty result when nothing passes.
		Optional<BetterUnit> targetMaybe = unitStream
				.filter(t -> t.isAlive() && t.isArmyType(false, true) && (useOnEnemy || t != bot) && (spell.targetsPosition() || t.unitSelf.isDetected()) && (!isMySpell(TechType.Optical_Flare) || !t.unitSelf.isBlind()) && (!isMySpell(TechType.Defensive_Matrix) || !t.unitSelf.isDefenseMatrixed()) &&
						(!isMySpell(TechType.Ensnare) || !t.unitSelf.isEnsnared()) && !t.unitSelf.isHallucination() && (!isMySpell(TechType.Irradiate) || !t.unitSelf.isIrradiated()) && (!isMySpell(TechType.Lockdown) || !t.unitSelf.isLockedDown()) && (!isMySpell(TechType.Maelstrom) || !t.unitSelf.isMaelstrommed()) && (!isMySpell(TechType.Parasite) || !t.unitSelf.isParasited()) && (!isMySpell(TechType.Plague) || !t.unitSelf.isPlagued()) && !t.unitSelf.isStasised() &&
						(!isMySpell(TechType.Dark_Swarm) || !t.unitSelf.isUnderDarkSwarm()) && (!isMySpell(TechType.Disruption_Web) || !t.unitSelf.isUnderDisruptionWeb()) && (!isMySpell(TechType.Psionic_Storm) || !t.unitSelf.isUnderStorm()) && t.getVectorDistanceSquared(bot) < castDistance)
				.max(Comparator.comparingDouble(t -> targetFitnessForSpell(bot, t)));
		if (targetMaybe.isPresent()) {
			BetterUnit target = targetMaybe.get();
			// A best score of zero or less means no cast, but the delay has already been set.
			if (targetFitnessForSpell(bot, target) <= 0.0)
				return true;
			bot.pushMission(new CastSpellMission(this.spell, target));
		}
		return true;
	}

	/**
	 * The base score is the health percentage times destroyScore; each spell branch either returns
	 * 0.0 to reject the target, returns its own score, or falls through to the base score.
	 */
	private double targetFitnessForSpell(BotUnit bot, BetterUnit b) {
		final UnitType type = b.getUnitType();
		final Unit unit = b.unitSelf;
		// Gas counts double: a unit costing 100 minerals and 50 gas has a price of 200.
		final int price = type.gasPrice() * 2 + type.mineralPrice();
		final double genericFitness = b.getHealthAsPercentage(true) * b.getUnitType().destroyScore();

		if (isMySpell(TechType.Consume)) {
			// Consume scores fall as the unit's value rises, so the lowest-value unit ranks highest.
			if (bot.unitSelf.getEnergy() > (bot.getUnitType().maxEnergy() / 2) || price >= 120) //TODO don't always do the same thing in battle...
				return 0.0;
			else
				return 1.0 / (1.0 + genericFitness);
		} else if (isMySpell(TechType.Dark_Swarm)) {
			if (type.isFlyer() && !b.isTakingDamage())
				return 0.0;
		} else if (isMySpell(TechType.Defensive_Matrix)) {
			if (!b.isTakingDamage() || price < 120)
				return 0.0;
		} else if (isMySpell(TechType.Hallucination)) {
			if (CentralIntelligence.centralArmyManager.getBigDropState() == CentralArmyManager.BigDropState.LOADING || price < 300)  //TODO more hallucination logic
				return 0.0;
		} else if (isMySpell(TechType.Restoration)) {
			// Only the first matching debuff, in this order, sets the score; timed effects scale
			// the base by their remaining timer, and ensnare's timer is further scaled by 0.01.
			if (unit.isBlind())
				return genericFitness;
			else if (unit.isEnsnared())
				return genericFitness * unit.getEnsnareTimer() * 0.01;
			else if (unit.isIrradiated())
				return unit.getIrradiateTimer() * genericFitness;
			else if (unit.isLockedDown())
				return unit.getLockdownTimer() * genericFitness;
			else if (unit.isMaelstrommed())
				return unit.getMaelstromTimer() * genericFitness;
			else if (unit.isParasited())
				return genericFitness;
			else if (unit.isPlagued())
				return unit.getPlagueTimer() * genericFitness;
			else
				return 0.0;
		} else if (isMySpell(TechType.Disruption_Web)) {
			if (!type.canAttack() || type.isFlyer() || type.isWorker())
				return 0.0;
			// Mobile, non-building ground attackers are webbed only when the caster is at full
			// energy, and faster units score lower; sieged units and buildings score ten times the
			// base.
			if (!unit.isSieged() && !unit.getType().isBuilding()) {
				if (bot.unitSelf.getEnergy() < bot.getUnitType().maxEnergy())
					return 0.0;
				else
					return genericFitness / (1.0 + type.topSpeed());
			} else
				return genericFitness * 10.0;
		} else if (isMySpell(TechType.EMP_Shockwave)) {
			// Spellcasters score by their energy; other targets need a price of at least 220 and
			// then score by their shields.
			if (type.isSpellcaster())
				return genericFitness * unit.getEnergy();
			else if (price < 220)
				return 0.0;
			else
				return genericFitness * unit.getShields();
		} else if (isMySpell(TechType.Ensnare)) {
			assert b instanceof EnemyUnit;
			// A target is rejected when isInBetterCluster with factor 2.0 holds, when its ground
			// weapon cooldown is zero, or when the caster is below maximum energy.
			if (bot.isInBetterCluster((EnemyUnit) b, 2.0) || unit.getGroundWeaponCooldown() == 0 || bot.unitSelf.getEnergy() < bot.getUnitType().maxEnergy())
				return 0.0;
		} else if (isMySpell(TechType.Feedback)) {
			if (price < 140)
				return 0.0;
			else
				return genericFitness * unit.getEnergy();
		} else if (isMySpell(TechType.Irradiate)) {
			if (!type.isOrganic() || price < 140)
				return 0.0;
		} else if (isMySpell(TechType.Lockdown)) {
			if (!type.isMechanical() || price < 140)
				return 0.0;
		} else if (isMySpell(TechType.Maelstrom)) {
			if (!type.isOrganic() || price < 120)
				return 0.0;
		} else if (isMySpell(TechType.Mind_Control)) {
			if (b.isIncontrollableType() || price < 220)
				return 0.0;
		} else if (isMySpell(TechType.Nuclear_Strike)) {
			// Sieged units, buildings once Ocular Implants is researched, and workers carrying
			// minerals get the base score at once; other targets need a price of at least 280,
			// must not fly, and must fail the cluster check.
			if (unit.isSieged() || (type.isBuilding() && bot.unitSelf.getPlayer().getUpgradeLevel(UpgradeType.Ocular_Implants) > 0) || (type.isWorker() && unit.isCarryingMinerals()))
				return genericFitness;
			else if (price < 280 || type.isFlyer())
				return 0.0;
			assert b instanceof EnemyUnit;
			if (bot.isInBetterCluster((EnemyUnit) b, 2.0))
				return 0.0;
		} else if (isMySpell(TechType.Optical_Flare)) {
			if (!type.isDetector()) {
				// Detectors always pass; other units pass only if they are lifted flying buildings
				// or cost more than 280, and passing targets reach the base score at the end.
				if ((type.isFlyingBuilding() && unit.isFlying()) || price > 280) {
					//TODO turn off mobile detectors if moving towards our base
				} else
					return 0.0;
			}
		} else if (isMySpell(TechType.Parasite)) {
			if (!type.isDetector())
				return 0.0;
		} else if (isMySpell(TechType.Plague)) {
			assert b instanceof EnemyUnit;
			if (bot.isInBetterCluster((EnemyUnit) b, 2.0))
				return 0.0;
		} else if (isMySpell(TechType.Psionic_Storm)) {
			assert b instanceof EnemyUnit;
			if (bot.isInBetterCluster((EnemyUnit) b, 2.0))
				return 0.0;
		} else if (isMySpell(TechType.Spawn_Broodlings)) {
			// Archons, Dark Archons, Probes, Reavers, flyers and units priced under 140 are
			// rejected.
			if (type == UnitType.Protoss_Archon || type == UnitType.Protoss_Dark_Archon || type == UnitType.Protoss_Probe || type == UnitType.Protoss_Reaver || type.isFlyer() || price < 140) //TODO maximise number of resulting broodlings?
				return 0.0;
		} else if (isMySpell(TechType.Stasis_Field)) {
			assert b instanceof EnemyUnit;
			if (bot.isInBetterCluster((EnemyUnit) b, 2.0) || price < 140)
				return 0.0;
		} else if (isMySpell(TechType.Yamato_Gun)) {
			// Buildings get the base score directly; other units face a cluster check with factor
			// 4.0 and a minimum price of 190.
			if (type.isBuilding())
				return genericFitness;
			else if (bot.isInBetterCluster((EnemyUnit) b, 4.0) || price < 190)
				return 0.0;
		}
		// Spells whose rejection rules did not apply end here with the base score.
		return genericFitness;
	}

	private boolean isMySpell(TechType tech) {
		// TechTypes are matched by comparing their string forms.
		return spell.toString().equals(tech.toString());
	}
}
