package ixrito;

import bwapi.Color;
import bwapi.Game;
import bwapi.Position;
import bwapi.TilePosition;

import java.util.Random;

/**
 * Owns the per-tile maps, each sized to the map's width and height in build tiles, and refreshes
 * them through update().
 */
class CentralMapHandler {

    GridMap opennessMap;
    GridMap scoutAirMap;
    private GridMap threatMap;

    ByteGrid botCanSeeGrid;
    ByteGrid botCanAttackAirGrid;
    ByteGrid botCanAttackGroundGrid;
    ByteGrid enemyCanSeeGrid;
    ByteGrid enemyCanAttackAirGrid;
    ByteGrid enemyCanAttackGroundGrid;
    TileInfoGrid tileInfoGrid;
    WalkableGrid walkableGrid;

    private final Random rand = new XORShiftRandom();
    private Game game;
    private int opennessTicker;
    private int scoutAirTicker;
    private int threatTicker;

    // draw flags
    // drawStuff enables drawing of map info at all
    // then set individual flags to 'true' below to draw them
    private boolean drawStuff = true;
    private boolean drawOpenness = false;
    private boolean drawScoutNeed = false;
    private boolean drawThreat = false;
    private boolean drawBotCanSee = false;
    private boolean drawBotCanAttackAir = false;
    private boolean drawBotCanAttackGround = false;
    private boolean drawEnemyCanSee = false;
    private boolean drawEnemyCanAttackAir = false;
    private boolean drawEnemyCanAttackGround = false;
    private boolean drawTileInfo = false;
    private boolean drawWalkable = false;
    private boolean drawForgeFirstStuff = false;

    /**
     * Must run before update(), which reads game and every grid built here.
     */
    void initialize(Game g) {

        this.game = g;
        opennessMap = createMap(g.mapWidth(),g.mapHeight());
        scoutAirMap = createMap(g.mapWidth(),g.mapHeight());
        threatMap = createMap(g.mapWidth(),g.mapHeight());
        botCanSeeGrid = new ByteGrid(g.mapWidth(),g.mapHeight());
        botCanAttackAirGrid = new ByteGrid(g.mapWidth(),g.mapHeight());
        botCanAttackGroundGrid = new ByteGrid(g.mapWidth(),g.mapHeight());
        enemyCanSeeGrid = new ByteGrid(g.mapWidth(),g.mapHeight());
        enemyCanAttackAirGrid = new ByteGrid(g.mapWidth(),g.mapHeight());
        enemyCanAttackGroundGrid = new ByteGrid(g.mapWidth(),g.mapHeight());
        tileInfoGrid = new TileInfoGrid(g);
        walkableGrid = new WalkableGrid(g);

        // Overrides the field's initial true, so nothing is drawn after initialization unless
        // drawStuff is set again.
        drawStuff = false;

    }

    private GridMap createMap(int width, int height) {
        return new GridMap(width,height);
    }

    // main update function
    void update() {

        updateOpenness();  // update openness values
        updateScoutAir();  // update air scouting need map
        updateThreat();  // update threat levels map
        drawToScreen();  // draw map info to the screen if drawStuff is true

    }


    void updateOpenness() {

        // this method updates the open-ness values

        if (opennessTicker < 30) {  // if still getting started with the map...

            // initial ticker used to compute & store tile info

            opennessTicker++;

            for (int x = 0; x < opennessMap.getWidth(); x++) {
                for (int y = 0; y < opennessMap.getHeight(); y++) {
                    // Each call touches the rows whose y mod 30 equals the frame count mod 30, so
                    // 30 consecutive frames cover every row once. The result is discarded.
                    if (game.getFrameCount() % 30 == y % 30) {  // spread initial computations over several frames
                        tileInfoGrid.getTileInfo(x, y).isFullyWalkable();
                    }
                }
            }

        } else if (opennessTicker < 80) {

            // Runs for calls 31 to 80 only, 50 passes in all. After that the openness map is never
            // changed again.
            opennessTicker++;

            opennessMap.blur(0.995f);  // slight blur

            for (int x = 0; x < opennessMap.getWidth(); x++) {
                for (int y = 0; y < opennessMap.getHeight(); y++) {
                    if (tileInfoGrid.getTileInfo(x,y).isFullyWalkable()) {
                        // With no other effect, a walkable tile gains 0.4 per pass, up to 50 * 0.4
                        // = 20.
                        opennessMap.addValue(x,y,0.4f);
                    } else {
                        // Reset on every pass, so blurring cannot leave a non-walkable tile above
                        // -1 after that pass.
                        opennessMap.setValue(x,y,-1);  // tile isn't fully walkable, mark tile as inaccessible
                    }
                }
            }

        }

    }


