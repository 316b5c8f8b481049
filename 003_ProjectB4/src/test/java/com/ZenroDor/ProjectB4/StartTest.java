package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends GameTestBase {

    /** Job 1: loading, the splash on the canvas, then the main menu after 10 s. */
    @Test
    public void splashLeadsToMenu() {
        launch();
        assertSame(ProjectB4.gameCanvas, current());
        // A pause taken while loading, then the resume: loading runs again, with the same thread.
        ProjectB4.previousState = 1;
        ProjectB4.currentState = ProjectB4.statePausedApp;
        ProjectB4.instance.startApp();
        waitState(2, 10000);
        assertSame(ProjectB4.gameCanvas, current());
        waitState(3, 12000);
        waitFor("the main menu", () -> current() != null && "魔宫猎人".equals(current().getTitle()), 2000);
    }
}
