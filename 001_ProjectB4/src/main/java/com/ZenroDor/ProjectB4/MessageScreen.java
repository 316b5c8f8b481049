package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * 带文字的面板, 由子类处理自己的命令.
 */
abstract class MessageScreen extends Form implements CommandListener {
    MessageScreen(){
        super(null);
        setCommandListener(this);
    }

    /**
     * Replaces the title and all earlier text, so the one screen can be reused.
     */
    void setMessage(String title, String text){
        setTitle(title);
        deleteAll();
        append(text);
    }
}
