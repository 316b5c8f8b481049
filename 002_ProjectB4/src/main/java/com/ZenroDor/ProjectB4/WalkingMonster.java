package com.ZenroDor.ProjectB4;

/**
 * Monster of map cell 6 (SpritePool gives it plain Shot): walks left and right along the bottom
 * and fires level with itself; once killed it stays for 3 s before the maze returns.
 */
class WalkingMonster extends Monster {
	public void reset() {
		super.reset();
		sprite.x = 120 - sprite.width - 1;
		sprite.y = 120 - sprite.height;
	}

	public void update() {
		if (state != DEAD)
			act();
		//上下和斜向改成停或左右
		if (state == 2 || state == 3)
			setState(GameCanvas.random((byte) 2));
		if (state != DEAD)
			move();
		else if (System.currentTimeMillis() - deathTime >= 3000)
			ProjectB4.switchState(ProjectB4.STATE_GAME_SAVE);
	}

	boolean isOutOfBoundsY() {
		return false;
	}

	public int getOriginY() {
		return sprite.y + 5;
	}

	int aimY() {
		return getOriginY();
	}
}
