/*
 * Runs a short BWAPI experiment on morphing. The first completed Zerg larva becomes the test unit,
 * and every frame prints the frame number with the unit's type. On frame 1 it orders a morph into
 * a drone and prints the type immediately. onUnitMorph prints the type again, frame 5 leaves the
 * game, and onEnd exits the process.
 */
package ixrito;

import bwapi.BWClient;
import bwapi.DefaultBWListener;
import bwapi.Game;
import bwapi.Unit;
import bwapi.UnitType;

/**
 * Test the BWAPI provided functions.
 */
public class TestAPI extends DefaultBWListener {
	
	private static BWClient bwClient;
    private static Game game;
    
    public static void main(String[] args) {
    	bwClient = new BWClient(new TestAPI());
    	bwClient.startGame();
    }
    
    private static Unit testUnit;
    
    @Override
    public void onEnd(boolean winner) {
    	System.exit(0);
    }

    @Override
    public void onFrame() {
    	System.out.println(game.getFrameCount() + ": " + testUnit.getType());
    	if (game.getFrameCount() == 1) {
    		testUnit.morph(UnitType.Zerg_Drone);
    		System.out.println("after morph: " + testUnit.getType());
    	}
    	if (game.getFrameCount() == 5) {
    		game.leaveGame();
    	}
    }

    @Override
    public void onStart() {
        game = bwClient.getGame();
        game.setCommandOptimizationLevel(1);
        // Latency compensation makes unit state reflect issued commands immediately, which affects
        // what the print after the morph shows.
        game.setLatCom(true);
    }
    
    @Override
    public void onUnitComplete(Unit unit) {
    	if (testUnit == null && unit.getType() == UnitType.Zerg_Larva) {
    		testUnit = unit;
    	}
    }
    
    @Override
    public void onUnitMorph(final Unit unit) {
    	System.out.println("onUnitMorph at " + game.getFrameCount() + ": " + testUnit.getType());
    }

}
