package com.ZenroDor.ProjectB4;

/**
 * Monster02
 * 
 */
class Monster02 extends FallingMonster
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
}
