package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * Bullet
 * 
 */
class Bullet implements GameEntity
{
	/**
	 * YSTEP_SCALE : dy is stored multiplied by YSTEP_SCALE, divided back on each move,
	 * the remainder kept in dyRest.
	 */
	static final int YSTEP_SCALE = 5000;
	
	/**
	 * HSTEP : horizontal step.
	 */
	static final int HSTEP = 6;
	
	/**
	 * VSTEP : vertical step.
	 */
	static final int VSTEP = 6;
	
	/**
	 * fired : bullet is activ / not.
	 */
	boolean fired;

	/**
	 * target for bullet : monster or player.
	 */
	CombatEntity target;

	/**
	 * x position of bullet.
	 */
	int x;

	/**
	 * y position of bullet.
	 */
	int y;

	/**
	 * dx of bullet.
	 */
	int dx;

	/**
	 * dy of bullet.
	 */
	int dy;

	/**
	 * dyRest : part of dy not moved yet, below YSTEP_SCALE.
	 */
	int dyRest;

	/**
	 * Bullet sets fired = false (declared as a method, not a constructor).
	 */
	public void Bullet()
	{
		fired = false;
	}

	/**
	 * updateState move bullet position + dx & dy.
	 * if bullet is out update fired = false + remove from entities Vector.
	 * if player || monster is hit update fired = false + remove from entities Vector + decrement monster || player energy.
	 */
	public void updateState()
	{
		boolean hit = target.isHit(x, y, getWidth(), getHeight());
		if(isOut() || hit)
		{
			if(hit)
			{
				target.decEnergy(getAmountEnergy());
			}
			fired = false;
			GameEngine.gameEntitiesManager.entities.removeElement(this);
		}
		else
		{
			x += dx;
			dyRest += dy;
			y += dyRest / YSTEP_SCALE;
			dyRest %= YSTEP_SCALE;
		}
	}

	/**
	 * start empty.
	 */
	public void start()
	{
	}

	/**
	 * stop empty.
	 */
	public void stop()
	{
	}

	/**
	 * fire :
	 * assign player || monster target.
	 * assign each type of bullets positions x & y.
	 * assign dx & dy, reset dyRest.
	 */
	public void fire(CombatEntity target, int x, int y, int targetX, int targetY)
	{
		this.target = target;
		fired = true;
		this.x = x;
		this.y = y;
		dyRest = 0;
		if(targetX == x)
		{
			dx = 0;
			dy = YSTEP_SCALE * GameEngine.sign(targetY - y) * HSTEP;
		}
		else if(targetY == y)
		{
			dx = 3 * HSTEP * GameEngine.sign(targetX - x);
			dy = 0;
		}
		else
		{
			dx = HSTEP * GameEngine.sign(targetX - x);
			dy = HSTEP * GameEngine.sign(targetY - y) * Math.abs(YSTEP_SCALE * (targetY - y) / (targetX - x));
		}
		GameEngine.gameEntitiesManager.entities.addElement(this);
	}

	/**
	 * isOut return true if out, false at other case.
	 * - overridden in inherit classes.
	 */
	public boolean isOut()
	{
		return (x < 0 || x >= 120 || y < 0 || y >= 120);
	}

	/**
	 * paint bullet
	 */	
	public void paint(Graphics graphics)
	{
		graphics.setColor(0xff0000);
		graphics.fillRect(GameEngine.shiftX + x, GameEngine.shiftY + y, 6, 3);
	}

	/**
	 * getWidth => 6
	 */	
	public int getWidth()
	{
		return HSTEP;
	}

	/**
	 * getHeight => 3
	 */	
	public int getHeight()
	{
		return HSTEP / 2;
	}

	/**
	 * getAmountEnergy => 5
	 */	
	public int getAmountEnergy()
	{
		return 5;
	}
}
