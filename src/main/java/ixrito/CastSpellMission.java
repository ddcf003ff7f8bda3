/*
 * Casts one spell on one target in a fixed sequence: the first update stops the unit and waits 4
 * ticks, a nuclear strike caster cloaks first when it can, then a single useTech order is given by
 * position or by unit, and the mission stays until the caster is idle or 1000 ticks pass. A target
 * that no longer exists or is not visible when the order is due ends the mission without casting.
 */
package ixrito;

import bwapi.TechType;

import org.pmw.tinylog.Logger;

/**
 * Has a unit cast the given spell on the given target.
 */
class CastSpellMission implements BotMission {

    private final TechType spell;
    private final BetterUnit target;
    private boolean hasOrderedSpell;
    private int orderWaitTimer;
    private int missionTime;

    CastSpellMission(TechType spell, BetterUnit target) {
        this.spell = spell;
        this.target = target;

        Logger.debug("Created mission for casting " + spell.toString() + " on " + target);
    }

    @Override
    public boolean canBeInterrupted() {
        return false;
    }

    @Override
    public boolean updateUnit(BotUnit bot) {
        // The clock advances before the wait check, so waiting ticks count toward the 1000-tick
        // limit.
        missionTime++;
        if (orderWaitTimer > 0) {
            orderWaitTimer--;
            return true;
        }
        // True only on the very first update, since the wait timer starts at 0.
        if (missionTime == 1) {
            bot.unitSelf.stop();
            orderWaitTimer = 4;
            return true;
        }
        if (spell.toString().equals(TechType.Nuclear_Strike.toString())) {
            // Cloaking is retried every 20 ticks until the caster is cloaked or can no longer
            // cloak.
            if (!bot.unitSelf.isCloaked() && bot.unitSelf.canCloak(true)) {
                bot.unitSelf.cloak();
                Logger.info(bot + " cloaking before casting " + spell.toString());
                orderWaitTimer = 20;
                return true;
            }
        }
        if (!hasOrderedSpell) {
            if (target.unitSelf.exists() && target.unitSelf.isVisible()) {
                // If the spell is a location spell we use the target's position
                if (spell.targetsPosition()) {
                    bot.unitSelf.useTech(spell, target.unitSelf.getPosition());
                } else if (spell.targetsUnit()) {
                    bot.unitSelf.useTech(spell, target.unitSelf);
                } else {
                    Logger.warn("Whatever does spell " + spell + " target?");
                    return false;
                }
                hasOrderedSpell = true;
                orderWaitTimer = 50;
                Logger.info(bot + " casting " + spell.toString() + " on " + target);
                return true;
            } else {
                Logger.info(bot + " not casting " + spell.toString() + " because " + target + " isn't exists && visible");
                return false;

            }
        } else {
            // Check if done
            if (bot.unitSelf.isIdle() || missionTime > 1000) {
                Logger.debug(bot + " finished mission for casting " + spell.toString() + " on " + target);
                return false;
            } else {
                return true;
            }
        }
    }
}
