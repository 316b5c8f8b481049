/*
 * A MIDlet that drives the game through a byte state machine in which each menu, dialog and canvas
 * screen is a state. setState and switchState call changeState, which runs exit actions for the
 * old state, then entry actions that show a screen or do work, and finally records currentState.
 * Commands from the menus and the game canvas arrive at commandAction, which dispatches on
 * currentState in handleCommand. The confirm and message forms are given the states to move to
 * next. Any exception thrown during a state change or command is caught and shown as a message
 * leading to STATE_EXIT.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class ProjectB4 extends MIDlet implements CommandListener {
    public static void debug(String msg) {
        System.out.println("Debug------>  "+msg);
    }
    public static void debug(String variableName, Object object) {
        // Reports only whether object is null, for example "x is not null". It never prints the
        // value itself.
        debug(variableName + " is " + (object != null ? "not " : "") + "null");
    }

    //游戏状态定义
    public static final byte STATE_START = 0;                //游戏未开始
    /**
     * STATE_GAME and STATE_GAME_TIMED both show the canvas. The first also starts
     * GameCanvas.thread, and the second stamps GameCanvas.shownSince.
     */
    public static final byte STATE_GAME = 1;
    public static final byte STATE_GAME_TIMED = 2;
    public static final byte STATE_MAIN_MENU = 3;          //主菜单
    public static final byte STATE_MAP_SELECT = 4;         //选择地图
    public static final byte STATE_LOAD_GAME = 5;             //保存的游戏
    public static final byte STATE_GAME_RESUME = 6;
    public static final byte STATE_OPTIONS = 7;              //选项
    public static final byte STATE_GAME_SAVE = 8;
    public static final byte STATE_GAME_PLAY = 9;
    public static final byte STATE_GAME_SAVE_PROMPT = 10;
    public static final byte STATE_MESSAGE = 11;            //信息框
    public static final byte STATE_DIALOG = 12;              //对话框
    public static final byte STATE_DESTROY = 13; //程序销毁
    public static final byte STATE_EXIT = 14;               //游戏退出
    public static final byte STATE_PAUSE = 15;             //暂停
    public static final byte STATE_CONFIRM_DELETE = 16;            //是否确认删除
    public static final byte STATE_DELETED = 17;             //游戏已经删除

    public static final String TITLE_ERROR = "Error";
    public static final String TITLE_FATAL = "Fatal error";
    public static final String TITLE_CONFIRM = "Confirm";
    public static final String TITLE_INFO = "Information";

    /**
     * Set by the constructor. The static helpers reach the Display and changeState through it, so
     * the MIDlet must be built before any of them are called.
     */
    public static ProjectB4 instance;
    /**
     * currentState is written only at the end of an entry in changeState. previousState is the
     * value it held just before that entry, and startApp uses it to resume after a pause.
     */
    public static byte currentState;
    public static byte previousState;

    //对话框屏幕
    private static ConfirmForm confirmForm;
    //通知对话框屏幕
    private static MessageForm messageBox;

    public static Command yesCommand;
    public static Command noCommand;
    public static Command okCommand;
    private static Command backCommand;
    /**
     * gameExitCommand and menuExitCommand share a label but are distinct objects. This lets
     * handleCommand tell the in-game exit, which asks for confirmation, from the menu exit, which
     * destroys the app.
     */
    private static Command gameExitCommand;
    private static Command menuExitCommand;
    private static Command selectCommand;
    private static Command saveCommand;

    //主菜单
    private static List mainMenu;
    private static List optionsMenu;
    private static List mapMenu;
    private static List saveMenu;

    //游戏Canvas
    public static GameCanvas gameCanvas;

    //构造方法
    public ProjectB4() {
        instance = this;
        //创建命令
        backCommand = new Command("返回", Command.ITEM, 1);
        gameExitCommand = new Command("退出", Command.ITEM, 1);
        menuExitCommand = new Command("退出", Command.ITEM, 1);
        // These must exist before ConfirmForm is constructed below, because its constructor adds
        // yesCommand and noCommand to itself.
        yesCommand = new Command("是", Command.ITEM, 1);
        noCommand = new Command("否", Command.ITEM, 1);
        okCommand = new Command("确认", Command.ITEM, 1);
        selectCommand = new Command("选择", Command.ITEM, 1);
        saveCommand = new Command("保存", Command.ITEM, 1);

        //创建屏幕
        confirmForm = new ConfirmForm();
        messageBox = new MessageForm();

        //创建菜单
        optionsMenu = new List("选项", List.EXCLUSIVE, new String[]{"音乐开", "音乐关"}, null);
        // The options list is EXCLUSIVE, so a choice takes effect only when okCommand is pressed.
        // The IMPLICIT lists below fire List.SELECT_COMMAND on selection, which handleCommand
        // treats the same as selectCommand.
        optionsMenu.addCommand(okCommand);
        optionsMenu.setCommandListener(this);
        mainMenu = new List("魔宫猎人", List.IMPLICIT, new String[]{"新建游戏", "保存游戏", "游戏选项", "帮助游戏", "关于游戏"}, null);
        mainMenu.addCommand(selectCommand);
        mainMenu.addCommand(menuExitCommand);
        mainMenu.setCommandListener(this);
        mapMenu = new List("选择地图", List.IMPLICIT, new String[]{"地图一", "地图二", "地图三", "地图四", "地图五"}, null);
        mapMenu.addCommand(selectCommand);
        mapMenu.addCommand(backCommand);
        mapMenu.setCommandListener(this);
        saveMenu = new List("保存游戏", List.IMPLICIT, new String[]{"读入", "删除"}, null);
        saveMenu.addCommand(selectCommand);
        saveMenu.addCommand(backCommand);
        saveMenu.setCommandListener(this);

        //创建游戏
        gameCanvas = new GameCanvas();
        // The canvas reports its commands to this MIDlet, so save and exit pressed during play
        // reach handleCommand.
        gameCanvas.setCommandListener(this);

        //前往启始状态
        setState(STATE_START);
    }
    
    public static void showConfirm(String title, String text, byte stateYes, byte stateNo) {
        // Loads the text and targets into the form before STATE_DIALOG shows it. Yes or no later
        // calls switchState with stateYes or stateNo.
        confirmForm.showConfirm(title, text, stateYes, stateNo);
        switchState(STATE_DIALOG);
    }

    public static void showConfirm(String title, String text, byte stateYes) {
        // Declining returns to the state the dialog was opened from. For example, exiting from
        // STATE_GAME_SAVE and answering no re-enters STATE_GAME_SAVE.
        showConfirm(title, text, stateYes, currentState);
    }

    public static void showMessage(String title, String text, byte stateNext) {
        messageBox.showMessage(title, text, stateNext);
        switchState(STATE_MESSAGE);
    }

    public static void showMessage(String title, String text) {
        // Closing the message leads back to the state that was current when it was opened.
        showMessage(title, text, currentState);
    }

    //MIDlet.destroyApp(boolean)
    protected void destroyApp(boolean cond) {
        // Runs GameCanvas.saveOptions() and then notifyDestroyed, through the STATE_DESTROY fall-through.
        switchState(STATE_DESTROY);
    }

    //MIDlet.pauseApp()
    protected void pauseApp() {
        // Entering STATE_PAUSE records the interrupted state in previousState. If the app is
        // already paused, the call does nothing.
        switchState(STATE_PAUSE);
    }

    //MIDlet.startApp()
    protected void startApp() {
        //前往游戏或者上个状态
        if (currentState == STATE_START) {
            // The first start enters STATE_GAME. A resume from STATE_PAUSE returns to the state
            // before the pause, or to STATE_GAME if that was STATE_START. Any other current state
            // leaves the screen unchanged.
            switchState(STATE_GAME);
        } else if (currentState == STATE_PAUSE) {
            switchState(previousState != STATE_START ? previousState : STATE_GAME);
        }
    }

    static void showScreen(Displayable screen) {
            Display.getDisplay(instance).setCurrent(screen);
    }

    static Displayable getCurrentScreen() {
        return Display.getDisplay(instance).getCurrent();
    }

    //游戏状态管理
    static void setState(byte state) {
        try {
            // Forced change: skips the exit actions and always runs the entry, even when state
            // equals currentState, as for the initial STATE_START.
            instance.changeState(state, true);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught before Throwable so that it gets the short fatal message
            // instead of the generic error report.
            instance.handleOutOfMemory();
        } catch (Throwable e) {
            instance.handleError(e);
        }
    }

    static void switchState(byte state) {
        try {
            // Unforced change: nothing happens when state already equals currentState.
            instance.changeState(state, false);
        } catch (OutOfMemoryError e) {
            instance.handleOutOfMemory();
        } catch (Throwable e) {
            instance.handleError(e);
        }
    }

    void changeState(byte state, boolean forceChange) {
        boolean exitState, enterState;

        // The forced path enters without exiting. On the normal path, exit and entry both run only
        // on a real change of state.
        if (forceChange) {
            exitState = false;
            enterState = true;
        } else {
            enterState = exitState = (state != currentState);
        }


        if (exitState) {
            //离开状态
            switch (currentState) {
                // Leaving a game state strips save and exit from the canvas and clears
                // GameCanvas.messageShown. STATE_GAME_SAVE_PROMPT also calls
                // GameCanvas.leaveFight, which pairs with enterFight on entry.
                case STATE_GAME_SAVE:
                    //删除游戏命令
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    GameCanvas.messageShown = false;
                    break;
                case STATE_GAME_SAVE_PROMPT:
                    //删除游戏命令
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    GameCanvas.leaveFight();
                    GameCanvas.messageShown = false;
                    break;
                default:
                    break;
            }
        }

        if (enterState) {
            //进入状态
            previousState = currentState;

            switch (state) {
                case STATE_GAME:
                    showScreen(gameCanvas);
                    // The isAlive check stops later entries into STATE_GAME from starting the same
                    // thread a second time.
                    if (!GameCanvas.thread.isAlive()) GameCanvas.thread.start();//开始播放音乐
                    break;

                case STATE_GAME_TIMED:
                    showScreen(gameCanvas);
                    // Records in milliseconds when the canvas was shown.
                    GameCanvas.shownSince = System.currentTimeMillis();
                    break;

                case STATE_MAIN_MENU:
                    showScreen(mainMenu);
                    break;

                case STATE_MAP_SELECT:
                    showScreen(mapMenu);
                    break;

                case STATE_LOAD_GAME:
                    showScreen(saveMenu);
                    break;

                case STATE_GAME_RESUME:
                    showScreen(gameCanvas);
                    break;

                case STATE_OPTIONS:
                    showScreen(optionsMenu);
                    break;

                case STATE_GAME_SAVE:
                    // Removing then re-adding leaves the canvas with exactly these two commands,
                    // save before exit, whatever it held before.
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    gameCanvas.addCommand(saveCommand);
                    gameCanvas.addCommand(gameExitCommand);
                    showScreen(gameCanvas);
                    break;

                case STATE_GAME_PLAY:
                    showScreen(gameCanvas);
                    break;

                case STATE_GAME_SAVE_PROMPT:
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    gameCanvas.addCommand(saveCommand);
                    gameCanvas.addCommand(gameExitCommand);
                    showScreen(gameCanvas);
                    // The canvas is made current before GameCanvas.enterFight runs.
                    GameCanvas.enterFight();
                    break;

                case STATE_MESSAGE:
                    showScreen(messageBox);
                    break;

                case STATE_DIALOG:
                    showScreen(confirmForm);
                    break;

                case STATE_DESTROY:
                    // No break here, so options are saved and execution continues into
                    // notifyDestroyed. STATE_EXIT, the target of the error messages, ends the app
                    // without saving.
                    GameCanvas.saveOptions();
                case STATE_EXIT:
                    notifyDestroyed();
                    break;

                case STATE_CONFIRM_DELETE:
                    // Yes leads to STATE_DELETED, and no goes back to the saved-game list.
                    showConfirm("确定", "你删除游戏吗?", STATE_DELETED, STATE_LOAD_GAME);
                    break;

                case STATE_DELETED:
                    // The game is deleted first, then the message is shown, and closing it leads
                    // to the main menu.
                    GameCanvas.deleteGame();
                    showMessage("确定", "游戏删除.", STATE_MAIN_MENU);
                    // Leaves currentState at STATE_MESSAGE, so a pause and resume shows the message
                    // again instead of deleting again.
                    return;

                default:
                    break;
            }

            // A nested showConfirm call during entry has already set currentState to STATE_DIALOG;
            // this overwrites it with state.
            currentState = state;
        }
    }

    //Command事件监听
    public void commandAction(Command c, Displayable d) {
        try {
            handleCommand(c, d);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
        } catch (Throwable e) {
            instance.handleError(e);
        }
    }

    public void handleCommand(Command c, Displayable d) {
        byte option;

        // Dispatches on currentState rather than on d, so a command counts only if it arrives
        // while its screen's state is current. Commands arriving in any other state are ignored.
        switch (currentState) {
            case STATE_MAIN_MENU:
                if (c == menuExitCommand) {
                    switchState(STATE_DESTROY);
                } else if (c == selectCommand || c == List.SELECT_COMMAND) {
                    // The indices follow the mainMenu items: 0 new game, 1 saved games, 2 options,
                    // 3 help, 4 about.
                    option = (byte) mainMenu.getSelectedIndex();
                    if (option == 0) {
                        switchState(STATE_MAP_SELECT);
                    } else if (option == 1) {
                        // saved equal to 0 means there is no saved game. In that case a warning is
                        // shown instead of the saved-game list, and it returns to the main menu
                        // when closed.
                        if (GameCanvas.saveData.saved == 0) {
                            showMessage("警告", "没有保存游戏!");
                        } else {
                            switchState(STATE_LOAD_GAME);
                        }
                    } else if (option == 2) {
                        switchState(STATE_OPTIONS);
                    } else if (option == 3) {
                        // Help and about pass no next state, so closing them returns to
                        // STATE_MAIN_MENU.
                        showMessage("帮助", "神秘的古堡，诡异\n的迷宫，凶恶的怪\n物不知何时出现，\n拿起你的武器斩妖\n屠魔，运用你的智\n慧，冲出魔宫！\n按键说明：\n上键或2键：前进，\n战斗画面时为跳跃\n下键或8键：后退\n左键或4键：左转\n右键或6键：右转\n中键或5键：地图\n战斗画面时为攻击\n右软键：菜单\n");
                    } else if (option == 4) {
                        showMessage("关于", "版本号：1.0\n示例互动娱乐\n工作室发行\n客服电话：\n00000000000\n\n");
                    }
                }
                break;

            case STATE_MAP_SELECT:
                if (c == backCommand) {
                    switchState(STATE_MAIN_MENU);
                } else if (c == selectCommand || c == List.SELECT_COMMAND) {
                    // GameCanvas.newGame() runs before the state switch and int_ after it, receiving the chosen
                    // map index 0 to 4.
                    GameCanvas.newGame();
                    switchState(STATE_GAME_SAVE);
                    gameCanvas.int_((byte) mapMenu.getSelectedIndex());
                }
                break;

            case STATE_LOAD_GAME:
                if (c == backCommand) {
                    switchState(STATE_MAIN_MENU);
                } else if (c == selectCommand || c == List.SELECT_COMMAND) {
                    option = (byte) saveMenu.getSelectedIndex();
                    if (option == 0) {
                        // No state switch follows loadGame here.
                        GameCanvas.loadGame();
                    } else if (option == 1) {
                        switchState(STATE_CONFIRM_DELETE);
                    }
                }
                break;

            case STATE_OPTIONS:
                if (c == okCommand) {
                    option = (byte) optionsMenu.getSelectedIndex();
                    // Option 0 stores 1 and option 1 stores 0 in GameCanvas.musicState[1].
                    if (option == 0) GameCanvas.musicState[1] = 1;
                    if (option == 1) GameCanvas.musicState[1] = 0;
                    System.out.println(GameCanvas.musicState[1] + " dfgsaf  ");
                    switchState(STATE_MAIN_MENU);
                }
                break;

            case STATE_GAME_SAVE:
            case STATE_GAME_SAVE_PROMPT:
                if (c == gameExitCommand) {
                    // Yes goes to the main menu. No re-enters this game state from STATE_DIALOG,
                    // which puts the canvas commands back.
                    showConfirm("确定", "你要退出游戏吗?", STATE_MAIN_MENU);
                } else if (c == saveCommand) {
                    // The commands are off the canvas while GameCanvas.saveGame() runs and are put back in the
                    // same order afterwards.
                    gameCanvas.removeCommand(saveCommand);
                    gameCanvas.removeCommand(gameExitCommand);
                    GameCanvas.saveGame();
                    gameCanvas.addCommand(saveCommand);
                    gameCanvas.addCommand(gameExitCommand);
                    // The success message returns to the game state it was opened from.
                    showMessage("信息", "保存成功.");
                }
                break;
        }
    }

    //处理内存不足
    void handleOutOfMemory() {
        // Collects garbage first to make room for building the message. If showing the message
        // fails as well, the MIDlet ends at once.
        System.gc();
        try {
            showMessage(TITLE_FATAL, "Not enough memory to perform the current operation.", STATE_EXIT);
        } catch (Throwable e) {
            notifyDestroyed();
        }
    }

    //——显示错误信息
    void handleError(Throwable e) {
        // The message shows the exception's class name and text and leads to STATE_EXIT.
        e.printStackTrace();
        System.gc();
        try {
            showMessage("警告",
                    "An unexpected error of type '" + e.getClass().getName()
                            + "' has occured with message:\n'" + e.getMessage()
                            + "'\nPlease contact the application developer at:\n" + "developer@mail.example",
                    STATE_EXIT);
        } catch (Throwable e2) {
            notifyDestroyed();
        }
    }

}
