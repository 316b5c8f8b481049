package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * ProjectB4
 * 
 */
public class ProjectB4 extends MIDlet implements CommandListener
{
	/**
	 * List of application states.
	 */
	static final byte STATE_INIT = 0;
	static final byte STATE_START = 1;
	static final byte STATE_SPLASH = 2;
	static final byte STATE_MAIN_MENU = 3;
	static final byte STATE_MAP_MENU = 4;
	static final byte STATE_SAVE_MENU = 5;
	static final byte STATE_DRAW_MAP = 6;
	static final byte STATE_OPTIONS_MENU = 7;
	static final byte STATE_MAZE = 8;
	static final byte STATE_MAP = 9;
	static final byte STATE_FIGHT = 10;
	static final byte STATE_OK_BOX = 11;
	static final byte STATE_YES_NO_BOX = 12;
	static final byte STATE_QUIT = 13;
	static final byte STATE_DESTROYED = 14;
	static final byte STATE_PAUSED = 15;
	static final byte STATE_CONFIRM_DELETE = 16;
	static final byte STATE_DELETED = 17;

	/**
	 * the MIDlet.
	 */
	static ProjectB4 instance;

	/**
	 * current application state and the one before.
	 */
	static byte currentState;
	static byte previousState;

	/**
	 * Commands : all of type ITEM, told apart by identity (two 退出 : in the game and in the main menu).
	 */
	static Command OkCommand;
	static Command YesCommand;
	static Command NoCommand;
	static Command BackCommand;
	static Command SelectCommand;
	static Command SaveCommand;
	static Command GameExitCommand;
	static Command MenuExitCommand;

	/**
	 * Lists : main menu, maps, saved game, options.
	 */
	static List mainMenu;
	static List mapMenu;
	static List saveMenu;
	static List optionsMenu;

	/**
	 * message boxes.
	 */
	static COkMessageBox okMessageBox;
	static CYesNoMessageBox yesNoMessageBox;

	/**
	 * the game canvas.
	 */
	static GameEngine gameEngine;

	/**
	 * ProjectB4 constructor : commands, lists, message boxes and game engine.
	 */
	public ProjectB4()
	{
		instance = this;
		OkCommand = new Command("确认", Command.ITEM, 1);
		YesCommand = new Command("是", Command.ITEM, 1);
		NoCommand = new Command("否", Command.ITEM, 1);
		BackCommand = new Command("返回", Command.ITEM, 1);
		SelectCommand = new Command("选择", Command.ITEM, 1);
		SaveCommand = new Command("保存", Command.ITEM, 1);
		GameExitCommand = new Command("退出", Command.ITEM, 1);
		MenuExitCommand = new Command("退出", Command.ITEM, 1);
		okMessageBox = new COkMessageBox();
		yesNoMessageBox = new CYesNoMessageBox();
		optionsMenu = createList("选项", List.EXCLUSIVE, new String[] {"音乐开", "音乐关"}, OkCommand);
		mainMenu = createList("魔宫猎人", List.IMPLICIT, new String[] {"新建游戏", "保存游戏", "游戏选项", "帮助游戏", "关于游戏"}, MenuExitCommand);
		mapMenu = createList("选择地图", List.IMPLICIT, new String[] {"地图一", "地图二", "地图三", "地图四", "地图五"}, BackCommand);
		saveMenu = createList("保存游戏", List.IMPLICIT, new String[] {"读入", "删除"}, BackCommand);
		gameEngine = new GameEngine();
		gameEngine.setCommandListener(this);
	}

	/**
	 * createList : list with its command (and Select, for the IMPLICIT lists).
	 */
	List createList(String title, int type, String[] items, Command command)
	{
		List list = new List(title, type, items, null);
		if(type == List.IMPLICIT)
		{
			list.addCommand(SelectCommand);
		}
		list.addCommand(command);
		list.setCommandListener(this);
		return list;
	}

	/**
	 * showOkMessage : OK message box, then onOkState.
	 */
	static void showOkMessage(String title, String message, byte onOkState)
	{
		okMessageBox.set(title, message, onOkState);
		setApplicationState(STATE_OK_BOX);
	}

