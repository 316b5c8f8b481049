/*
 * A message screen with one OK command that switches the game to the state stored by showConfirm.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * 只有确认按钮的对话框
 */
class ConfirmAlert extends MessageScreen {
    /**
     * Static, so the last target set through any instance is the one used.
     */
    private static byte pendingTarget;
    ConfirmAlert(){
        addCommand(ProjectB4.okCommand);
    }

    void showConfirm(String title, String text, byte screenID){
	setMessage(title, text);
	pendingTarget = screenID;
    }

    public void commandAction(Command command, Displayable displayable){
        if(command == ProjectB4.okCommand)
            ProjectB4.changeStateSafely(pendingTarget);
    }
}
