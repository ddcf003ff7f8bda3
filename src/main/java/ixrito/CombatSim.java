package ixrito;

import bwapi.Game;
import bwapi.Race;
import bwapi.UnitType;
import bwapi.WeaponType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.pmw.tinylog.Logger;

//  Simple army unit combat strength and utility evaluation
@SuppressWarnings("unused")
class CombatSim {
    //  Actual army utility
    private static final Map<UnitType, Double> typeUtilityMap = new HashMap<>();

    //  Generic combat strength for each type
    private static final Map<UnitType, Double> genericCombatStrengthMap = new HashMap<>();

    //  Generic combat strength for each type vs each type
    private static final Map<String, Double> genericCombatStrengthVsMap = new HashMap<>();

    //  Generic combat utility for each type
    private static final Map<UnitType, Double> genericCombatUtilityMap = new HashMap<>();

    //  Generic combat utility for each type vs each type
    private static final Map<String, Double> genericCombatUtilityVsMap = new HashMap<>();


    /**
     * initialize must run before any vs lookup, because those call game.getDamageTo.
     */
    private static Game game;

    private static String combatString = "";
    private static double typeUtilityMax = -Double.MAX_VALUE;
    private static double typeUtilityMin = Double.MAX_VALUE;

    private static int updateCounter = 0;

    private final static boolean printAndExit = false;

    static void initialize(Game game) {
        CombatSim.game = game;
    }


    //////////////////////////////////////////////////
    //
    //  Update
    //
    //////////////////////////////////////////////////

    static void update() {
        // The check runs before the increment, so the rebuild fires on every 302nd call. The
        // combat string must be built before the clear, because it reads the cached utilities and
        // the current min and max.
        if (updateCounter++ > 300) {
            updateCounter = 0;
            updateCombatString();
            typeUtilityMap.clear();
            // The bounds are reset together with the cache, since normalization depends on both.
            typeUtilityMax = -Double.MAX_VALUE;
            typeUtilityMin = Double.MAX_VALUE;
        }
    }

    private static double normalizeTypeUtility(UnitType type) {
        // Precondition: the type must already be cached, with the min and max already widened to
        // include it.
        assert typeUtilityMap.containsKey(type);
        double utility = typeUtilityMap.get(type);
        // With one cached type, or all cached values equal, the range is zero; return the midpoint
        // of the 5..75 output band instead of dividing by zero.
        if (typeUtilityMin == typeUtilityMax) {
            return 40.0;
        }
        // Maps the cached raw utilities linearly onto 5..75. For example, min 2, max 12 and
        // utility 7 give 5 * 70 / 10 + 5 = 40.
        double normalized = (utility - typeUtilityMin) * 70.0 / (typeUtilityMax - typeUtilityMin) + 5.0;
        assert Double.isFinite(normalized);
        return normalized;
    }

    /**
     * The result is relative to every type cached since the last reset, so the same type can
     * normalize differently as more types get queried.
     */
    static double getTypeUtility(UnitType type) {
        if (typeUtilityMap.containsKey(type)) {
            return normalizeTypeUtility(type);
        }

        double utility = 0;
        int count = 0;

        Deque<EnemyUnit> enemies = CentralIntelligence.centralProductionTracker.getRecentEnemyCombatUnits();

        for (EnemyUnit enemy : enemies) {
            // Enemies are weighted by supplyRequired, with a floor of 1 so that zero-supply units
            // still count.
            int enemyWeight = Math.max(1, enemy.getUnitType().supplyRequired());
            utility += getCounterUtilityVs(type, enemy.getUnitType()) * enemyWeight;
            count += enemyWeight;
        }

        // With no recent enemies this falls back to the pure generic utility.
        if (count == 0) {
            utility = getGenericCombatUtility(type);
            Logger.debug(type + " has generic combat utility " + utility);
        } else {
            // The generic utility is blended in with a fixed weight of 2. For example, one enemy
            // of weight 2 with counter utility 10 and a generic utility of 4 give (20 + 8) / (2 +
            // 2) = 7.
            utility = (utility + getGenericCombatUtility(type) * 2) / (count + 2);
            Logger.debug(type + " has combined combat utility " + utility);
        }

        // Bounds are widened before normalizing, so the new value always lies inside them.
        typeUtilityMax = Math.max(utility, typeUtilityMax);
        typeUtilityMin = Math.min(utility, typeUtilityMin);
        typeUtilityMap.put(type, utility);
        return normalizeTypeUtility(type);
    }

