package com.ZenroDor.ProjectB4;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts ProjectB4 as MicroEmulator's Headless does (one start per test class), and drives it.
 */
public abstract class GameTest
{
	static GameEngine engine;

	@BeforeClass
	public static void startGame() throws InterruptedException
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.ZenroDor.ProjectB4.ProjectB4"});
		engine = ProjectB4.gameEngine;
		waitFor(ProjectB4.STATE_SPLASH);
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean())
		{
			assertTrue(what + ", in state " + ProjectB4.currentState, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void waitFor(int state) throws InterruptedException
	{
		await("waiting for state " + state, () -> ProjectB4.currentState == state);
	}

	static Displayable shown()
	{
		return Display.getDisplay(ProjectB4.instance).getCurrent();
	}

	static void waitShown(Displayable screen) throws InterruptedException
	{
		await("waiting for " + screen, () -> shown() == screen);
	}

	static void command(Command c)
	{
		ProjectB4.instance.commandAction(c, shown());
	}

	static void choose(List list, int index) throws InterruptedException
	{
		waitShown(list);
		list.setSelectedIndex(index, true);
		command(List.SELECT_COMMAND);
	}

	static void key(int action, int times)
	{
		for(int i = 0; i < times; i++)
		{
			engine.keyPressed(engine.getKeyCode(action));
		}
	}

	/** The OK box's text, then OK. */
	static String ok() throws InterruptedException
	{
		waitShown(ProjectB4.okMessageBox);
		String text = ((StringItem)ProjectB4.okMessageBox.get(0)).getText();
		ProjectB4.okMessageBox.commandAction(ProjectB4.OkCommand, null);
		return text;
	}

	/** Yes or No on the Yes / No box. */
	static void answer(boolean yes) throws InterruptedException
	{
		waitShown(ProjectB4.yesNoMessageBox);
		ProjectB4.yesNoMessageBox.commandAction(yes ? ProjectB4.YesCommand : ProjectB4.NoCommand, null);
	}

	/** From the splash or the menu, a new game on map index (state 8 at (20,20) facing north). */
	static void newGame(int map) throws InterruptedException
	{
		if(ProjectB4.currentState == ProjectB4.STATE_SPLASH)
		{
			key(Canvas.FIRE, 1);
		}
		choose(ProjectB4.mainMenu, 0);
		choose(ProjectB4.mapMenu, map);
	}

	/** From the start of a map : key, door, potion, to the monster of cell 4 at (20,14). */
	static void toFirstMonster() throws InterruptedException
	{
		key(Canvas.DOWN, 2);
		key(Canvas.UP, 8);
		waitFor(ProjectB4.STATE_FIGHT);
	}

	/** True if the canvas paints colour in the rectangle (x, y, w, h). */
	static boolean shows(int colour, int x, int y, int w, int h)
	{
		Image image = Image.createImage(GameEngine.SCREEN_WIDTH, GameEngine.SCREEN_HEIGHT);
		engine.paint(image.getGraphics());
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, x, y, w, h);
		for(int i = 0; i < rgb.length; i++)
		{
			if((rgb[i] & 0xffffff) == colour)
			{
				return true;
			}
		}
		return false;
	}
}
