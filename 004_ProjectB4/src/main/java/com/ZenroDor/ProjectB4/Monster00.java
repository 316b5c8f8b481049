package com.ZenroDor.ProjectB4;

/**
 * Monster00
 * 
 */
class Monster00 extends Monster
{
	/**
	 * start Monster00 at (50, 10), inside its vertical band.
	 */
	public void start()
	{
		super.start();
		sprite.x = 50;
		sprite.y = 10;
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
	 * isOutH : out of the view width.
	 */
	public boolean isOutH()
	{
		return (sprite.x < 0 || sprite.x + sprite.width > 120);
	}

	/**
	 * isOutV : out of the band y 10 to 60.
	 */
	public boolean isOutV()
	{
		return (sprite.y < 10 || sprite.y > 60);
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
