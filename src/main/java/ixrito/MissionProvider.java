package ixrito;

import bwapi.Game;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.pmw.tinylog.Logger;

/** This class should collect units from BotUnits and tell units what to do. */
abstract class MissionProvider
{
	/** Access game object. */
	protected Game game;
	
	/** List of bots controlled by this provider. */
	public final Set<BotUnit> botUnits = new HashSet<>();
	
	/** The specific class name. */
	private final String className = this.getClass().getSimpleName();
	
	/** Sets this MissionProvider up. */
	void initialize(final Game game)
	{
		this.game = game;
	}
	
	/** Offer unit to this mission provider, it will either use it or not.
	 * Returns true if a reference was stored. */
	public final boolean offerUnit(final BotUnit bot)
	{
		// The bot may still be in another provider's set until that provider's update drops it,
		// because isMissionProvider no longer matches.
		if (canUseBot(bot))
		{
			botUnits.add(bot);
			bot.setMissionProvider(this);
			Logger.debug("Adding " + bot + " to " + this);
			return true;
		}
		return false;
	}
	
	/** Returns true if this provider is willing to use the unit. */
	abstract boolean canUseBot(final BotUnit bot);
	
	/** Drops bots that no longer have this provider. */
	void update()
	{
		// Removing through the iterator avoids a ConcurrentModificationException while scanning
		// the set.
		Iterator<BotUnit> iter = botUnits.iterator();
		while (iter.hasNext())
		{
			BotUnit bot = iter.next();
			if (!bot.isMissionProvider(this))
			{
				// The unit doesn't have this provider. 
				// It has probably been claimed by another mission provider.
				iter.remove();
				Logger.debug("Warning, removing " + bot + " from " + this + " in update.");
			}
		}
	}
	
	/** Return a set of bots claimed by this mission provider. */
	public Set<BotUnit> getClaimedBots()
	{
		// Returns the live set, so callers that change it change this provider's membership.
		return botUnits;
	}
	
	/** Return an appropriate mission for the unit passed as a parameter. */
	abstract Optional<BotMission> getMission(final BotUnit bot);
	
	/** Remove a unit from this mission provider. */
	void removeBot(final BotUnit bot)
	{
		// Removing a bot that is not held does nothing and logs nothing.
		if (botUnits.remove(bot))
		{
			Logger.debug("Removing " + bot + " from " + this);
		}
	}
	
	@Override
	public String toString()
	{
		return className;
	}
}
