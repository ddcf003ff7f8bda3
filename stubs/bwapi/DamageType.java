package bwapi;

/** Replacement for the JBWAPI class DamageType, written for this project: how a weapon's damage scales with target size. */
public enum DamageType {
	/**
	 * JBWAPI's Ignore_Armor and Unknown are not here.
	 */
	Normal, Concussive, Explosive, Independent, None
}
