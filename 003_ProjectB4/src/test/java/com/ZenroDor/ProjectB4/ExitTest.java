/*
 * Boots once and plays a single scenario: a new game on map 0, a save, the in-game exit prompt
 * answered both ways, and the menu exit. The form text of each prompt is checked along the way,
 * and the options record the exit leaves is read at the end.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest extends GameTestBase {

    @BeforeClass
    public static void start() {
        boot();
    }

    /** Job 13: 退出 in the game asks (no stays, yes goes to the menu); the menu's 退出 saves the options and ends. */
    @Test
    public void exitGameThenMidlet() throws Exception {
        newGame(0);
        waitState(8, 1000);
        press("saveCommand");
        form("信息", "保存成功.");
        press(ProjectB4.okCommand);
        // Waiting for state 8 after each OK or no answer confirms the game is back in the maze
        // before the next command is sent.
        waitState(8, 1000);
        press("gameExitCommand");
        form("确定", "你要退出游戏吗?");
        press(ProjectB4.noCommand);
        waitState(8, 1000);
        press("gameExitCommand");
        form("确定", "你要退出游戏吗?");
        press(ProjectB4.yesCommand);
        waitState(3, 1000);
        press("menuExitCommand");
        assertEquals(ProjectB4.stateQuit, ProjectB4.currentState);
        RecordStore options = RecordStore.openRecordStore("KatDOOM_GameOptions", false);
        // The second byte is 1 here, where StartMenuTest, which makes no save, expects 0. The
        // difference follows from the save at the start of this scenario.
        assertArrayEquals(new byte[] {0, 1}, options.getRecord(1));
    }
}
