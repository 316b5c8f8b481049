/*
 * Cycles through an array of frame images and draws the current frame offset by GameCanvas.viewX
 * and viewY, sized by its largest frame.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Animation implements GameObject {
	//位置
	public int x;
	public int y;
	public int width;
	public int height;
	//动画
	private Image[] frames;
	//帧数
	private int frameCount;
	//当前帧
	private int frameIndex;

	//构造函数
	Animation(Image[] frames) {
		this.frames = frames;
		frameCount = this.frames.length;
		// Needs at least one frame because frames[0] is read. The loop below then widens these to
		// the largest width and height found among all frames.
		width = this.frames[0].getWidth();
		height = this.frames[0].getHeight();

		for (int i = 1; i < frameCount; i++) {
			final int frameWidth = this.frames[i].getWidth();
			final int frameHeight = this.frames[i].getHeight();
			if (width < frameWidth)
				width = frameWidth;
			if (height < frameHeight)
				height = frameHeight;
		}
	}

	//是否超出边界
	boolean isOutOfBoundsX() {
		return x < 0 || x + width >= 120;
	}
	boolean isOutOfBoundsY() {
		return y < 0 || y + height >= 120;
	}

	//—— 动画绘制
	public void paint(Graphics g) {
		g.drawImage(frames[frameIndex], GameCanvas.viewX + x, GameCanvas.viewY + y, Graphics.TOP | Graphics.LEFT);
	}

	//切换到下一帧
	public void update() {
		// Wraps to 0 after the last frame, so with 3 frames the index runs 0, 1, 2, 0.
		frameIndex = (frameIndex + 1) % frameCount;
	}

	public void reset() {
		frameIndex = 0;
	}

	public void release() {
	}
}
