package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite
 * 
 */
class Sprite implements GameEntity
{
	/**
	 * x, y sprite position.
	 */	
	public int x;
	public int y;
	
	/**
	 * width, height sprite dimensions (largest frame).
	 */	
	public int width, height;
	
	/**
	 * images sprite collection.
	 */		
    private Image[] images;

	/**
	 * framesCount : count image frame images in collection.
	 */	
	private int framesCount;
	
	/**
	 * currentFrame.
	 */	
	private int currentFrame;

	/**
	 * Sprite initialize images, width & height.
	 */	
	Sprite(Image[] is)
	{
        images = is;
    	framesCount = images.length;
    	width = images[0].getWidth();
    	height = images[0].getHeight();
    	
		for(int i = 1; i < framesCount; i++)
		{
			int frameWidth = images[i].getWidth();
			int frameHeight = images[i].getHeight();
			if(width < frameWidth) width = frameWidth;
			if(height < frameHeight) height = frameHeight;
		}		
	}
	
	/**
	 * Check out of screen horizontal Sprite position.
	 */	
	boolean isOutOfScreenH()
	{
		return (x < 0 || x + width >= 120);
	}
	
	/**
	 * Check out of screen vertical Sprite position.
	 */	
	boolean isOutOfScreenV()
	{
		return (y < 0 || (y + height) >= 120);
	}
	
	/**
	 * paint Sprite current frame.
	 */	
	public void paint(Graphics graphics)
	{
		graphics.drawImage(images[currentFrame], GameEngine.shiftX + x, GameEngine.shiftY + y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * update Sprite currentFrame to the next frame.
	 */	
	public void updateState()
	{
		currentFrame = (currentFrame + 1) % framesCount;		
	}

	/**
	 * start() set currentFrame = 0
	 */	
	public void start()
	{
		currentFrame = 0;
	}

	/**
	 * stop().
	 */	
	public void stop()
	{
	}
}
