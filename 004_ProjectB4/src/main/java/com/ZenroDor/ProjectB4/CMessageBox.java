/*
 * Form-based message screen that listens to its own commands; subclasses add commands and choose
 * the next application state in commandAction.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;

/**
 * CMessageBox
 * 
 */
abstract class CMessageBox extends Form implements CommandListener
{
	/**
	 * CMessageBox CommandListener
	 */
	CMessageBox()
	{
		super(null);
		this.setCommandListener(this);
	}

	/**
	 * set page properties : title & 1 column message.
	 */
	void set(String title, String message)
	{
		this.setTitle(title);
		// Empties the form first so each call shows only the new message.
		while(size() > 0)
		{
			delete(0);
		}
		append(message);
	}

	/**
	 * commandAction
	 */
	public abstract void commandAction(Command c, Displayable d);
}
