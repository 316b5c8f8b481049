package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * One part of a fight: SceneManager calls each of these on every object in sceneObjects, enter
 * when the fight opens and release when it closes.
 */
interface Scene
{
   public void update();
   public void render( Graphics g );
   public void enter();
   public void release();
}
