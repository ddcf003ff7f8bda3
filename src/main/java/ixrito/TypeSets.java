/*
 * Holds fixed, unmodifiable sets of unit types for each race, split into army types and static
 * defence types, plus their union across all three races. The race getters return these shared
 * sets themselves, so callers cannot change them. toSortedList turns any set into a list in a
 * fixed name order.
 */
package ixrito;

import bwapi.Race;
import bwapi.UnitType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

final class TypeSets {
    static final Set<UnitType> protossArmyTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            UnitType.Protoss_Arbiter,
            UnitType.Protoss_Archon,
            UnitType.Protoss_Carrier,
            UnitType.Protoss_Corsair,
            UnitType.Protoss_Dark_Archon,
            UnitType.Protoss_Dark_Templar,
            UnitType.Protoss_Dragoon,
            UnitType.Protoss_High_Templar,
            UnitType.Protoss_Interceptor,
            UnitType.Protoss_Observer,
            UnitType.Protoss_Reaver,
            UnitType.Protoss_Scarab,
            UnitType.Protoss_Scout,
            UnitType.Protoss_Zealot
    )));
    static final Set<UnitType> protossDefenceTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            UnitType.Protoss_Photon_Cannon
    )));
    /**
     * Both siege tank modes are listed, so a tank counts as army in either mode.
     */
    static final Set<UnitType> terranArmyTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            UnitType.Terran_Battlecruiser,
            UnitType.Terran_Firebat,
            UnitType.Terran_Ghost,
            UnitType.Terran_Goliath,
            UnitType.Terran_Marine,
            UnitType.Terran_Medic,
            UnitType.Terran_Science_Vessel,
            UnitType.Terran_Siege_Tank_Siege_Mode,
            UnitType.Terran_Siege_Tank_Tank_Mode,
            UnitType.Terran_Valkyrie,
            UnitType.Terran_Vulture,
            UnitType.Terran_Wraith
    )));
    static final Set<UnitType> terranDefenceTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            UnitType.Terran_Bunker,
            UnitType.Terran_Missile_Turret)));
    static final Set<UnitType> zergArmyTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            UnitType.Zerg_Defiler,
            UnitType.Zerg_Devourer,
            UnitType.Zerg_Guardian,
            UnitType.Zerg_Hydralisk,
            UnitType.Zerg_Infested_Terran,
            UnitType.Zerg_Lurker,
            UnitType.Zerg_Mutalisk,
            UnitType.Zerg_Overlord,
            UnitType.Zerg_Queen,
            UnitType.Zerg_Scourge,
            UnitType.Zerg_Ultralisk,
            UnitType.Zerg_Zergling
    )));
    static final Set<UnitType> zergDefenceTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            UnitType.Zerg_Spore_Colony,
            UnitType.Zerg_Sunken_Colony
    )));

    /**
     * Must stay declared after the six race sets, because static fields initialize in textual
     * order and moving it above them would stream null references. The race sets are disjoint, so
     * the union holds 43 types.
     */
    static final Set<UnitType> allCombatUnitTypes = Collections.unmodifiableSet(Stream.of(
                protossArmyTypes,
                protossDefenceTypes,
                terranArmyTypes,
                terranDefenceTypes,
                zergArmyTypes,
                zergDefenceTypes
        ).flatMap(Set::stream).collect(Collectors.toSet()));

    static final Set<UnitType> getAllCombatUnitTypes() {
        return allCombatUnitTypes;
    }

    /**
     * For any race other than the three listed, such as Random or None, this logs an error and
     * returns null, so callers must handle that case.
     */
    static final Set<UnitType> getDesiredArmyTypes(Race desiredRace) {
        if (desiredRace == Race.Protoss) {
            return protossArmyTypes;
        } else if (desiredRace == Race.Terran) {
            return terranArmyTypes;
        } else if (desiredRace == Race.Zerg) {
            return zergArmyTypes;
        }
        // we should never get here
        Logger.error("Error, what race am I?");
        return null;
    }

    /**
     * Uses the same race mapping and the same null result as getDesiredArmyTypes.
     */
    static final Set<UnitType> getDesiredDefenceTypes(Race desiredRace) {
        if (desiredRace == Race.Protoss) {
            return protossDefenceTypes;
        } else if (desiredRace == Race.Terran) {
            return terranDefenceTypes;
        } else if (desiredRace == Race.Zerg) {
            return zergDefenceTypes;
        }
        // we should never get here
        Logger.error("Error, what race am I?");
        return null;
    }

    static final List<UnitType> toSortedList(Set<UnitType> set) {
        // Sorting by the enum's toString gives the same order on every run, which iterating a
        // HashSet does not promise.
        return set.stream().sorted(Comparator.comparing(Enum::toString)).collect(Collectors.toList());
    }
}
