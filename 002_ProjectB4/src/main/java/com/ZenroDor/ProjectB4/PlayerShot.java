package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * The player's shot: a yellow 3x3 square dealing 10, twice a monster's shot.
 */
class PlayerShot extends Shot {
	//—— 绘制子弹
	public void paint(Graphics g) {
		g.setColor(0xFFFF00);
		g.fillRect(GameCanvas.viewX + x - 2, GameCanvas.viewY + y - 2, 3, 3);
	}

	public int width() {
		return 3;
	}

	public int height() {
		return 3;
	}

	public int getDamage() {
		return 10;
	}
}
