package ixrito;

import bwapi.Color;
import bwapi.Game;
import bwapi.Position;
import bwapi.Region;
import bwapi.TilePosition;

import java.util.List;

/** Stores information about one game map region and tries to estimate map control benefits. 
 * 
 */
class GameRegionManager
{
	private final Game game;
	private final Region region;
	private final Position regionCenter;
	private final List<Region> regionNeighbors;

	private float playerPresence;
	private float enemyPresence;
	
	/** Positive is for player, negative for enemy. */
	private float ownership;
	
	/** True if the region should be drawn on the screen. */
	private boolean drawStuff = false;
	
	/**
	 * Staging values written by updateBlur1 and copied in by updateBlur2, so every region blurs
	 * from the same frame's values. Call updateBlur1 on all regions before updateBlur2 on any, or
	 * neighbors read values that are already blurred.
	 */
	private float nextPlayerPresence;
	private float nextEnemyPresence;

	/** Largest ownership difference to an enemy owned neighbor. Positive means there is a frontier here. */
	private float conflict;
	
	/** Positive value means enemy non-army units are here. 
	 * Negative value means enemy army units are here.
	 */
	private float vulnerability;
	
	private float nextVulnerability;
	
	GameRegionManager(Game game, Region region)
	{
		this.game = game;
		this.region = region;
		this.regionCenter = this.region.getCenter();
		this.regionNeighbors = this.region.getNeighbors();
		drawStuff &= false;
	}
	
	Position getCenter()
	{
		// Return a copy for safety.
		return new Position(regionCenter.getX(), regionCenter.getY());
	}
	
	float getConflict()
	{
		return conflict;
	}
	
	boolean hasConflict()
	{
		if (conflict > 0.f) return true;
		else return false;
	}
	
	void update()
	{
		drawToScreen();
	}
	
	void updateUnits()
	{
		// Presence fades 5% per call. Ownership is a moving average: 20% new input, 80% old. Enemy
		// presence counts 1.2 times. Example: player 100, enemy 100, ownership 0 gives (95 - 114)
		// * 0.2 = -3.8.
		playerPresence = (float)(playerPresence * 0.95);
		enemyPresence = (float)(enemyPresence * 0.95);
		ownership = (playerPresence - enemyPresence * 1.2f) * 0.2f + ownership * 0.8f;
		vulnerability = (float)(vulnerability * 0.95);
	}
	
	void haveBotUnit(final BotUnit bot)
	{
		playerPresence += CombatSim.getGenericCombatStrengthOnMap(bot.unitSelf.getType());
	}
	
	void haveEnemyUnit(final EnemyUnit enemy)
	{
		enemyPresence += CombatSim.getGenericCombatStrengthOnMap(enemy.type) * Weights.enemy_strength_map;
		if (enemy.isArmyType(true, false))
		{
			// Army units lower vulnerability by twice their destroy score, and other units raise
			// it by half of theirs. A mixed group can net out near zero.
			vulnerability -= enemy.getUnitType().destroyScore() * 2.;
		}
		else
		{
			vulnerability += enemy.getUnitType().destroyScore() * .5;
		}
	}
	
	void updateBlur1()
	{
		// Inaccessible regions return before anything is reset, so conflict and the next* values
		// keep what they last held.
		if (!region.isAccessible()) return;
		
		conflict = 0.f;

		// Example: own presence 10 with accessible neighbors at 4 and 8 gives (30 + 4 + 8) / 5 =
		// 8.4. The divisor is at least 3, so it is never zero.
		nextPlayerPresence = playerPresence * 3f; // We count current values 3 times, and then divide by accessible neighbors count+3.
		nextEnemyPresence = enemyPresence * 3f;
		nextVulnerability = vulnerability * 3f;
		int nCounter = 3; // 3 times for current value.
		for (Region r : regionNeighbors)
		{
			if (!r.isAccessible()) continue;
			// Expects the region handler to return a manager for every accessible neighbor ID; a
			// null would throw on the next line.
			GameRegionManager neightbor = CentralIntelligence.centralRegionHandler.getGameRegionManagerFor(r.getID());
			nextPlayerPresence += neightbor.playerPresence;
			nextEnemyPresence += neightbor.enemyPresence;
			nextVulnerability += neightbor.vulnerability;
			
			// Conflict means we own this region while the neighbor belongs to the enemy.
			if (ownership > 0.f && neightbor.ownership < 0.f)
			{
				// Both signs are known here, so tension is ownership plus the neighbor's absolute
				// ownership. Conflict keeps the largest over all neighbors and is reset on every
				// call.
				final float tension = Math.abs(ownership - neightbor.ownership);
				if (tension > conflict)
				{
					conflict = tension;
				}
			}
			++nCounter; // Add 1 for each neighbor.
		}
		nextPlayerPresence /= nCounter;
		nextEnemyPresence /= nCounter;
		nextVulnerability /= nCounter;
	}
	
