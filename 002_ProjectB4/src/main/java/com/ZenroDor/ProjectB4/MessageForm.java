package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Message box with only an OK command, shown in STATE_MESSAGE; OK switches to the state given to
 * the most recent call of showMessage.
 */
class MessageForm extends BaseForm {
    private byte nextState;

    MessageForm() {
        // Relies on ProjectB4 having created okCommand first.
        addCommand(ProjectB4.okCommand);
    }

    void showMessage(String title, String str, byte stateNext) {
        setContent(title, str);
        nextState = stateNext;
    }

    //按下确认后切换到下一个状态
    public void commandAction(Command c, Displayable s) {
        if (c == ProjectB4.okCommand) {
            ProjectB4.switchState(nextState);
        }
    }
}
