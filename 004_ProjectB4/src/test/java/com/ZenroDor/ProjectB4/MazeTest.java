/*
 * Tests one game that starts on map 0 and runs in name order. Tests a to e drive it through keys
 * and commands, and each starts where the last left the player. Tests f to h then write
 * GameEngine's map, direction and position directly to check the step arithmetic and what the view
 * paints. The map has 40 cells per row, with the cell index equal to y * 40 + x. A new game puts
 * the player at (20,20) facing direction 0, with a 2 stored at cell (20,18).
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs of the maze : new game, walk, map view, items, pause ; the rules of the moves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MazeTest extends GameTest
{
	static void assertAt(int x, int y, int direction)
	{
		assertEquals("x", x, GameEngine.playerX);
		assertEquals("y", y, GameEngine.playerY);
		assertEquals("direction", direction, GameEngine.direction);
	}

	@Test
	public void aNewGameOnMapsTwoThenOne() throws InterruptedException
	{
		// Map 1 runs first and is left through the exit command with Yes, so the second turn
		// starts from the menu; the map 0 game stays open for the tests after this one.
		for(int map = 1; map >= 0; map--)
		{
			newGame(map);
			assertEquals(ProjectB4.STATE_MAZE, ProjectB4.currentState);
			waitShown(engine);
			assertAt(20, 20, 0);
			assertEquals(2, GameEngine.map[18 * 40 + 20]);
			assertEquals(map, GameEngine.mapIndex);
			// the HUD energy bar is green
			assertTrue(shows(0x00ff00, GameEngine.shiftX, GameEngine.shiftY, 120, 30));
			if(map == 1)
			{
				command(ProjectB4.GameExitCommand);
				answer(true);
				waitShown(ProjectB4.mainMenu);
			}
		}
	}

	@Test
	public void bWalkTurnAndSideStepWithWallsBlocking() throws InterruptedException
	{
		// Facing 0, UP moves toward lower y. LEFT raises the direction (0 to 1) and RIGHT lowers
		// it (1 twice to 3), and a blocked UP leaves the player where it was.
		key(Canvas.UP, 1);
		assertAt(20, 19, 0);
		key(Canvas.DOWN, 1);
		key(Canvas.LEFT, 1);
		key(Canvas.UP, 1);
		assertAt(20, 20, 1);
		key(Canvas.RIGHT, 2);
		// GAME_C and GAME_A step sideways to (20,19) without turning, GAME_D and GAME_B step back,
		// and LEFT from 3 wraps around to 0.
		key(Canvas.GAME_C, 1);
		assertAt(20, 19, 3);
		key(Canvas.GAME_D, 1);
		assertAt(20, 20, 3);
		key(Canvas.GAME_A, 1);
		assertAt(20, 19, 3);
		key(Canvas.GAME_B, 1);
		assertAt(20, 20, 3);
		key(Canvas.LEFT, 1);
		assertAt(20, 20, 0);
	}

	@Test
	public void cMapViewShowsPlayerUntilAKey() throws InterruptedException
	{
		engine.keyPressed(Canvas.KEY_NUM5);
		await("map drawn", () -> GameEngine.mapDrawn && ProjectB4.currentState == ProjectB4.STATE_MAP);
		// Colour 0xffff00 must show at view point (60,60) while the map is drawn; FIRE then
		// returns to the maze.
		assertTrue(shows(0xffff00, GameEngine.shiftX + 60, GameEngine.shiftY + 60, 1, 1));
		key(Canvas.FIRE, 1);
		assertEquals(ProjectB4.STATE_MAZE, ProjectB4.currentState);
	}

	@Test
	public void dDoorKeyPotion() throws InterruptedException
	{
		// The second UP is blocked by cell (20,18) because no key is held, and noKeyMessage is
		// shown. Walking DOWN picks up one key, which is used up when the player passes that cell.
		key(Canvas.UP, 2);
		assertAt(20, 19, 0);
		assertSame(GameEngine.noKeyMessage, GameEngine.messageLines);
		key(Canvas.DOWN, 3);
		assertEquals(1, GameEngine.keys);
		assertSame(GameEngine.keyMessage, GameEngine.messageLines);
		key(Canvas.UP, 4);
		assertAt(20, 18, 0);
		assertEquals(0, GameEngine.keys);
		// From 95, the potion must bring energy to exactly 100.
		GameEngine.energy = 95;
		key(Canvas.UP, 2);
		assertEquals(100, GameEngine.energy);
		assertSame(GameEngine.potionMessage, GameEngine.messageLines);
		key(Canvas.DOWN, 4);
		assertAt(20, 20, 0);
		// Once passed, the cell at (20,18), which held 2 at the start, holds 127.
		assertEquals(127, GameEngine.map[18 * 40 + 20]);
	}

	@Test
	public void ePauseAndResumeReturnToTheGame() throws InterruptedException
	{
		// Resuming goes back to previousState, here STATE_MAZE, and the canvas is shown again.
		ProjectB4.instance.pauseApp();
		assertEquals(ProjectB4.STATE_PAUSED, ProjectB4.currentState);
		ProjectB4.instance.startApp();
		assertEquals(ProjectB4.STATE_MAZE, ProjectB4.currentState);
		waitShown(engine);
	}

	@Test
	public void fStepsFollowEachDirectionAndStayOnTheMap() throws InterruptedException
	{
		// An all-zero map leaves nothing in the way. left[d] is the move made by sideStep(1), and
		// left[(d + 3) % 4] is the move made by walk(1). For example, d = 0 gives (19,19), and the
		// reverse steps must then bring the player back to (20,20).
		java.util.Arrays.fill(GameEngine.map, (byte)0);
		int[][] left = {{-1, 0}, {0, 1}, {1, 0}, {0, -1}};
		for(byte d = 0; d < 4; d++)
		{
			GameEngine.direction = d;
			GameEngine.sideStep(1);
			GameEngine.walk(1);
			assertEquals(20 + left[d][0] + left[(d + 3) % 4][0], GameEngine.playerX);
			assertEquals(20 + left[d][1] + left[(d + 3) % 4][1], GameEngine.playerY);
			GameEngine.walk(-1);
			GameEngine.sideStep(-1);
			assertAt(20, 20, d);
		}
		// Targets off the 40-cell grid, x -1 and y 40, must not move the player; direction is
		// still 3 from the loop.
		GameEngine.tryMove(-1, 20);
		GameEngine.tryMove(20, 40);
		assertAt(20, 20, 3);
	}

	@Test
	public void gViewShowsTheWallAheadInEachDirection()
	{
		for(byte d = 0; d < 4; d++)
		{
			GameEngine.direction = d;
			// The cell ahead is found with STEP_X and STEP_Y. Colour 0x808080 at view point
			// (40,60) must appear only while that cell holds 1.
			int ahead = (20 + GameEngine.STEP_Y[d]) * 40 + 20 + GameEngine.STEP_X[d];
			assertFalse(shows(0x808080, GameEngine.shiftX + 40, GameEngine.shiftY + 60, 1, 1));
			GameEngine.map[ahead] = 1;
			assertTrue(shows(0x808080, GameEngine.shiftX + 40, GameEngine.shiftY + 60, 1, 1));
			GameEngine.map[ahead] = 0;
		}
	}

	@Test
	public void hSideDoorShowsByTheWallOfTheView()
	{
		GameEngine.direction = 0;
		// Facing 0, a 2 at (19,18) next to a 1 at (20,18) paints colour 0x804000 at view point
		// (10,60). Once the 1 ahead is cleared, the colour must be gone even with a 1 at index 7,
		// which is in row 0.
		GameEngine.map[18 * 40 + 19] = 2;
		GameEngine.map[18 * 40 + 20] = 1;
		assertTrue(shows(0x804000, GameEngine.shiftX + 10, GameEngine.shiftY + 60, 1, 1));
		GameEngine.map[18 * 40 + 20] = 0;
		GameEngine.map[7] = 1;
		assertFalse(shows(0x804000, GameEngine.shiftX + 10, GameEngine.shiftY + 60, 1, 1));
	}
}
