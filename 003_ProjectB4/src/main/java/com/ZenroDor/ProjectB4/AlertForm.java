package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The OK screen shown in stateHelp. It handles its own command, since ProjectB4 ignores commands
 * in that state. Only the return state of the latest show is kept.
 */
class AlertForm extends Form implements CommandListener {
    private byte returnState;

    /**
     * ProjectB4 creates okCommand before this form.
     */
    AlertForm() {
        super(null);
        addCommand(ProjectB4.okCommand);
        setCommandListener(this);
    }

    void show(String title, String message, byte returnState) {
        setTitle(title);
        deleteAll();
        append(message);
        this.returnState = returnState;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == ProjectB4.okCommand) {
            ProjectB4.goToStateQuietly(this.returnState);
        }
    }
}
