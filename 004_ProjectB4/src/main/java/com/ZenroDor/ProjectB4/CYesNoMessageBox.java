/*
 * Message box with Yes and No commands, each switching the application to a state stored by set.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class CYesNoMessageBox extends CMessageBox
{
	/**
	 * Both states are static, so the most recent set call on any instance decides them.
	 */
	private static byte OnYesState;
	private static byte OnNoState;
	
	CYesNoMessageBox()
	{
		this.addCommand(ProjectB4.YesCommand);
		this.addCommand(ProjectB4.NoCommand);
	}
	
	void set(String title, String message, byte onYesState, byte onNoState)
	{
		super.set(title, message);
		OnYesState = onYesState;
		OnNoState = onNoState;
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == ProjectB4.YesCommand)
		{
			ProjectB4.setApplicationState(OnYesState);
		}
		else if (c == ProjectB4.NoCommand)
		{
			ProjectB4.setApplicationState(OnNoState);
		}
	}
}
