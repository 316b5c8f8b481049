package com.ZenroDor.ProjectB4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/** Starts ProjectB4 as MicroEmulator's Headless does and drives it by keys and commands. */
public abstract class GameTest {
	@BeforeClass
	public static void startMidlet() {
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.ZenroDor.ProjectB4.ProjectB4"});
	}

	/** Brings the game to the main menu: past the loading and splash, or by its state machine. */
	static void toMenu() {
		waitUntilNot(ProjectB4.STATE_GAME);
		if (ProjectB4.currentState == ProjectB4.STATE_GAME_TIMED)
			key(Canvas.KEY_NUM0);
		else
			ProjectB4.switchState(ProjectB4.STATE_MAIN_MENU);
		waitFor(ProjectB4.STATE_MAIN_MENU);
	}

	static void waitFor(int state) {
		waitUntil(() -> ProjectB4.currentState == state);
	}

	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out in state " + ProjectB4.currentState, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void waitUntilNot(int state) {
		while (ProjectB4.currentState == state)
			sleep(20);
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

	/** Presses the key of a game action, as many times as given. */
	static void press(int action, int times) {
		for (int k = 0; k < times; k++)
			key(ProjectB4.gameCanvas.getKeyCode(action));
	}

	/** One of ProjectB4's private screens or commands, by field name. */
	static Object get(String name) {
		try {
			java.lang.reflect.Field field = ProjectB4.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void command(String name) {
		ProjectB4.instance.commandAction((Command) get(name), ProjectB4.gameCanvas);
	}

	static void select(String list, int index) {
		List screen = (List) get(list);
		screen.setSelectedIndex(index, true);
		ProjectB4.instance.commandAction(List.SELECT_COMMAND, screen);
	}

	/** The yes/no dialog in its states, else the message box. */
	static BaseForm form() {
		int state = ProjectB4.currentState;
		return (BaseForm) get(state == ProjectB4.STATE_DIALOG || state == ProjectB4.STATE_CONFIRM_DELETE ? "confirmForm" : "messageBox");
	}

	/** Checks the text of the message or dialog shown, then answers it. */
	static void answer(String text, Command c) {
		assertEquals(text, ((StringItem) form().get(0)).getText());
		form().commandAction(c, form());
	}

	/** New game from the main menu on map 0 to 4. */
	static void newGame(int map) {
		select("mainMenu", 0);
		select("mapMenu", map);
	}

	/** From the start (20,20) facing north: the key behind, the door, the potion, the first monster. */
	static void walkToFirstMonster() {
		press(Canvas.DOWN, 2);
		press(Canvas.UP, 8);
		waitFor(ProjectB4.STATE_GAME_SAVE_PROMPT);
	}

	static void assertAt(int x, int y, int facing) {
		assertEquals("x", x, GameCanvas.px);
		assertEquals("y", y, GameCanvas.py);
		assertEquals("facing", facing, GameCanvas.facing);
	}

	/** The canvas as it paints now, one ARGB value a pixel. */
	static int pixel(int x, int y) {
		Image image = Image.createImage(ProjectB4.gameCanvas.getWidth(), ProjectB4.gameCanvas.getHeight());
		ProjectB4.gameCanvas.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
