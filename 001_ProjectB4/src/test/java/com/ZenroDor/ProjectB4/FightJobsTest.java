/*
 * Drives the running MIDlet through a fight with each of three monster kinds and through the
 * player's death, using GameTest's key, command and paint helpers. walkToFirstMonster starts a new
 * game on the first map, and nextFight presses key 2 until the maze state ends in a fight. The
 * fight test checks each monster's kind and shot colour, and tries moving and jumping in the first
 * fight only. It then lowers the monster's health and fires until the monster dies. The death test
 * lets the player die twice and expects the game-over form after either answer to the revive
 * offer.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Fights with the three monsters, and the player's death with its unpaid revive. */
public class FightJobsTest extends GameTest {

    /** From the start: the key, the door, the potion, then up to the first monster. */
    static void walkToFirstMonster() throws Exception {
        newGame(0);
        keys(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        nextFight();
    }

    static void nextFight() {
        // At most 12 presses, so a walk with no monster ahead ends at the assertion instead of
        // looping forever.
        for (int i = 0; i < 12 && ProjectB4.currentState == ProjectB4.STATE_GAME_MENU; i++)
            keys(Canvas.KEY_NUM2);
        assertEquals(ProjectB4.STATE_IN_GAME_MENU, ProjectB4.currentState);
    }

    static boolean monsterShotFlying() {
        // toArray gives a snapshot, so the loop does not walk the live list while the game thread
        // runs; a sprite aimed at the canvas is a monster's shot.
        for (Object o : GameCanvas.sceneManager.sceneObjects.toArray())
            if (o instanceof Sprite && ((Sprite) o).target == canvas)
                return true;
        return false;
    }

    @Test
    public void fightAndKillEachMonster() throws Exception {
        walkToFirstMonster();
        Class<?>[] kinds = {FallingScene.class, SlidingScene.class, Wanderer.class};
        int[] shotColours = {0xff8000, 0xff0000, 0xffff00};
        for (int i = 0; i < 3; i++) {
            if (i > 0)
                nextFight();
            Monster monster = GameCanvas.currentActor;
            assertTrue(kinds[i].isInstance(monster));
            waitFor("the monster's shot", FightJobsTest::monsterShotFlying, 5000);
            assertTrue("its shot", painted(shotColours[i], 28, 42, 120, 120));
            if (i == 0) {
                Animation player = GameCanvas.currentAnim;
                action(Canvas.LEFT); // already at the left edge
                assertEquals(2, GameCanvas.currentAnim.x);
                // One step right moves 5 pixels, from 2 to 7.
                action(Canvas.RIGHT);
                assertEquals(7, GameCanvas.currentAnim.x);
                int y = player.y;
                action(Canvas.UP);
                assertEquals(y - player.height, GameCanvas.currentAnim.y);
                // The jump lifts the player by one height, and the wait is for the return to the
                // saved y.
                waitFor("the landing", () -> GameCanvas.currentAnim.y == y, 3000);
                assertTrue("health bars", painted(0x00ff00, 35, 26, 4, 4) && painted(0x00ff00, 99, 26, 4, 4));
                waitFor("the monster's hit", () -> canvas.getHealth() < 100, 20000);
            }
            // With health 10 little firing is needed; the wait below fires again at each poll.
            monster.setHealth((byte) 10);
            action(Canvas.FIRE);
            assertSame("the player's shot", monster, GameCanvas.camera.sprites[0].target);
            waitFor("the kill", () -> {
                action(Canvas.FIRE);
                return monster.state == Monster.STATE_DEAD;
            }, 20000);
            assertEquals("你已经杀了", ((String[]) field(GameCanvas.class, "messageLines").get(null))[0]);
            assertTrue(GameCanvas.messageVisible);
            waitState(ProjectB4.STATE_GAME_MENU);
        }
        assertEquals(10, stat("playerY"));
    }

    @Test
    public void deathOffersReviveThatAnswersUnpaid() throws Exception {
        for (int key : new int[] {Canvas.KEY_STAR, Canvas.KEY_POUND}) {
            walkToFirstMonster();
            // Health 5 lets the monster's shots end the player quickly; state 49 is the revive
            // offer.
            setStat("health", 5);
            waitFor("the death", () -> ProjectB4.currentState == 49, 30000);
            assertTrue(painted(0xffcc66, 0, 60, 176, 62));
            keys(key);
            assertEquals("游戏结束:你挂了.", shown());
            press(ProjectB4.okCommand);
            assertEquals(ProjectB4.STATE_MENU, ProjectB4.currentState);
        }
    }
}
