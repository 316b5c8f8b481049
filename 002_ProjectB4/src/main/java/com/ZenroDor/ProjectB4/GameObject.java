/*
 * The per-frame contract: update, paint, reset to the start state, release.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

interface GameObject {
	public void update();
	public void paint(Graphics g); 
	public void reset();
	public void release();
}
