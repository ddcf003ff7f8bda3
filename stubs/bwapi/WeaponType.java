/*
 * Each weapon fixes its damage, factor, cooldown, ranges, three splash radii, air and ground
 * targeting, and damage type, and the getters return them unchanged. Unknown and None carry zeros,
 * target nothing and have DamageType.None.
 */
package bwapi;

import static bwapi.DamageType.*;

/**
 * Replacement for the JBWAPI class WeaponType, written for this project: the Brood War weapons
 * (unit weapons and the weapons of spells) with their real values. Ranges and splash radii in
 * pixels, cooldowns in frames.
 */
public enum WeaponType {
	// damageAmount, damageFactor, damageCooldown, minRange, maxRange,
	// innerSplashRadius, medianSplashRadius, outerSplashRadius, targetsAir, targetsGround, damageType
	Gauss_Rifle(6, 1, 15, 0, 128, 0, 0, 0, true, true, Normal),
	Gauss_Rifle_Jim_Raynor(18, 1, 15, 0, 160, 0, 0, 0, true, true, Normal),
	C_10_Canister_Rifle(10, 1, 22, 0, 224, 0, 0, 0, true, true, Concussive),
	Fragmentation_Grenade(20, 1, 30, 0, 160, 0, 0, 0, false, true, Concussive),
	Spider_Mines(125, 1, 22, 0, 10, 50, 75, 100, false, true, Explosive),
	Twin_Autocannons(12, 1, 22, 0, 192, 0, 0, 0, false, true, Normal),
	Hellfire_Missile_Pack(10, 2, 22, 0, 160, 0, 0, 0, true, false, Explosive),
	Arclite_Cannon(30, 1, 37, 0, 224, 0, 0, 0, false, true, Explosive),
	Fusion_Cutter(5, 1, 15, 0, 10, 0, 0, 0, false, true, Normal),
	Gemini_Missiles(20, 1, 22, 0, 160, 0, 0, 0, true, false, Explosive),
	Burst_Lasers(8, 1, 30, 0, 160, 0, 0, 0, false, true, Normal),
	ATS_Laser_Battery(25, 1, 30, 0, 192, 0, 0, 0, false, true, Normal),
	ATA_Laser_Battery(25, 1, 30, 0, 192, 0, 0, 0, true, false, Normal),
	Flame_Thrower(8, 1, 22, 0, 32, 15, 20, 25, false, true, Concussive),
	Arclite_Shock_Cannon(70, 1, 75, 64, 384, 10, 25, 40, false, true, Explosive),
	Longbolt_Missile(20, 1, 15, 0, 224, 0, 0, 0, true, false, Explosive),
	Yamato_Gun(260, 1, 15, 0, 320, 0, 0, 0, true, true, Explosive),
	Nuclear_Strike(600, 1, 1, 0, 3, 128, 192, 256, true, true, Explosive),
	Lockdown(0, 1, 1, 0, 256, 0, 0, 0, true, true, Concussive),
	EMP_Shockwave(0, 1, 1, 0, 256, 64, 64, 64, true, true, Concussive),
	Irradiate(250, 1, 1, 0, 288, 32, 32, 32, true, true, Independent),
	Claws(5, 1, 8, 0, 15, 0, 0, 0, false, true, Normal),
	Needle_Spines(10, 1, 15, 0, 128, 0, 0, 0, true, true, Explosive),
	Kaiser_Blades(20, 1, 15, 0, 25, 0, 0, 0, false, true, Normal),
	Spines(5, 1, 22, 0, 32, 0, 0, 0, false, true, Normal),
	Acid_Spore(20, 1, 30, 0, 256, 0, 0, 0, false, true, Normal),
	Glave_Wurm(9, 1, 30, 0, 96, 0, 0, 0, true, true, Normal),
	Seeker_Spores(15, 1, 15, 0, 224, 0, 0, 0, true, false, Normal),
	Subterranean_Tentacle(40, 1, 32, 0, 224, 0, 0, 0, false, true, Explosive),
	Suicide_Infested_Terran(500, 1, 1, 0, 3, 20, 40, 60, false, true, Explosive),
	Suicide_Scourge(110, 1, 1, 0, 3, 0, 0, 0, true, false, Normal),
	Parasite(0, 1, 1, 0, 384, 0, 0, 0, true, true, Independent),
	Spawn_Broodlings(0, 1, 1, 0, 288, 0, 0, 0, false, true, Independent),
	Ensnare(0, 1, 1, 0, 288, 0, 0, 0, true, true, Independent),
	Dark_Swarm(0, 1, 1, 0, 288, 0, 0, 0, true, true, Independent),
	Plague(300, 1, 1, 0, 288, 0, 0, 0, true, true, Independent),
	Consume(0, 1, 1, 0, 16, 0, 0, 0, false, true, Independent),
	Particle_Beam(5, 1, 22, 0, 32, 0, 0, 0, false, true, Normal),
	Psi_Blades(8, 1, 22, 0, 15, 0, 0, 0, false, true, Normal),
	Phase_Disruptor(20, 1, 30, 0, 128, 0, 0, 0, true, true, Explosive),
	Psionic_Shockwave(30, 1, 20, 0, 64, 3, 15, 30, true, true, Normal),
	Psionic_Storm(14, 1, 1, 0, 288, 48, 48, 48, true, true, Independent),
	Dual_Photon_Blasters(8, 1, 30, 0, 128, 0, 0, 0, false, true, Normal),
	Anti_Matter_Missiles(14, 2, 22, 0, 128, 0, 0, 0, true, false, Explosive),
	Phase_Disruptor_Cannon(10, 1, 45, 0, 160, 0, 0, 0, true, true, Explosive),
	Pulse_Cannon(6, 1, 1, 0, 128, 0, 0, 0, true, true, Normal),
	STS_Photon_Cannon(20, 1, 22, 0, 224, 0, 0, 0, false, true, Normal),
	STA_Photon_Cannon(20, 1, 22, 0, 224, 0, 0, 0, true, false, Normal),
	Scarab(100, 1, 1, 0, 128, 20, 40, 60, false, true, Normal),
	Stasis_Field(0, 1, 1, 0, 288, 0, 0, 0, true, true, Independent),
	Warp_Blades(40, 1, 30, 0, 15, 0, 0, 0, false, true, Normal),
	Neutron_Flare(5, 1, 8, 0, 160, 5, 50, 100, true, false, Explosive),
	Disruption_Web(0, 1, 1, 0, 288, 0, 0, 0, false, true, Independent),
	Restoration(0, 1, 1, 0, 192, 0, 0, 0, true, true, Independent),
	Halo_Rockets(6, 1, 64, 0, 192, 5, 50, 100, true, false, Explosive),
	Corrosive_Acid(25, 1, 100, 0, 192, 0, 0, 0, true, false, Explosive),
	Subterranean_Spines(20, 1, 37, 0, 192, 20, 20, 20, false, true, Normal),
	Mind_Control(0, 1, 1, 0, 256, 0, 0, 0, true, true, Independent),
	Feedback(0, 1, 1, 0, 320, 0, 0, 0, true, true, Independent),
	Optical_Flare(0, 1, 1, 0, 288, 0, 0, 0, true, true, Independent),
	Maelstrom(0, 1, 1, 0, 320, 0, 0, 0, true, true, Independent),
	Unknown(0, 0, 0, 0, 0, 0, 0, 0, false, false, DamageType.None),
	None(0, 0, 0, 0, 0, 0, 0, 0, false, false, DamageType.None);

