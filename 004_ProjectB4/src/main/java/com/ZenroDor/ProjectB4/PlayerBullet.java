/*
 * A 3x3 black square dealing 10 energy, moved and removed by the inherited Bullet logic.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * PlayerBullet
 * 
 */
class PlayerBullet extends Bullet
{
	/**
	 * paint PlayerBullet
	 */		
	public void paint(Graphics g)
	{
		g.setColor(0x000000);
		// Drawn offset by -2 in both axes from the hit box at x, y.
		g.fillRect(GameEngine.shiftX + x-2, GameEngine.shiftY + y-2, 3, 3);
	}

	/**
	 * getWidth => 3
	 */		
	public int getWidth()
	{
		return 3;
	}

	/**
	 * getHeight => 3
	 */		
	public int getHeight()
	{
		return 3;
	}
	
	/**
	 * getAmountEnergy => 10
	 */		
	public int getAmountEnergy()
	{
		return 10;
	}
}
