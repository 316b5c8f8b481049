package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FallingScene's shot: the fireball image, sized by it, and the whole image must stay in the view.
 */
class Ghost extends Sprite
{
	Image getImage()
	{
		return GameCanvas.fireballImage;
	}

	public void render( Graphics g )
	{
		g.drawImage( getImage(), GameCanvas.originX + posX, GameCanvas.originY + posY, Graphics.TOP | Graphics.LEFT );
	}

	public boolean isOutOfBounds()
	{
		return posX < 0 || posX + getWidth() >= 120 || posY < 0 || posY + getHeight() >= 120;
	}

	public int getWidth()
	{
		return getImage().getWidth();
	}

	public int getHeight()
	{
		return getImage().getHeight();
	}
}