    static double getGenericCombatStrengthInArmy(BetterUnit unit) {
        // Only attacking, non-building, non-worker army units count.
        if (!unit.isArmyType(false, false) || !unit.getUnitType().canAttack() ||
                unit.getUnitType().isBuilding() || unit.getUnitType().isWorker()) {
            return 0;
        }

        return getGenericCombatStrength(unit.getUnitType());
    }

    static double getGenericCombatStrengthOnMap(UnitType type) {
        // A mobile unit that cannot attack and is not a spellcaster adds nothing.
        if (!type.canAttack() && type.canMove() && !type.isSpellcaster()) {
            return 0;
        }

        // The multipliers below stack. For example, an immobile non-attacking building keeps 0.4 *
        // 0.6 = 0.24 of its score.
        float score = (type.buildScore() + type.destroyScore()) * 0.05f;

        if (!type.canAttack() && type != UnitType.Terran_Bunker) {
            score *= 0.4f;
        }

        if (!type.canMove() && type != UnitType.Terran_Siege_Tank_Siege_Mode) {
            score *= 0.6f;
        }

        if (type.isWorker()) {
            score *= 0.3f;
        }

        assert Float.isFinite(score);
        if (!Float.isFinite(score)) {
            score = 0;
        }

        // The on-map value is the score term plus the generic strength.
        score += getGenericCombatStrength(type);

        assert Double.isFinite(score);
        return score;
    }

    //////////////////////////////////////////////////
    //
    //  Generic type utility
    //
    //////////////////////////////////////////////////

    static double getGenericCombatStrength(UnitType type) {
        if (genericCombatStrengthMap.containsKey(type)) {
            return genericCombatStrengthMap.get(type);
        }

        //  Assert all weapons that have type.damageCooldown() == 1 (unlikely) are correct before commenting these out
        assert type.airWeapon().damageCooldown() != 1 || type == UnitType.Protoss_Interceptor || type == UnitType.Zerg_Scourge;
        assert type.groundWeapon().damageCooldown() != 1 || type == UnitType.Protoss_Interceptor ||
                type == UnitType.Protoss_Scarab || type == UnitType.Zerg_Infested_Terran;

        // The null vsType means the Corsair-vs-tank rule never matches here. Replacement chains
        // must not loop back to the original type: the cache entry is stored only after the
        // recursion returns, so a cycle would never end.
        Optional<AbstractMap.SimpleEntry<UnitType, Double>> replacementMaybe = hasCombatStrengthReplacement(type, null);

        if (replacementMaybe.isPresent()) {
            double replacementStrength = getGenericCombatStrength(replacementMaybe.get().getKey()) * replacementMaybe.get().getValue();
            assert Double.isFinite(replacementStrength);
            genericCombatStrengthMap.put(type, replacementStrength);
            return replacementStrength;
        }

        //  Calculate approximate DPS contribution from air damage.  Casters have
        //  weapons that are "None", so that gives DPS of 0 for those
        //  Just make air damage half as valuable.  Sorry, air.
        double damagePerTick = 0;
        // maxAirHits and maxGroundHits multiply per-tick damage for multi-hit attacks.
        damagePerTick += type.maxAirHits() * getWeaponDamage(type.airWeapon()) * 0.5;
        //  Calculate approximate DPS contribution from ground damage.
        damagePerTick += type.maxGroundHits() * getWeaponDamage(type.groundWeapon());

        double strength = getCombatStrength(type, damagePerTick, getWeaponRange(type));
        assert Double.isFinite(strength);
        genericCombatStrengthMap.put(type, strength);
        return strength;
    }

    static double getGenericCombatUtility(UnitType type) {
        if (genericCombatUtilityMap.containsKey(type)) {
            return genericCombatUtilityMap.get(type);
        }

        // The fixed bank keeps generic utility independent of the live resources, which is what
        // makes caching it valid.
        double cost = getCost(type, true);
        double strength = getGenericCombatStrength(type);
        double utility = strength / cost;
        utility *= adjustForUtility(type);
        utility *= 100;

        assert Double.isFinite(utility);
        genericCombatUtilityMap.put(type, utility);
        return utility;
    }

