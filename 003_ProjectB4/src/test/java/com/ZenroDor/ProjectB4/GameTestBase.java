package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.app.Headless;

/** Starts ProjectB4 as Headless does and drives it as a user would. */
abstract class GameTestBase {

    /** Starts the MIDlet and waits for the splash. */
    static void launch() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.ZenroDor.ProjectB4.ProjectB4"});
        waitState(2, 10000);
    }

    /** Starts the MIDlet and skips the splash with a key. */
    static void boot() {
        launch();
        key(Canvas.KEY_NUM0);
        waitState(3, 2000);
    }

    static void waitState(int state, long timeout) {
        waitFor("state " + state, () -> ProjectB4.currentState == state, timeout);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier done, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ", state " + ProjectB4.currentState, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void key(int keyCode) {
        ProjectB4.gameCanvas.keyPressed(keyCode);
    }

    static void action(int gameAction) {
        key(ProjectB4.gameCanvas.getKeyCode(gameAction));
    }

    static void actions(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            action(gameAction);
        }
    }

    static Displayable current() {
        return ProjectB4.getCurrentDisplayable();
    }

    /** Sends a command to the shown screen's listener. */
    static void press(Command command) {
        Displayable shown = current();
        CommandListener listener = shown instanceof CommandListener ? (CommandListener) shown : ProjectB4.instance;
        listener.commandAction(command, shown);
    }

    /** Sends a private command of ProjectB4 once its own screen is shown again. */
    static void press(String command) {
        waitFor(command, () -> !(current() instanceof Form), 2000);
        press((Command) get(ProjectB4.class, command));
    }

    /** Waits for the named list of ProjectB4 and picks an entry. */
    static void choose(String name, int index) {
        List list = (List) get(ProjectB4.class, name);
        waitFor(name, () -> current() == list, 2000);
        list.setSelectedIndex(index, true);
        press(List.SELECT_COMMAND);
    }

    /** Waits for a form with this title and text (any text when null). */
    static void form(String title, String text) {
        waitFor(title + " " + text, () -> current() instanceof Form && title.equals(current().getTitle())
                && (text == null || text.equals(((StringItem) ((Form) current()).get(0)).getText())), 2000);
    }

    /** Paints the canvas and counts the pure green pixels of the health bars. */
    static int greenPixels() {
        Image screen = Image.createImage(128, 128);
        ProjectB4.gameCanvas.paint(screen.getGraphics());
        int[] pixels = new int[128 * 128];
        screen.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        int green = 0;
        for (int pixel : pixels) {
            green += (pixel & 0xFFFFFF) == 0x00FF00 ? 1 : 0;
        }
        return green;
    }

    /** The colour of a map cell's top-left pixel on the map image. */
    static int minimapPixel(int col, int row) {
        Image minimap = (Image) get(DoomCanvas.class, "MINIMAP_IMAGE");
        int cell = canvas("CELL_PIXELS");
        int[] rgb = new int[1];
        minimap.getRGB(rgb, 0, 1, DoomCanvas.VIEW_X + col * cell, DoomCanvas.VIEW_Y + row * cell, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object get(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field field = DoomCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static byte canvas(String name) {
        return (Byte) get(DoomCanvas.class, name);
    }

    static byte[][] map() {
        return (byte[][]) get(DoomCanvas.class, "MAP_DATA");
    }

    /** From the main menu, starts a game on map 0 (地图一) or another. */
    static void newGame(int map) {
        ProjectB4.goToStateQuietly((byte) 3);
        choose("mainMenuList", 0);
        choose("mapList", map);
    }

    /** New game on 地图一: takes the key, opens the door and steps on the first monster. */
    static void toFirstMonster() {
        newGame(0);
        waitState(8, 1000);
        actions(Canvas.DOWN, 2);
        actions(Canvas.UP, 8);
        waitState(10, 1000);
    }
}
