package com.ZenroDor.ProjectB4;

/**
 * Monster00
 * 
 */
class Monster00 extends FallingMonster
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
}