	private final int damageAmount, damageFactor, damageCooldown, minRange, maxRange;
	private final int innerSplashRadius, medianSplashRadius, outerSplashRadius;
	private final boolean targetsAir, targetsGround;
	private final DamageType damageType;

	WeaponType(int damageAmount, int damageFactor, int damageCooldown, int minRange, int maxRange,
			int inner, int median, int outer, boolean targetsAir, boolean targetsGround, DamageType damageType) {
		this.damageAmount = damageAmount;
		this.damageFactor = damageFactor;
		this.damageCooldown = damageCooldown;
		this.minRange = minRange;
		this.maxRange = maxRange;
		this.innerSplashRadius = inner;
		this.medianSplashRadius = median;
		this.outerSplashRadius = outer;
		this.targetsAir = targetsAir;
		this.targetsGround = targetsGround;
		this.damageType = damageType;
	}

	/**
	 * This stub has only these eleven getters. JBWAPI's WeaponType also answers calls such as
	 * upgradeType(), damageBonus(), explosionType() and whatUses().
	 */
	public int damageAmount() { return damageAmount; }
	public int damageFactor() { return damageFactor; }
	public int damageCooldown() { return damageCooldown; }
	public int minRange() { return minRange; }
	public int maxRange() { return maxRange; }
	public int innerSplashRadius() { return innerSplashRadius; }
	public int medianSplashRadius() { return medianSplashRadius; }
	public int outerSplashRadius() { return outerSplashRadius; }
	public boolean targetsAir() { return targetsAir; }
	public boolean targetsGround() { return targetsGround; }
	public DamageType damageType() { return damageType; }
}