	/**
	 * showYesNoMessage : Yes / No message box, then onYesState or onNoState.
	 */
	static void showYesNoMessage(String title, String message, byte onYesState, byte onNoState)
	{
		yesNoMessageBox.set(title, message, onYesState, onNoState);
		setApplicationState(STATE_YES_NO_BOX);
	}

	/**
	 * startApp : first start, or back to the state before the pause.
	 */
	protected void startApp()
	{
		if(currentState == STATE_INIT)
		{
			setApplicationState(STATE_START);
		}
		else if(currentState == STATE_PAUSED)
		{
			setApplicationState(previousState != STATE_INIT ? previousState : STATE_START);
		}
	}

	/**
	 * pauseApp : paused state, keeping the state before in previousState.
	 */
	protected void pauseApp()
	{
		setApplicationState(STATE_PAUSED);
	}

	/**
	 * destroyApp : save the options and quit.
	 */
	protected void destroyApp(boolean unconditional)
	{
		setApplicationState(STATE_QUIT);
	}

	/**
	 * setApplicationState : leave the current state and enter state, if it is another one.
	 * Errors end on the error message box.
	 */
	static void setApplicationState(byte state)
	{
		try
		{
			instance.changeState(state);
		}
		catch(OutOfMemoryError e)
		{
			instance.showOutOfMemory();
		}
		catch(Throwable e)
		{
			instance.showError(e);
		}
	}

	/**
	 * changeState : leaving the maze or the fight removes the game commands and the message,
	 * and stops the fight ; entering a state shows its screen. A message box opened on entering
	 * 16 is shown, but currentState ends as state ; on entering 17 currentState stays the box's.
	 */
	void changeState(byte state)
	{
		if(state == currentState)
		{
			return;
		}
		if(currentState == STATE_MAZE || currentState == STATE_FIGHT)
		{
			gameEngine.removeCommand(SaveCommand);
			gameEngine.removeCommand(GameExitCommand);
			if(currentState == STATE_FIGHT)
			{
				GameEngine.gameEntitiesManager.stop();
			}
			GameEngine.messageVisible = false;
		}
		previousState = currentState;
		Displayable screen = gameEngine;
		switch(state)
		{
			case STATE_START:
				if(!GameEngine.gameThread.isAlive())
				{
					GameEngine.gameThread.start();
				}
				break;
			case STATE_SPLASH:
				GameEngine.messageTick = System.currentTimeMillis();
				break;
			case STATE_MAIN_MENU:
				screen = mainMenu;
				break;
			case STATE_MAP_MENU:
				screen = mapMenu;
				break;
			case STATE_SAVE_MENU:
				screen = saveMenu;
				break;
			case STATE_OPTIONS_MENU:
				screen = optionsMenu;
				break;
			case STATE_FIGHT:
				GameEngine.startFight();
			case STATE_MAZE:
				gameEngine.addCommand(SaveCommand);
				gameEngine.addCommand(GameExitCommand);
				break;
			case STATE_OK_BOX:
				screen = okMessageBox;
				break;
			case STATE_YES_NO_BOX:
				screen = yesNoMessageBox;
				break;
			case STATE_QUIT:
				GameEngine.saveOptions();
			case STATE_DESTROYED:
				notifyDestroyed();
			case STATE_PAUSED:
				screen = null;
				break;
			case STATE_CONFIRM_DELETE:
				showYesNoMessage("确定", "你删除游戏吗?", STATE_DELETED, STATE_SAVE_MENU);
				screen = null;
				break;
			case STATE_DELETED:
				GameEngine.deleteGame();
				showOkMessage("确定", "游戏删除.", STATE_MAIN_MENU);
				// currentState stays the box's : a resume after a pause must not delete again
				return;
		}
		if(screen != null)
		{
			Display.getDisplay(this).setCurrent(screen);
		}
		currentState = state;
	}

