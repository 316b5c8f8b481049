package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * Pooled projectile: launch activates it and adds it to GameCanvas.stage.objects, and update removes it on
 * leaving the area or hitting.
 */
class Shot implements GameObject {
	static final int SPEED_SCALE = 5000;
	static final int SIZE = 6;
	static final int MAX_STEP = 6;
	boolean active;
	Field target;
	int x, y;
	int stepX, stepY; // stepY is scaled by SPEED_SCALE
	int fracY; // part of a y step below SPEED_SCALE, carried to the next update

	// 射线的消逝
	public void deactivate() {
		active = false;
	}

	public void update() {
		// Collision is tested at the current position before moving.
		boolean collided = target.collides(x, y, width(), height());

		if (isOutOfBounds() || collided) {
			if (collided)
				target.hit(getDamage());
			active = false;
			GameCanvas.stage.objects.removeElement(this);
		} else {
			x = x + stepX;
			// The fraction below SPEED_SCALE is kept in fracY and added to the next step.
			fracY = fracY + stepY;
			y = y + fracY / SPEED_SCALE;
			fracY = fracY % SPEED_SCALE;
		}
	}

	public void reset() {
	}

	public void release() {
	}

	//—— 射击初始化
	public void launch(Field target, int x1, int y1, int x2, int y2) {
		this.target = target;
		active = true;
		this.x = x1;
		this.y = y1;
		this.fracY = 0;
		if (x2 == x1) {
			this.stepX = 0;
			this.stepY = (SPEED_SCALE * GameCanvas.sign(y2 - y1)) * MAX_STEP;
		} else if (y2 == y1) {
			// Horizontal shots move three times MAX_STEP per update.
			this.stepX = (3 * MAX_STEP) * GameCanvas.sign(x2 - x1);
			this.stepY = 0;
		} else {
			this.stepX = MAX_STEP * GameCanvas.sign(x2 - x1);
			// Example: dx 20, dy 10 gives 5000*10/20 = 2500, so stepY is 15000*GameCanvas.sign(10) and y
			// moves 3*GameCanvas.sign(10) per update.
			this.stepY = GameCanvas.sign(y2 - y1) * MAX_STEP * Math.abs(SPEED_SCALE * (y2 - y1) / (x2 - x1));
		}

		GameCanvas.stage.objects.addElement(this);
	}

	//—— 判断是否超出边界
	public boolean isOutOfBounds() {
		return x < 0 || x >= 120 || y < 0 || y >= 120;
	}

	//—— 绘制射线
	public void paint(Graphics g) {
		g.setColor(0xFF0000);
		g.fillRect(GameCanvas.viewX + x, GameCanvas.viewY + y, 6, 3);
	}

	public int width() {
		return 6;
	}

	public int height() {
		return 3;
	}

	public int getDamage() {
		return 5;
	}
}