    private static double getCombatStrength(UnitType type, double damagePerTick, int weaponRange) {
        // Health is a base of 100, plus hit points, plus half the shields, plus twice the armor.
        // For example, 40 hp with no shields or armor gives 140.
        double health = 100 + type.maxHitPoints() + type.maxShields() * 0.5 + type.armor() * 2.0;
        double strength = damagePerTick * health;

        // Range scales strength linearly: range 160 doubles it, and range 0 leaves it unchanged.
        strength *= 1 + weaponRange / Weights.combat_range_double_utility;

        //  Buildings and otherwise immobile things have lower utility.
        if (!type.canMove() && type != UnitType.Terran_Siege_Tank_Siege_Mode) {
            strength *= 0.8;
        }

        //  Non-detected cloaking has especially high utility.
        if (type.hasPermanentCloak()) {
            strength *= 1.4;
        }

        //  Workers have lower utility b/c they can do other stuff.
        if (type.isWorker()) {
            strength *= 0.5;
        }

        //  Siege has low direct combat utility
        if (type == UnitType.Terran_Siege_Tank_Siege_Mode) {
            strength *= 0.75;
        } else if (type == UnitType.Zerg_Lurker) {
            strength *= 1.2;
        }

        assert Double.isFinite(strength);
        // The final scale is 0.4; it keeps generic and vs strengths comparable, since both paths
        // end here.
        return strength * 40 * 0.01;
    }


    //////////////////////////////////////////////////
    //
    //  Generic vs type utility
    //
    //////////////////////////////////////////////////

    private static double getCost(UnitType type, boolean fakeBank) {
        // With fakeBank the factor 301 / (1 + bank) is exactly 1, so prices count at face value.
        // With the live bank, an empty gas bank makes each gas unit weigh 301 times more (times 2
        // for gas).
        final int gas = fakeBank ? 300 : game.self().gas();
        final int minerals = fakeBank ? 300 : game.self().minerals();

        //  Supply a "flat fee" of 10 each then other costs.
        double cost = 10.0 * type.supplyRequired();
        //  Assume one gas is worth 2 mineral for versatility reasons (tanks need gas, cloak, etc)
        //  TODO: Need to take into account more variables like banks, expected paradigm, projected income, etc.
        cost += type.gasPrice() * 301.0 / (1.0 + gas) * 2.0;
        //  Assume minerals are "fair" price
        cost += type.mineralPrice() * 301.0 / (1.0 + minerals);

        // Halved so the cost is per unit of the pair.
        if (type.isTwoUnitsInOneEgg()) {
            cost /= 2;
        }

        // These branches call getCost on component types whose own branches do not point back, so
        // the recursion ends.
        if (type == UnitType.Protoss_Archon) {
            //  Archon is merged from two High Templar, weighted up threefold
            cost += getCost(UnitType.Protoss_High_Templar, fakeBank) * 2.0 * 3.0;
        } else if (type == UnitType.Protoss_Dark_Archon) {
            //  Dark Archon is merged from two Dark Templar, weighted up threefold
            cost += getCost(UnitType.Protoss_Dark_Templar, fakeBank) * 2.0 * 3.0;
        } else if (type == UnitType.Protoss_Interceptor) {
            //  Each Interceptor carries a fifteenth of the Carrier cost
            cost += getCost(UnitType.Protoss_Carrier, fakeBank) / 15.0;
        } else if (type == UnitType.Protoss_Scarab) {
            //  Five Scarabs makes up a Reaver
            cost += getCost(UnitType.Protoss_Reaver, fakeBank) / 5.0;
        } else if (type == UnitType.Terran_Bunker) {
            //  Add 4 marine equivalent to Bunker to make generic combat strenght equivalent to 5 marines in bunker
            cost += getCost(UnitType.Terran_Marine, fakeBank) * 4.0;
        } else if (type == UnitType.Zerg_Devourer) {
            //  Devourer is upgraded Mutalisk, add 3 Muta equivalent to Devourer cost
            cost += getCost(UnitType.Zerg_Mutalisk, fakeBank) * 3.0;
        } else if (type == UnitType.Zerg_Guardian) {
            //  Guardian is upgraded Mutalisk, add 3 Muta equivalent to Guardian cost
            cost += getCost(UnitType.Zerg_Mutalisk, fakeBank) * 3.0;
        } else if (type == UnitType.Zerg_Lurker) {
            //  Lurker is upgraded Hydralisk, add 3 Hydra equivalent to Lurker cost
            cost += getCost(UnitType.Zerg_Hydralisk, fakeBank) * 3.0;
        }
        // Callers divide by the cost, so it must be finite and positive. The fallback makes the
        // resulting utility near zero instead of infinite.
        assert Double.isFinite(cost) && cost > 0;

        if (!Double.isFinite(cost) || cost <= 0) {
            Logger.warn("Invalid cost: " + type.toString() + " " + cost + " " + fakeBank);
            //  Some obscenely large cost to push this off from other things
            cost = 12345.0;
        }

        return cost;
    }

