package com.ZenroDor.ProjectB4;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts ProjectB4 as MicroEmulator's Headless does (one MIDlet per test class, each in its own
 * JVM) and drives it through the canvas keys and the MIDlet's commands.
 */
public abstract class GameTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "com.ZenroDor.ProjectB4.ProjectB4"});
        canvas = ProjectB4.gameCanvas;
        waitState(ProjectB4.STATE_GAME_RUN);
    }

    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + ", state " + ProjectB4.currentState);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitState(int state) {
        waitFor("state " + state, () -> ProjectB4.currentState == state, 15000);
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A private static number of GameCanvas, such as playerX or health. */
    static int stat(String name) throws Exception {
        return ((Number) field(GameCanvas.class, name).get(null)).intValue();
    }

    static void setStat(String name, int value) throws Exception {
        field(GameCanvas.class, name).setByte(null, (byte) value);
    }

    static byte[][] cells() throws Exception {
        return (byte[][]) field(GameCanvas.class, "mapCells").get(null);
    }

    /** Key presses go through the display's event thread, as the platform delivers them. */
    static void keys(int... keyCodes) {
        for (int k : keyCodes) {
            boolean[] done = {false};
            Display.getDisplay(ProjectB4.instance).callSerially(() -> {
                canvas.keyPressed(k);
                done[0] = true;
            });
            waitFor("key " + k, () -> done[0], 5000);
        }
    }

    static void action(int gameAction) {
        keys(canvas.getKeyCode(gameAction));
    }

    /** Presses a command the way its screen's listener gets it: the forms listen to their own. */
    static void press(Command c) throws Exception {
        String form = c == ProjectB4.okCommand && ProjectB4.currentState != ProjectB4.STATE_OPTIONS
                ? "messageScreen"
                : c == ProjectB4.yesCommand || c == ProjectB4.noCommand ? "menuScreen" : null;
        if (form != null)
            ((MessageScreen) field(ProjectB4.class, form).get(null)).commandAction(c, null);
        else
            ProjectB4.instance.commandAction(c, ProjectB4.getDisplayable());
    }

    static void press(String commandField) throws Exception {
        press((Command) field(ProjectB4.class, commandField).get(null));
    }

    static void choose(String listField, int index) throws Exception {
        List list = (List) field(ProjectB4.class, listField).get(null);
        list.setSelectedIndex(index, true);
        ProjectB4.instance.commandAction(List.SELECT_COMMAND, list);
    }

    /** Title and text of the form shown. */
    static String shown() {
        waitFor("a form", () -> ProjectB4.getDisplayable() instanceof Form, 5000);
        Form f = (Form) ProjectB4.getDisplayable();
        return f.getTitle() + ":" + ((StringItem) f.get(0)).getText();
    }

    static void toMenu() throws Exception {
        if (ProjectB4.currentState == ProjectB4.STATE_GAME_MENU)
            leaveGame();
        if (ProjectB4.currentState == ProjectB4.STATE_GAME_RUN)
            keys(Canvas.KEY_NUM0);
        waitState(ProjectB4.STATE_MENU);
    }

    /** Leaves the game in the maze for the menu. */
    static void leaveGame() throws Exception {
        press("exitCommand");
        press(ProjectB4.okCommand);
    }

    static void newGame(int map) throws Exception {
        toMenu();
        choose("menuList", 0);
        choose("mapList", map);
    }

    /** Whether the canvas paints the colour anywhere in the rectangle. */
    static boolean painted(int colour, int x, int y, int w, int h) {
        Image img = Image.createImage(176, 208);
        canvas.paint(img.getGraphics());
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, x, y, w, h);
        for (int p : rgb)
            if ((p & 0xffffff) == colour)
                return true;
        return false;
    }
}
