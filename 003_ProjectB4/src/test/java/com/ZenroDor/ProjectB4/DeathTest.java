package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeathTest extends GameTestBase {

    @BeforeClass
    public static void start() {
        boot();
    }

    /** Job 7: killed by a monster's shot; * (the SMS is unpaid) and # both end the game. */
    @Test
    public void deathOfferEndsGame() {
        die();
        key(Canvas.KEY_STAR);
        gameOver();
        die();
        key(Canvas.KEY_POUND);
        gameOver();
    }

    static void die() {
        toFirstMonster();
        set("HEALTH", (byte) 1);
        waitState(49, 10000);
    }

    static void gameOver() {
        form("游戏结束", "你挂了.");
        press(ProjectB4.okCommand);
        waitState(3, 1000);
    }
}