    static double getGenericCombatStrengthVs(UnitType type, UnitType vsType, boolean reversedToFrom) {
        //  TODO: size and versus vs x
        String key = type.toString() + vsType.toString() + reversedToFrom;
        if (genericCombatStrengthVsMap.containsKey(key)) {
            return genericCombatStrengthVsMap.get(key);
        }

        Optional<AbstractMap.SimpleEntry<UnitType, Double>> replacementMaybe = hasCombatStrengthReplacement(type, vsType);

        // The scaled result is not stored under this key; only the replacement type's own entry
        // gets cached.
        if (replacementMaybe.isPresent()) {
            return getGenericCombatStrengthVs(replacementMaybe.get().getKey(), vsType, reversedToFrom) *
                    replacementMaybe.get().getValue();
        }

        //  TODO: apply upgrades and techs
        //  TODO: range vs
        //  TODO: goon distance from equal to combating
        //  TODO: lower value for being beaten by overkill (low final hp)
        //  TODO: a flying 40hp zergling shouldn't count as 0dps vs nothing

        double damagePerTick = 0.0;
        if (reversedToFrom) {
            // reversedToFrom only chooses which player is passed to game.getDamageTo. The attacker
            // is type and the target is vsType in both cases.
            damagePerTick = game.getDamageTo(vsType, type, game.self());
        } else {
            damagePerTick = game.getDamageTo(vsType, type, game.enemy());
        }

        WeaponType weapon = vsType.isFlyer() ? type.airWeapon() : type.groundWeapon();

        //  Going to just allow crappy attacks weapons to have no value rather than zero-divide
        assert weapon.damageCooldown() > 0 || weapon == WeaponType.None;
        // A zero cooldown would divide by zero; such weapons count as harmless.
        if (weapon.damageCooldown() == 0) {
            //  It is Unarmed or something else, it can't hurt.
            damagePerTick = 0.0;
        } else {
            //  Spread the damage of one attack over the weapon cooldown
            damagePerTick /= weapon.damageCooldown();
        }

        //  Adjust weapon damage for some special cases that can't be figured out programatically in a relevant way.
        damagePerTick = adjustWeaponDamage(weapon, damagePerTick);

        damagePerTick *= adjustForSplashDamageVs(weapon, vsType);

        //  Include multiple ground/air hits per attack
        damagePerTick *= vsType.isFlyer() ? type.maxAirHits() : type.maxGroundHits();

        double strength = getCombatStrength(type, damagePerTick, getWeaponRangeVs(type, vsType));
        assert Double.isFinite(strength);
        genericCombatStrengthVsMap.put(key, strength);
        return strength;
    }

    static double getGenericCombatUtilityVs(UnitType type, UnitType vsType, boolean reversedToFrom) {
        //  TODO: size and versus vs x
        String key = type.toString() + vsType.toString() + reversedToFrom;
        if (genericCombatUtilityVsMap.containsKey(key)) {
            return genericCombatUtilityVsMap.get(key);
        }

        double cost = getCost(type, true);
        double strength = getGenericCombatStrengthVs(type, vsType, reversedToFrom);
        double utility = strength / cost;
        utility *= adjustForUtility(type);
        utility *= 100;

        assert Double.isFinite(utility);
        genericCombatUtilityVsMap.put(key, utility);
        return utility;
    }


    //////////////////////////////////////////////////
    //
    //  Various calculated modifiers
    //
    //////////////////////////////////////////////////

    private static double adjustForSplashDamage(WeaponType weapon) {
        //  Guesswork says 30 marine-sized width (which is 45 size) at 150 cost gets no adjustment
        return adjustForSplashDamage(weapon, 30, 150);
    }

