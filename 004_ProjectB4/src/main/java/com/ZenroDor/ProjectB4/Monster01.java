package com.ZenroDor.ProjectB4;

/**
 * Monster01
 * 
 */
class Monster01 extends Monster
{
	/**
	 * start Monster01 on the floor, against the right side.
	 */
	public void start()
	{
		super.start();
		sprite.x = 120 - sprite.width - 1;
		sprite.y = 120 - sprite.height;
	}

	/**
	 * updateState : as Monster, but firing level with itself and moving only horizontally.
	 * Once killed, back to the maze after 3 seconds.
	 */
	public void updateState()
	{
		if(attackPattern != ATTACK_PATTERN_KILLED)
		{
			int x = sprite.x;
			int y = sprite.y;
			if(getCenterX() >= ProjectB4.gameEngine.getCenterX())
			{
				sprite = spriteLeft;
			}
			else
			{
				sprite = spriteRight;
			}
			sprite.x = x;
			sprite.y = y;
			sprite.updateState();

			if(patternTick == 0)
			{
				setAttackPattern(GameEngine.random((byte)4));
			}
			patternTick = (byte)((patternTick + 1) % PATTERN_TICKCOUNT);
			if(fireTick == 0)
			{
				gun.fire(ProjectB4.gameEngine, ProjectB4.gameEngine.getCenterX(), getFireY());
			}
			fireTick = (byte)((fireTick + 1) % FIRE_TICKCOUNT);

			if(attackPattern == ATTACK_PATTERN_VERTICAL || attackPattern == ATTACK_PATTERN_OBLIQUE)
			{
				setAttackPattern(GameEngine.random((byte)2));
			}
			move();
			if(isOutH())
			{
				hDir = -hDir;
				moveH();
			}
		}
		else if(System.currentTimeMillis() - killedTick >= 3000)
		{
			ProjectB4.setApplicationState(ProjectB4.STATE_MAZE);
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
	 * isOutV : never, it stays on the floor.
	 */
	public boolean isOutV()
	{
		return false;
	}

	/**
	 * getFireX : 2 pixels and a fireball beyond the side facing the player.
	 */
	public int getFireX()
	{
		if(sprite == spriteLeft)
		{
			return sprite.x - GameEngine.fireballImage.getWidth() - 2;
		}
		return sprite.x + sprite.width + GameEngine.fireballImage.getWidth() + 2;
	}

	/**
	 * getFireY : 5 pixels below its top.
	 */
	public int getFireY()
	{
		return sprite.y + 5;
	}
}
