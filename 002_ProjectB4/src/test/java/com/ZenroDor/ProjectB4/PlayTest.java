/*
 * Covers play in the maze after a new game from the main menu: the maze and status display, moving
 * and turning, the map view, door, key and potion, saving, loading and deleting, the exit dialog,
 * pause and resume, and a saved fight. Each test checks the position, facing, keys and health that
 * GameCanvas keeps, and the state ProjectB4 switches to.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Jobs in the maze, and the saved game. */
public class PlayTest extends GameTest {
	@Test
	public void job02NewGameOnMapsOneAndTwoShowsMazeAndHud() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (int map = 0; map < 2; map++) {
			toMenu();
			newGame(map);
			// A new game lands in STATE_GAME_SAVE at (20,20) facing 0, with cell 5 two rows south,
			// where job05 picks up the key.
			assertEquals(ProjectB4.STATE_GAME_SAVE, ProjectB4.currentState);
			assertEquals(map, GameCanvas.mapIndex);
			assertEquals(5, GameCanvas.map[22][20]);
			assertAt(20, 20, 0);
			assertEquals(100, GameCanvas.health);
			assertEquals(0, GameCanvas.keys);
			// the health bar, full and green, right of the key count
			assertEquals(0x00FF00, pixel(GameCanvas.viewX + font.stringWidth("钥匙: 0") + 45, GameCanvas.viewY + font.getHeight() + 9));
			assertEquals("nothing of the last screen around the view", 0, pixel(0, 0));
		}
	}

	@Test
	public void job03WalkTurnAndSideStepWhereNoWallBlocks() {
		toMenu();
		newGame(0);
		press(Canvas.UP, 1);
		assertAt(20, 19, 0);
		// UP steps north and lowers y, and KEY_NUM8 steps back.
		key(Canvas.KEY_NUM8);
		assertAt(20, 20, 0);
		press(Canvas.LEFT, 1);
		// After LEFT the player faces 1, and a wall blocks the step forward.
		press(Canvas.UP, 1);
		assertAt(20, 20, 1);
		// GAME_C and GAME_A side-step to y+1, and GAME_D steps back.
		press(Canvas.GAME_C, 1);
		assertAt(20, 21, 1);
		press(Canvas.GAME_D, 1);
		assertAt(20, 20, 1);
		press(Canvas.GAME_A, 1);
		assertAt(20, 21, 1);
		press(Canvas.RIGHT, 2);
		// Two right turns and KEY_NUM4 end at facing 0 again, and GAME_B then steps forward.
		key(Canvas.KEY_NUM4);
		assertAt(20, 21, 0);
		press(Canvas.GAME_B, 1);
		assertAt(20, 20, 0);
	}

	@Test
	public void job04MapViewShowsPlayerAndWallsAnyKeyReturns() {
		toMenu();
		newGame(0);
		press(Canvas.FIRE, 1);
		// Paints once before waiting for mapDrawn.
		pixel(0, 0);
		waitUntil(() -> GameCanvas.mapDrawn && ProjectB4.currentState == ProjectB4.STATE_GAME_PLAY);
		// The player is yellow at the view's centre, and a wall shows green 3 pixels to its left.
		assertEquals(0xFFFF00, pixel(GameCanvas.viewX + 60, GameCanvas.viewY + 60));
		assertEquals(0x00FF00, pixel(GameCanvas.viewX + 57, GameCanvas.viewY + 60));
		key(Canvas.KEY_NUM0);
		assertEquals(ProjectB4.STATE_GAME_SAVE, ProjectB4.currentState);
	}

	@Test
	public void job05LockedDoorKeyOpenedDoorAndPotionCappedAt100() {
		toMenu();
		newGame(0);
		// The second step hits the locked door and shows its message.
		press(Canvas.UP, 2);
		assertAt(20, 19, 0);
		assertTrue(GameCanvas.messageShown);
		assertEquals("没有钥匙！", GameCanvas.lines[0]);
		// Three steps back end on the key at row 22.
		press(Canvas.DOWN, 3);
		assertEquals(1, GameCanvas.keys);
		// With the key the door opens, and the key is spent.
		press(Canvas.UP, 4);
		assertAt(20, 18, 0);
		assertEquals(0, GameCanvas.keys);
		// Health is 95 after the hit, and the potion two steps on caps it at 100.
		ProjectB4.gameCanvas.hit(5);
		press(Canvas.UP, 2);
		assertAt(20, 16, 0);
		assertEquals(100, GameCanvas.health);
	}

	@Test
	public void job09SaveThenLoadOrNoSavedGame() {
		toMenu();
		select("mainMenu", 1);
		answer("没有保存游戏!", ProjectB4.okCommand);
		newGame(0);
		// Takes the key and turns to facing 1 before saving; the moves made after saving must be
		// lost on load.
		press(Canvas.DOWN, 2);
		press(Canvas.LEFT, 1);
		command("saveCommand");
		answer("保存成功.", ProjectB4.okCommand);
		assertEquals(ProjectB4.STATE_GAME_SAVE, ProjectB4.currentState);
		press(Canvas.RIGHT, 1);
		press(Canvas.UP, 1);
		toMenu();
		select("mainMenu", 1);
		select("saveMenu", 0);
		assertEquals(ProjectB4.STATE_GAME_SAVE, ProjectB4.currentState);
		assertAt(20, 22, 1);
		assertEquals(1, GameCanvas.keys);
	}

	@Test
	public void job10DeleteAsksFirst() {
		toMenu();
		newGame(0);
		command("saveCommand");
		toMenu();
		select("mainMenu", 1);
		select("saveMenu", 1);
		answer("你删除游戏吗?", ProjectB4.noCommand);
		assertEquals(ProjectB4.STATE_LOAD_GAME, ProjectB4.currentState);
		select("saveMenu", 1);
		answer("你删除游戏吗?", ProjectB4.yesCommand);
		// The deletion message must survive a pause and resume.
		ProjectB4.instance.pauseApp();
		ProjectB4.instance.startApp();
		assertEquals(ProjectB4.STATE_MESSAGE, ProjectB4.currentState);
		answer("游戏删除.", ProjectB4.okCommand);
		select("mainMenu", 1);
		answer("没有保存游戏!", ProjectB4.okCommand);
	}

	@Test
	public void job13GameExitAsksThenGoesToMenu() {
		toMenu();
		newGame(0);
		command("gameExitCommand");
		// No keeps the game going, and yes goes to the main menu.
		answer("你要退出游戏吗?", ProjectB4.noCommand);
		assertEquals(ProjectB4.STATE_GAME_SAVE, ProjectB4.currentState);
		command("gameExitCommand");
		answer("你要退出游戏吗?", ProjectB4.yesCommand);
		assertEquals(ProjectB4.STATE_MAIN_MENU, ProjectB4.currentState);
	}

	@Test
	public void job14PauseAndResumeReturnToTheGame() {
		toMenu();
		newGame(0);
		press(Canvas.UP, 1);
		// Pausing and resuming keeps the player's position.
		ProjectB4.instance.pauseApp();
		assertEquals(ProjectB4.STATE_PAUSE, ProjectB4.currentState);
		ProjectB4.instance.startApp();
		assertEquals(ProjectB4.STATE_GAME_SAVE, ProjectB4.currentState);
		assertAt(20, 19, 0);
	}

	@Test
	public void savedFightLoadsBackIntoThatFight() {
		toMenu();
		newGame(1);
		walkToFirstMonster();
		GameCanvas.monster.hit(30);
		command("saveCommand");
		answer("保存成功.", ProjectB4.okCommand);
		toMenu();
		// A new game on map 0 replaces the live state, so the load must bring back map 1, the bomb
		// monster at 70 and the fight.
		newGame(0);
		toMenu();
		select("mainMenu", 1);
		select("saveMenu", 0);
		assertEquals(ProjectB4.STATE_GAME_SAVE_PROMPT, ProjectB4.currentState);
		assertTrue(GameCanvas.monster instanceof BombMonster);
		assertEquals(70, GameCanvas.monster.getHealth());
		assertEquals(1, GameCanvas.mapIndex);
		assertAt(20, 14, 0);
		assertTrue(GameCanvas.stage.objects.contains(GameCanvas.monster));
	}
}