	void updateBlur2()
	{
		playerPresence = nextPlayerPresence;
		enemyPresence = nextEnemyPresence;
		vulnerability = nextVulnerability;
	}
	
	/** Retreat by setting player and enemy presence to extreme values. */
	void emergencyRetreat()
	{
		if (!region.isAccessible()) return;
		// These values feed the next updateUnits, pulling ownership strongly toward the enemy
		// until blur and decay wash them out.
		playerPresence = -100.f;
		enemyPresence = 100.f;
	}
	
	/** Instead of retreating, undo some of it. */
	void cancelRetreat()
	{
		if (!region.isAccessible()) return;
		// Example: one updateUnits afterwards adds 5000 * 0.95 * 0.2 = 950 to 80% of the old
		// ownership.
		playerPresence = 5000.f;
		enemyPresence = 0.f;
	}
	
	/** Returns the ownership value, with positive being good for player. */
	float getOwnership()
	{
		return ownership;
	}

	/** Returns true if player is considered to have ownership here. */
	boolean hasOwnership()
	{
		// With steady presence, ownership settles at player presence minus 1.2 times enemy
		// presence, so that net must stay above 1000.
		if (ownership > 1000.f) return true;
		else return false;
	}

	/** Returns true if enemy presence here is too risky for us. */
	boolean isInDanger()
	{
		// Needs both an absolute level of 400 and a margin over weighted player strength, so small
		// enemy groups never count as danger.
		if (enemyPresence > 400.f && enemyPresence 
				> playerPresence * Weights.enemy_strength_map * 0.5) return true;
		else return false;
	}
	
	/** Positive value means enemy non-army units are here, negative means enemy army units are here. */
	float getVulnerability()
	{
		return vulnerability;
	}
	
	private void drawToScreen()
	{
		if (!drawStuff) return;
		
		final Position screenPos = game.getScreenPosition();
		if (!screenPos.isValid(game)) return;
		
		final TilePosition screenTile = screenPos.toTilePosition();
		final TilePosition centerTile = regionCenter.toTilePosition();

		final int dx = centerTile.getX() - screenTile.getX();
		final int dy = centerTile.getY() - screenTile.getY();
		// Draws only when the center tile is 0 to 19 tiles right and 0 to 9 tiles below the
		// screen's top-left corner, which is 640 by 320 pixels.
		if (dx >= 0 && dx < 20)
		{
			if (dy >= 0 && dy < 10)
			{	
				final int ts = 32; // tile size
				// 16 pixels, which puts drawing at the center of the tile.
				final int ts2 = Math.round(ts / 2.f);
				
				if (region.isAccessible())
				{
					game.drawCircleMap(centerTile.getX() * ts + ts2, 
							centerTile.getY() * ts + ts2, 
							3, // radius
							Color.Yellow);
				}
				else
				{
					game.drawCircleMap(centerTile.getX() * ts + ts2, 
							centerTile.getY() * ts + ts2, 
							3, // radius
							Color.Orange);
				}
				
				if (ownership > 0)
				{
					// Radius is ownership / 100. Example: 1500 gives a 15 pixel circle.
					game.drawCircleMap(centerTile.getX() * ts + ts2, 
							centerTile.getY() * ts + ts2, 
							Math.round(ownership * 0.01f),
							Color.Green);
				}
				
				if (-ownership > 0)
				{
					game.drawCircleMap(centerTile.getX() * ts + ts2, 
							centerTile.getY() * ts + ts2, 
							Math.round(-ownership * 0.01f),
							Color.Red);
				}
				
				if (vulnerability > 0f)
				{
					game.drawCircleMap(centerTile.getX() * ts + ts2, 
							centerTile.getY() * ts + ts2, 
							Math.round(vulnerability * 0.01f),
							Color.Blue);
				}
				
				if (-vulnerability > 0f)
				{
					game.drawCircleMap(centerTile.getX() * ts + ts2, 
							centerTile.getY() * ts + ts2, 
							Math.round(-vulnerability * 0.01f),
							Color.Yellow);
				}
				
				game.drawTextMap(centerTile.getX() * ts + ts2, 
						centerTile.getY() * ts + ts2,
						"" + ownership);

				if (hasConflict())
				{
					// Conflict text sits half a tile above the tile, and vulnerability text sits
					// one tile below its top edge.
					game.drawTextMap(centerTile.getX() * ts + ts2, 
							centerTile.getY() * ts - ts2,
							"" + conflict);
				}
				
				game.drawTextMap(centerTile.getX() * ts + ts2, 
						centerTile.getY() * ts + ts,
						"" + vulnerability);
			}
		}
	}
}
