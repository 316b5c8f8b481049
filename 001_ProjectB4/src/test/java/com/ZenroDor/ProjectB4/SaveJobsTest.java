/*
 * Checks one saved game across two tests run in name order: the first saves, moves away and loads
 * back, and the second deletes the save the first left behind.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveJobsTest extends GameTest {

    @Test
    public void a_saveThenLoadReturnsToTheSavedPlace() throws Exception {
        toMenu();
        choose("menuList", 1);
        assertEquals("警告:没有保存游戏!", shown());
        press(ProjectB4.okCommand);
        newGame(0);
        // Two steps down take the key at (20,22) and key 4 turns west, the place and facing that
        // get saved.
        keys(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM4);
        press("saveCommand");
        assertEquals("信息:保存成功.", shown());
        press(ProjectB4.okCommand);
        assertEquals(ProjectB4.STATE_GAME_MENU, ProjectB4.currentState);
        // Moves made after the save, which the load must undo.
        keys(Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        leaveGame();
        choose("menuList", 1);
        choose("saveList", 0);
        assertEquals(ProjectB4.STATE_GAME_MENU, ProjectB4.currentState);
        assertEquals(20, stat("playerX"));
        assertEquals(22, stat("playerY"));
        assertEquals(GameCanvas.DIR_WEST, stat("facing"));
        assertEquals(1, stat("keyCount"));
        assertEquals(0, stat("currentMapIndex"));
    }

    @Test
    public void b_deleteAsksFirst() throws Exception {
        leaveGame();
        choose("menuList", 1);
        // Picking entry 1 of the save list asks before deleting; No returns to the list.
        choose("saveList", 1);
        assertEquals("确定:你删除游戏吗?", shown());
        press(ProjectB4.noCommand);
        assertEquals(ProjectB4.STATE_SAVE_SELECT, ProjectB4.currentState);
        choose("saveList", 1);
        press(ProjectB4.yesCommand);
        waitFor("the answer", () -> shown().equals("确定:游戏删除."), 5000);
        press(ProjectB4.okCommand);
        assertEquals(ProjectB4.STATE_MENU, ProjectB4.currentState);
        assertEquals(0, GameCanvas.options.savedGame);
        // With the flag cleared, Load now gives the message state.
        choose("menuList", 1);
        assertEquals(ProjectB4.STATE_MESSAGE, ProjectB4.currentState);
    }
}
