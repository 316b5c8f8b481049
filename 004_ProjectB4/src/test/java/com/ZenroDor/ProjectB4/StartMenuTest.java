/*
 * Runs in name order on one start. It covers a resume after a pause taken during the start,
 * leaving the splash with FIRE, the music options off then on, the help and about boxes, and the
 * menu exit that saves the options.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs of the main menu : start, options, help and about, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartMenuTest extends GameTest
{
	@Test
	public void aPauseWhileStartingThenResumeGoesOn() throws InterruptedException
	{
		// Forces a pause taken while in STATE_START, so startApp returns to STATE_START. That
		// state starts the game thread only if it is not already alive, and the game must then
		// reach the splash.
		ProjectB4.previousState = ProjectB4.STATE_START;
		ProjectB4.currentState = ProjectB4.STATE_PAUSED;
		ProjectB4.instance.startApp();
		waitFor(ProjectB4.STATE_SPLASH);
	}

	@Test
	public void aStartShowsSplashThenMenuOnAKey() throws InterruptedException
	{
		assertSame(engine, shown());
		assertNotNull(GameEngine.currentMonster);
		key(Canvas.FIRE, 1);
		waitShown(ProjectB4.mainMenu);
	}

	@Test
	public void bOptionsTurnMusicOffAndOn() throws InterruptedException
	{
		for(int option = 1; option >= 0; option--)
		{
			choose(ProjectB4.mainMenu, 2);
			waitShown(ProjectB4.optionsMenu);
			ProjectB4.optionsMenu.setSelectedIndex(option, true);
			command(ProjectB4.OkCommand);
			// handleCommand writes only musicState[1], where index 0 is music on; the test polls
			// up to 20 seconds for musicState[0] to take the same value.
			int music = 1 - option;
			await("music applied", () -> GameEngine.musicState[0] == music);
		}
	}

	@Test
	public void cHelpAndAboutReturnToMenu() throws InterruptedException
	{
		choose(ProjectB4.mainMenu, 3);
		assertTrue(ok().contains("按键说明"));
		choose(ProjectB4.mainMenu, 4);
		assertTrue(ok().contains("版本号"));
		waitShown(ProjectB4.mainMenu);
	}

	@Test
	public void dMenuExitSavesOptionsAndEnds() throws InterruptedException
	{
		// STATE_QUIT calls saveOptions. Setting the value back to 0 and then calling loadOptions
		// must read the saved 2 back.
		GameEngine.gameOptions.levelDifficulty = 2;
		command(ProjectB4.MenuExitCommand);
		assertEquals(ProjectB4.STATE_QUIT, ProjectB4.currentState);
		GameEngine.gameOptions.levelDifficulty = 0;
		GameEngine.loadOptions();
		assertEquals(2, GameEngine.gameOptions.levelDifficulty);
	}
}
