/*
 * A sprite drawn as a yellow 3 by 3 square near its position, offset by the canvas origin, dealing
 * 10 damage.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

class Marker extends Sprite
{


	public Marker()
	{
	}

	public void render( Graphics g )
	{
		g.setColor( 0xFFFF00 );
		g.fillRect(GameCanvas.originX+ posX - 2, GameCanvas.originY+posY - 2, 3, 3 );
	}

	public int getWidth()
	{
		return 3;
	}

	public int getHeight()
	{
		return 3;
	}

	public int getDamage()
	{
		return 10;
	}
}