    //  TODO: account for build time, maybe just use cost for this
    private static double adjustForSplashDamageVs(WeaponType weapon, UnitType vsType) {
        // The larger of width and height stands in for the target's footprint.
        double size = Math.max(vsType.width(), vsType.height());
        double cost = getCost(vsType, true);
        double adjust = adjustForSplashDamage(weapon, size, cost);

        // These only rescale the excess over 1. An adjustment of 1.5 becomes 1.05 against
        // buildings and 2.0 against Mutalisks.
        if (vsType.isBuilding()) {
            //  Buildings are long lived and static so splash is significantly less effective
            adjust = (adjust - 1) * 0.1 + 1;
        } else if (vsType == UnitType.Zerg_Mutalisk) {
            //  Mutalisks are especially vulnerable to splash damage
            adjust = (adjust - 1) * 2 + 1;
        }

        assert Double.isFinite(adjust);
        return adjust;
    }

    /**
     * A weapon with all splash radii at zero gives exactly 1, meaning no change. For example,
     * radii 10, 25 and 40 give 330 / 200 = 1.65. At size 30 and cost 150 the excess 0.65 is scaled
     * by about 1.03 * 1.14, giving roughly 1.77.
     */
    private static double adjustForSplashDamage(WeaponType weapon, double size, double cost) {
        double baseSplash = 200.0;
        double splashAdjustment = 200;
        splashAdjustment += weapon.innerSplashRadius() * 4;
        splashAdjustment += weapon.medianSplashRadius() * 2;
        splashAdjustment += weapon.outerSplashRadius() * 1;
        splashAdjustment /= baseSplash;

        //  Generally, spash is less effective vs larger units.
        double sizeAdjustment = 67 / (size + 35);
        // Cost 200 gives 1.0, cost 0 gives 2.0 and cost 600 gives 0.5.
        double costAdjustment = 400 / (cost + 200);

        //  Radius is good, small size is good, big cost is bad(ish)
        double adjustment = (splashAdjustment - 1) * sizeAdjustment * costAdjustment + 1;
        assert Double.isFinite(adjustment);
        return adjustment;
    }

    /**
     * These factors stack with those in getCombatStrength. A Lurker's utility gets 1.2 twice
     * (1.44), and an immobile unit gets 0.8 * 0.4 = 0.32.
     */
    private static double adjustForUtility(UnitType type) {
        double utility = 1;

        //  This doesn't seem to be properly calculated elsewhere
        if (type == UnitType.Zerg_Lurker) {
            utility *= 1.2;
        } else if (!type.canMove() && type != UnitType.Terran_Siege_Tank_Siege_Mode) {
            utility *= 0.4;
        }

        assert Double.isFinite(utility);
        return utility;
    }

    //  Hand-tuned damage corrections for weapons whose raw numbers mislead
    private static double adjustWeaponDamage(WeaponType weapon, double damage) {
        // These factors apply to damage already divided by the cooldown, in both the generic and
        // the vs path, so a change here affects both.
        if (weapon == WeaponType.Flame_Thrower) {
            return damage * (2.0 / 3.0);
        } else if (weapon == WeaponType.Glave_Wurm) {
            return damage * 1.3;
        } else if (weapon == WeaponType.Pulse_Cannon) {
            return damage / 42.0;
        } else if (weapon == WeaponType.Scarab) {
            return damage / 400.0;
        } else if (weapon == WeaponType.Subterranean_Spines) {
            return damage * 1.5;
        } else if (weapon == WeaponType.Suicide_Infested_Terran) {
            return damage / 300.0;
        } else if (weapon == WeaponType.Suicide_Scourge) {
            return damage / 200.0;
        }

        assert Double.isFinite(damage);
        return damage;
    }

    private static double getWeaponDamage(WeaponType weapon) {
        // Zero cooldown covers weapons of type None, which avoids a divide by zero.
        if (weapon.damageCooldown() == 0) {
            return 0;
        }

        // Damage per tick is amount times factor over cooldown. For example, 6 damage, factor 1
        // and cooldown 15 give 0.4 per tick.
        double damage = weapon.damageAmount();
        damage *= weapon.damageFactor();
        damage /= weapon.damageCooldown();

        assert Double.isFinite(damage);
        return adjustWeaponDamage(weapon, damage) * adjustForSplashDamage(weapon);
    }

    /**
     * Units with both an air and a ground weapon get the sum of both ranges. For example, ground
     * 160 and air 0 give round(120) = 120.
     */
    private static int getWeaponRange(UnitType type) {
        //  Sum of air and ground range, weighted down
        return Math.round((type.airWeapon().maxRange() + type.groundWeapon().maxRange()) * 0.75f);
    }

