package com.ZenroDor.ProjectB4;

/**
 * Monster02
 * 
 */
class Monster02 extends Monster
{
	/**
	 * start Monster02 at (50, 40).
	 */
	public void start()
	{
		super.start();
		sprite.x = 50;
		sprite.y = 40;
	}

	/**
	 * updateState : move, turning back at the bounds.
	 * Once killed, fall until the bottom of the view, then back to the maze.
	 */
	public void updateState()
	{
		super.updateState();
		if(attackPattern != ATTACK_PATTERN_KILLED)
		{
			move();
			if(isOutH())
			{
				hDir = -hDir;
				moveH();
			}
			if(isOutV())
			{
				vDir = -vDir;
				moveV();
			}
		}
		else
		{
			moveV();
			if(sprite.y + sprite.height >= 120)
			{
				ProjectB4.setApplicationState(ProjectB4.STATE_MAZE);
			}
		}
	}

	/**
	 * isOutH : out of the screen width.
	 */
	public boolean isOutH()
	{
		return sprite.isOutOfScreenH();
	}

	/**
	 * isOutV : out of the band y 10 to 66.
	 */
	public boolean isOutV()
	{
		return (sprite.y < 10 || sprite.y > 66);
	}

	/**
	 * isHit : only the top half of the sprite is hit.
	 */
	public boolean isHit(int x, int y, int width, int height)
	{
		return GameEngine.rectangleCollision(sprite.x, sprite.y, sprite.width, sprite.height >> 1,
			x, y, width, height);
	}

	/**
	 * getfireX : 2 pixels and a fireball beyond the side facing the player.
	 */
	public int getfireX()
	{
		if(sprite == spriteLeft)
		{
			return sprite.x - GameEngine.fireballImage.getWidth() - 2;
		}
		return sprite.x + sprite.width + GameEngine.fireballImage.getWidth() + 2;
	}

	/**
	 * getfireY : half height.
	 */
	public int getfireY()
	{
		return sprite.y + (sprite.height >> 1);
	}
}
