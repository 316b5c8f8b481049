/*
 * The MIDlet entry point. It builds every command, menu list, form and the game canvas once, then
 * drives all screens through a numbered state machine. applyState runs the leave actions of the
 * current state and the entry actions of the new one, and records the state it left in
 * previousState. goToState always enters; goToStateQuietly acts only when the state changes.
 * commandAction routes each command by currentState to another state or to DoomCanvas game calls.
 * Lifecycle callbacks, out-of-memory and other Throwables are mapped onto states too, with errors
 * shown on the message form with return state 14 (stateDestroyed).
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class ProjectB4 extends MIDlet implements CommandListener {
    public static final byte stateInit = 0;
    public static final byte stateGame = 1;
    public static final byte stateGameTimed = 2;
    public static final byte stateMainMenu = 3;
    public static final byte stateMapSelect = 4;
    public static final byte stateSaveList = 5;
    public static final byte stateResumeGame = 6;
    public static final byte stateOptionsMenu = 7;
    public static final byte statePause = 8;
    public static final byte stateGameRunning = 9;
    public static final byte stateGameMenu = 10;
    public static final byte stateHelp = 11;
    public static final byte stateAbout = 12;
    public static final byte stateQuit = 13;
    public static final byte stateDestroyed = 14;
    public static final byte statePausedApp = 15;
    public static final byte stateConfirmDelete = 16;
    public static final byte stateDeleted = 17;
    public static final String TITLE_ERROR = "Error";
    public static final String TITLE_FATAL = "Fatal error";
    public static final String TITLE_CONFIRM = "Confirm";
    public static final String TITLE_INFO = "Information";
    /**
     * The constructor sets this, and every static helper reaches the display and applyState
     * through it.
     */
    public static ProjectB4 instance;
    /**
     * Volatile because DoomCanvas.run polls it in a loop on the game thread and must see every
     * switch made on the event thread.
     */
    public static volatile byte currentState;
    /**
     * Holds the state left by the latest entry. startApp returns to it after a pause (state 15).
     */
    public static byte previousState;
    /**
     * infoForm is shown through state 12 by showAlertInState; alertForm is shown through state 11
     * by showHelpMessage.
     */
    private static InfoForm infoForm;
    private static AlertForm alertForm;
    public static Command yesCommand;
    public static Command noCommand;
    public static Command okCommand;
    private static Command backCommand;
    private static Command gameExitCommand;
    private static Command menuExitCommand;
    private static Command selectCommand;
    private static Command saveCommand;
    private static List mainMenuList;
    private static List optionsList;
    private static List mapList;
    private static List saveGameList;
    public static DoomCanvas gameCanvas;

    public static void debugLog(String message) {
        System.out.println("Debug------>  " + message);
    }

    public static void debugLogNull(String objectName, Object obj) {
        // Prints "name is null" or "name is not null".
        debugLog(objectName + " is " + (obj != null ? "not " : "") + "null");
    }

    public ProjectB4() {
        instance = this;
        // Command type 8 is Command.ITEM. handleCommand compares commands by identity, so the two
        // exit commands with the same label stay distinct.
        backCommand = new Command("返回", 8, 1);
        gameExitCommand = new Command("退出", 8, 1);
        menuExitCommand = new Command("退出", 8, 1);
        yesCommand = new Command("是", 8, 1);
        noCommand = new Command("否", 8, 1);
        okCommand = new Command("确认", 8, 1);
        selectCommand = new Command("选择", 8, 1);
        saveCommand = new Command("保存", 8, 1);
        infoForm = new InfoForm();
        alertForm = new AlertForm();

        // List type 1 is EXCLUSIVE, so picking an entry only marks it, and okCommand applies the
        // choice.
        optionsList = new List("选项", 1, 
            new String[] { "音乐开", "音乐关" }, 
            null);
        optionsList.addCommand(okCommand);
        optionsList.setCommandListener(this);

        // List type 3 is IMPLICIT, so a selection also fires List.SELECT_COMMAND, which
        // handleCommand accepts just like selectCommand.
        mainMenuList = new List("魔宫猎人", 3, 
            new String[] { "新建游戏", "保存游戏", "游戏选项", "帮助游戏", "关于游戏" }, 
            null);
        mainMenuList.addCommand(selectCommand);
        mainMenuList.addCommand(menuExitCommand);
        mainMenuList.setCommandListener(this);

        mapList = new List("选择地图", 3, 
            new String[] { "地图一", "地图二", "地图三", "地图四", "地图五" }, 
            null);
        mapList.addCommand(selectCommand);
        mapList.addCommand(backCommand);
        mapList.setCommandListener(this);

        saveGameList = new List("保存游戏", 3, 
            new String[] { "读入", "删除" }, 
            null);
        saveGameList.addCommand(selectCommand);
        saveGameList.addCommand(backCommand);
        saveGameList.setCommandListener(this);

        gameCanvas = new DoomCanvas();
        gameCanvas.setCommandListener(this);

        // Forced, so the entry runs even though currentState already starts at 0. State 0 has no
        // entry action; the call only records previousState.
        goToState((byte) 0);
    }

    public static void showAlertInState(String title, String message, byte timeoutType, byte returnState) {
        // The third argument is passed through to InfoForm.show; callers here pass state numbers
        // such as 17 and 3.
        infoForm.show(title, message, timeoutType, returnState);
        // State 12 (stateAbout) displays infoForm. If 12 is already current, the form's content
        // changes but no entry runs.
        goToStateQuietly((byte) 12);
    }

    public static void showAlertInCurrentState(String title, String message, byte timeoutType) {
        // The form returns to whatever state was current when it opened.
        showAlertInState(title, message, timeoutType, currentState);
    }

    public static void showHelpMessage(String title, String message, byte returnState) {
        alertForm.show(title, message, returnState);
        // State 11 (stateHelp) displays alertForm.
        goToStateQuietly((byte) 11);
    }

    public static void showAlert(String title, String message) {
        showHelpMessage(title, message, currentState);
    }

    protected void destroyApp(boolean notify) {
        // State 13 (stateQuit) saves options and then falls through to notifyDestroyed.
        goToStateQuietly((byte) 13);
    }

    protected void pauseApp() {
        // State 15 has no entry action, so entering it only stores the state left in
        // previousState.
        goToStateQuietly((byte) 15);
    }

    protected void startApp() {
        // A first start goes to state 1, which shows the canvas and starts the game thread. A
        // resume after pausing in state 3 goes back to 3; if previousState is 0, it falls back to
        // 1.
        if (currentState == 0) {
            goToStateQuietly((byte) 1);
        } else if (currentState == 15) {
            goToStateQuietly(previousState != 0 ? previousState : (byte) 1);
        }
    }

    static void setDisplay(Displayable displayable) {
        Display.getDisplay(instance).setCurrent(displayable);
    }

    static Displayable getCurrentDisplayable() {
        return Display.getDisplay(instance).getCurrent();
    }

    /**
     * Used only by the constructor. Any error thrown while changing state becomes an on-screen
     * message.
     */
    static void goToState(byte state) {
        try {
            instance.applyState(state, true);
        } catch (OutOfMemoryError e) {
            instance.handleOutOfMemory();
        } catch (Throwable e) {
            instance.handleError(e);
        }
    }

    static void goToStateQuietly(byte state) {
        try {
            instance.applyState(state, false);
        } catch (OutOfMemoryError e) {
            instance.handleOutOfMemory();
        } catch (Throwable e) {
            instance.handleError(e);
        }
    }

    void applyState(byte state, boolean force) {
        // With force true, leave actions are skipped and the entry always runs. With force false
        // and the same state, neither runs, so a repeated quiet call does nothing.
        boolean shouldExit = force ? false : (state != currentState);
        boolean shouldEnter = force ? true : (state != currentState);

        if (shouldExit) {
            // Leave actions read currentState before it is replaced.
            switch (currentState) {
                case statePause:
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    DoomCanvas.MESSAGE_VISIBLE = false;
                    break;
                case stateGameMenu:
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    // This pairs with DoomCanvas.pushScene on entering stateGameMenu.
                    DoomCanvas.updateScene();
                    DoomCanvas.MESSAGE_VISIBLE = false;
                    break;
            }
        }

        if (shouldEnter) {
            // Cases 16 and 17 start a nested transition from inside this switch. After case 16 the
            // assignment at the end still runs, so currentState ends as the state passed in here;
            // case 17 returns before it.
            previousState = currentState;
            switch (state) {
                case stateGame:
                    setDisplay(gameCanvas);
                    // A resume after a pause taken in this state comes back here with the thread
                    // running.
                    if (!DoomCanvas.GAME_THREAD.isAlive()) {
                        DoomCanvas.GAME_THREAD.start();
                    }
                    break;
                case stateGameTimed:
                    setDisplay(gameCanvas);
                    DoomCanvas.MESSAGE_START = System.currentTimeMillis();
                    break;
                case stateMainMenu:
                    setDisplay(mainMenuList);
                    break;
                case stateMapSelect:
                    setDisplay(mapList);
                    break;
                case stateSaveList:
                    setDisplay(saveGameList);
                    break;
                case stateResumeGame:
                    setDisplay(gameCanvas);
                    break;
                case stateOptionsMenu:
                    setDisplay(optionsList);
                    break;
                case stateGameRunning:
                    setDisplay(gameCanvas);
                    break;
                case statePause:
                    // The leave actions for states 8 and 10 take these two commands off the canvas
                    // again.
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    gameCanvas.addCommand(saveCommand);
                    gameCanvas.addCommand(gameExitCommand);
                    setDisplay(gameCanvas);
                    break;
                case stateGameMenu:
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    gameCanvas.addCommand(saveCommand);
                    gameCanvas.addCommand(gameExitCommand);
                    setDisplay(gameCanvas);
                    DoomCanvas.pushScene();
                    break;
                case stateAbout:
                    setDisplay(infoForm);
                    break;
                case stateHelp:
                    setDisplay(alertForm);
                    break;
                case stateQuit:
                    // Falls through, so a quit also calls notifyDestroyed.
                    DoomCanvas.saveOptions();
                case stateDestroyed:
                    notifyDestroyed();
                    break;
                case stateConfirmDelete:
                    showAlertInState("确定", "你删除游戏吗?", (byte) 17, (byte) 5);
                    break;
                case stateDeleted:
                    DoomCanvas.deleteSave();
                    showHelpMessage("确定", "游戏删除.", (byte) 3);
                    // currentState stays the message's, so a pause now resumes the message and
                    // deletes nothing more.
                    return;
            }

            // States 0 and 15, and any number without a case, reach this point with only
            // previousState and currentState changed.
            currentState = state;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            handleCommand(command, displayable);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
        } catch (Throwable e) {
            instance.handleError(e);
        }
    }

    /**
     * Dispatch goes by currentState rather than by the displayable; commands in states not listed
     * are ignored.
     */
    public void handleCommand(Command command, Displayable displayable) {
        byte selectedIndex;
        switch (currentState) {
            case stateOptionsMenu:
                if (command == okCommand) {
                    selectedIndex = (byte) optionsList.getSelectedIndex();
                    if (selectedIndex == 0) {
                        // The first entry sets MUSIC_STATE[1] to 1 and the second sets it to 0.
                        // The flag is printed, then the main menu returns.
                        DoomCanvas.MUSIC_STATE[1] = 1;
                    }
                    if (selectedIndex == 1) {
                        DoomCanvas.MUSIC_STATE[1] = 0;
                    }
                    System.out.println(DoomCanvas.MUSIC_STATE[1] + " dfgsaf  ");
                    goToStateQuietly((byte) 3);
                }
                break;
            case stateMainMenu:
                if (command == menuExitCommand) {
                    goToStateQuietly((byte) 13);
                } else if (command == selectCommand || command == List.SELECT_COMMAND) {
                    // Indexes 0 to 4 match the five menu entries.
                    selectedIndex = (byte) mainMenuList.getSelectedIndex();
                    if (selectedIndex == 0) {
                        goToStateQuietly((byte) 4);
                    } else if (selectedIndex == 1) {
                        // A saveFlag of 0 shows a warning on alertForm, which returns to the main
                        // menu.
                        if (DoomCanvas.OPTIONS.saveFlag == 0) {
                            showAlert("警告", "没有保存游戏!");
                        } else {
                            goToStateQuietly((byte) 5);
                        }
                    } else if (selectedIndex == 2) {
                        goToStateQuietly((byte) 7);
                    } else if (selectedIndex == 3) {
                        showAlert("帮助", "神秘的古堡，诡异\n的迷宫，凶恶的怪\n物不知何时出现，\n拿起你的武器斩妖\n屠魔，运用你的智\n慧，冲出魔宫！\n按键说明：\n上键或2键：前进，\n战斗画面时为跳跃\n下键或8键：后退\n左键或4键：左转\n右键或6键：右转\n中键或5键：地图\n战斗画面时为攻击\n右软键：菜单\n");
                    } else if (selectedIndex == 4) {
                        showAlert("关于", "版本号：1.0\n示例游戏软件\n工作室发行\n客服电话：\n01000000000\n\n");
                    }
                }
                break;
            case stateMapSelect:
                if (command == backCommand) {
                    goToStateQuietly((byte) 3);
                } else if (command == selectCommand || command == List.SELECT_COMMAND) {
                    // The game is reset and the canvas shown with save and exit commands; only
                    // then is the map chosen by list index 0 to 4 loaded.
                    DoomCanvas.resetGame();
                    goToStateQuietly((byte) 8);
                    gameCanvas.loadMap((byte) mapList.getSelectedIndex());
                }
                break;
            case stateSaveList:
                if (command == backCommand) {
                    goToStateQuietly((byte) 3);
                } else if (command == selectCommand || command == List.SELECT_COMMAND) {
                    selectedIndex = (byte) saveGameList.getSelectedIndex();
                    if (selectedIndex == 0) {
                        // Loading does not change state here.
                        DoomCanvas.loadGame();
                    } else if (selectedIndex == 1) {
                        goToStateQuietly((byte) 16);
                    }
                }
                break;
            case statePause:
            case stateGameMenu:
                if (command == gameExitCommand) {
                    // Asks for confirmation on infoForm, with the current pause or menu state as
                    // the return state and 3 as the third argument.
                    showAlertInCurrentState("确定", "你要退出游戏吗?", (byte) 3);
                } else if (command == saveCommand) {
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    // The two commands are off the canvas while saveGame runs and are added back
                    // before the result message appears.
                    DoomCanvas.saveGame();
                    gameCanvas.addCommand(saveCommand);
                    gameCanvas.addCommand(gameExitCommand);
                    showAlert("信息", "保存成功.");
                }
                break;
        }
    }

    void handleOutOfMemory() {
        // Garbage collection runs first so the message form has memory to work with. If showing
        // the message throws, the app ends at once.
        System.gc();
        try {
            showHelpMessage("Fatal error", "Not enough memory to perform the current operation.", (byte) 14);
        } catch (Throwable e) {
            notifyDestroyed();
        }
    }

    void handleError(Throwable throwable) {
        throwable.printStackTrace();
        System.gc();
        try {
            // The message includes the exception's class name and getMessage, which prints as
            // "null" when there is no message.
            showHelpMessage("警告", "An unexpected error of type '" + throwable.getClass().getName() + "' has occured with message:\n'" + throwable.getMessage() + "'\n" + "Please contact the application developer。", (byte) 14);
        } catch (Throwable e) {
            notifyDestroyed();
        }
    }
}
