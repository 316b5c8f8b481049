package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameTestBase {

    @BeforeClass
    public static void start() {
        boot();
    }

    @Before
    public void toMenu() {
        ProjectB4.goToStateQuietly((byte) 3);
    }

    /** Job 8: maps 三 and 五 ask to buy; * (unpaid) and # go back through the splash. */
    @Test
    public void lockedMapsAskToBuy() {
        newGame(2);
        waitState(50, 1000);
        key(Canvas.KEY_STAR);
        waitState(2, 5000);
        assertEquals(0, ((int[]) get(ProjectB4.gameCanvas, "MAP_UNLOCKED"))[2]);
        key(Canvas.KEY_NUM0);
        waitState(3, 1000);
        newGame(4);
        waitState(50, 1000);
        key(Canvas.KEY_POUND);
        waitState(2, 5000);
    }

    /** Job 9: no save yet, then save in the game and load it back from 保存游戏/读入. */
    @Test
    public void saveAndLoad() {
        DoomCanvas.deleteSave();
        choose("mainMenuList", 1);
        form("警告", "没有保存游戏!");
        press(ProjectB4.okCommand);
        newGame(0);
        waitState(8, 1000);
        actions(Canvas.DOWN, 2);
        press("saveCommand");
        form("信息", "保存成功.");
        press(ProjectB4.okCommand);
        waitState(8, 1000);
        set("PLAYER_Y", (byte) 20);
        set("KEY_COUNT", (byte) 0);
        ProjectB4.goToStateQuietly((byte) 3);
        choose("mainMenuList", 1);
        choose("saveGameList", 0);
        waitState(8, 1000);
        assertEquals(22, canvas("PLAYER_Y"));
        assertEquals(1, canvas("KEY_COUNT"));
    }

    /** Job 10: 删除 asks; no goes back to the list, yes deletes the save. */
    @Test
    public void deleteSave() {
        DoomCanvas.saveGame();
        choose("mainMenuList", 1);
        choose("saveGameList", 1);
        form("确定", "你删除游戏吗?");
        press(ProjectB4.noCommand);
        choose("saveGameList", 1);
        form("确定", null);
        press(ProjectB4.yesCommand);
        form("确定", "游戏删除.");
        ProjectB4.instance.pauseApp();
        ProjectB4.instance.startApp();
        assertEquals(ProjectB4.stateHelp, ProjectB4.currentState);
        form("确定", "游戏删除.");
        press(ProjectB4.okCommand);
        waitState(3, 1000);
        choose("mainMenuList", 1);
        form("警告", "没有保存游戏!");
    }

    /** Job 11: 音乐关 then 音乐开, applied by the game thread. */
    @Test
    public void musicOffAndOn() {
        for (int on = 0; on < 2; on++) {
            choose("mainMenuList", 2);
            List options = (List) get(ProjectB4.class, "optionsList");
            waitFor("options", () -> current() == options, 1000);
            options.setSelectedIndex(1 - on, true);
            press(ProjectB4.okCommand);
            waitState(3, 1000);
            int wanted = on;
            waitFor("music " + on, () -> DoomCanvas.MUSIC_STATE[0] == wanted, 2000);
        }
        MidiPlayer released = new MidiPlayer("/bg.mid");
        released.release();
        released.rewind(); // stays silent

    }

    /** Job 12: help and about, OK returns to the menu. */
    @Test
    public void helpAndAbout() {
        choose("mainMenuList", 3);
        form("帮助", null);
        press(ProjectB4.okCommand);
        waitState(3, 1000);
        choose("mainMenuList", 4);
        form("关于", null);
        press(ProjectB4.okCommand);
        waitState(3, 1000);
    }

    /** Job 14: pauseApp then startApp returns to the maze where it was. */
    @Test
    public void pauseAndResume() {
        newGame(0);
        waitState(8, 1000);
        action(Canvas.UP);
        ProjectB4.instance.pauseApp();
        assertEquals(ProjectB4.statePausedApp, ProjectB4.currentState);
        ProjectB4.instance.startApp();
        waitState(8, 1000);
        assertEquals(19, canvas("PLAYER_Y"));
    }
}
