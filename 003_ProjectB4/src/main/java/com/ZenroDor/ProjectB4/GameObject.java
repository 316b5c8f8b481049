package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for everything held in SpriteManager.sprites, which calls each of these in turn.
 */
interface GameObject {
    public void update();

    public void draw(Graphics graphics);

    public void reset();

    public void dispose();
}
