/*
 * Lifecycle for game objects: start, per-frame updateState and paint, then stop.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * GameEntity
 * 
 */
interface GameEntity 
{
   public void updateState();
   public void paint(Graphics g);
   public void start();
   public void stop();
}
