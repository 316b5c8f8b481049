/*
 * Image-based bullet whose image dimensions give both its hit box and its out-of-screen test.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fireball2
 * 
 */
class Fireball2 extends Bullet
{
	/**
	 * image of fireball2
	 */
	static Image image;
	
	/**
	 * GameEngine Fireball2 image.
	 */		
	public Fireball2()
	{
		// Static image: each new instance reassigns the one field shared by the class.
		image = GameEngine.fireball2Image;
	}
	
	/**
	 * paint fireball2.
	 */		
	public void paint(Graphics graphics)
	{
		graphics.drawImage(image, GameEngine.shiftX + x, GameEngine.shiftY + y, Graphics.TOP | Graphics.LEFT);
	}
		
	/**
	 * isOut fireball2.
	 */		
	public boolean isOut()
	{
		// Tests the far edges against 120: y=100 with a 20-pixel-high image gives 120 and counts
		// as out.
		return (x < 0 || x + image.getWidth() >= 120 
			|| y < 0 || y + image.getHeight() >= 120);
	}
	
	/**
	 * getWidth fireball2.
	 */		
	public int getWidth()
	{
		return image.getWidth();
	}
	
	/**
	 * getHeight fireball2.
	 */		
	public int getHeight()
	{
		return image.getHeight();
	}
	
	/**
	 * getAmountEnergy fireball2.
	 */		
	public int getAmountEnergy()
	{
		return 5;
	}		
}
