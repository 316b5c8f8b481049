package com.ZenroDor.ProjectB4;

/**
 * Monster of map cell 4 (SpritePool gives it BombShot): starts at (50,10) and bounces inside the
 * band y 10 to 60.
 */
class BombMonster extends Monster {
	public void reset() {
		super.reset();
		sprite.x = 50;
		sprite.y = 10;
	}

	boolean isOutOfBoundsY() {
		return sprite.y < 10 || sprite.y > 60;
	}
}