	/**
	 * commandAction : handleCommand, errors ending on the error message box.
	 */
	public void commandAction(Command c, Displayable d)
	{
		try
		{
			handleCommand(c);
		}
		catch(OutOfMemoryError e)
		{
			showOutOfMemory();
		}
		catch(Throwable e)
		{
			showError(e);
		}
	}

	/**
	 * handleCommand : by the current state.
	 */
	void handleCommand(Command c)
	{
		boolean select = (c == SelectCommand || c == List.SELECT_COMMAND);
		switch(currentState)
		{
			case STATE_OPTIONS_MENU:
				if(c == OkCommand)
				{
					GameEngine.musicState[1] = (byte)(optionsMenu.getSelectedIndex() == 0 ? 1 : 0);
					setApplicationState(STATE_MAIN_MENU);
				}
				break;
			case STATE_MAIN_MENU:
				if(c == MenuExitCommand)
				{
					setApplicationState(STATE_QUIT);
				}
				else if(select)
				{
					switch(mainMenu.getSelectedIndex())
					{
						case 0:
							setApplicationState(STATE_MAP_MENU);
							break;
						case 1:
							if(GameEngine.gameOptions.gameSaved == 0)
							{
								showOkMessage("警告", "没有保存游戏!", currentState);
							}
							else
							{
								setApplicationState(STATE_SAVE_MENU);
							}
							break;
						case 2:
							setApplicationState(STATE_OPTIONS_MENU);
							break;
						case 3:
							showOkMessage("帮助", "神秘的古堡，诡异\n的迷宫，凶恶的怪\n物不知何时出现，\n拿起你的武器斩妖\n屠魔，运用你的智\n慧，冲出魔宫！\n按键说明：\n上键或2键：前进，\n战斗画面时为跳跃\n下键或8键：后退\n左键或4键：左转\n右键或6键：右转\n中键或5键：地图\n战斗画面时为攻击\n右软键：菜单\n", currentState);
							break;
						case 4:
							showOkMessage("关于", "版本号：1.0\n示例游戏软件\n工作室发行\n客服电话：\n01000000000\n\n", currentState);
							break;
					}
				}
				break;
			case STATE_MAP_MENU:
				if(c == BackCommand)
				{
					setApplicationState(STATE_MAIN_MENU);
				}
				else if(select)
				{
					GameEngine.resetGame();
					setApplicationState(STATE_MAZE);
					GameEngine.loadMap((byte)mapMenu.getSelectedIndex());
				}
				break;
			case STATE_SAVE_MENU:
				if(c == BackCommand)
				{
					setApplicationState(STATE_MAIN_MENU);
				}
				else if(select && saveMenu.getSelectedIndex() == 0)
				{
					GameEngine.loadGame();
				}
				else if(select)
				{
					setApplicationState(STATE_CONFIRM_DELETE);
				}
				break;
			case STATE_MAZE:
			case STATE_FIGHT:
				if(c == GameExitCommand)
				{
					showYesNoMessage("确定", "你要退出游戏吗?", STATE_MAIN_MENU, currentState);
				}
				else if(c == SaveCommand)
				{
					gameEngine.removeCommand(SaveCommand);
					gameEngine.removeCommand(GameExitCommand);
					GameEngine.saveGame();
					showOkMessage("信息", "保存成功.", currentState);
				}
				break;
		}
	}

	/**
	 * showOutOfMemory : fatal error message box, then the end.
	 */
	void showOutOfMemory()
	{
		System.gc();
		try
		{
			showOkMessage("Fatal error", "Not enough memory to perform the current operation.", STATE_DESTROYED);
		}
		catch(Throwable e)
		{
			notifyDestroyed();
		}
	}

	/**
	 * showError : error message box with the error's type and message, then the end.
	 */
	void showError(Throwable t)
	{
		t.printStackTrace();
		System.gc();
		try
		{
			showOkMessage("警告", "An unexpected error of type '" + t.getClass().getName() + "' has occured with message:\n'"
				+ t.getMessage() + "'\nPlease contact the application developer。", STATE_DESTROYED);
		}
		catch(Throwable e)
		{
			notifyDestroyed();
		}
	}
}
