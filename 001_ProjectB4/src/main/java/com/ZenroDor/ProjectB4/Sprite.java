package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * Pooled shot: launch activates it and adds it to the fight's sceneObjects, and update takes it
 * out again when it hits its target or leaves the 120x120 view.
 */
class Sprite implements Scene
{
	boolean active;
	Collidable target;
	int posX;
	int posY;
	int stepX;
	/** Scaled by 5000, so a slope below one pixel per step still counts. */
	int stepY;
	/** What stepY has added below one pixel, carried to the next step. */
	int restY;

	public void update()
	{
		// The hit is tested where the sprite is, before it moves.
		boolean hit = target.collidesWith( posX, posY, getWidth(), getHeight() );
		if( isOutOfBounds() || hit )
		{
			if( hit )
				target.damage( getDamage() );
			active = false;
			GameCanvas.sceneManager.sceneObjects.removeElement( this );
		}
		else
		{
			posX += stepX;
			restY += stepY;
			posY += restY / 5000;
			restY %= 5000;
		}
	}

	public void render( Graphics g )
	{
		g.setColor( 0xFF0000 );
		g.fillRect( GameCanvas.originX + posX, GameCanvas.originY + posY, 6, 3 );
	}

	public void enter()
	{
	}

	public void release()
	{
	}

	/**
	 * Straight up or down moves 6 pixels a step and straight across 18; otherwise x moves 6 and y
	 * follows the slope, e.g. from (10,10) to (40,25) y moves 3.
	 */
	public void launch( Collidable target, int fromX, int fromY, int toX, int toY )
	{
		this.target = target;
		active = true;
		posX = fromX;
		posY = fromY;
		restY = 0;
		if( toX == fromX )
		{
			stepX = 0;
			stepY = 5000 * 6 * GameCanvas.sign( toY - fromY );
		}
		else if( toY == fromY )
		{
			stepX = 18 * GameCanvas.sign( toX - fromX );
			stepY = 0;
		}
		else
		{
			stepX = 6 * GameCanvas.sign( toX - fromX );
			stepY = 6 * GameCanvas.sign( toY - fromY ) * Math.abs( 5000 * ( toY - fromY ) / ( toX - fromX ) );
		}
		GameCanvas.sceneManager.sceneObjects.addElement( this );
	}

	public boolean isOutOfBounds()
	{
		return posX < 0 || posX >= 120 || posY < 0 || posY >= 120;
	}

	/** The width. */
	public int getWidth()
	{
		return 6;
	}

	/** The height. */
	public int getHeight()
	{
		return 3;
	}

	/** The damage done to the target. */
	public int getDamage()
	{
		return 5;
	}
}
