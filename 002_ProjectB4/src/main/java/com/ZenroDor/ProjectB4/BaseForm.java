/*
 * An untitled Form that handles its own commands and can replace all of its items with one string
 * under a new title.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

abstract class BaseForm extends Form implements CommandListener {
    BaseForm() {
        super(null);
        setCommandListener(this);
    }

    void setContent(String title, String str) {
        setTitle(title);
        while (size() > 0) delete(0);

        append(str);
    }
    public abstract void commandAction(Command c, Displayable d);
}
