/*
 * Drives the fights from the test thread. Each test starts a new game on map 0 from the main menu
 * and walks to the first monster, then presses keys or calls hit directly and checks states,
 * health, shots and painted pixels.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The fights with the three monsters, the player's death, and the fight's rules. */
public class FightTest extends GameTest {
	/**
	 * Scans a toArray snapshot and matches the exact class, so a BombShot or ArrowShot never
	 * counts as the walking monster's plain Shot.
	 */
	static boolean flying(Class<?> kind) {
		for (Object o : GameCanvas.stage.objects.toArray())
			if (o.getClass() == kind && ((Shot) o).active)
				return true;
		return false;
	}

	@Test
	public void job06FightMoveJumpFireBarsAndKillAllThreeThenExit() {
		toMenu();
		newGame(0);
		walkToFirstMonster();
		Class<?>[] monsters = {BombMonster.class, WalkingMonster.class, ArrowMonster.class};
		Class<?>[] shots = {BombShot.class, Shot.class, ArrowShot.class};
		for (int k = 0; k < 3; k++) {
			if (k > 0) {
				// Each kill brings the maze back, and two steps north reach the next monster.
				press(Canvas.UP, 2);
				waitFor(ProjectB4.STATE_GAME_SAVE_PROMPT);
			}
			assertEquals(monsters[k], GameCanvas.monster.getClass());
			int x = GameCanvas.player.x;
			int y = GameCanvas.player.y;
			press(Canvas.RIGHT, 1);
			// RIGHT moves the player 5 pixels, and KEY_NUM4 must move it back the same 5.
			assertEquals(x + 5, GameCanvas.player.x);
			key(Canvas.KEY_NUM4);
			assertEquals(x, GameCanvas.player.x);
			press(Canvas.UP, 1);
			assertEquals(y - GameCanvas.player.height, GameCanvas.player.y);
			waitUntil(() -> GameCanvas.player.y == y);
			Class<?> shot = shots[k];
			// Monsters fire only on every tenth update, so this waits for the monster's shot
			// first.
			waitUntil(() -> flying(shot));
			press(Canvas.FIRE, 1);
			assertTrue(flying(PlayerShot.class));
			if (k == 0) {
				// Fires until a shot lands, then hits the monster down to 30 (health 90 takes 60),
				// which turns the bar's right end red.
				waitUntil(() -> {
					press(Canvas.FIRE, 1);
					return GameCanvas.monster.getHealth() < 100;
				});
				assertEquals(0x00FF00, pixel(GameCanvas.viewX + 10, GameCanvas.viewY + 5));
				assertEquals(0x00FF00, pixel(GameCanvas.viewX + 110, GameCanvas.viewY + 5));
				GameCanvas.monster.hit(GameCanvas.monster.getHealth() - 30);
				assertEquals(0xFF0000, pixel(GameCanvas.viewX + 110, GameCanvas.viewY + 5));
			}
			GameCanvas.monster.hit(100);
			assertTrue(GameCanvas.messageShown);
			assertEquals("你已经杀了", GameCanvas.lines[0]);
			// A dead monster falls to the bottom, or the walking one waits 3 s, before the maze
			// returns.
			waitFor(ProjectB4.STATE_GAME_SAVE);
		}
		press(Canvas.UP, 4);
		answer("你找到了出口...", ProjectB4.okCommand);
		assertEquals(ProjectB4.STATE_MAIN_MENU, ProjectB4.currentState);
	}

	@Test
	public void job07DeathOffersReviveUnpaidStarOrPoundEndsGame() {
		// Runs once with STAR and once with POUND, and both must end the game.
		for (int k = 0; k < 2; k++) {
			toMenu();
			newGame(0);
			walkToFirstMonster();
			ProjectB4.gameCanvas.hit(100);
			assertEquals(49, ProjectB4.currentState);
			assertEquals(0, pixel(1, 1));
			key(k == 0 ? Canvas.KEY_STAR : Canvas.KEY_POUND);
			answer("你挂了.", ProjectB4.okCommand);
			assertEquals(ProjectB4.STATE_MAIN_MENU, ProjectB4.currentState);
		}
	}

	@Test
	public void shotsHitOnlyWhereTheyMeetTheirTargetForTheirDamage() {
		toMenu();
		newGame(0);
		walkToFirstMonster();
		toMenu();
		Shot bomb = new BombShot();
		bomb.launch(ProjectB4.gameCanvas, GameCanvas.player.x, GameCanvas.player.y, GameCanvas.player.x, GameCanvas.player.y);
		bomb.update();
		// A bomb launched on the player hits on its first update, taking 100 down to 95, and then
		// leaves the stage.
		assertEquals(95, GameCanvas.health);
		assertTrue(!bomb.active && !GameCanvas.stage.objects.contains(bomb));
		Monster arrowMonster = GameCanvas.monsters[2];
		arrowMonster.setHealth((byte) 100);
		Animation body = arrowMonster.sprite;
		for (int y = 25; y >= 0; y -= 25) {
			Shot pellet = new PlayerShot();
			pellet.launch(arrowMonster, body.x, body.y + y, body.x, body.y + y);
			pellet.update();
		}
		// Of the two pellets, launched 25 and 0 below the body's top, just one hits: 100 minus 10
		// is 90.
		assertEquals(90, arrowMonster.getHealth());
	}

	@Test
	public void shallowShotStillDescends() {
		toMenu();
		GameCanvas.stage.reset();
		Shot shot = new Shot();
		shot.launch(ProjectB4.gameCanvas, 0, 50, 100, 60);
		for (int step = 0; step < 10; step++)
			shot.update();
		// A drop of 10 pixels over 100 across must still move the shot down.
		assertTrue(shot.y > 50);
	}

	@Test
	public void monstersStayInsideTheirBounds() {
		toMenu();
		newGame(0);
		walkToFirstMonster();
		toMenu();
		// Allowed y ranges for each monster, in pool order; the walking one stays on the bottom
		// line.
		int[][] bands = {{10, 60}, {90, 90}, {10, 66}};
		for (int k = 0; k < 3; k++) {
			Monster monster = GameCanvas.monsters[k];
			monster.reset();
			for (int step = 0; step < 300; step++) {
				monster.update();
				Animation body = monster.sprite;
				assertTrue(body.x >= 0 && body.x + body.width <= 120);
				assertTrue(body.y >= bands[k][0] && body.y <= bands[k][1]);
			}
		}
	}
}
