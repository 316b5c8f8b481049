package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest extends GameTestBase {

    @BeforeClass
    public static void start() {
        boot();
    }

    /** Off-grid targets are ignored; side steps facing east go north and south; walked cells are marked. */
    @Test
    public void moveRules() {
        set("MAP_DATA", new byte[40][40]);
        DoomCanvas.tryMove(0, 0);
        DoomCanvas.tryMove(-1, 0);
        assertEquals(0, canvas("PLAYER_X"));
        DoomCanvas.tryMove(5, 5);
        DoomCanvas.setFacing(DoomCanvas.DIR_EAST);
        DoomCanvas.strafeRight();
        assertEquals(4, canvas("PLAYER_Y"));
        DoomCanvas.strafeLeft();
        DoomCanvas.strafeLeft();
        assertEquals(6, canvas("PLAYER_Y"));
        assertEquals(DoomCanvas.CELL_PLAYER, map()[4][5]);
    }

    /** A step blackens its own cell on the map image, a door's too, and the wall beside keeps its green. */
    @Test
    public void walkedTrailStaysOnItsCells() {
        newGame(0);
        waitState(8, 1000);
        action(Canvas.FIRE);
        waitFor("the map", () -> DoomCanvas.MAP_DRAWN && ProjectB4.currentState == 9, 3000);
        key(Canvas.KEY_NUM1);
        waitState(8, 1000);
        actions(Canvas.DOWN, 2);
        actions(Canvas.UP, 4);
        assertEquals(18, canvas("PLAYER_Y"));
        assertEquals("walked door", 0, minimapPixel(20, 18));
        assertEquals("wall beside", 0x00FF00, minimapPixel(19, 18));
        ProjectB4.goToStateQuietly((byte) 3);
    }

    /** Maps 0 and 1 load the layout; maps 2 to 4 stay locked and ask to buy. */
    @Test
    public void loadMapLocks() {
        assertTrue(ProjectB4.gameCanvas.loadMap((byte) 0));
        byte[][] map = map();
        int[] cells = {5, 0, 2, 3, 4, 6, 8, 7};
        int[] rows = {22, 20, 18, 16, 14, 12, 10, 6};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i], map[rows[i]][20]);
        }
        assertEquals(1, map[20][19]);
        assertEquals(1, map[20][21]);
        assertFalse(ProjectB4.gameCanvas.loadMap((byte) 3));
        assertEquals(50, ProjectB4.currentState);
        assertEquals(3, get(ProjectB4.gameCanvas, "CURRENT_MAP"));
        ProjectB4.goToState((byte) 3);
    }

    /** A fight saved and loaded resumes the same monster with its health; with no save, load changes nothing. */
    @Test
    public void saveLoadRoundTrip() {
        toFirstMonster();
        DoomCanvas.CURRENT_SCENE.setHealth((byte) 40);
        press("saveCommand");
        form("信息", "保存成功.");
        ProjectB4.goToStateQuietly((byte) 3);
        newGame(1);
        waitState(8, 1000);
        DoomCanvas.setScene((byte) 8);
        DoomCanvas.loadGame();
        waitState(10, 1000);
        assertTrue(DoomCanvas.CURRENT_SCENE instanceof BouncingSlider);
        assertEquals(40, DoomCanvas.CURRENT_SCENE.getHealth());
        assertEquals(14, canvas("PLAYER_Y"));
        assertEquals(DoomCanvas.CELL_PLAYER, map()[18][20]);
        assertEquals(0, canvas("MAP_INDEX"));
        DoomCanvas.deleteSave();
        DoomCanvas.tryMove(20, 15);
        DoomCanvas.loadGame();
        assertEquals(15, canvas("PLAYER_Y"));
        ProjectB4.goToStateQuietly((byte) 3);
    }

    /** A shot a tenth as steep as it is long drops 0.6 px a step, not 0. */
    @Test
    public void shallowShotDrops() {
        DoomCanvas.MONSTER2_SCENE.reset(); // bottom right
        Projectile shot = new Projectile();
        shot.launch(DoomCanvas.MONSTER2_SCENE, 0, 10, 100, 20);
        for (int i = 0; i < 5; i++) {
            shot.update();
        }
        assertEquals(13, shot.y);
    }

    /** Monster health stops at 0 and it dies; a Shooter fires no more than its pool, until reset. */
    @Test
    public void damageAndShooterPool() {
        Monster monster = DoomCanvas.MONSTER2_SCENE;
        monster.setHealth((byte) 3);
        monster.takeDamage(10);
        assertEquals(0, monster.getHealth());
        assertEquals(Monster.STATE_DEAD, monster.state);
        Shooter shooter = new Shooter(ProjectB4.gameCanvas, 2);
        DoomCanvas.SCENE_MANAGER.sprites.removeAllElements();
        for (int i = 0; i < 3; i++) {
            shooter.fire(monster, 60, 60);
        }
        assertEquals(2, DoomCanvas.SCENE_MANAGER.sprites.size());
        shooter.reset();
        shooter.fire(monster, 60, 60);
        assertEquals(3, DoomCanvas.SCENE_MANAGER.sprites.size());
    }
}
