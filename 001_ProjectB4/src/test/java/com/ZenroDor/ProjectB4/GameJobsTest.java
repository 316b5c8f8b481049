/*
 * Checks the maze jobs end to end: new games on the first two maps, walking, turning and side
 * steps, the map view, the key, door and potion, the exit, and a pause. Each test starts with
 * newGame, which goes back to the menu first. assertAt reads the position from the canvas's static
 * fields by reflection. Several tests clear cells through cells() to open a path the map file
 * blocks.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The jobs in the maze: new game, walking, the map view, items, leaving, pause. */
public class GameJobsTest extends GameTest {

    static void assertAt(int x, int y) throws Exception {
        assertEquals("x", x, stat("playerX"));
        assertEquals("y", y, stat("playerY"));
    }

    @Test
    public void newGameOnMapsOneAndTwoThenLeaveAfterAsking() throws Exception {
        for (int map = 0; map < 2; map++) {
            newGame(map);
            assertEquals(ProjectB4.STATE_GAME_MENU, ProjectB4.currentState);
            assertEquals(map, stat("currentMapIndex"));
            assertAt(20, 20);
            assertEquals(GameCanvas.DIR_NORTH, stat("facing"));
            // cellAt takes row times 40 plus column: 22 * 40 + 20 = 900, two cells south of the
            // start.
            assertEquals(GameCanvas.CELL_KEY, GameCanvas.cellAt(22 * 40 + 20));
            assertTrue("health bar", painted(0x00ff00, 57, 36, 60, 4));
            press("exitCommand");
            assertEquals("确定:你要退出游戏吗?", shown());
            press(ProjectB4.okCommand);
            assertEquals(ProjectB4.STATE_MENU, ProjectB4.currentState);
        }
    }

    @Test
    public void walkTurnAndSideStepWhereNoWallIs() throws Exception {
        newGame(0);
        // cells() is indexed [row][column], so these clear (21,20) east of the start and (19,19)
        // ahead on the left.
        cells()[20][21] = 0;
        cells()[19][19] = 0;
        action(Canvas.UP);
        assertAt(20, 19);
        action(Canvas.DOWN);
        action(Canvas.GAME_C); // wall at (19,20)
        assertAt(20, 20);
        action(Canvas.GAME_D);
        assertAt(21, 20);
        action(Canvas.GAME_C);
        // From (20,20), GAME_A steps ahead to (20,19), then left onto the cleared (19,19).
        action(Canvas.GAME_A);
        assertAt(19, 19);
        action(Canvas.GAME_B); // (19,18) is a wall, the side step still goes
        assertAt(20, 19);
        keys(Canvas.KEY_NUM8);
        assertAt(20, 20);
        int[] turns = {Canvas.LEFT, Canvas.RIGHT, Canvas.RIGHT, Canvas.LEFT};
        int[] facing = {GameCanvas.DIR_WEST, GameCanvas.DIR_NORTH, GameCanvas.DIR_EAST, GameCanvas.DIR_NORTH};
        for (int i = 0; i < 4; i++) {
            action(turns[i]);
            assertEquals(facing[i], stat("facing"));
        }
        // Key 4 turns west, then key 2 tries to step into the wall at (19,20), so the player stays
        // put.
        keys(Canvas.KEY_NUM4, Canvas.KEY_NUM2);
        assertEquals(GameCanvas.DIR_WEST, stat("facing"));
        assertAt(20, 20);
    }

    @Test
    public void mapViewShowsPlayerUntilAKey() throws Exception {
        newGame(1);
        action(Canvas.FIRE);
        waitFor("the map", () -> GameCanvas.mapRendered && ProjectB4.currentState == 9, 5000);
        assertTrue("player", painted(0xffff00, 86, 100, 6, 6));
        assertTrue("walls", painted(0x00ff00, 0, 0, 176, 204));
        keys(Canvas.KEY_NUM1);
        assertEquals(ProjectB4.STATE_GAME_MENU, ProjectB4.currentState);
    }

    @Test
    public void itemsDoorKeyPotionAndExit() throws Exception {
        newGame(0);
        // The first press reaches (20,19); the second meets the locked door with no key and shows
        // the message instead of moving.
        action(Canvas.UP);
        action(Canvas.UP);
        assertAt(20, 19);
        assertTrue(GameCanvas.messageVisible);
        assertEquals("你需要钥匙", ((String[]) field(GameCanvas.class, "messageLines").get(null))[0]);
        // Three steps back down to (20,22) pick up the key, and the cell walked onto holds
        // CELL_PLAYER.
        for (int i = 0; i < 3; i++)
            action(Canvas.DOWN);
        assertEquals(1, stat("keyCount"));
        assertEquals(GameCanvas.CELL_PLAYER, cells()[22][20]);
        // Four steps up pass the door at (20,18), which spends the key.
        for (int i = 0; i < 4; i++)
            action(Canvas.UP);
        assertAt(20, 18);
        assertEquals(0, stat("keyCount"));
        // One of the next two cells holds a potion; 95 + 10 is capped at 100.
        setStat("health", 95);
        action(Canvas.UP);
        action(Canvas.UP);
        assertEquals(100, stat("health"));
        cells()[14][20] = cells()[12][20] = cells()[10][20] = 0;
        for (int i = 0; i < 10; i++)
            action(Canvas.UP);
        assertAt(20, 7);
        assertEquals("恭喜你！:你找到了出口...", shown());
        press(ProjectB4.okCommand);
        assertEquals(ProjectB4.STATE_MENU, ProjectB4.currentState);
    }

    @Test
    public void pauseAndResumeReturnToTheGame() throws Exception {
        newGame(0);
        action(Canvas.UP);
        ProjectB4.instance.pauseApp();
        assertEquals(ProjectB4.STATE_PAUSED, ProjectB4.currentState);
        ProjectB4.instance.startApp();
        assertEquals(ProjectB4.STATE_GAME_MENU, ProjectB4.currentState);
        keys(Canvas.KEY_NUM8);
        assertAt(20, 20);
    }
}
