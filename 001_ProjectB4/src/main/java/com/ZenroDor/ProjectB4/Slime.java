package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Image;

/**
 * Wanderer's shot: a Ghost drawn and sized with the second fireball image.
 */
class Slime extends Ghost
{
	Image getImage()
	{
		return GameCanvas.fireball2Image;
	}
}
