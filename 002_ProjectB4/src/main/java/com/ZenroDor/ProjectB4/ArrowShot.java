/*
 * A Shot drawn with the GameCanvas.fireball2 image. It uses that image's size for its bounds and
 * collision box and deals 5 damage.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ArrowShot extends Shot {
	static Image image;
	
	public ArrowShot() {
		// image is static, so each construction reassigns the one image that every ArrowShot
		// draws.
		image = GameCanvas.fireball2;
	}
	
	//—— 绘制射线
	public void paint(Graphics g) {
		g.drawImage(image, GameCanvas.viewX + x, GameCanvas.viewY + y, Graphics.TOP | Graphics.LEFT);
	}

	//—— 判断是否超出边界
	public boolean isOutOfBounds() {
		return x < 0 || x + image.getWidth() >= 120 || y < 0 || y + image.getHeight() >= 120;
	}

	public int width() {
		return image.getWidth();
	}

	public int height() {
		return image.getHeight();
	}

	public int getDamage() {
		return 5;
	}
}
