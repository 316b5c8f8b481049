/*
 * Starts games on map 0 or 1 and checks the maze, state 8, through DoomCanvas's static fields read
 * by reflection. It covers the start cell and facing, the step and turn keys, the map view in
 * state 9, and the items in the corridor north of the start. Each test begins with its own
 * newGame, so it starts from the start cell whatever the previous test left.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MazeTest extends GameTestBase {

    @BeforeClass
    public static void start() {
        boot();
    }

    /** Job 2: 新建游戏 then 地图二 shows the maze with its HUD at the start, facing north. */
    @Test
    public void newGameShowsMaze() {
        newGame(1);
        waitFor("the maze", () -> current() == ProjectB4.gameCanvas && ProjectB4.currentState == 8, 1000);
        assertEquals(20, canvas("PLAYER_X"));
        assertEquals(20, canvas("PLAYER_Y"));
        assertEquals(DoomCanvas.DIR_NORTH, canvas("FACING"));
        assertEquals(100, canvas("HEALTH"));
        assertEquals("health bar", 60, greenPixels() / 4);
    }

    /** Job 3: steps, turns and side steps; the corridor walls block. */
    @Test
    public void walkAndTurn() {
        newGame(0);
        waitState(8, 1000);
        action(Canvas.UP);
        assertEquals(19, canvas("PLAYER_Y"));
        // From y 19, two DOWN steps end at 21. The player backs up past the start while still
        // facing north.
        actions(Canvas.DOWN, 2);
        assertEquals(21, canvas("PLAYER_Y"));
        // GAME_C then GAME_D step sideways and back, leaving x at 20. After the GAME_A and GAME_B
        // pair, y ends at 19 with x still 20.
        action(Canvas.GAME_C);
        action(Canvas.GAME_D);
        assertEquals(20, canvas("PLAYER_X"));
        action(Canvas.GAME_A);
        action(Canvas.GAME_B);
        assertEquals(19, canvas("PLAYER_Y"));
        assertEquals(20, canvas("PLAYER_X"));
        action(Canvas.LEFT);
        assertEquals(DoomCanvas.DIR_WEST, canvas("FACING"));
        // Facing west, the step forward is blocked by the corridor wall, so x stays 20.
        action(Canvas.UP);
        assertEquals(20, canvas("PLAYER_X"));
        actions(Canvas.RIGHT, 2);
        assertEquals(DoomCanvas.DIR_EAST, canvas("FACING"));
        key(Canvas.KEY_NUM4);
        assertEquals(DoomCanvas.DIR_NORTH, canvas("FACING"));
        key(Canvas.KEY_NUM6);
        assertEquals(DoomCanvas.DIR_EAST, canvas("FACING"));
        // Key 4 faces north again. Key 8 twice then backs from 19 to 21, and key 2 steps forward
        // to 20.
        key(Canvas.KEY_NUM4);
        key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM8);
        assertEquals(21, canvas("PLAYER_Y"));
        key(Canvas.KEY_NUM2);
        assertEquals(20, canvas("PLAYER_Y"));
    }

    /** Job 4: FIRE or 5 shows the map, any key returns to the maze. */
    @Test
    public void mapView() {
        newGame(0);
        waitState(8, 1000);
        action(Canvas.FIRE);
        waitFor("the map", () -> DoomCanvas.MAP_DRAWN && ProjectB4.currentState == 9, 3000);
        // The cell at column 21, row 20 lies east of the player and is wall, so it shows green on
        // the map image.
        assertEquals("wall east of the player", 0x00FF00, minimapPixel(21, 20));
        key(Canvas.KEY_NUM1);
        waitState(8, 1000);
        key(Canvas.KEY_NUM5);
        waitState(9, 3000);
        key(Canvas.KEY_NUM3);
        waitState(8, 1000);
    }

    /** Job 5: locked door, key, door, potion, exit. */
    @Test
    public void itemsAndExit() {
        newGame(0);
        waitState(8, 1000);
        // The first UP reaches 19. The second runs into the locked door, which shows a message and
        // leaves y unchanged.
        actions(Canvas.UP, 2);
        assertEquals(19, canvas("PLAYER_Y"));
        assertTrue(DoomCanvas.MESSAGE_VISIBLE);
        // Three steps back reach the key behind the start. Four steps forward then pass the door
        // to row 18, which uses up the key.
        actions(Canvas.DOWN, 3);
        assertEquals(1, canvas("KEY_COUNT"));
        actions(Canvas.UP, 4);
        assertEquals(18, canvas("PLAYER_Y"));
        assertEquals(0, canvas("KEY_COUNT"));
        set("HEALTH", (byte) 95);
        actions(Canvas.UP, 2);
        assertEquals(100, canvas("HEALTH"));
        byte[][] map = map();
        // Zeroing rows 14, 12 and 10 of column 20 clears the cells between here and the exit. Ten
        // UP presses then reach row 7 and the exit form.
        map[14][20] = map[12][20] = map[10][20] = 0;
        actions(Canvas.UP, 10);
        assertEquals(7, canvas("PLAYER_Y"));
        form("恭喜你！", "你找到了出口...");
        press(ProjectB4.okCommand);
        waitState(3, 1000);
    }
}
