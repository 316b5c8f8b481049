/*
 * Message box with a single OK command that switches the application to a state chosen when the
 * box was last set.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * COkMessageBox
 */
class COkMessageBox extends CMessageBox
{
	/**
	 * Static: shared by all instances, so the latest set call decides the state.
	 */
	private static byte OnOkState;

	/**
	 * Add the OK command.
	 */
	COkMessageBox()
	{
		this.addCommand(ProjectB4.OkCommand);
	}

	/**
	 * set CMessageBox properties.
	 * set OnOkState
	 */
	void set(String title, String message, byte onOkState)
	{
		super.set(title, message);
		OnOkState = onOkState;
	}

	/**
	 * commandAction: setApplicationState(OnOkState).
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == ProjectB4.OkCommand)
		{
			ProjectB4.setApplicationState(OnOkState);
		}
	}
}
