/*
 * Runs in name order on one start, and tests c and d begin where the test before ended. It covers
 * loading when nothing is saved, saving on map 1 and reloading after exit, the exit box's No and
 * Yes, and deleting after confirmation, with a pause while the deleted box is up.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs of the saved game : save, load, none saved, delete ; exit from the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest extends GameTest
{
	@Test
	public void aNoSavedGameToLoad() throws InterruptedException
	{
		key(Canvas.FIRE, 1);
		choose(ProjectB4.mainMenu, 1);
		assertEquals("没有保存游戏!", ok());
		waitShown(ProjectB4.mainMenu);
	}

	@Test
	public void bSaveThenLoadReturnsToTheSavedPlace() throws InterruptedException
	{
		newGame(1);
		// Two DOWN and one LEFT from (20,20) leave the player at (20,22) facing 1, the place
		// checked after loading.
		key(Canvas.DOWN, 2);
		key(Canvas.LEFT, 1);
		command(ProjectB4.SaveCommand);
		assertEquals("保存成功.", ok());
		waitFor(ProjectB4.STATE_MAZE);
		assertEquals(1, GameEngine.gameOptions.gameSaved);
		// A copy of the map taken right after the save is compared with the map after loading, so
		// the moves made after the save must be undone.
		byte[] saved = GameEngine.map.clone();
		key(Canvas.RIGHT, 1);
		key(Canvas.UP, 2);
		command(ProjectB4.GameExitCommand);
		answer(true);
		choose(ProjectB4.mainMenu, 1);
		choose(ProjectB4.saveMenu, 0);
		assertEquals(ProjectB4.STATE_MAZE, ProjectB4.currentState);
		assertEquals(20, GameEngine.playerX);
		assertEquals(22, GameEngine.playerY);
		assertEquals(1, GameEngine.direction);
		assertEquals(1, GameEngine.keys);
		assertEquals(1, GameEngine.mapIndex);
		assertArrayEquals(saved, GameEngine.map);
	}

	@Test
	public void cExitFromTheGameAsks() throws InterruptedException
	{
		command(ProjectB4.GameExitCommand);
		answer(false);
		waitFor(ProjectB4.STATE_MAZE);
		command(ProjectB4.GameExitCommand);
		answer(true);
		waitShown(ProjectB4.mainMenu);
	}

	@Test
	public void dDeleteAsksThenDeletes() throws InterruptedException
	{
		choose(ProjectB4.mainMenu, 1);
		choose(ProjectB4.saveMenu, 1);
		answer(false);
		choose(ProjectB4.saveMenu, 1);
		answer(true);
		waitShown(ProjectB4.okMessageBox);
		// changeState returns early on STATE_DELETED, so currentState stays STATE_OK_BOX across
		// this pause and resume, and the delete is not run again.
		ProjectB4.instance.pauseApp();
		ProjectB4.instance.startApp();
		assertEquals(ProjectB4.STATE_OK_BOX, ProjectB4.currentState);
		assertEquals("游戏删除.", ok());
		assertEquals(0, GameEngine.gameOptions.gameSaved);
		// After deletion, readStore on GAME_STORE must return null.
		assertNull(GameEngine.readStore(GameEngine.GAME_STORE));
		choose(ProjectB4.mainMenu, 1);
		assertEquals("没有保存游戏!", ok());
	}
}
