package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The yes/no screen shown in stateAbout. It handles its own commands, since ProjectB4 ignores
 * commands in that state. Only the targets of the latest show are kept.
 */
class InfoForm extends Form implements CommandListener {
    private byte yesState;
    private byte noState;

    /**
     * ProjectB4 creates yesCommand and noCommand before this form.
     */
    InfoForm() {
        super(null);
        addCommand(ProjectB4.yesCommand);
        addCommand(ProjectB4.noCommand);
        setCommandListener(this);
    }

    void show(String title, String message, byte yesState, byte noState) {
        setTitle(title);
        deleteAll();
        append(message);
        this.yesState = yesState;
        this.noState = noState;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == ProjectB4.yesCommand) {
            ProjectB4.goToStateQuietly(this.yesState);
        } else if (command == ProjectB4.noCommand) {
            ProjectB4.goToStateQuietly(this.noState);
        }
    }
}
