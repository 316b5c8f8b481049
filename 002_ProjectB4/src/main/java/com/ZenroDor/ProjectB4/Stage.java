package com.ZenroDor.ProjectB4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the active objects plus the f.V animation, which is updated and painted after them, so it
 * draws on top.
 */
class Stage implements GameObject {
	public Vector objects; // Stage objects

	//构造函数
	Stage() {
		objects = new Vector();
	}

	//—— 游戏运作
	public void update() {
		if (f.n == 1) {
			if (System.currentTimeMillis() - f.a5 >= 500) {
				f.new_((byte) 0);
			}
		}

		if (f.aw == 0) {
			if (System.currentTimeMillis() - f.aT >= 1000) {
				f.if__2((byte) 1);
			}
		}

		// size() is reread each pass, so shots launched during this loop are updated in the same
		// pass.
		for (int i = 0; i < objects.size(); i++) {//对储存数组元素逐个调用update
			GameObject o = (GameObject) objects.elementAt(i);
			o.update();
			if (i < objects.size() && objects.elementAt(i) != o) i--;
		}

		//根据宽度选择动画，并保留原来的位置
		int lx = f.V.x;
		int ly = f.V.y;
		if (f.ad.getFieldWidth() >= ProjectB4.gameCanvas.getFieldWidth())
			f.V = f.aL;
		else
			f.V = f.o;
		f.V.x = lx;
		f.V.y = ly;

		f.V.update();
	}

	//—— 精灵绘图
	public void paint(Graphics g) {
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			o.paint(g);
		}

		f.V.paint(g);
	}

	//—— 复原
	public void reset() {
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			o.reset();
		}

		f.V = f.aL;
		f.V.x = 2;
		// Bottom-aligns the sprite: height 30 gives y 90.
		f.V.y = 120 - f.V.height;
		f.V.reset();

		//全局变量设置
		f.n = 0;
		f.aw = 1;

		f.an.deactivateAll();
	}

	public void release() {
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			o.release();
		}
		f.V.release();
	}
}