    // higher values mean a greater need for scouting
    void updateScoutAir() {

        // every 25 frames of game time, do a basic shift around the map of where scouting is needed.
        if (++scoutAirTicker > 24) {

            // The ticker counts 1..25 and resets, so this body runs on every 25th call.
            scoutAirTicker = 0;

            for (TilePosition tile : game.getStartLocations()) {
                scoutAirMap.addValue(tile.getX(),tile.getY(),0.5f);
            }

            // add some random noise to the mix over time
            int rx = rand.nextInt(scoutAirMap.getWidth());
            int ry = rand.nextInt(scoutAirMap.getHeight());
            // The bounds passed to nextInt keep rx and ry inside the grid, from 0 to width-1 and
            // from 0 to height-1.
            scoutAirMap.addValue(rx,ry,10);

            // visibility handling
            for (int x = 0; x < scoutAirMap.getWidth(); x++) {
                for (int y = 0; y < scoutAirMap.getHeight(); y++) {
                    if (game.isVisible(x,y)) {
                        // A tile visible at this pass loses all accumulated need. Unseen tiles
                        // gain 1 per pass.
                        scoutAirMap.setValue(x,y,0);   // if x,y is visible, set value to 0 (to avoid returning there)
                    } else {
                        scoutAirMap.addValue(x,y,1);  // else increase value for current location so they explore the map
                    }
                }
            }

            scoutAirMap.blur(0.997f);  // set to decay over time

        }

    }


    void updateThreat() {

        // every 701 frames of game time, shift the threat map based on bot and enemy unit positions.
        if (++threatTicker > 700) {

            // The body runs on every 701st call.
            threatTicker = 0;

            for (BotUnit bot : CentralIntelligence.allBotUnits) {
                TilePosition tile = bot.unitSelf.getPosition().toTilePosition();
                // Bot units lower threat and enemies raise it, so negative values mean safer
                // tiles.
                threatMap.addValue(tile.getX(),tile.getY(),-2);
            }

            for (EnemyUnit enemy : CentralIntelligence.allEnemyUnits) {
                // Uses the last seen position, so enemies that are no longer visible still add
                // threat where they were last seen.
                TilePosition tile = enemy.lastSeenPosition.toTilePosition();
                threatMap.addValue(tile.getX(),tile.getY(),2);
            }

            threatMap.blur(0.995f);

        }
    }



