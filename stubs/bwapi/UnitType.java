/*
 * Enumerates a subset of the Brood War unit types, each fixed at construction from one row of the
 * constant table, while the static block afterwards fills in builder and required-unit data, and
 * abilities, researchesWhat and upgradesWhat are built on first call by scanning TechType and
 * UpgradeType. The JBWAPI UnitType also has critters, beacons, powerups, spell types and many more
 * heroes and special units that this stub lacks, so values() here gives fewer constants and code
 * that iterates over it sees only the listed types.
 */
package bwapi;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static bwapi.Race.Protoss;
import static bwapi.Race.Terran;
import static bwapi.Race.Zerg;
import static bwapi.UnitSizeType.Independent;
import static bwapi.UnitSizeType.Large;
import static bwapi.UnitSizeType.Medium;
import static bwapi.UnitSizeType.Small;
import static bwapi.WeaponType.*;

/**
 * Replacement for the JBWAPI class UnitType, written for this project: the Brood War unit types
 * with their real values. toString() is the constant name. Units: prices in minerals/gas, times
 * in frames, supply in half units, sizes in build tiles and pixels, sight in pixels, speed in
 * pixels per frame.
 */
public enum UnitType {
	// race, mineralPrice, gasPrice, buildTime, supplyRequired, supplyProvided, maxHitPoints, maxShields, armor,
	// sightRange, tileWidth, tileHeight, dimensionLeft, dimensionUp, dimensionRight, dimensionDown,
	// topSpeed, acceleration, size, groundWeapon, maxGroundHits, airWeapon, maxAirHits, maxEnergy,
	// spaceRequired, spaceProvided, buildScore, destroyScore, flags (see is(String) below)
	// Terran units
	Terran_Marine(Terran, 50, 0, 360, 2, 0, 40, 0, 0, 224, 1, 1, 8, 9, 8, 10, 4.0, 1, Small, Gauss_Rifle, 1, Gauss_Rifle, 1, 0, 1, 0, 50, 100, "organic"),
	Terran_Ghost(Terran, 25, 75, 750, 2, 0, 45, 0, 0, 288, 1, 1, 7, 10, 7, 11, 4.0, 1, Small, C_10_Canister_Rifle, 1, C_10_Canister_Rifle, 1, 200, 1, 0, 175, 350, "organic caster"),
	Terran_Vulture(Terran, 75, 0, 450, 4, 0, 80, 0, 0, 256, 1, 1, 16, 16, 15, 15, 6.4, 100, Medium, Fragmentation_Grenade, 1, WeaponType.None, 0, 0, 2, 0, 75, 150, "mech"),
	Terran_Goliath(Terran, 100, 50, 600, 4, 0, 125, 0, 1, 256, 1, 1, 16, 16, 15, 15, 4.57, 1, Large, Twin_Autocannons, 1, Hellfire_Missile_Pack, 1, 0, 2, 0, 200, 400, "mech"),
	Terran_Siege_Tank_Tank_Mode(Terran, 150, 100, 750, 4, 0, 150, 0, 1, 320, 1, 1, 16, 16, 15, 15, 4.0, 1, Large, Arclite_Cannon, 1, WeaponType.None, 0, 0, 4, 0, 350, 700, "mech"),
	Terran_SCV(Terran, 50, 0, 300, 2, 0, 60, 0, 0, 224, 1, 1, 11, 11, 11, 11, 4.92, 67, Small, Fusion_Cutter, 1, WeaponType.None, 0, 0, 1, 0, 50, 100, "worker organic mech"),
	Terran_Wraith(Terran, 150, 100, 900, 4, 0, 120, 0, 0, 224, 2, 1, 19, 15, 18, 14, 6.67, 67, Large, Burst_Lasers, 1, Gemini_Missiles, 1, 200, 255, 0, 400, 800, "flyer mech caster"),
	Terran_Science_Vessel(Terran, 100, 225, 1200, 4, 0, 200, 0, 1, 320, 3, 2, 32, 33, 32, 16, 5.0, 50, Large, WeaponType.None, 0, WeaponType.None, 0, 200, 255, 0, 625, 1250, "flyer mech caster detector"),
	Terran_Dropship(Terran, 100, 100, 750, 4, 0, 150, 0, 1, 256, 2, 2, 24, 16, 24, 20, 5.47, 17, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 8, 300, 600, "flyer mech"),
	Terran_Battlecruiser(Terran, 400, 300, 2000, 12, 0, 500, 0, 3, 352, 3, 2, 37, 29, 37, 29, 2.5, 27, Large, ATS_Laser_Battery, 1, ATA_Laser_Battery, 1, 200, 255, 0, 1200, 2400, "flyer mech caster"),
	Terran_Vulture_Spider_Mine(Terran, 1, 0, 1, 0, 0, 20, 0, 0, 96, 1, 1, 7, 7, 7, 7, 16.0, 1, Small, Spider_Mines, 1, WeaponType.None, 0, 0, 255, 0, 0, 25, "burrow"),
	Terran_Nuclear_Missile(Terran, 200, 200, 1500, 16, 0, 100, 0, 0, 96, 1, 1, 7, 14, 7, 14, 33.33, 33, Independent, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 0, 0, "flyer"),
	Terran_Siege_Tank_Siege_Mode(Terran, 150, 100, 750, 4, 0, 150, 0, 1, 320, 1, 1, 16, 16, 15, 15, 0.0, 0, Large, Arclite_Shock_Cannon, 1, WeaponType.None, 0, 0, 4, 0, 350, 700, "mech"),
	Terran_Firebat(Terran, 50, 25, 360, 2, 0, 50, 0, 1, 224, 1, 1, 11, 7, 11, 14, 4.0, 1, Small, Flame_Thrower, 2, WeaponType.None, 0, 0, 1, 0, 100, 200, "organic"),
	Terran_Medic(Terran, 50, 25, 450, 2, 0, 60, 0, 1, 288, 1, 1, 8, 9, 8, 10, 4.0, 1, Small, WeaponType.None, 0, WeaponType.None, 0, 200, 1, 0, 125, 250, "organic caster"),
	Terran_Valkyrie(Terran, 250, 125, 750, 6, 0, 200, 0, 2, 256, 2, 2, 24, 16, 24, 20, 6.6, 65, Large, WeaponType.None, 0, Halo_Rockets, 8, 0, 255, 0, 400, 800, "flyer mech"),
	Hero_Jim_Raynor_Marine(Terran, 50, 0, 720, 2, 0, 200, 0, 3, 224, 1, 1, 8, 9, 8, 10, 4.0, 1, Small, Gauss_Rifle_Jim_Raynor, 1, Gauss_Rifle_Jim_Raynor, 1, 0, 1, 0, 200, 400, "organic hero"),
	// Terran buildings
	Terran_Command_Center(Terran, 400, 0, 1800, 0, 20, 1500, 0, 1, 320, 4, 3, 58, 41, 58, 41, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 200, 600, "building lifts depot produces addons"),
	Terran_Comsat_Station(Terran, 50, 50, 600, 0, 0, 500, 0, 1, 320, 2, 2, 37, 16, 31, 25, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 200, 255, 0, 75, 225, "building addon caster"),
	Terran_Nuclear_Silo(Terran, 100, 100, 600, 0, 0, 600, 0, 1, 256, 2, 2, 37, 16, 31, 25, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 150, 450, "building addon"),
	Terran_Supply_Depot(Terran, 100, 0, 600, 0, 16, 500, 0, 1, 256, 3, 2, 38, 22, 38, 26, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 50, 150, "building"),
	Terran_Refinery(Terran, 100, 0, 600, 0, 0, 750, 0, 1, 256, 4, 2, 56, 32, 56, 31, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 50, 150, "building refinery container"),
	Terran_Barracks(Terran, 150, 0, 1200, 0, 0, 1000, 0, 1, 256, 4, 3, 48, 40, 56, 32, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building lifts produces"),
	Terran_Academy(Terran, 150, 0, 1200, 0, 0, 600, 0, 1, 256, 3, 2, 40, 32, 44, 28, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building"),
	Terran_Factory(Terran, 200, 100, 1200, 0, 0, 1250, 0, 1, 256, 4, 3, 56, 40, 56, 40, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 200, 600, "building lifts produces addons"),
	Terran_Starport(Terran, 150, 100, 1050, 0, 0, 1300, 0, 1, 320, 4, 3, 48, 40, 48, 38, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 175, 525, "building lifts produces addons"),
	Terran_Control_Tower(Terran, 50, 50, 600, 0, 0, 500, 0, 1, 256, 2, 2, 47, 24, 28, 22, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building addon"),
	Terran_Science_Facility(Terran, 100, 150, 900, 0, 0, 850, 0, 1, 320, 4, 3, 48, 38, 48, 38, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 200, 600, "building lifts addons"),
	Terran_Covert_Ops(Terran, 50, 50, 600, 0, 0, 750, 0, 1, 256, 2, 2, 47, 24, 28, 22, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building addon"),
	Terran_Physics_Lab(Terran, 50, 50, 600, 0, 0, 600, 0, 1, 256, 2, 2, 47, 24, 28, 22, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building addon"),
	Terran_Machine_Shop(Terran, 50, 50, 600, 0, 0, 750, 0, 1, 256, 2, 2, 39, 24, 31, 24, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building addon"),
	Terran_Engineering_Bay(Terran, 125, 0, 900, 0, 0, 850, 0, 1, 256, 4, 3, 48, 28, 48, 36, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 65, 195, "building lifts"),
	Terran_Armory(Terran, 100, 50, 1200, 0, 0, 750, 0, 1, 256, 3, 2, 48, 32, 47, 22, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 100, 300, "building"),
	Terran_Missile_Turret(Terran, 75, 0, 450, 0, 0, 200, 0, 0, 352, 2, 2, 16, 32, 16, 16, 0.0, 0, Large, WeaponType.None, 0, Longbolt_Missile, 1, 0, 255, 0, 40, 120, "building detector"),
	Terran_Bunker(Terran, 100, 0, 450, 0, 0, 350, 0, 1, 320, 3, 2, 32, 24, 32, 16, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 4, 50, 150, "building"),
	// Zerg units
	Zerg_Larva(Zerg, 1, 1, 1, 0, 0, 25, 0, 10, 128, 1, 1, 8, 8, 7, 7, 1.0, 1, Small, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 10, 10, "organic"),
	Zerg_Egg(Zerg, 1, 1, 1, 0, 0, 200, 0, 10, 128, 1, 1, 16, 16, 15, 15, 0.0, 0, Medium, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 0, 0, "organic"),
	Zerg_Zergling(Zerg, 50, 0, 420, 1, 0, 35, 0, 0, 160, 1, 1, 8, 4, 7, 11, 5.49, 1, Small, Claws, 1, WeaponType.None, 0, 0, 1, 0, 25, 50, "organic burrow twoInEgg"),
	Zerg_Hydralisk(Zerg, 75, 25, 420, 2, 0, 80, 0, 0, 192, 1, 1, 10, 10, 10, 12, 3.66, 1, Medium, Needle_Spines, 1, Needle_Spines, 1, 0, 2, 0, 125, 250, "organic burrow"),
	Zerg_Ultralisk(Zerg, 200, 200, 900, 8, 0, 400, 0, 1, 224, 2, 1, 19, 16, 18, 15, 5.12, 1, Large, Kaiser_Blades, 1, WeaponType.None, 0, 0, 4, 0, 650, 1300, "organic"),
	Zerg_Drone(Zerg, 50, 0, 300, 2, 0, 40, 0, 0, 224, 1, 1, 11, 11, 11, 11, 4.92, 67, Small, Spines, 1, WeaponType.None, 0, 0, 1, 0, 50, 100, "worker organic burrow"),
	Zerg_Overlord(Zerg, 100, 0, 600, 0, 16, 200, 0, 0, 288, 2, 2, 25, 25, 24, 24, 0.83, 27, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 8, 100, 200, "flyer organic detector"),
	Zerg_Mutalisk(Zerg, 100, 100, 600, 4, 0, 120, 0, 0, 224, 2, 2, 22, 22, 21, 21, 6.67, 67, Small, Glave_Wurm, 1, Glave_Wurm, 1, 0, 255, 0, 300, 600, "flyer organic"),
	Zerg_Guardian(Zerg, 50, 100, 600, 4, 0, 150, 0, 2, 352, 2, 2, 22, 22, 21, 21, 2.5, 27, Large, Acid_Spore, 1, WeaponType.None, 0, 0, 255, 0, 550, 1100, "flyer organic"),
	Zerg_Queen(Zerg, 100, 100, 750, 4, 0, 120, 0, 0, 320, 2, 2, 24, 24, 23, 23, 6.67, 67, Medium, WeaponType.None, 0, WeaponType.None, 0, 200, 255, 0, 400, 800, "flyer organic caster"),
	Zerg_Defiler(Zerg, 50, 150, 750, 4, 0, 80, 0, 1, 320, 1, 1, 13, 12, 13, 12, 4.0, 1, Medium, WeaponType.None, 0, WeaponType.None, 0, 200, 2, 0, 225, 450, "organic burrow caster"),
	Zerg_Scourge(Zerg, 25, 75, 450, 1, 0, 25, 0, 0, 160, 1, 1, 12, 12, 11, 11, 6.67, 107, Small, WeaponType.None, 0, Suicide_Scourge, 1, 0, 255, 0, 100, 200, "flyer organic twoInEgg"),
	Zerg_Infested_Terran(Zerg, 100, 50, 600, 2, 0, 60, 0, 0, 160, 1, 1, 8, 9, 8, 10, 5.82, 1, Small, Suicide_Infested_Terran, 1, WeaponType.None, 0, 0, 1, 0, 200, 400, "organic burrow"),
	Zerg_Cocoon(Zerg, 1, 1, 1, 0, 0, 200, 0, 10, 128, 1, 1, 16, 16, 15, 15, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 0, 0, "flyer organic"),
	Zerg_Devourer(Zerg, 150, 50, 600, 4, 0, 250, 0, 2, 320, 2, 2, 22, 22, 21, 21, 5.0, 48, Large, WeaponType.None, 0, Corrosive_Acid, 1, 0, 255, 0, 550, 1100, "flyer organic"),
	Zerg_Lurker_Egg(Zerg, 1, 1, 1, 0, 0, 200, 0, 10, 128, 1, 1, 16, 16, 15, 15, 0.0, 0, Medium, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 0, 0, "organic"),
	Zerg_Lurker(Zerg, 50, 100, 600, 4, 0, 125, 0, 1, 256, 1, 1, 15, 15, 16, 16, 5.82, 1, Large, Subterranean_Spines, 1, WeaponType.None, 0, 0, 4, 0, 250, 500, "organic burrow"),
	// Zerg buildings
	Zerg_Infested_Command_Center(Zerg, 1, 1, 1800, 0, 0, 1500, 0, 1, 320, 4, 3, 58, 41, 58, 41, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 300, 900, "building produces"),
	Zerg_Hatchery(Zerg, 300, 0, 1800, 0, 2, 1250, 0, 1, 384, 4, 3, 49, 32, 49, 32, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 150, 450, "building depot produces larva makesCreep"),
	Zerg_Lair(Zerg, 150, 100, 1500, 0, 2, 1800, 0, 1, 384, 4, 3, 49, 32, 49, 32, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 175, 525, "building depot produces larva makesCreep creep"),
	Zerg_Hive(Zerg, 200, 150, 1800, 0, 2, 2500, 0, 1, 384, 4, 3, 49, 32, 49, 32, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 250, 750, "building depot produces larva makesCreep creep"),
	Zerg_Hydralisk_Den(Zerg, 100, 50, 600, 0, 0, 850, 0, 1, 256, 3, 2, 40, 32, 40, 24, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 100, 300, "building creep"),
	Zerg_Defiler_Mound(Zerg, 100, 100, 900, 0, 0, 850, 0, 1, 256, 4, 2, 48, 32, 48, 4, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 150, 450, "building creep"),
	Zerg_Greater_Spire(Zerg, 100, 150, 1800, 0, 0, 1000, 0, 1, 256, 2, 2, 28, 32, 27, 23, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 200, 600, "building creep"),
	Zerg_Queens_Nest(Zerg, 150, 100, 900, 0, 0, 850, 0, 1, 256, 3, 2, 38, 28, 32, 28, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 175, 525, "building creep"),
	Zerg_Evolution_Chamber(Zerg, 75, 0, 600, 0, 0, 750, 0, 1, 256, 3, 2, 44, 32, 32, 20, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 40, 120, "building creep"),
	Zerg_Ultralisk_Cavern(Zerg, 150, 200, 1200, 0, 0, 600, 0, 1, 256, 3, 2, 40, 32, 32, 31, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 275, 825, "building creep"),
	Zerg_Spire(Zerg, 200, 150, 1800, 0, 0, 600, 0, 1, 256, 2, 2, 28, 32, 27, 23, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 250, 750, "building creep"),
	Zerg_Spawning_Pool(Zerg, 200, 0, 1200, 0, 0, 750, 0, 1, 256, 3, 2, 36, 28, 40, 18, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 100, 300, "building creep"),
	Zerg_Creep_Colony(Zerg, 75, 0, 300, 0, 0, 400, 0, 0, 320, 2, 2, 24, 24, 23, 23, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 40, 120, "building creep makesCreep"),
	Zerg_Spore_Colony(Zerg, 50, 0, 300, 0, 0, 400, 0, 0, 320, 2, 2, 24, 24, 23, 23, 0.0, 0, Large, WeaponType.None, 0, Seeker_Spores, 1, 0, 255, 0, 65, 195, "building creep makesCreep detector"),
	Zerg_Sunken_Colony(Zerg, 50, 0, 300, 0, 0, 300, 0, 2, 320, 2, 2, 24, 24, 23, 23, 0.0, 0, Large, Subterranean_Tentacle, 1, WeaponType.None, 0, 0, 255, 0, 65, 195, "building creep makesCreep"),
	Zerg_Extractor(Zerg, 50, 0, 600, 0, 0, 750, 0, 1, 224, 4, 2, 64, 32, 63, 31, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 25, 75, "building refinery container"),
	// Protoss units
	Protoss_Corsair(Protoss, 150, 100, 600, 4, 0, 100, 80, 1, 288, 2, 1, 18, 16, 17, 15, 6.67, 67, Medium, WeaponType.None, 0, Neutron_Flare, 1, 200, 255, 0, 350, 700, "flyer mech caster"),
	Protoss_Dark_Templar(Protoss, 125, 100, 750, 4, 0, 80, 40, 1, 224, 1, 1, 12, 6, 11, 19, 4.92, 1, Small, Warp_Blades, 1, WeaponType.None, 0, 0, 2, 0, 325, 650, "organic cloaked"),
	Protoss_Dark_Archon(Protoss, 250, 200, 300, 8, 0, 25, 200, 1, 320, 1, 1, 16, 16, 15, 15, 4.92, 160, Large, WeaponType.None, 0, WeaponType.None, 0, 200, 4, 0, 650, 1300, "caster"),
	Protoss_Probe(Protoss, 50, 0, 300, 2, 0, 20, 20, 0, 256, 1, 1, 11, 11, 11, 11, 4.92, 67, Small, Particle_Beam, 1, WeaponType.None, 0, 0, 1, 0, 50, 100, "worker mech"),
	Protoss_Zealot(Protoss, 100, 0, 600, 4, 0, 100, 60, 1, 224, 1, 1, 11, 5, 11, 13, 4.0, 1, Small, Psi_Blades, 2, WeaponType.None, 0, 0, 2, 0, 200, 400, "organic"),
	Protoss_Dragoon(Protoss, 125, 50, 750, 4, 0, 100, 80, 1, 256, 1, 1, 15, 15, 16, 16, 5.0, 1, Large, Phase_Disruptor, 1, Phase_Disruptor, 1, 0, 4, 0, 250, 500, "mech"),
	Protoss_High_Templar(Protoss, 50, 150, 750, 4, 0, 40, 40, 0, 224, 1, 1, 12, 10, 11, 13, 3.2, 1, Small, WeaponType.None, 0, WeaponType.None, 0, 200, 2, 0, 350, 700, "organic caster"),
	Protoss_Archon(Protoss, 100, 300, 300, 8, 0, 10, 350, 0, 256, 1, 1, 16, 16, 15, 15, 4.92, 160, Large, Psionic_Shockwave, 1, Psionic_Shockwave, 1, 0, 4, 0, 700, 1400, ""),
	Protoss_Shuttle(Protoss, 200, 0, 900, 4, 0, 80, 60, 1, 256, 2, 1, 20, 16, 19, 15, 4.43, 17, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 8, 200, 400, "flyer mech"),
	Protoss_Scout(Protoss, 275, 125, 1200, 6, 0, 150, 100, 0, 256, 2, 1, 18, 16, 17, 15, 5.0, 48, Large, Dual_Photon_Blasters, 1, Anti_Matter_Missiles, 1, 0, 255, 0, 650, 1300, "flyer mech"),
	Protoss_Arbiter(Protoss, 100, 350, 2400, 8, 0, 200, 150, 1, 288, 2, 2, 22, 22, 21, 21, 5.0, 33, Large, Phase_Disruptor_Cannon, 1, Phase_Disruptor_Cannon, 1, 200, 255, 0, 1025, 2050, "flyer mech caster"),
	Protoss_Carrier(Protoss, 350, 250, 2100, 12, 0, 300, 150, 4, 352, 2, 2, 32, 32, 31, 31, 3.33, 27, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 950, 1900, "flyer mech produces attacks"),
	Protoss_Interceptor(Protoss, 25, 0, 300, 0, 0, 40, 40, 0, 192, 1, 1, 8, 8, 7, 7, 13.33, 427, Small, Pulse_Cannon, 1, Pulse_Cannon, 1, 0, 255, 0, 30, 60, "flyer mech"),
	Protoss_Reaver(Protoss, 200, 100, 1050, 8, 0, 100, 80, 0, 320, 1, 1, 16, 16, 15, 15, 1.78, 1, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 4, 0, 400, 800, "mech produces attacks"),
	Protoss_Observer(Protoss, 25, 75, 600, 2, 0, 40, 20, 0, 288, 1, 1, 16, 16, 15, 15, 3.33, 27, Small, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 225, 450, "flyer mech detector cloaked"),
	Protoss_Scarab(Protoss, 15, 0, 105, 0, 0, 20, 10, 0, 160, 1, 1, 2, 2, 2, 2, 16.0, 27, Small, Scarab, 1, WeaponType.None, 0, 0, 255, 0, 0, 0, ""),
	// Protoss buildings
	Protoss_Nexus(Protoss, 400, 0, 1800, 0, 18, 750, 750, 1, 352, 4, 3, 56, 39, 56, 39, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 200, 600, "building depot produces"),
	Protoss_Robotics_Facility(Protoss, 200, 200, 1200, 0, 0, 500, 500, 1, 320, 3, 2, 36, 16, 40, 20, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 300, 900, "building psi produces"),
	Protoss_Pylon(Protoss, 100, 0, 450, 0, 16, 300, 300, 0, 256, 2, 2, 16, 12, 16, 20, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 50, 150, "building"),
	Protoss_Assimilator(Protoss, 100, 0, 600, 0, 0, 450, 450, 1, 320, 4, 2, 48, 32, 48, 28, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 50, 150, "building refinery container"),
	Protoss_Observatory(Protoss, 50, 100, 450, 0, 0, 250, 250, 1, 320, 3, 2, 44, 16, 44, 28, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 125, 375, "building psi"),
	Protoss_Gateway(Protoss, 150, 0, 900, 0, 0, 500, 500, 1, 320, 4, 3, 48, 32, 48, 40, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building psi produces"),
	Protoss_Photon_Cannon(Protoss, 150, 0, 750, 0, 0, 100, 100, 0, 352, 2, 2, 20, 16, 20, 16, 0.0, 0, Large, STS_Photon_Cannon, 1, STA_Photon_Cannon, 1, 0, 255, 0, 75, 225, "building psi detector"),
	Protoss_Citadel_of_Adun(Protoss, 150, 100, 900, 0, 0, 450, 450, 1, 320, 3, 2, 24, 24, 40, 24, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 175, 525, "building psi"),
	Protoss_Cybernetics_Core(Protoss, 200, 0, 900, 0, 0, 500, 500, 1, 320, 3, 2, 40, 24, 40, 24, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 100, 300, "building psi"),
	Protoss_Templar_Archives(Protoss, 150, 200, 900, 0, 0, 500, 500, 1, 320, 3, 2, 32, 24, 32, 24, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 275, 825, "building psi"),
	Protoss_Forge(Protoss, 150, 0, 600, 0, 0, 550, 550, 1, 320, 3, 2, 36, 24, 36, 20, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 75, 225, "building psi"),
	Protoss_Stargate(Protoss, 150, 150, 1050, 0, 0, 600, 600, 1, 320, 4, 3, 48, 40, 48, 38, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 225, 675, "building psi produces"),
	Protoss_Fleet_Beacon(Protoss, 300, 200, 900, 0, 0, 500, 500, 1, 320, 3, 2, 40, 32, 47, 24, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 350, 1050, "building psi"),
	Protoss_Arbiter_Tribunal(Protoss, 200, 150, 900, 0, 0, 500, 500, 1, 320, 3, 2, 44, 28, 44, 28, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 250, 750, "building psi"),
	Protoss_Robotics_Support_Bay(Protoss, 150, 100, 450, 0, 0, 450, 450, 1, 320, 3, 2, 32, 32, 32, 20, 0.0, 0, Large, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 175, 525, "building psi"),
	// Neutral and special types
	Resource_Mineral_Field(Race.None, 1, 1, 1, 0, 0, 100000, 0, 0, 288, 2, 1, 32, 16, 31, 15, 0.0, 0, Independent, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 0, 0, "mineral container invincible neutral"),
	Resource_Vespene_Geyser(Race.None, 1, 1, 1, 0, 0, 100000, 0, 0, 288, 4, 2, 64, 32, 63, 31, 0.0, 0, Independent, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 0, 0, "building container invincible neutral"),
	Special_Map_Revealer(Race.None, 0, 0, 1, 0, 0, 1, 0, 0, 320, 1, 1, 13, 13, 13, 17, 0.0, 0, Independent, WeaponType.None, 0, WeaponType.None, 0, 0, 255, 0, 0, 0, "invincible"),
	None(Race.None, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0, UnitSizeType.None, WeaponType.None, 0, WeaponType.None, 0, 0, 0, 0, 0, 0, ""),
	Unknown(Race.Unknown, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0, UnitSizeType.None, WeaponType.None, 0, WeaponType.None, 0, 0, 0, 0, 0, 0, "");

	private final Race race;
	private final int mineralPrice, gasPrice, buildTime, supplyRequired, supplyProvided;
	private final int maxHitPoints, maxShields, armor, sightRange, tileWidth, tileHeight;
	private final int dimensionLeft, dimensionUp, dimensionRight, dimensionDown;
	private final double topSpeed;
	private final int acceleration;
	private final UnitSizeType size;
	private final WeaponType groundWeapon, airWeapon;
	private final int maxGroundHits, maxAirHits, maxEnergy, spaceRequired, spaceProvided, buildScore, destroyScore;
	private final List<String> flags;
	private Pair<UnitType, Integer> whatBuilds;
	private Map<UnitType, Integer> requiredUnits;
	private List<TechType> abilities, researchesWhat;
	private List<UpgradeType> upgradesWhat;

	UnitType(Race race, int mineralPrice, int gasPrice, int buildTime, int supplyRequired, int supplyProvided,
			int maxHitPoints, int maxShields, int armor, int sightRange, int tileWidth, int tileHeight,
			int left, int up, int right, int down, double topSpeed, int acceleration, UnitSizeType size,
			WeaponType groundWeapon, int maxGroundHits, WeaponType airWeapon, int maxAirHits, int maxEnergy,
			int spaceRequired, int spaceProvided, int buildScore, int destroyScore, String flags) {
		this.race = race;
		this.mineralPrice = mineralPrice;
		this.gasPrice = gasPrice;
		this.buildTime = buildTime;
		this.supplyRequired = supplyRequired;
		this.supplyProvided = supplyProvided;
		this.maxHitPoints = maxHitPoints;
		this.maxShields = maxShields;
		this.armor = armor;
		this.sightRange = sightRange;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.dimensionLeft = left;
		this.dimensionUp = up;
		this.dimensionRight = right;
		this.dimensionDown = down;
		this.topSpeed = topSpeed;
		this.acceleration = acceleration;
		this.size = size;
		this.groundWeapon = groundWeapon;
		this.maxGroundHits = maxGroundHits;
		this.airWeapon = airWeapon;
		this.maxAirHits = maxAirHits;
		this.maxEnergy = maxEnergy;
		this.spaceRequired = spaceRequired;
		this.spaceProvided = spaceProvided;
		this.buildScore = buildScore;
		this.destroyScore = destroyScore;
		this.flags = Arrays.asList(flags.split(" "));
	}

	/**
	 * The tech tree: what builds each type (and how many of it), and the further unit types it
	 * needs. requiredUnits() holds the builder too, as in the game data. Types not listed here are
	 * built by nothing (None, count 0) and need nothing.
	 */
	static {
		// Terran
		tree(Terran_SCV, Terran_Command_Center, 1);
		tree(Terran_Marine, Terran_Barracks, 1);
		tree(Terran_Firebat, Terran_Barracks, 1, Terran_Academy);
		tree(Terran_Medic, Terran_Barracks, 1, Terran_Academy);
		tree(Terran_Ghost, Terran_Barracks, 1, Terran_Academy, Terran_Covert_Ops);
		tree(Terran_Vulture, Terran_Factory, 1);
		tree(Terran_Siege_Tank_Tank_Mode, Terran_Factory, 1, Terran_Machine_Shop);
		tree(Terran_Siege_Tank_Siege_Mode, Terran_Factory, 1, Terran_Machine_Shop);
		tree(Terran_Goliath, Terran_Factory, 1, Terran_Armory);
		tree(Terran_Wraith, Terran_Starport, 1);
		tree(Terran_Dropship, Terran_Starport, 1, Terran_Control_Tower);
		tree(Terran_Science_Vessel, Terran_Starport, 1, Terran_Control_Tower, Terran_Science_Facility);
		tree(Terran_Battlecruiser, Terran_Starport, 1, Terran_Control_Tower, Terran_Physics_Lab);
		tree(Terran_Valkyrie, Terran_Starport, 1, Terran_Control_Tower, Terran_Armory);
		tree(Terran_Vulture_Spider_Mine, Terran_Vulture, 1);
		tree(Terran_Nuclear_Missile, Terran_Nuclear_Silo, 1);
		tree(Terran_Command_Center, Terran_SCV, 1);
		tree(Terran_Supply_Depot, Terran_SCV, 1);
		tree(Terran_Refinery, Terran_SCV, 1);
		tree(Terran_Barracks, Terran_SCV, 1, Terran_Command_Center);
		tree(Terran_Engineering_Bay, Terran_SCV, 1, Terran_Command_Center);
		tree(Terran_Academy, Terran_SCV, 1, Terran_Barracks);
		tree(Terran_Bunker, Terran_SCV, 1, Terran_Barracks);
		tree(Terran_Factory, Terran_SCV, 1, Terran_Barracks);
		tree(Terran_Missile_Turret, Terran_SCV, 1, Terran_Engineering_Bay);
		tree(Terran_Armory, Terran_SCV, 1, Terran_Factory);
		tree(Terran_Starport, Terran_SCV, 1, Terran_Factory);
		tree(Terran_Science_Facility, Terran_SCV, 1, Terran_Starport);
		tree(Terran_Comsat_Station, Terran_Command_Center, 1, Terran_Academy);
		tree(Terran_Nuclear_Silo, Terran_Command_Center, 1, Terran_Covert_Ops);
		tree(Terran_Machine_Shop, Terran_Factory, 1);
		tree(Terran_Control_Tower, Terran_Starport, 1);
		tree(Terran_Physics_Lab, Terran_Science_Facility, 1);
		tree(Terran_Covert_Ops, Terran_Science_Facility, 1);
		// Protoss
		tree(Protoss_Probe, Protoss_Nexus, 1);
		tree(Protoss_Zealot, Protoss_Gateway, 1);
		tree(Protoss_Dragoon, Protoss_Gateway, 1, Protoss_Cybernetics_Core);
		tree(Protoss_High_Templar, Protoss_Gateway, 1, Protoss_Templar_Archives);
		tree(Protoss_Dark_Templar, Protoss_Gateway, 1, Protoss_Templar_Archives);
		tree(Protoss_Archon, Protoss_High_Templar, 2);
		tree(Protoss_Dark_Archon, Protoss_Dark_Templar, 2);
		tree(Protoss_Shuttle, Protoss_Robotics_Facility, 1);
		tree(Protoss_Reaver, Protoss_Robotics_Facility, 1, Protoss_Robotics_Support_Bay);
		tree(Protoss_Observer, Protoss_Robotics_Facility, 1, Protoss_Observatory);
		tree(Protoss_Scout, Protoss_Stargate, 1);
		tree(Protoss_Corsair, Protoss_Stargate, 1);
		tree(Protoss_Carrier, Protoss_Stargate, 1, Protoss_Fleet_Beacon);
		tree(Protoss_Arbiter, Protoss_Stargate, 1, Protoss_Arbiter_Tribunal);
		tree(Protoss_Interceptor, Protoss_Carrier, 1);
		tree(Protoss_Scarab, Protoss_Reaver, 1);
		tree(Protoss_Nexus, Protoss_Probe, 1);
		tree(Protoss_Pylon, Protoss_Probe, 1);
		tree(Protoss_Assimilator, Protoss_Probe, 1);
		tree(Protoss_Gateway, Protoss_Probe, 1, Protoss_Nexus);
		tree(Protoss_Forge, Protoss_Probe, 1, Protoss_Nexus);
		tree(Protoss_Photon_Cannon, Protoss_Probe, 1, Protoss_Forge);
		tree(Protoss_Cybernetics_Core, Protoss_Probe, 1, Protoss_Gateway);
		tree(Protoss_Robotics_Facility, Protoss_Probe, 1, Protoss_Cybernetics_Core);
		tree(Protoss_Stargate, Protoss_Probe, 1, Protoss_Cybernetics_Core);
		tree(Protoss_Citadel_of_Adun, Protoss_Probe, 1, Protoss_Cybernetics_Core);
		tree(Protoss_Robotics_Support_Bay, Protoss_Probe, 1, Protoss_Robotics_Facility);
		tree(Protoss_Observatory, Protoss_Probe, 1, Protoss_Robotics_Facility);
		tree(Protoss_Fleet_Beacon, Protoss_Probe, 1, Protoss_Stargate);
		tree(Protoss_Templar_Archives, Protoss_Probe, 1, Protoss_Citadel_of_Adun);
		tree(Protoss_Arbiter_Tribunal, Protoss_Probe, 1, Protoss_Templar_Archives, Protoss_Stargate);
		// Zerg
		tree(Zerg_Larva, Zerg_Hatchery, 1);
		tree(Zerg_Egg, Zerg_Larva, 1);
		tree(Zerg_Drone, Zerg_Larva, 1);
		tree(Zerg_Overlord, Zerg_Larva, 1);
		tree(Zerg_Zergling, Zerg_Larva, 1, Zerg_Spawning_Pool);
		tree(Zerg_Hydralisk, Zerg_Larva, 1, Zerg_Hydralisk_Den);
		tree(Zerg_Mutalisk, Zerg_Larva, 1, Zerg_Spire);
		tree(Zerg_Scourge, Zerg_Larva, 1, Zerg_Spire);
		tree(Zerg_Queen, Zerg_Larva, 1, Zerg_Queens_Nest);
		tree(Zerg_Ultralisk, Zerg_Larva, 1, Zerg_Ultralisk_Cavern);
		tree(Zerg_Defiler, Zerg_Larva, 1, Zerg_Defiler_Mound);
		tree(Zerg_Cocoon, Zerg_Mutalisk, 1);
		tree(Zerg_Guardian, Zerg_Mutalisk, 1, Zerg_Greater_Spire);
		tree(Zerg_Devourer, Zerg_Mutalisk, 1, Zerg_Greater_Spire);
		tree(Zerg_Lurker_Egg, Zerg_Hydralisk, 1);
		tree(Zerg_Lurker, Zerg_Hydralisk, 1);
		tree(Zerg_Infested_Terran, Zerg_Infested_Command_Center, 1);
		tree(Zerg_Hatchery, Zerg_Drone, 1);
		tree(Zerg_Creep_Colony, Zerg_Drone, 1);
		tree(Zerg_Extractor, Zerg_Drone, 1);
		tree(Zerg_Spawning_Pool, Zerg_Drone, 1, Zerg_Hatchery);
		tree(Zerg_Evolution_Chamber, Zerg_Drone, 1, Zerg_Hatchery);
		tree(Zerg_Hydralisk_Den, Zerg_Drone, 1, Zerg_Spawning_Pool);
		tree(Zerg_Spire, Zerg_Drone, 1, Zerg_Lair);
		tree(Zerg_Queens_Nest, Zerg_Drone, 1, Zerg_Lair);
		tree(Zerg_Defiler_Mound, Zerg_Drone, 1, Zerg_Hive);
		tree(Zerg_Ultralisk_Cavern, Zerg_Drone, 1, Zerg_Hive);
		tree(Zerg_Lair, Zerg_Hatchery, 1, Zerg_Spawning_Pool);
		tree(Zerg_Hive, Zerg_Lair, 1, Zerg_Queens_Nest);
		tree(Zerg_Greater_Spire, Zerg_Spire, 1, Zerg_Hive);
		tree(Zerg_Sunken_Colony, Zerg_Creep_Colony, 1, Zerg_Spawning_Pool);
		tree(Zerg_Spore_Colony, Zerg_Creep_Colony, 1, Zerg_Evolution_Chamber);
		for (UnitType type : values()) {
			if (type.whatBuilds == null) {
				type.whatBuilds = new Pair<>(None, 0);
				type.requiredUnits = Collections.emptyMap();
			}
		}
	}

	private static void tree(UnitType type, UnitType builder, int count, UnitType... required) {
		Map<UnitType, Integer> units = new LinkedHashMap<>();
		units.put(builder, count);
		for (UnitType r : required) {
			units.put(r, 1);
		}
		type.whatBuilds = new Pair<>(builder, count);
		type.requiredUnits = Collections.unmodifiableMap(units);
	}

	/** Flags of the table above. */
	private boolean is(String flag) { return flags.contains(flag); }

	public Race getRace() { return race; }
	public int mineralPrice() { return mineralPrice; }
	public int gasPrice() { return gasPrice; }
	public int buildTime() { return buildTime; }
	public int supplyRequired() { return supplyRequired; }
	public int supplyProvided() { return supplyProvided; }
	public int maxHitPoints() { return maxHitPoints; }
	public int maxShields() { return maxShields; }
	public int armor() { return armor; }
	public int sightRange() { return sightRange; }
	public int tileWidth() { return tileWidth; }
	public int tileHeight() { return tileHeight; }
	public int dimensionLeft() { return dimensionLeft; }
	public int dimensionUp() { return dimensionUp; }
	public int dimensionRight() { return dimensionRight; }
	public int dimensionDown() { return dimensionDown; }
	public int width() { return dimensionLeft + dimensionRight + 1; }
	public int height() { return dimensionUp + dimensionDown + 1; }
	public double topSpeed() { return topSpeed; }
	public int acceleration() { return acceleration; }
	public UnitSizeType size() { return size; }
	public WeaponType groundWeapon() { return groundWeapon; }
	public int maxGroundHits() { return maxGroundHits; }
	public WeaponType airWeapon() { return airWeapon; }
	public int maxAirHits() { return maxAirHits; }
	public int maxEnergy() { return maxEnergy; }
	public int spaceRequired() { return spaceRequired; }
	public int spaceProvided() { return spaceProvided; }
	public int buildScore() { return buildScore; }
	public int destroyScore() { return destroyScore; }

	/** The builder and how many of it are used up; (None, 0) if nothing builds this type. */
	public Pair<UnitType, Integer> whatBuilds() { return whatBuilds; }
	public Map<UnitType, Integer> requiredUnits() { return requiredUnits; }

	public TechType requiredTech() {
		return this == Zerg_Lurker ? TechType.Lurker_Aspect
				: this == Terran_Vulture_Spider_Mine ? TechType.Spider_Mines
				: this == Terran_Siege_Tank_Siege_Mode ? TechType.Tank_Siege_Mode : TechType.None;
	}

	public List<TechType> abilities() {
		if (abilities == null) {
			abilities = Arrays.stream(TechType.values()).filter(t -> t.users.contains(this))
					.collect(Collectors.toUnmodifiableList());
		}
		return abilities;
	}

	public List<TechType> researchesWhat() {
		if (researchesWhat == null) {
			researchesWhat = Arrays.stream(TechType.values()).filter(t -> this != None && t.whatResearches() == this)
					.collect(Collectors.toUnmodifiableList());
		}
		return researchesWhat;
	}

	public List<UpgradeType> upgradesWhat() {
		if (upgradesWhat == null) {
			upgradesWhat = Arrays.stream(UpgradeType.values()).filter(u -> this != None && u.whatUpgrades() == this)
					.collect(Collectors.toUnmodifiableList());
		}
		return upgradesWhat;
	}

	public boolean canAttack() { return groundWeapon != WeaponType.None || airWeapon != WeaponType.None || is("attacks"); }
	public boolean canMove() { return topSpeed > 0 && !is("building"); }
	public boolean canProduce() { return is("produces"); }
	public boolean canBuildAddon() { return is("addons"); }
	public boolean isBuilding() { return is("building"); }
	public boolean isAddon() { return is("addon"); }
	public boolean isFlyer() { return is("flyer"); }
	public boolean isFlyingBuilding() { return is("lifts"); }
	public boolean isWorker() { return is("worker"); }
	public boolean isHero() { return is("hero"); }
	public boolean isTwoUnitsInOneEgg() { return is("twoInEgg"); }
	public boolean isResourceDepot() { return is("depot"); }
	public boolean isResourceContainer() { return is("container"); }
	public boolean isRefinery() { return is("refinery"); }
	public boolean isMineralField() { return is("mineral"); }
	public boolean isDetector() { return is("detector"); }
	public boolean isOrganic() { return is("organic"); }
	public boolean isMechanical() { return is("mech"); }
	public boolean requiresCreep() { return is("creep"); }
	public boolean requiresPsi() { return is("psi"); }
	public boolean isBurrowable() { return is("burrow"); }
	public boolean isSpellcaster() { return is("caster"); }
	public boolean hasPermanentCloak() { return is("cloaked"); }
	public boolean isInvincible() { return is("invincible"); }
	public boolean producesCreep() { return is("makesCreep"); }
	public boolean producesLarva() { return is("larva"); }
	public boolean isNeutral() { return is("neutral"); }
	/**
	 * This method and the five after it return a fixed false in this stub, whereas JBWAPI answers
	 * them per type from its game data and can give true for some of its constants; none of the
	 * types listed here is a beacon, critter, powerup or spell.
	 */
	public boolean isBeacon() { return false; }
	public boolean isFlagBeacon() { return false; }
	public boolean isCritter() { return false; }
	public boolean isPowerup() { return false; }
	public boolean isSpecialBuilding() { return false; }
	public boolean isSpell() { return false; }
}
