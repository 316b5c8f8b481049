/*
 * Runs in name order on a single start of the game, so each test begins where the one before
 * ended. It checks that the splash gives way to the menu by itself, that a death reaches
 * STATE_REVIVE and both KEY_STAR and KEY_POUND end on the loss box, and that map indexes 2 to 4
 * stop on STATE_BUY_MAP and stay locked.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs of the SMS purchases, unpaid : revive after the player's death, maps 三 to 五 ;
 * the splash's own way to the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathPurchaseTest extends GameTest
{
	@Test
	public void aSplashGoesToMenuAfterTenSeconds() throws InterruptedException
	{
		// Nine seconds after the class start the splash must still be current; waitShown then
		// allows up to 20 more seconds for the menu.
		Thread.sleep(9000);
		assertEquals(ProjectB4.STATE_SPLASH, ProjectB4.currentState);
		waitShown(ProjectB4.mainMenu);
	}

	@Test
	public void bDeathOffersReviveThenGameOverWithStarOrPound() throws InterruptedException
	{
		int[] keys = {Canvas.KEY_STAR, Canvas.KEY_POUND};
		for(int i = 0; i < 2; i++)
		{
			newGame(0);
			toFirstMonster();
			// With one point of energy left, the monster's fire quickly brings the player to
			// STATE_REVIVE.
			GameEngine.energy = 1;
			waitFor(GameEngine.STATE_REVIVE);
			// Samples the band from y 60 to 130, across the full 176-pixel width, for colour
			// 0xffcc33.
			assertTrue(shows(0xffcc33, 0, 60, 176, 70));
			engine.keyPressed(keys[i]);
			assertEquals("你挂了.", ok());
			waitShown(ProjectB4.mainMenu);
		}
	}

	@Test
	public void cMapsThreeToFiveAskToBuyThenBack() throws InterruptedException
	{
		for(int map = 2; map < 5; map++)
		{
			choose(ProjectB4.mainMenu, 0);
			choose(ProjectB4.mapMenu, map);
			assertEquals(GameEngine.STATE_BUY_MAP, ProjectB4.currentState);
			// Index 3 answers with KEY_POUND and indexes 2 and 4 with KEY_STAR, so both keys are
			// covered.
			engine.keyPressed(map == 3 ? Canvas.KEY_POUND : Canvas.KEY_STAR);
			assertEquals(0, GameEngine.mapUnlocked[map]);
			waitFor(ProjectB4.STATE_SPLASH);
			// FIRE leaves the splash, so the next turn's choose finds the main menu.
			key(Canvas.FIRE, 1);
		}
	}
}
