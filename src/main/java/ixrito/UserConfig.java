/*
 * Reads the bot's opening preferences from a properties file at startup and exposes them as a
 * chosen strategy, a chosen build and an all-builds flag. initialize must run before the getters
 * mean anything. Until it runs, or if the file cannot be read, the three values stay false and
 * null. hasOpening reports whether both a strategy and a build were set, and resetForRanked puts
 * all three back to those defaults.
 */
package ixrito;

import ixrito.opening.CentralStrategyHandler;
import ixrito.opening.FixedBuildOrders;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * @brief Holds information set by the user in the config file.
 */
public class UserConfig
{
    private boolean allbuilds = false;
    private FixedBuildOrders.Build build = null;
    private CentralStrategyHandler.StrategyEnum strategy = null;

    public void initialize()
    {
        try
        {
            final Properties p = new Properties();
            // A missing or unreadable file throws here and is caught by the outer handler, so the
            // bot starts with no opening preferences.
            try (final FileInputStream in = new FileInputStream("bwapi-data/AI/madmix.ini"))
            {
                p.load(in);
            }
            final Enumeration<?> names = p.propertyNames();
            while (names.hasMoreElements())
            {
                final String name = names.nextElement().toString();
                String optionUntrim = name.toLowerCase();
                // The cases below read the value under the lowercased key.
                p.setProperty(optionUntrim, p.getProperty(name));
                // Keys starting with a semicolon are treated as commented-out lines and ignored.
                if (optionUntrim.startsWith(";"))
                {
                    continue;
                }
                // Each key is parsed in its own try, so one bad value is logged and the remaining
                // keys are still read. A bad value includes an enum name that does not match
                // exactly, since valueOf is case-sensitive even though the key was lowercased.
                try
                {
                    switch (optionUntrim)
                    {
                        case "strategy":
                            strategy = CentralStrategyHandler.StrategyEnum.valueOf(p.getProperty(optionUntrim));
                            break;
                        case "build":
                            build = FixedBuildOrders.Build.valueOf(p.getProperty(optionUntrim));
                            break;
                        case "allbuilds":
                            // Any value other than true, in any letter case, yields false.
                            allbuilds = Boolean.valueOf(p.getProperty(optionUntrim));
                            break;
                        // Keys are visited in the Properties enumeration order, so if opening and
                        // strategy or build both appear, whichever is processed last wins.
                        case "opening":
                            final String opening = p.getProperty(optionUntrim);
                            // Expects STRATEGY:BUILD. The strategy is assigned first, so a value
                            // with no colon sets the strategy and then throws on split[1], leaving
                            // build unchanged.
                            final String[] split = opening.split(":");
                            strategy = CentralStrategyHandler.StrategyEnum.valueOf(split[0]);
                            build = FixedBuildOrders.Build.valueOf(split[1]);
                            break;
                        default:
                            Logger.warn("Unknown property: " + optionUntrim + " = " + p.getProperty(optionUntrim));
                    }
                }
                catch (Exception e)
                {
                    Logger.warn(e);
                }
            }
        }
        catch (final Exception e)
        {
            Logger.info(e);
        }
    }

    public boolean getAllBuilds()
    {
        return allbuilds;
    }

    public FixedBuildOrders.Build getBuild()
    {
        return build;
    }

    public CentralStrategyHandler.StrategyEnum getStrategy()
    {
        return strategy;
    }

    public boolean hasOpening()
    {
        if (build != null && strategy != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void resetForRanked()
    {
        allbuilds = false;
        build = null;
        strategy = null;
    }
}
