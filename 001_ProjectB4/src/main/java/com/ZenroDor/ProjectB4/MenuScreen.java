/*
 * Asks a yes/no question and moves the game to the state tied to the chosen answer; showQuestion
 * sets the text and both target states, which commandAction later passes to
 * ProjectB4.changeStateSafely.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * 带"是"和"否"按钮的确认面板
 */
class MenuScreen extends MessageScreen {
    /**
     * Both are 0 until showQuestion first runs.
     */
    private byte yesState, noState;

    MenuScreen(){
        addCommand(ProjectB4.yesCommand);
        addCommand(ProjectB4.noCommand);
    }

    void showQuestion(String title, String text, byte yesState, byte noState){
        setMessage(title, text);
        this.yesState = yesState;
        this.noState = noState;
    }

    /**
     * Any other command is ignored.
     */
    public void commandAction(Command command, Displayable displayable){
        if(command == ProjectB4.yesCommand)
            ProjectB4.changeStateSafely(yesState);
        else if(command == ProjectB4.noCommand)
            ProjectB4.changeStateSafely(noState);
    }
}
