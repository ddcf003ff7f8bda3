/*
 * Moves a lurker to a target, burrows once it is within weapon range, then stays burrowed while
 * any attackable enemy's last seen position is within its ground weapon range, unburrowing and
 * ending when none remain. With a null target it burrows where it stands. hasMoved and hasBurrowed
 * gate the phases, and orderWaitTimer spaces the checks.
 */
package ixrito;

import bwapi.Unit;

class BurrowLurkerMission implements BotMission {

    private Unit target;
    private boolean hasBurrowed = false;
    private boolean hasMoved = false;
    private int missionTime;
    private int orderWaitTimer;

    BurrowLurkerMission(Unit target) {
        this.target = target;
    }

    @Override
    public boolean canBeInterrupted() {
        return false;
    }

    @Override
    public boolean updateUnit(BotUnit bot) {
        missionTime++;
        if (orderWaitTimer > 0) {
            orderWaitTimer--;
            return true;
        }
        // The move is issued only once; later ticks just wait to come into range.
        if (!hasMoved && target != null) {
            bot.unitSelf.move(target.getPosition());
            hasMoved = true;
            orderWaitTimer = 10;
            return true;
        }
        if (!hasBurrowed) {
            // No target: burrow in place and go straight to the enemy watch.
            if (target == null) {
                if (!bot.unitSelf.isBurrowed()) {
                    bot.unitSelf.burrow();
                    orderWaitTimer = 400;
                }
                hasBurrowed = true;
                return true;
            }
            if (bot.unitSelf.isInWeaponRange(target)) {
                hasBurrowed = true;
                if (!bot.unitSelf.isBurrowed()) {
                    bot.unitSelf.burrow();
                    orderWaitTimer = 400;
                    return true;
                }
            } else if (missionTime > 400 || (target != null && !target.exists())) {
                return false;
            }
            orderWaitTimer = 10;
            return true;
        }

        // Check for attackable enemies within range
        if (CentralIntelligence.allEnemyUnits.stream()
                .filter(bot::canAttack)
                .anyMatch(e -> bot.unitSelf.getDistance(e.lastSeenPosition) < bot.unitSelf.getType().groundWeapon().maxRange())) {
            if (!bot.unitSelf.isBurrowed()) {
                bot.unitSelf.burrow();
                orderWaitTimer = 400;
                return true;
            }
            orderWaitTimer = 100;
            return true;
        }
        // No enemies in range, unburrow
        if (bot.unitSelf.isBurrowed()) {
            bot.unitSelf.unburrow();
            orderWaitTimer = 10;
            return true;
        }

        // Ends only when no attackable enemy is in range and the lurker is already unburrowed.
        return false;
    }
}
