/*
 * Runs the game's screen flow as a state machine over byte state constants. Every screen change
 * goes through applyState, which first strips the save and exit commands from the canvas when
 * leaving an in-game menu state, then shows the screen for the new state and records the old one
 * in previousState. List and canvas commands and the lifecycle methods call changeStateSafely,
 * which acts only when the state differs, while changeState forces entry. Out-of-memory and other
 * errors on these paths become an alert whose OK ends the MIDlet.
 */
package com.ZenroDor.ProjectB4;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class ProjectB4 extends MIDlet implements CommandListener {

    public static final byte STATE_INIT            = 0; // 初始状态
    public static final byte STATE_NEW_GAME        = 1; // 开始游戏
    public static final byte STATE_GAME_RUN        = 2; // 运行游戏
    public static final byte STATE_MENU            = 3; // 显示主菜单
    public static final byte STATE_MAP_SELECT      = 4; // 显示地图选择菜单
    public static final byte STATE_SAVE_SELECT     = 5; // 显示存读菜单
    public static final byte STATE_RESUME          = 6; // 返回Canvas界面
    public static final byte STATE_OPTIONS         = 7; // 显示选项菜单列表
    public static final byte STATE_GAME_MENU       = 8; // 游戏界面(带保存和退出命令)
    public static final byte STATE_GAME_PLAY       = 9; // 游戏界面
    public static final byte STATE_IN_GAME_MENU    = 10; // 显示游戏菜单面板
    public static final byte STATE_MESSAGE         = 11; // 显示信息面板.
    public static final byte STATE_INFO            = 12; // 显示确认面板
    public static final byte STATE_EXIT            = 13; // 退出游戏
    public static final byte STATE_QUIT            = 14; // 结束MIDlet.
    public static final byte STATE_PAUSED          = 15; // 游戏暂停.
    public static final byte STATE_CONFIRM_DELETE  = 16; // 确认是否删除游戏.
    public static final byte STATE_DELETE_DONE     = 17;// 删除游戏完毕.

    public static final String ERROR_TITLE   = "Error";
    public static final String FATAL_TITLE   = "Fatal error";
    public static final String CONFIRM_TITLE = "Confirm";
    public static final String INFO_TITLE    = "Information";

    /**
     * Set by the constructor; the static helpers reach the Display and applyState through it, so
     * the MIDlet must be constructed before they run.
     */
    public static ProjectB4 instance = null;

    /**
     * previousState is overwritten on every entered state, which lets startApp return to the state
     * that was active before a pause. Volatile, as the game thread's loop reads the state that
     * key and command handlers set.
     */
    public static volatile byte currentState, previousState;
    private static MenuScreen     menuScreen;
    private static ConfirmAlert   messageScreen;

    public static Command yesCommand, noCommand, okCommand;
    private static Command backCommand;
    private static Command exitCommand;
    private static Command quitCommand;
    private static Command selectCommand;
    private static Command saveCommand;


    private static List menuList, optionList, mapList,saveList;
    public static GameCanvas gameCanvas;
    public static void logDebug(String str)
    {

	System.out.println("Debug------>" +"  "+ str);
	    
    }
    /**
     * Prints only whether value is null, not the value itself.
     */
    public static void logValue(String key,Object value)
    {
	logDebug(key + " is " + (value!=null?"not ":"")+"null");
    }
    public ProjectB4(){

        // Initialize the global instance:
        instance = this;
 
      
        backCommand            = new Command("返回", Command.ITEM, 1);
        exitCommand            = new Command("退出", Command.ITEM, 1);
        quitCommand            = new Command("退出", Command.ITEM, 1);
        yesCommand             = new Command("是", Command.ITEM, 1);
        noCommand              = new Command("否", Command.ITEM, 1);
        okCommand              = new Command("确认", Command.ITEM, 1);
        selectCommand          = new Command("选择", Command.ITEM, 1);
        saveCommand            = new Command("保存", Command.ITEM, 1);
      
        // Initialize the game screens and lists:
        menuScreen        = new MenuScreen();
        messageScreen     = new ConfirmAlert();

        
        // An exclusive list sends no command when an item is picked; its choice is read when
        // okCommand arrives.
        optionList      = new List("选项",List.EXCLUSIVE,new String[]{"音乐开","音乐关"},null);
        optionList.addCommand(okCommand);
        optionList.setCommandListener(this);//实现该标记的类，需要提供commandAction（）方法的实现
        
        // An implicit list sends List.SELECT_COMMAND when an item is chosen, which handleCommand
        // accepts like selectCommand; the item order here fixes the index values checked there.
        menuList        = new List("魔宫猎人",List.IMPLICIT,new String[]{"新建游戏","保存游戏","游戏选项","帮助游戏","关于游戏"},null);
        menuList.addCommand(selectCommand);
        menuList.addCommand(quitCommand);
        menuList.setCommandListener(this);

        mapList     = new List("选择地图",List.IMPLICIT,new String[]{"地图一","地图二","地图三","地图四","地图五"},null);
        mapList.addCommand(selectCommand);
        mapList.addCommand(backCommand);
        mapList.setCommandListener(this);

        saveList     = new List("保存游戏",List.IMPLICIT,new String[]{"读入","删除"},null);
        saveList.addCommand(selectCommand);
        saveList.addCommand(backCommand);
        saveList.setCommandListener(this);
        
       // Initialize the game canvas:
        gameCanvas      = new GameCanvas();
        gameCanvas.setCommandListener(this);

        // Forced, because currentState starts at 0, equal to STATE_INIT, so changeStateSafely
        // would do nothing; STATE_INIT has no case and only sets the two state fields.
        changeState(STATE_INIT);
    
    }
    
  
    /**
     * 在确认面板上显示消息, 然后切换到该面板.
     */
    public static void showMessage(String title, String text, byte yesState, byte noState){
        menuScreen.showQuestion(title, text, yesState, noState); //加载消息
        changeStateSafely(STATE_INFO);
    }
    
    
    
    /**
     * 同上, 以当前游戏状态作为最后一个参数.
     */
    public static void showMessage(String title, String text, byte yesState){
        showMessage(title, text, yesState, currentState);
            
    }


    /**
     * 显示警报信息.
     * @param title  the title of the alert to display
     * @param string the string to display
     * @param scrID  the ID of the game screen to be displayed when the OK comand is pressed
     */
    public static void showAlert(String title, String string, byte scrID){
        messageScreen.showConfirm(title, string, scrID);
        changeStateSafely(ProjectB4.STATE_MESSAGE);
    }


     /**
     * 显示一个警报消息.
     */
    public static void showAlert(String title, String string){
	// Passes currentState, so OK returns to the state that was active; after a save in
	// STATE_GAME_MENU that state is entered again and its commands are restored.
	showAlert(title, string,currentState);}
    protected void destroyApp(boolean unconditional){
        changeStateSafely(STATE_EXIT);
    }

    protected void pauseApp(){
        // Entering STATE_PAUSED stores the interrupted state in previousState, which startApp
        // reads.
        changeStateSafely(STATE_PAUSED);
    }

    protected void startApp(){
        // Only a first start and a return from pause act; a pause taken in the init state resumes
        // as a new game.
        if(currentState == STATE_INIT)
            changeStateSafely(STATE_NEW_GAME);
        else if(currentState == STATE_PAUSED)
            changeStateSafely(previousState == STATE_INIT ? STATE_NEW_GAME : previousState);
    }

    static void setDisplayable(Displayable nextDisplayable){
    		Display.getDisplay(instance).setCurrent(nextDisplayable);
    }

    static Displayable getDisplayable(){
        return Display.getDisplay(instance).getCurrent();
    }

    /**
     * Forced entry reruns the target state's setup even when it is already current, and skips the
     * leaving step.
     */
    static void changeState(byte state){
        try{
            instance.applyState(state, true);
        }
        catch(OutOfMemoryError oomEx){
            // A separate branch so the memory message is used instead of the general error alert.
            instance.showOutOfMemory();
        }
        catch(Throwable t){
            instance.showError(t);
        }
    }

    /**
     * Does nothing when state equals currentState.
     */
    static void changeStateSafely(byte state){
        try{
            instance.applyState(state, false);
        }
        catch(OutOfMemoryError oomEx){
            instance.showOutOfMemory();
        }
        catch(Throwable t){
            instance.showError(t);
        }
    }

    /**
     * 运行游戏状态改变时执行的代码
     */
    void applyState(byte state, boolean forcedChange) {		
		boolean leaving, entering;
		if (forcedChange) {
			leaving = false;
			entering = true;
		} else {
			// Leaving and entering happen together, and only on a real change.
			leaving = state != currentState;
			entering = leaving;
		} 
		if (leaving) {
			// 离开旧状态时移除游戏画面上的命令.
			switch (currentState) {
			case STATE_GAME_MENU:
				gameCanvas.removeCommand(saveCommand);
				gameCanvas.removeCommand(exitCommand);
				// Leaving either in-game menu state hides the canvas message; only
				// STATE_IN_GAME_MENU also calls GameCanvas.tickScene.
				GameCanvas.messageVisible=false;
				break;
			case STATE_IN_GAME_MENU:
				gameCanvas.removeCommand(saveCommand);
				gameCanvas.removeCommand(exitCommand);
				GameCanvas.tickScene();
				GameCanvas.messageVisible=false;
				break;
			}
		}
		if (entering){
			previousState = currentState;
			switch (state){
			case STATE_NEW_GAME:// 开始新游戏
				setDisplayable(gameCanvas);
				// A resume after a pause taken in this state comes back here with the thread running.
				if (!GameCanvas.gameThread.isAlive())
					GameCanvas.gameThread.start();
				break;
			case STATE_GAME_RUN://继续原游戏。
				setDisplayable(gameCanvas);
				GameCanvas.messageStartTime=System.currentTimeMillis();
				break;
			case STATE_MENU:
				setDisplayable(menuList);//设置为显示当前的menuList
				break;
			case STATE_MAP_SELECT:
				setDisplayable(mapList);
				break;
			case STATE_SAVE_SELECT:
				setDisplayable(saveList);
				break;
			case STATE_RESUME://
				setDisplayable(gameCanvas);
				break;
			case STATE_OPTIONS:
				setDisplayable(optionList);
				break;
			case STATE_GAME_MENU:
				// Removing before adding leaves each command on the canvas exactly once.
				gameCanvas.removeCommand(saveCommand);
				gameCanvas.removeCommand(exitCommand);
				gameCanvas.addCommand(saveCommand);
				gameCanvas.addCommand(exitCommand);
				setDisplayable(gameCanvas);
				break;
			case STATE_GAME_PLAY:
				setDisplayable(gameCanvas);
				break;
			case STATE_IN_GAME_MENU:
				gameCanvas.removeCommand(saveCommand);
				gameCanvas.removeCommand(exitCommand);
				gameCanvas.addCommand(saveCommand);
				gameCanvas.addCommand(exitCommand);
				setDisplayable(gameCanvas);
				// Unlike STATE_GAME_MENU, this state also calls GameCanvas.showCurrentScene after
				// the canvas is shown.
				GameCanvas.showCurrentScene();
				break;
			case STATE_MESSAGE: 
				setDisplayable(messageScreen);
				break;
			case STATE_INFO:
				setDisplayable(menuScreen);
				break;
			case STATE_EXIT:
				// No break: after saving options, exit falls through to STATE_QUIT and destroys
				// the MIDlet.
				GameCanvas.saveOptions();
			case STATE_QUIT:
				notifyDestroyed();
				break;
			case STATE_CONFIRM_DELETE:
				// Yes on the question screen leads to STATE_DELETE_DONE, no back to
				// STATE_SAVE_SELECT.
				showMessage("确定","你删除游戏吗?", STATE_DELETE_DONE,STATE_SAVE_SELECT);

				break;
			case STATE_DELETE_DONE:// 选择了删除游戏。
				
				// Save data is cleared on entry, before the alert appears.
				GameCanvas.clearSaveData();
				showAlert("确定", "游戏删除.", STATE_MENU);
				// currentState stays the alert's, so a pause now resumes the alert and deletes
				// nothing more.
				return;
			}
			// Assigned after the switch, so a nested state change made inside a case (showMessage)
			// still ends with currentState equal to state.
			currentState = state;
		}
	}
    
    public void commandAction(Command command, Displayable displayable){
        // Any Throwable is caught here, so a failing command shows an alert instead of escaping to
        // the platform.
        try{
	    
            handleCommand(command, displayable);
        }
        catch(OutOfMemoryError oomEx){
            showOutOfMemory();
        }
        catch(Throwable t){
            instance.showError(t);
        }
    }
    
    /**
     * Declares IOException so loading failures reach commandAction, which turns them into the
     * error alert.
     */
    public void handleCommand(Command c, Displayable d) throws IOException{
		// Commands are interpreted by currentState, not by which Displayable sent them; states
		// without a case here ignore commands sent to this listener.
		switch (currentState) {
		case STATE_MENU: // 主菜单命令处理.
			if (c == quitCommand) {
				changeStateSafely(STATE_EXIT);// 退出游戏。
			} 
			else if (c == selectCommand|| c == List.SELECT_COMMAND)// 选择菜单项.
			{
				byte index = (byte) menuList.getSelectedIndex();//读取选择项
				if (index == 0) {
					changeStateSafely(STATE_MAP_SELECT);
				} else if (index ==1) {
					// With no saved game the alert is shown instead and the save list is not
					// opened.
					if (GameCanvas.options.savedGame == 0) {
						showAlert("警告", "没有保存游戏!");
						
						break;
					}
					changeStateSafely(ProjectB4.STATE_SAVE_SELECT);

				}
				else if (index == 2) {
					changeStateSafely(STATE_OPTIONS);
				} 
				else if (index == 3) {
					showAlert("帮助",
						"神秘的古堡，诡异\n的迷宫，凶恶的怪\n物不知何时出现，\n拿起你的武器斩妖\n屠魔，运用你的智\n慧，冲出魔宫！\n按键说明：\n上键或2键：前进，\n战斗画面时为跳跃\n下键或8键：后退\n左键或4键：左转\n右键或6键：右转\n中键或5键：地图\n战斗画面时为攻击\n右软键：菜单\n");
				}
				else if(index==4) {
					showAlert("关于","版本号：1.0\n示例游戏工作室\n发行\n客服电话：\n00000000000\n\n");
					}
			}

			break;
		case STATE_MAP_SELECT:
			if (c == backCommand) {
				changeStateSafely(STATE_MENU);
			} 
			else if (c == selectCommand|| c == List.SELECT_COMMAND){
				byte index = (byte) mapList.getSelectedIndex();// 读取选择项
				// The game is reset and the state switched before the tiles and the chosen map,
				// index 0 to 4, are loaded.
				GameCanvas.resetGame();
				changeStateSafely(ProjectB4.STATE_GAME_MENU);
				GameCanvas.loadTileImages();
				gameCanvas.loadMap(index);
			}
			break;
		case STATE_SAVE_SELECT:// 存读菜单
			if (c == backCommand) {
				changeStateSafely(STATE_MENU);
			} 
			else if (c == selectCommand|| c == List.SELECT_COMMAND)// 选择command.
			{
				byte index = (byte) saveList.getSelectedIndex();// 读取选择项
				if (index == 0) {
					// Loading changes no state here; index 1 asks for confirmation before
					// deleting.
					GameCanvas.loadGame();
				} else if (index == 1) {
					changeStateSafely(STATE_CONFIRM_DELETE);
				}

			}
			break;

		case STATE_OPTIONS:

			// Only okCommand applies the choice; musicState[1] holds the music flag, 1 for on and 0
			// for off.
			if (c == okCommand) {
				byte index=(byte)optionList.getSelectedIndex();
				if(index==0){
					GameCanvas.musicState[1]=1;
				}
				if(index==1){
					GameCanvas.musicState[1]=0;
				}
			    System.out.println(GameCanvas.musicState[1]+" "+ "dfgsaf"+"  ");
			    changeStateSafely(STATE_MENU);
			}
		

			break;
		case STATE_GAME_MENU:
		case STATE_IN_GAME_MENU:
			
			if (c == exitCommand) {
				// 确认后, ConfirmAlert 将切换到 STATE_MENU.
				showAlert("确定", "你要退出游戏吗?",ProjectB4.STATE_MENU);
			} 
			else if (c == saveCommand) {
				// The canvas shows neither command while saveGame runs; both are added back
				// afterward.
				ProjectB4.gameCanvas.removeCommand(saveCommand);
				ProjectB4.gameCanvas.removeCommand(exitCommand);
				GameCanvas.saveGame();
				ProjectB4.gameCanvas.addCommand(saveCommand);
				ProjectB4.gameCanvas.addCommand(exitCommand);
				showAlert("信息","保存成功.");
			}
			break;

		}

	}
    
    void showOutOfMemory(){
        // Collects garbage first so building the alert has a chance to succeed; if showing it
        // fails anyway, the MIDlet is destroyed.
        System.gc();
        try{
            showAlert(FATAL_TITLE, "Not enough memory to perform the current operation.", STATE_QUIT);
        }
        catch(Throwable t){
            notifyDestroyed();
        }
    }

    void showError(Throwable t){
        t.printStackTrace();
        System.gc();
        try{
            // Only the exception's class name goes into the text; OK leads to STATE_QUIT.
            showAlert("警告", new StringBuffer().append("An unexpected error of type '").append(t.getClass().getName()).append("").toString(), STATE_QUIT);
        }
        catch(Throwable t2){
            notifyDestroyed();
        }
    }
}
