/*
 * A yes/no form whose answer moves the game to one of two stored states through
 * ProjectB4.switchState.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class ConfirmForm extends BaseForm {
    /**
     * These are static, so the latest showConfirm call sets the targets for every ConfirmForm.
     */
    private static byte yesState;
    private static byte noState;

    ConfirmForm() {
        addCommand(ProjectB4.yesCommand);
        addCommand(ProjectB4.noCommand);
    }

    void showConfirm(String title, String str, byte stateYes, byte stateNo) {
        setContent(title, str);
        yesState = stateYes;
        noState = stateNo;
    }

    //根据按下的命令切换状态
    public void commandAction(Command c, Displayable s) {
        // Any other command is ignored.
        if (c == ProjectB4.yesCommand) {
            ProjectB4.switchState(yesState);
        } else if (c == ProjectB4.noCommand) {
            ProjectB4.switchState(noState);
        }
    }
}
