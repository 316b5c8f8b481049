/*
 * Bullet drawn with an image, whose size drives the hit box and the screen-edge test.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Fireball extends Bullet
{
	/**
	 * image of fireball
	 */
	static Image image;
	
	/**
	 * GameEngine Fireball image.
	 */		
	public Fireball()
	{
		// Static, so each construction reassigns the one image all fireballs share.
		image = GameEngine.fireballImage;
	}
	
	/**
	 * paint fireball.
	 */		
	public void paint(Graphics graphics)
	{
		graphics.drawImage(image, GameEngine.shiftX + x, GameEngine.shiftY + y, Graphics.TOP | Graphics.LEFT);
	}
		
	/**
	 * isOut fireball.
	 */		
	public boolean isOut()
	{
		// Adds the image size, so x=110 with a 10-pixel-wide image reaches 120 and counts as out.
		return (x < 0 || x + image.getWidth() >= 120 
			|| y < 0 || y + image.getHeight() >= 120);
	}
	
	/**
	 * getWidth fireball.
	 */		
	public int getWidth()
	{
		return image.getWidth();
	}
	
	/**
	 * getHeight fireball.
	 */		
	public int getHeight()
	{
		return image.getHeight();
	}
	
	/**
	 * getAmountEnergy fireball.
	 */		
	public int getAmountEnergy()
	{
		return 5;
	}		
}
