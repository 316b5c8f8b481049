/*
 * Walks the MIDlet from loading through the splash to the main menu, then checks the buy prompt
 * for the locked maps, the music option, help and about, and the menu's exit. Each job after the
 * first returns to the menu with toMenu. The jobs set ProjectB4's static state and GameCanvas
 * timers directly where a real wait or a real pause would be needed.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs run from the main menu; the menu's exit, which ends the MIDlet, comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartMenuTest extends GameTest {
	@Test
	public void job01LoadingThenSplashThenMenuByKeyOrAfterTenSeconds() {
		// The job first waits out the loading state. It then checks the splash by one pixel's
		// colour before key 0 skips it to the menu.
		waitUntilNot(ProjectB4.STATE_GAME);
		assertEquals(ProjectB4.STATE_GAME_TIMED, ProjectB4.currentState);
		assertEquals(0xC0A040, pixel(88, 110));
		key(Canvas.KEY_NUM0);
		assertEquals(ProjectB4.STATE_MAIN_MENU, ProjectB4.currentState);
		waitUntil(() -> ProjectB4.getCurrentScreen() == get("mainMenu"));
		ProjectB4.switchState(ProjectB4.STATE_GAME_TIMED);
		// Moving shownSince back by ten seconds makes the splash count as already shown that long.
		// That sends it down the timeout path to the menu without a real wait.
		GameCanvas.shownSince -= 10000;
		waitFor(ProjectB4.STATE_MAIN_MENU);
	}

	@Test
	public void job02ResumeAfterPauseInLoadingGoesOn() {
		toMenu();
		// These lines fake a pause taken during loading. startApp should put back previousState,
		// STATE_GAME, and loading then goes on to the splash.
		ProjectB4.currentState = ProjectB4.STATE_PAUSE;
		ProjectB4.previousState = ProjectB4.STATE_GAME;
		ProjectB4.instance.startApp();
		assertEquals(ProjectB4.STATE_GAME, ProjectB4.currentState);
		waitFor(ProjectB4.STATE_GAME_TIMED);
	}

	@Test
	public void job08MapsThreeToFiveAskToBuyAndGoBackUnpaid() {
		toMenu();
		// Map indexes 2 to 4 should each open the buy prompt, state 50, on a screen whose pixel
		// (1,1) is 0. Map 3 answers with # and the others with *, so both keys are checked to
		// return to STATE_GAME unpaid.
		for (int map = 2; map <= 4; map++) {
			newGame(map);
			assertEquals(50, ProjectB4.currentState);
			assertEquals(0, pixel(1, 1));
			key(map == 3 ? Canvas.KEY_POUND : Canvas.KEY_STAR);
			assertEquals(ProjectB4.STATE_GAME, ProjectB4.currentState);
			toMenu();
		}
	}

	@Test
	public void job11MusicOffThenOn() {
		toMenu();
		// rewind is called on a player that is already closed. There is no assertion, so the call
		// only has to return without throwing.
		MidiPlayer closed = new MidiPlayer("/bg.mid");
		closed.close();
		closed.rewind();
		// option runs 1 then 0, so the first pass picks the second entry and the second pass the
		// first. on = 1 - option is the value musicState[0] must reach, and waitUntil polls for
		// it.
		for (int option = 1; option >= 0; option--) {
			select("mainMenu", 2);
			select("optionsMenu", option);
			command("okCommand");
			assertEquals(ProjectB4.STATE_MAIN_MENU, ProjectB4.currentState);
			int on = 1 - option;
			waitUntil(() -> GameCanvas.musicState[0] == on);
		}
	}

	@Test
	public void job12HelpAndAboutReturnOnOk() {
		toMenu();
		select("mainMenu", 3);
		assertEquals("帮助", form().getTitle());
		form().commandAction(ProjectB4.okCommand, form());
		select("mainMenu", 4);
		assertEquals("关于", form().getTitle());
		form().commandAction(ProjectB4.okCommand, form());
		assertEquals(ProjectB4.STATE_MAIN_MENU, ProjectB4.currentState);
	}

	@Test
	public void job13MenuExitSavesOptionsAndEnds() throws Exception {
		toMenu();
		command("menuExitCommand");
		assertEquals(ProjectB4.STATE_DESTROY, ProjectB4.currentState);
		// After the exit the two-byte record 1 of the options store should be all zero, since
		// nothing in this run saved a game.
		RecordStore options = RecordStore.openRecordStore("KatDOOM_GameOptions", false);
		assertArrayEquals(new byte[]{0, 0}, options.getRecord(1));
	}
}
