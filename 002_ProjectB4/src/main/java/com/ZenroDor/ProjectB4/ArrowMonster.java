package com.ZenroDor.ProjectB4;

/**
 * Monster of map cell 8 (SpritePool gives it ArrowShot): starts at (50,40), bounces inside the
 * band y 10 to 66, and only the top half of it can be hit.
 */
class ArrowMonster extends Monster {
	public void reset() {
		super.reset();
		sprite.x = 50;
		sprite.y = 40;
	}

	boolean isOutOfBoundsX() {
		return sprite.isOutOfBoundsX();
	}

	boolean isOutOfBoundsY() {
		return sprite.y < 10 || sprite.y > 66;
	}

	public boolean collides(int x, int y, int width, int height) {
		return GameCanvas.overlaps(sprite.x, sprite.y, sprite.width, sprite.height >> 1, x, y, width, height);
	}
}