    // simple method to draw to screen, for debugging (this is only active if 'drawStuff' flag is set to TRUE)
    private void drawToScreen() {

        if (!drawStuff) {
            return;
        }

        Position screenPos = game.getScreenPosition();

        if (!screenPos.isValid(game)) {
            return;
        }

        TilePosition screenTile = screenPos.toTilePosition();
        int sx = screenTile.getX();
        int sy = screenTile.getY();
        int ts = 32;
        // Half a tile, 16 pixels, so each circle is centred on its tile: tile 3 draws at x =
        // 3*32+16 = 112.
        int ts2 = Math.round((float) ts /2f);

        // iterate through all possible locations currently visible on the screen (11 tiles tall, and 20 tiles wide)
        for (int x = sx; x < game.mapWidth() && x < sx+20; x++) {
            for (int y = sy; y < game.mapHeight() && y < sy+11; y++) {

                int drawX = x*ts+ts2;
                int drawY = y*ts+ts2;

                float openness = opennessMap.getValue(x,y);
                float scoutNeed = scoutAirMap.getValue(x,y);
                float threat = threatMap.getValue(x,y);

                if (drawOpenness && openness > 0) {  // draw circle based on openness value for this tile (larger = more open area)
                    game.drawCircleMap(drawX,drawY, Math.round(openness), Color.White);
                }

                if (drawScoutNeed && scoutNeed > 10) {  // draw circle based on scouting need for this tile (large = needed)
                    // Only values above 10 are drawn, scaled down tenfold: a need of 50 gives a
                    // radius of 5 pixels.
                    game.drawCircleMap(drawX,drawY, Math.round(scoutNeed*0.1f), Color.Grey);
                }

                if (drawThreat && threat > 0.5) {  // draw circles based on threat values (threat is bad for bot)
                    // A threat of 2 gives a radius of 3 pixels, and -2 gives the same radius in
                    // green.
                    game.drawCircleMap(drawX,drawY, Math.round(threat*1.5f), Color.Red);
                } else if (drawThreat && -threat > 0.5) {   // if negative threat (safe) then draw circle in green
                    game.drawCircleMap(drawX,drawY, Math.round(-threat*1.5f), Color.Green);
                }

                int botCanSee = botCanSeeGrid.getValue(x,y);
                if (drawBotCanSee && botCanSee > 0) {
                    // Math.round rounds halves up, so a value of 1 gives 2.5 → 3. The air grids
                    // give 2 and the ground grids give 3 for the same value.
                    game.drawCircleMap(drawX,drawY, Math.round(botCanSee*2f+0.5f), Color.Grey);
                }

                int botCanAttackAir = botCanAttackAirGrid.getValue(x,y);
                if (drawBotCanAttackAir && botCanAttackAir > 0) {
                    game.drawCircleMap(drawX,drawY, Math.round(botCanAttackAir*2f), Color.Teal);
                }

                int botCanAttackGround = botCanAttackGroundGrid.getValue(x,y);
                if (drawBotCanAttackGround && botCanAttackGround > 0) {
                    game.drawCircleMap(drawX,drawY, Math.round(botCanAttackGround*2f+1f), Color.Blue);
                }

                int enemyCanSee = enemyCanSeeGrid.getValue(x,y);
                if (drawEnemyCanSee && enemyCanSee > 0) {
                    game.drawCircleMap(drawX,drawY, Math.round(enemyCanSee*2f+0.5f), Color.Yellow);
                }

                int enemyCanAttackAir = enemyCanAttackAirGrid.getValue(x,y);
                if (drawEnemyCanAttackAir && enemyCanAttackAir > 0) {
                    game.drawCircleMap(drawX,drawY, Math.round(enemyCanAttackAir*2f), Color.Orange);
                }

                int enemyCanAttackGround = enemyCanAttackGroundGrid.getValue(x,y);
                if (drawEnemyCanAttackGround && enemyCanAttackGround > 0) {
                    game.drawCircleMap(drawX,drawY, Math.round(enemyCanAttackGround*2f+1f), Color.Red);
                }

            }
        }


        if (drawTileInfo) {
            tileInfoGrid.drawToScreen();
        }

        if (drawWalkable) {
            walkableGrid.drawToScreen();
        }

        if (drawForgeFirstStuff) {
            // These lookups run on every drawn frame while the flag is on.
            game.drawCircleMap(CentralIntelligence.centralRegionHandler.getMainChoke().toTilePosition().toPosition(),5,Color.Red,true);
            game.drawCircleMap(CentralIntelligence.centralRegionHandler.findExpandBasePosition(false).toPosition(), 5, Color.Green, true);
            game.drawCircleMap(CentralIntelligence.centralRegionHandler.findForgeFirstPylonLocation().toPosition(), 5, Color.Blue, true);
        }

    }


}
