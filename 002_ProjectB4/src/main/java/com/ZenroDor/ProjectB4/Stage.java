/*
 * Runs one frame of play. update clears the fire state after 500 ms and re-arms the jump after
 * 1000 ms, then updates each object. It then points GameCanvas.player at the right or left
 * animation by comparing the monster's centre with the canvas's, and advances that animation.
 * reset returns the objects and the player to their start positions and frees all pooled shots.
 */
package com.ZenroDor.ProjectB4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the active objects plus the GameCanvas.player animation, which is updated and painted after them, so it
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
		if (GameCanvas.fireState == 1) {
			if (System.currentTimeMillis() - GameCanvas.fireTime >= 500) {
				GameCanvas.setFireState((byte) 0);
			}
		}

		if (GameCanvas.jumpState == 0) {
			if (System.currentTimeMillis() - GameCanvas.jumpTime >= 1000) {
				GameCanvas.setJumpState((byte) 1);
			}
		}

		for (int i = 0; i < objects.size(); i++) {//对储存数组元素逐个调用update
			GameObject o = (GameObject) objects.elementAt(i);
			o.update();
			// An update may remove its own object, as a Shot does when it leaves the area or hits,
			// and later items then shift down. Stepping i back stops the next item from being
			// skipped: removing element 2 of 5 moves element 3 into slot 2, which is visited next.
			if (i < objects.size() && objects.elementAt(i) != o) i--;
		}

		//根据宽度选择动画，并保留原来的位置
		int lx = GameCanvas.player.x;
		int ly = GameCanvas.player.y;
		if (GameCanvas.monster.getCenterX() >= ProjectB4.gameCanvas.getCenterX())
			GameCanvas.player = GameCanvas.playerRight;
		else
			GameCanvas.player = GameCanvas.playerLeft;
		GameCanvas.player.x = lx;
		GameCanvas.player.y = ly;

		GameCanvas.player.update();
	}

	//—— 精灵绘图
	public void paint(Graphics g) {
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			o.paint(g);
		}

		GameCanvas.player.paint(g);
	}

	//—— 复原
	public void reset() {
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			o.reset();
		}

		GameCanvas.player = GameCanvas.playerRight;
		GameCanvas.player.x = 2;
		GameCanvas.player.y = 120 - GameCanvas.player.height;
		GameCanvas.player.reset();

		//全局变量设置
		GameCanvas.fireState = 0;
		GameCanvas.jumpState = 1;

		GameCanvas.pool.deactivateAll();
	}

	public void release() {
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			o.release();
		}
		GameCanvas.player.release();
	}
}
