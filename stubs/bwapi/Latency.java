package bwapi;

/** Replacement for the JBWAPI class Latency, written for this project: the game's network latency setting. */
public enum Latency {
	SinglePlayer, LanLow, LanMedium, LanHigh, BattlenetLow, BattlenetMedium, BattlenetHigh
}
