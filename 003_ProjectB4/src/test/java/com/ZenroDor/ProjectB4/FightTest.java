/*
 * From the scene reached by toFirstMonster, first checks the player's moves on
 * DoomCanvas.CURRENT_SPRITE, then fights the three monsters in turn. kill waits until the monster
 * has a shot of its own kind among the sprites. It then sets the monster's health low and fires
 * until that reaches 0, and waits for the maze state again.
 */
package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest extends GameTestBase {

    @BeforeClass
    public static void start() {
        boot();
    }

    /** Job 6: move, jump and fire against each monster kind; each fires back and dies. */
    @Test
    public void fightAllThreeMonsters() {
        toFirstMonster();
        assertTrue("both health bars", greenPixels() > 40 * 4);
        int x = DoomCanvas.CURRENT_SPRITE.x;
        int y = DoomCanvas.CURRENT_SPRITE.y;
        action(Canvas.RIGHT);
        assertEquals(x + DoomCanvas.MOVE_STEP, DoomCanvas.CURRENT_SPRITE.x);
        action(Canvas.LEFT);
        assertEquals(x, DoomCanvas.CURRENT_SPRITE.x);
        action(Canvas.UP);
        // A jump lifts the sprite by exactly one frame height. The sprite must come back down to
        // the old y within two seconds before the first fight starts.
        assertEquals(y - DoomCanvas.CURRENT_SPRITE.frameHeight, DoomCanvas.CURRENT_SPRITE.y);
        waitFor("landing", () -> DoomCanvas.CURRENT_SPRITE.y == y, 2000);
        kill(BouncingSlider.class, ImageProjectile.class);
        // Two UP steps after each kill walk on until kill sees state 10 again with the next
        // monster's class.
        actions(Canvas.UP, 2);
        kill(HorizontalSlider.class, Projectile.class);
        actions(Canvas.UP, 2);
        kill(PatrolMonster.class, ImageProjectileAlt.class);
        assertEquals(10, canvas("PLAYER_Y"));
    }

    static void kill(Class<?> monster, Class<?> shot) {
        waitState(10, 1000);
        assertEquals(monster, DoomCanvas.CURRENT_SCENE.getClass());
        waitFor("a " + shot.getSimpleName(), () -> hasSprite(shot), 5000);
        // Health is set to 10 so that FIRE presses 200 ms apart can bring it to 0 within 20
        // seconds.
        DoomCanvas.CURRENT_SCENE.setHealth((byte) 10);
        waitFor("a hit", () -> {
            action(Canvas.FIRE);
            sleep(200);
            return DoomCanvas.CURRENT_SCENE.getHealth() == 0;
        }, 20000);
        waitFor("the death message", () -> DoomCanvas.MESSAGE_VISIBLE, 1000);
        waitState(8, 15000);
    }

    static boolean hasSprite(Class<?> type) {
        // toArray works on a copy, so the loop reads a snapshot even while the sprite list
        // changes.
        for (Object sprite : DoomCanvas.SCENE_MANAGER.sprites.toArray()) {
            if (sprite.getClass() == type) {
                return true;
            }
        }
        return false;
    }
}
