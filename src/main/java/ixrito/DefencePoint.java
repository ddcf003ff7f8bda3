/*
 * Estimates how well a map position is defended against a given defence type. getDefenseCount
 * scans every own unit, taking its finished type or the type it is building, and counts units of
 * that type within 600 pixels, each weighted by 200/max(200, distance). Creep colonies and their
 * morphs count half, and pylons add a little toward cannons. Each defence still underway adds
 * 0.005, and the total is multiplied by countScale. addDefencesUnderway raises the underway
 * counter and each update call lowers it by one, so that extra credit fades unless it is added
 * again.
 */
package ixrito;

import bwapi.Position;
import bwapi.Race;
import bwapi.TilePosition;
import bwapi.UnitType;

/**
 * A location to defend. Tracks how many defences are nearby.
 */
class DefencePoint {
    private final Position defensePosition;
    private final double countScale;

    private boolean drawStuff = true;
    /**
     * Decays by one per update, so addDefencesUnderway(30) adds 0.15 at first and nothing after 30
     * updates.
     */
    private int defencesUnderway = 0;

    DefencePoint(Position defensePosition, double countScale) {
        // countScale must be finite and positive so that scaling keeps the count non-negative and
        // keeps the order between positions.
        assert Double.isFinite(countScale) && countScale > 0;
        this.defensePosition = defensePosition;
        this.countScale = countScale;
        drawStuff = false;
    }

    void addDefencesUnderway(int d) {
        defencesUnderway += d;
    }

    double getCountScale() {
        return countScale;
    }

    double getDefenseCount(UnitType defenceType) {
        double defences = 0;
        for (BotUnit b : CentralIntelligence.allBotUnits) {
            UnitType unitType;
            // Buildings still under construction are counted by the type they will become, so a
            // defence counts from the moment it starts.
            if (b.unitSelf.isCompleted())
                unitType = b.unitSelf.getType();
            else
                unitType = b.unitSelf.getBuildType();

            double countValue = 1;
            // Types are compared by their string names. When the requested defence is built from a
            // creep colony, an existing creep colony counts as half of one.
            if (UnitType.Zerg_Creep_Colony.toString().equals(unitType.toString()) && defenceType.whatBuilds().getFirst().toString().equals(unitType.toString())) {
                //transform a creep colony into a spore or sunken colony
                assert defenceType == UnitType.Zerg_Spore_Colony || defenceType == UnitType.Zerg_Sunken_Colony;
                assert unitType != defenceType;
                unitType = defenceType;
                countValue = 0.5;
            } else if (UnitType.Zerg_Creep_Colony.toString().equals(defenceType.toString()) && unitType.whatBuilds().getFirst().toString().equals(defenceType.toString())) {
                //transform a spore or sunken colony back into a creep colony
                assert defenceType == UnitType.Zerg_Creep_Colony;
                assert unitType != defenceType;
                unitType = defenceType;
                countValue = 0.5;
            }

            if (defenceType.requiresPsi() && UnitType.Protoss_Pylon.toString().equals(unitType.toString())) {
                //pylons are tiny things, but are pre-requisite to Protoss defences
                assert defenceType == UnitType.Protoss_Photon_Cannon;
                assert unitType != defenceType;
                unitType = defenceType;
                // A pylon near a cannon site counts as 0.02 of a cannon. For example, a pylon at
                // 100 pixels adds 0.02 × 200/200 = 0.02.
                countValue = 0.02;
            }

            if (defenceType.toString().equals(unitType.toString())) {
                int distance = b.getApproxDistance(defensePosition);
                // Worked example: a unit at 150 pixels adds 1.0, one at 400 adds 0.5, and one at
                // 600 or farther adds nothing.
                if (distance < 600)
                    defences += countValue * 200 / Math.max(200, distance);
            }
        }

        //each defence underway adds a small amount
        defences += defencesUnderway * 0.005;

        return defences * countScale;
    }

    void update(boolean takenByMe) {
        // update has to be called regularly, or underway defences never stop counting.
        if (defencesUnderway > 0)
            defencesUnderway--;

        // The text draws only when drawStuff is true and the point belongs to this player, and it
        // shows the counts for this player's race.
        if (drawStuff && takenByMe) {
            String defencesText = "countScale=" + countScale + "\ndefencesUnderway=" + defencesUnderway;

            Race race = CentralIntelligence.game.self().getRace();
            if (race == Race.Protoss) {
                defencesText += "\nCannons=" + getDefenseCount(UnitType.Protoss_Photon_Cannon);
            } else if (race == Race.Terran) {
                defencesText += "\nBunkers=" + getDefenseCount(UnitType.Terran_Bunker);
                defencesText += "\nTurrets=" + getDefenseCount(UnitType.Terran_Missile_Turret);
            } else if (race == Race.Zerg){
                defencesText += "\n Creeps=" + getDefenseCount(UnitType.Zerg_Creep_Colony);
                defencesText += "\n Spores=" + getDefenseCount(UnitType.Zerg_Spore_Colony);
                defencesText += "\nSunkens=" + getDefenseCount(UnitType.Zerg_Sunken_Colony);
            }

            CentralIntelligence.game.drawTextMap(defensePosition, defencesText);
        }
    }

    TilePosition getDefenseTile() {
        return defensePosition.toTilePosition();
    }

    @Override
    public String toString() {
        return "DefencePoint for " + getDefenseTile().toString();
    }
}
