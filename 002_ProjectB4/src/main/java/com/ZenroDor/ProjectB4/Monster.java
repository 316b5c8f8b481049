package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the three monsters BombMonster, WalkingMonster and ArrowMonster: it faces the player
 * with its right or left Animation, picks a random move and fires its pool of five shots at the
 * player every tenth update, bounces off its bounds and, once killed, falls until it reaches the
 * bottom and the maze returns.
 */
abstract class Monster implements GameObject, Field {
	//状态：0 停，1 左右，2 上下，3 斜向，4 死
	static final byte DEAD = 4;
	private static final String[] KILLED = {"你已经杀了", "这个怪物."};
	byte state;
	byte health;
	Animation sprite;
	Animation right;
	Animation left;
	SpritePool pool = new SpritePool(this, 5);
	byte tick;
	long deathTime;
	int vx;
	int vy;

	abstract boolean isOutOfBoundsY();

	boolean isOutOfBoundsX() {
		return sprite.x < 0 || sprite.x + sprite.width > 120;
	}

	public void reset() {
		tick = 0;
		// -1, so that setState(0) is not skipped and the speed is cleared
		state = -1;
		setState((byte) 0);
		pool.deactivateAll();
		sprite = left;
		sprite.reset();
	}

	public void update() {
		act();
		move();
	}

	//—— 面向玩家（保留位置），换帧；活着时每 10 次换一种移动并向玩家开一枪
	void act() {
		if (state != DEAD) {
			int x = sprite.x;
			int y = sprite.y;
			sprite = getCenterX() >= ProjectB4.gameCanvas.getCenterX() ? left : right;
			sprite.x = x;
			sprite.y = y;
		}
		sprite.update();
		if (state != DEAD) {
			if (tick == 0) {
				setState(GameCanvas.random((byte) 4));
				pool.fire(ProjectB4.gameCanvas, ProjectB4.gameCanvas.getCenterX(), aimY());
			}
			tick = (byte) ((tick + 1) % 10);
		}
	}

	//—— 活着时每步 2 点，碰到边界就反向退回；死后下落，落到底回到迷宫
	void move() {
		if (state != DEAD) {
			sprite.x += vx * 2;
			sprite.y += vy * 2;
			if (isOutOfBoundsX()) {
				vx = -vx;
				sprite.x += vx * 2;
			}
			if (isOutOfBoundsY()) {
				vy = -vy;
				sprite.y += vy * 2;
			}
		} else {
			sprite.y += vy * 2;
			if (sprite.y + sprite.height >= 120)
				ProjectB4.switchState(ProjectB4.STATE_GAME_SAVE);
		}
	}

	//同一状态不重设，所以死的信息只显示一次
	void setState(byte newState) {
		if (state == newState)
			return;
		state = newState;
		vx = state == 1 || state == 3 ? GameCanvas.random((byte) 2) * 2 - 1 : 0;
		vy = state == 2 || state == 3 ? GameCanvas.random((byte) 2) * 2 - 1 : state == DEAD ? 2 : 0;
		if (state == DEAD) {
			GameCanvas.showMessage(KILLED, 3000);
			deathTime = System.currentTimeMillis();
		}
	}

	//瞄准玩家的中心高度
	int aimY() {
		return ProjectB4.gameCanvas.getCenterY();
	}

	public void paint(Graphics g) {
		sprite.paint(g);
	}

	public void release() {
	}

	void setHealth(byte value) {
		health = value;
	}

	// ===Field===
	public int getCenterX() {
		return sprite.x + (sprite.width >> 1);
	}

	public int getCenterY() {
		return sprite.y + (sprite.height >> 1);
	}

	//子弹从面向玩家的一侧外、隔一个火球宽再加 2 点射出
	public int getOriginX() {
		return sprite == left ? sprite.x - GameCanvas.fireball.getWidth() - 2 : sprite.x + sprite.width + GameCanvas.fireball.getWidth() + 2;
	}

	public int getOriginY() {
		return sprite.y + (sprite.height >> 1);
	}

	public byte getHealth() {
		return health;
	}

	public boolean collides(int x, int y, int width, int height) {
		return GameCanvas.overlaps(sprite.x, sprite.y, sprite.width, sprite.height, x, y, width, height);
	}

	public void hit(int damage) {
		health -= damage;
		if (health <= 0) {
			health = 0;
			setState(DEAD);
		}
	}
}
