/*
 * A yellow 3x3 square projectile that deals 10 damage.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

class Pellet extends Projectile {
    public void draw(Graphics graphics) {
        graphics.setColor(16776960);
        // The square covers x-2 to x, while its hit box starts at x.
        graphics.fillRect((DoomCanvas.VIEW_X + this.x) - 2, (DoomCanvas.VIEW_Y + this.y) - 2, 3, 3);
    }

    public int getWidth() {
        return 3;
    }

    public int getHeight() {
        return 3;
    }

    public int getDamage() {
        return 10;
    }
}
