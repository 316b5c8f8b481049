/*
 * Plays one game from map 0 through the three fights in order and on to the exit, then tests the
 * monsters' moves and a Bullet's path directly. fight() takes one fight from its start to the
 * kill: it checks full monster energy, the monster's fire, both health bars, a move, a jump, shots
 * until death and the return to STATE_MAZE. holds finds a fired bullet among the entities. Tests
 * run in name order on one shared start, so tests b and c run on the engine state that test a
 * leaves.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs of the fights with the three monsters and of the exit ; the monsters' rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends GameTest
{
	static boolean holds(Class type)
	{
		for(int i = 0; i < GameEngine.gameEntitiesManager.entities.size(); i++)
		{
			// Compares the exact class, so an instance of a subclass does not count.
			if(GameEngine.gameEntitiesManager.entities.elementAt(i).getClass() == type)
			{
				return true;
			}
		}
		return false;
	}

	/** The fight of the monster of type, armed with bullets of type bullet, to its death. */
	static void fight(Class type, Class bullet) throws InterruptedException
	{
		waitFor(ProjectB4.STATE_FIGHT);
		Monster monster = GameEngine.currentMonster;
		assertSame(type, monster.getClass());
		assertEquals(100, monster.getEnergy());
		await("monster fires", () -> holds(bullet));
		// both health bars green
		assertTrue(shows(0x00ff00, GameEngine.shiftX + 8, GameEngine.shiftY + 4, 1, 1));
		assertTrue(shows(0x00ff00, GameEngine.shiftX + 111, GameEngine.shiftY + 4, 1, 1));
		int x = GameEngine.playerSprite.x;
		key(Canvas.RIGHT, 2);
		key(Canvas.LEFT, 1);
		// Two RIGHT presses and one LEFT must leave the player 5 pixels right of where it started.
		assertEquals(x + 5, GameEngine.playerSprite.x);
		int y = GameEngine.playerSprite.y;
		key(Canvas.UP, 1);
		// UP lifts the sprite by its own height at once; the await below waits for it to come back
		// down to y.
		assertEquals(y - GameEngine.playerSprite.height, GameEngine.playerSprite.y);
		await("player lands", () -> GameEngine.playerSprite.y == y);
		// Ten points of energy keep the loop short; each FIRE must set playerGunState to 1, and
		// the loop waits for the gun to return to 0, or for the kill, before firing again.
		monster.setEnergy((byte)10);
		while(monster.getEnergy() > 0)
		{
			key(Canvas.FIRE, 1);
			assertEquals(1, GameEngine.playerGunState);
			await("gun ready", () -> GameEngine.playerGunState == 0 || monster.getEnergy() == 0);
		}
		assertEquals(Monster.ATTACK_PATTERN_KILLED, monster.attackPattern);
		assertEquals("You have killed", GameEngine.messageLines[0]);
		waitFor(ProjectB4.STATE_MAZE);
	}

	@Test
	public void aFightsWithTheThreeMonstersThenTheExit() throws InterruptedException
	{
		newGame(0);
		toFirstMonster();
		fight(Monster00.class, Fireball.class);
		key(Canvas.UP, 2);
		fight(Monster01.class, Bullet.class);
		key(Canvas.UP, 2);
		fight(Monster02.class, Fireball2.class);
		assertTrue(GameEngine.energy < 100);
		key(Canvas.UP, 4);
		assertTrue(ok().contains("出口"));
		waitShown(ProjectB4.mainMenu);
	}

	@Test
	public void bMonstersStayInTheirBoundsAndFallWhenKilled()
	{
		// Vertical bands per monster: Monster00 keeps 10 to 60, Monster01 stays pinned to the
		// floor row 120 minus its height, and Monster02 keeps 10 to 66.
		int[] top = {10, 120 - GameEngine.monsters[1].spriteLeft.height, 10};
		int[] bottom = {60, top[1], 66};
		for(int m = 0; m < 3; m++)
		{
			Monster monster = GameEngine.monsters[m];
			monster.start();
			for(int i = 0; i < 300; i++)
			{
				monster.updateState();
				assertTrue(monster.sprite.x >= 0 && monster.sprite.x + monster.sprite.width <= 120);
				assertTrue(monster.sprite.y >= top[m] && monster.sprite.y <= bottom[m]);
			}
			monster.setEnergy((byte)5);
			// Taking 10 from 5 must stop energy at 0, not below.
			monster.decEnergy(10);
			assertEquals(0, monster.getEnergy());
			int y = monster.sprite.y;
			monster.updateState();
			// After the kill, one update drops a FallingMonster by 4 pixels; Monster01's killed
			// branch only checks the time, so its y stays the same.
			assertEquals(m == 1 ? y : y + 4, monster.sprite.y);
		}
	}

	@Test
	public void cBulletWithASmallSlopeGoesDown()
	{
		Bullet bullet = new Bullet();
		// Fires from (0,50) toward (100,60), a slope of 10 over 100; within 5 updates y must
		// already be past 50.
		bullet.fire(engine, 0, 50, 100, 60);
		for(int i = 0; i < 5; i++)
		{
			bullet.updateState();
		}
		assertTrue(bullet.y > 50);
	}
}
