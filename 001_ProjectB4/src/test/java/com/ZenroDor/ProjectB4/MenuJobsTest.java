/*
 * Runs the main-menu jobs in name order, since each test starts where the previous one left the
 * single MIDlet shared by the class. The splash comes first and quitting comes last, because
 * quitting ends the MIDlet.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The jobs run from the main menu; the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest extends GameTest {

    @Test
    public void a_startShowsSplashThenMenuAfterTenSeconds() {
        assertSame(canvas, ProjectB4.getDisplayable());
        assertNotNull("actors loaded with the images", GameCanvas.currentActor);
        // A pause taken while loading, then the resume: loading runs again, with the same thread.
        ProjectB4.previousState = ProjectB4.STATE_NEW_GAME;
        ProjectB4.currentState = ProjectB4.STATE_PAUSED;
        ProjectB4.instance.startApp();
        waitState(ProjectB4.STATE_GAME_RUN);
        assertSame(canvas, ProjectB4.getDisplayable());
        // Moving the start time back 10 s lets the splash end at the game thread's next check
        // instead of after a real wait.
        GameCanvas.messageStartTime -= 10000;
        waitState(ProjectB4.STATE_MENU);
        waitFor("the menu", () -> "魔宫猎人".equals(ProjectB4.getDisplayable().getTitle()), 5000);
    }

    @Test
    public void b_helpAndAboutReturnToMenu() throws Exception {
        choose("menuList", 3);
        assertEquals(ProjectB4.STATE_MESSAGE, ProjectB4.currentState);
        assertTrue(shown().startsWith("帮助:神秘的古堡"));
        press(ProjectB4.okCommand);
        choose("menuList", 4);
        assertTrue(shown().startsWith("关于:版本号"));
        press(ProjectB4.okCommand);
        assertEquals(ProjectB4.STATE_MENU, ProjectB4.currentState);
    }

    @Test
    public void c_musicOffAndOn() throws Exception {
        Player bg = canvas.bgMusic.player;
        waitFor("music playing", () -> bg.getState() == Player.STARTED, 5000);
        // i runs 1 then 0: option 1 turns music off, option 0 turns it back on, as on = 1 - i
        // shows.
        for (int i = 1; i >= 0; i--) {
            choose("menuList", 2);
            choose("optionList", i);
            press("okCommand");
            assertEquals(ProjectB4.STATE_MENU, ProjectB4.currentState);
            int on = 1 - i;
            // musicState[0] is the change the game thread has applied, so the wait covers both the
            // flag and the player.
            waitFor("music " + on, () -> GameCanvas.musicState[0] == on
                    && (bg.getState() == Player.STARTED) == (on == 1), 5000);
        }
    }

    @Test
    public void d_mapsThreeToFiveAskToBuyAndStayLocked() throws Exception {
        int[] buyKeys = {Canvas.KEY_STAR, Canvas.KEY_POUND};
        for (int i = 0; i < 2; i++) {
            // 2 + 2 * i opens maps 2 and 4, both locked, so state 50 shows the purchase offer;
            // star answers one, pound the other.
            newGame(2 + 2 * i);
            assertEquals(50, ProjectB4.currentState);
            assertTrue(painted(0xffcc66, 0, 60, 176, 62));
            keys(buyKeys[i]);
            waitState(ProjectB4.STATE_GAME_RUN);
            toMenu();
        }
        int[] unlocked = (int[]) field(GameCanvas.class, "mapUnlocked").get(canvas);
        // Neither answer unlocked a map.
        assertArrayEquals(new int[] {1, 1, 0, 0, 0}, unlocked);
    }

    @Test
    public void e_quitSavesOptionsAndEndsMidlet() throws Exception {
        GameCanvas.options.savedGame = 1;
        press("quitCommand");
        assertEquals(ProjectB4.STATE_EXIT, ProjectB4.currentState);
        // A null context means the MIDlet has been destroyed.
        assertNull(MIDletBridge.getMIDletContext(ProjectB4.instance));
        RecordStore options = RecordStore.openRecordStore("KatDOOM_GameOptions", false);
        // The record holds the two option bytes, and the 1 is the saved flag set above.
        assertArrayEquals(new byte[] {0, 1}, options.getRecord(1));
    }
}