    private static int getWeaponRangeVs(UnitType type, UnitType vsType) {
        if (vsType.isFlyer()) {
            return type.airWeapon().maxRange();
        }

        return type.groundWeapon().maxRange();
    }

    //////////////////////////////////////////////////
    //
    //  False-ish evaluation of combat worthiness
    //
    //////////////////////////////////////////////////

    private static double getCounterUtilityVs(UnitType type, UnitType vsType) {
        // The other side is looked up with the flag reversed, so each side's damage uses the other
        // player argument.
        double utilityOwn = getGenericCombatUtilityVs(type, vsType, false);
        double utilityOther = getGenericCombatUtilityVs(vsType, type, true);
        // Avoids 0/0 when neither side can hurt the other.
        if (utilityOwn + utilityOther == 0) {
            return 0;
        }

        // Own utility is scaled by its share of the total. For example, own 6 and other 2 give 6 *
        // 0.75 = 4.5; equal values give half of own.
        double utility = utilityOwn * (utilityOwn / (utilityOwn + utilityOther));

        assert Double.isFinite(utility);
        return utility;
    }


    //////////////////////////////////////////////////
    //
    //  Various weird hacky adjustments and special abilities that can't be figured out programatically.
    //
    //////////////////////////////////////////////////

    //  Returns a type to profile the given type as, with a strength multiplier
    private static Optional<AbstractMap.SimpleEntry<UnitType, Double>> hasCombatStrengthReplacement(UnitType type, UnitType vsType) {
        //  Carrier just carries stuff around and outside of that is relatively weak, so profile as Interceptors
        if (type == UnitType.Protoss_Carrier) {
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Protoss_Interceptor, 6.0));
        } else if (type == UnitType.Protoss_Corsair) {
            // The Corsair is replaced only against tanks; against everything else, and in the
            // generic path, its own weapons are used.
            if (vsType == UnitType.Terran_Siege_Tank_Siege_Mode || vsType == UnitType.Terran_Siege_Tank_Tank_Mode) {
                //  First approximation, Corsair is rated as a quarter of a Scout
                //  TODO: multiple hits bonus + overshoot
                return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Protoss_Scout, 0.25));
            }
        } else if (type == UnitType.Protoss_Dark_Archon) {
            //  Dark Archon is rated as half a Scout
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Protoss_Scout, 0.50));
        } else if (type == UnitType.Protoss_High_Templar) {
            //  High Templar is rated as a quarter of an Archon
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Protoss_Archon, 0.25));
        } else if (type == UnitType.Protoss_Reaver) {
            //  Reaver is profiled by its Scarabs
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Protoss_Scarab, 1.0));
        } else if (type == UnitType.Terran_Bunker) {
            //  Bunker is rated as ten Marines
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Terran_Marine, 10.0));
        } else if (type == UnitType.Terran_Medic) {
            //  Medic has rather limited damage
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Terran_Marine, 1.5));
        } else if (type == UnitType.Terran_Science_Vessel) {
            //  I guess just the same as Marine for now
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Terran_Marine, 1.0));
        } else if (type == UnitType.Zerg_Defiler) {
            //  I guess just the same as Hydralisk for now
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Zerg_Hydralisk, 1.0));
        } else if (type == UnitType.Zerg_Queen) {
            //  Queen is rated as a quarter of a Guardian
            return Optional.of(new AbstractMap.SimpleEntry<>(UnitType.Zerg_Guardian, 0.25));
        }

        return Optional.empty();
    }


    //////////////////////////////////////////////////
    //
    //  Temporary / Development / Debugging
    //
    //////////////////////////////////////////////////

    private static void updateCombatString() {
        // Each line shows the raw utility, the normalized utility, the generic utility and the
        // generic strength, sorted by raw utility in descending order. An empty cache yields just
        // the header.
        combatString = typeUtilityMap.entrySet().stream().sorted(Map.Entry.<UnitType, Double>comparingByValue(Collections.reverseOrder())).
                map(e -> String.format("\n%s %.1f %.1f (%.1f %.1f)",
                        e.getKey(), e.getValue(), normalizeTypeUtility(e.getKey()), genericCombatUtilityMap.get(e.getKey()),
                        genericCombatStrengthMap.get(e.getKey()))).
                reduce("\nCurrent combat utility:", String::concat);

        //  Quick and dirty wipe out race name
        combatString = combatString.replaceAll("Terran_|Protoss_|Zerg_", "");

        Logger.debug(genericCombatStrengthMap.entrySet().stream().sorted(Map.Entry.<UnitType, Double>comparingByValue(Collections.reverseOrder())).
                map(e -> String.format("\n%s %.1f",
                        e.getKey(), e.getValue())).
                reduce("Generic combat strength:", String::concat) + combatString);
    }

    /**
     * Returns the empty string until the first rebuild in update.
     */
    static String getCombatString() {
        return combatString;
    }

    private static void printAllTypesCombatStrength(Race printRace) {
        StringBuilder sb = new StringBuilder();

        sb.append("Generic combat strength estimates for " + printRace + "\n");
        sb.append("                             [utility strength strOnMap]\n");

        // Army and defence types are listed in two separate sorted blocks.
        for (UnitType type : TypeSets.toSortedList(TypeSets.getDesiredArmyTypes(printRace))) {
            sb.append(String.format("%-28s %8.2f %8.2f %8.2f\n", type,
                    getGenericCombatUtility(type),
                    getGenericCombatStrength(type),
                    getGenericCombatStrengthOnMap(type)));
        }

        for (UnitType type : TypeSets.toSortedList(TypeSets.getDesiredDefenceTypes(printRace))) {
            sb.append(String.format("%-28s %8.2f %8.2f %8.2f\n", type,
                    getGenericCombatUtility(type),
                    getGenericCombatStrength(type),
                    getGenericCombatStrengthOnMap(type)));
        }

        Logger.debug(sb.toString());
    }

    private static void printAllVsStrengths() {
        StringBuilder sb = new StringBuilder();

        sb.append("Type vs Type utility\n");

        List<UnitType> allUnitTypesSorted = TypeSets.toSortedList(TypeSets.getAllCombatUnitTypes());
        for (UnitType typeA : allUnitTypesSorted) {
            for (UnitType typeB : allUnitTypesSorted) {
                sb.append(String.format("%28s vs %-28s - utility: %8.2f vs %8.2f - strength: %8.2f vs %8.2f - " +
                        "counter: %8.2f\n",
                        typeA, typeB,
                        getGenericCombatUtilityVs(typeA, typeB, false),
                        getGenericCombatUtilityVs(typeB, typeA, true),
                        getGenericCombatStrengthVs(typeA, typeB, false),
                        getGenericCombatStrengthVs(typeB, typeA, true),
                        getCounterUtilityVs(typeA, typeB)));
            }
        }

        Logger.debug(sb.toString());
    }

    private static void printAllBestCounters() {
        StringBuilder sb = new StringBuilder();

        sb.append("Best type counters\n");

        List<UnitType> allUnitTypesSorted = TypeSets.toSortedList(TypeSets.getAllCombatUnitTypes());
        for (UnitType typeA : allUnitTypesSorted) {
            for (Race race : Arrays.asList(Race.Protoss, Race.Terran, Race.Zerg)) {
                List<Map.Entry<String, Double>> vsList = new ArrayList<>();
                Set<UnitType> vsUnitTypes = new HashSet<>();
                vsUnitTypes.addAll(TypeSets.getDesiredArmyTypes(race));
                vsUnitTypes.addAll(TypeSets.getDesiredDefenceTypes(race));
                for (UnitType typeB : TypeSets.toSortedList(vsUnitTypes)) {
                    // The argument order asks how well typeB counters typeA, so the descending
                    // sort puts the best counters first.
                    double vsStrength = getCounterUtilityVs(typeB, typeA);
                    String vsLine = String.format("%28s by %-28s - utility: %8.2f vs %8.2f - strength: %8.2f vs %8.2f - " +
                                    "counter: %8.2f\n",
                            typeA, typeB,
                            getGenericCombatUtilityVs(typeA, typeB, false),
                            getGenericCombatUtilityVs(typeB, typeA, true),
                            getGenericCombatStrengthVs(typeA, typeB, false),
                            getGenericCombatStrengthVs(typeB, typeA, true),
                            vsStrength);
                    vsList.add(new AbstractMap.SimpleEntry<>(vsLine, vsStrength));
                }

                vsList.sort(Collections.reverseOrder(Comparator.comparingDouble(Map.Entry::getValue)));

                // Needs at least eight candidate types per race, otherwise subList throws
                // IndexOutOfBoundsException.
                for (Map.Entry<String, Double> counter : vsList.subList(0, 8)) {
                    sb.append(counter.getKey());
                }
            }
        }

        Logger.debug(sb.toString());
    }
}
