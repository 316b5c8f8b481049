/*
 * Calls GameCanvas's helpers directly and paints the canvas into images to pin down the rules the
 * other jobs rest on. It covers steps along the facing, walked cells on the map image, when a side
 * door is drawn, how the map file fills the grid and a save made mid-fight. It also covers shot
 * movement and hits, and the options record surviving a reload.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on: moves, map data, saving a fight, the shots, the options record. */
public class RulesTest extends GameTest {

    @Test
    public void facingEastSideStepsGoAlongYAndNoMoveLeavesTheMap() throws Exception {
        newGame(0);
        GameCanvas.setFacing(GameCanvas.DIR_EAST);
        GameCanvas.stepForward(); // wall at (21,20)
        GameCanvas.sideStepRight();
        // Facing east, a side step changes only y: to the right goes from 20 to 19 here.
        assertEquals(19, stat("playerY"));
        GameCanvas.sideStepLeft();
        // Coordinates -1 and 40 lie off the 0 to 39 map, so neither move changes the position.
        GameCanvas.moveTo(-1, 20);
        GameCanvas.moveTo(20, 40);
        assertEquals(20, stat("playerX"));
        assertEquals(20, stat("playerY"));
    }

    @Test
    public void aStepBlackensItsOwnCellOnTheMapAndNotTheWallBeside() throws Exception {
        newGame(0);
        // Opening the map view once draws the walls into mapBuffer before key 1 closes it.
        action(Canvas.FIRE);
        waitFor("the map", () -> GameCanvas.mapRendered && ProjectB4.currentState == 9, 5000);
        keys(Canvas.KEY_NUM1);
        // Two steps down take the key at (20,22); four up cross the door at (20,18).
        for (int i = 0; i < 2; i++)
            action(Canvas.DOWN);
        for (int i = 0; i < 4; i++)
            action(Canvas.UP);
        assertEquals(18, stat("playerY"));
        Image map = (Image) field(GameCanvas.class, "mapBuffer").get(null);
        int tile = stat("tileSize");
        int[] door = new int[1];
        int[] wall = new int[1];
        // Origin plus cell times tile is the top-left pixel of a cell's square on the map image.
        map.getRGB(door, 0, 1, GameCanvas.originX + 20 * tile, GameCanvas.originY + 18 * tile, 1, 1);
        map.getRGB(wall, 0, 1, GameCanvas.originX + 19 * tile, GameCanvas.originY + 18 * tile, 1, 1);
        assertEquals("walked door", 0, door[0] & 0xffffff);
        assertEquals("wall beside", 0x00ff00, wall[0] & 0xffffff);
        leaveGame();
    }

    @Test
    public void aSideDoorShowsOnlyInFrontOfAWall() throws Exception {
        newGame(0); // at (20,20) facing north
        Image[] doors = (Image[]) field(GameCanvas.class, "doorImages").get(null);
        Image blank = doors[8];
        // A solid 8x8 square of one colour replaces the slot 8 door, so painted can find it.
        doors[8] = Image.createImage(8, 8);
        Graphics g = doors[8].getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 8, 8);
        cells()[19][19] = GameCanvas.CELL_LOCKED_DOOR; // one ahead on the left, slot 8
        cells()[20][19] = GameCanvas.CELL_EMPTY; // its wall beside would hide the door
        assertFalse(painted(0x123456, 28, 42, 120, 120));
        cells()[19][20] = GameCanvas.CELL_WALL; // slot 10, ahead
        assertTrue(painted(0x123456, 28, 42, 120, 120));
        // The image array is static and outlives this test, so the original goes back.
        doors[8] = blank;
        leaveGame();
    }

    @Test
    public void mapFileFillsEveryCellAndOffMapReadsMinusOne() {
        assertTrue(canvas.loadMap((byte) 1));
        // Offsets are row times 40 plus column, so 0 and 1599 are the two far corners.
        assertEquals(GameCanvas.CELL_WALL, GameCanvas.cellAt(0));
        assertEquals(GameCanvas.CELL_WALL, GameCanvas.cellAt(1599));
        assertEquals(GameCanvas.CELL_EXIT, GameCanvas.cellAt(6 * 40 + 20));
        assertEquals(-1, GameCanvas.cellAt(-1));
        assertEquals(-1, GameCanvas.cellAt(1600));
    }

    @Test
    public void aSaveMadeInAFightLoadsBackIntoIt() throws Exception {
        newGame(0);
        // The stairs cell straight ahead makes the next step start a fight.
        cells()[19][20] = GameCanvas.CELL_STAIRS_B;
        keys(Canvas.KEY_NUM2);
        assertEquals(ProjectB4.STATE_IN_GAME_MENU, ProjectB4.currentState);
        GameCanvas.currentActor.setHealth((byte) 42);
        setStat("health", 77);
        press("saveCommand");
        press(ProjectB4.okCommand);
        leaveGame();
        // The values are changed after leaving, so the checks below pass only if the load brings
        // back 42 and 77.
        GameCanvas.goblin.setHealth((byte) 100);
        setStat("health", 100);
        choose("menuList", 1);
        choose("saveList", 0);
        assertEquals(ProjectB4.STATE_IN_GAME_MENU, ProjectB4.currentState);
        assertSame(GameCanvas.goblin, GameCanvas.currentActor);
        assertEquals(42, GameCanvas.goblin.getHealth());
        assertEquals(77, stat("health"));
        assertEquals(19, stat("playerY"));
        leaveGame();
    }

    @Test
    public void shotsFollowTheSlopeAndGoOnAHitOrAtTheEdge() throws Exception {
        toMenu();
        Monster target = GameCanvas.goblin;
        target.enter(); // at (99,90), 20x30
        Sprite shot = new Sprite();
        shot.launch(target, 10, 10, 40, 25);
        shot.update();
        // One update moves 6 along x and, at the slope 15/30, 3 along y: (10,10) to (16,13).
        assertEquals(16, shot.posX);
        assertEquals(13, shot.posY);
        shot = new Sprite();
        shot.launch(target, 0, 10, 100, 20); // 0.6 pixels down a step
        for (int i = 0; i < 5; i++)
            shot.update();
        // Five steps of 0.6 add up to 3 pixels, 10 to 13, so fractions carry between updates.
        assertEquals(13, shot.posY);
        shot = new Sprite();
        shot.launch(target, 10, 10, 10, 0);
        for (int i = 0; i < 3; i++)
            shot.update();
        // Moving 4 a step, y goes 10, 6, 2, -2 and leaves the top, which ends the shot.
        assertEquals(-2, shot.posY);
        assertFalse(shot.active || GameCanvas.sceneManager.sceneObjects.contains(shot));
        target.setHealth((byte) 100);
        shot = new Marker();
        // Starting at (100,95) inside the target's box, the first update hits and takes 10 of its
        // 100.
        shot.launch(target, 100, 95, 110, 95);
        shot.update();
        assertEquals(90, target.getHealth());
        assertFalse(shot.active || GameCanvas.sceneManager.sceneObjects.contains(shot));
    }

    @Test
    public void optionsRecordKeepsTheSaveFlagForTheNextStart() {
        GameCanvas.options.savedGame = 1;
        GameCanvas.saveOptions();
        GameCanvas.options.savedGame = 0;
        canvas.loadOptions();
        assertEquals(1, GameCanvas.options.savedGame);
    }
}
