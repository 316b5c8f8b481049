package com.ZenroDor.ProjectB4;

/**
 * FallingMonster
 * The monsters that fly inside their bounds and fall once killed (Monster00, Monster02).
 */
abstract class FallingMonster extends Monster
{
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
	 * getFireY : half height.
	 */
	public int getFireY()
	{
		return sprite.y + (sprite.height >> 1);
	}
}
