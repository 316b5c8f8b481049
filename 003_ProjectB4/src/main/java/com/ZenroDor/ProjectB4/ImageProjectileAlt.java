/*
 * A projectile drawn with the second fireball image. Its size comes from that image, its bounds
 * test includes that size, and it deals 5 damage.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageProjectileAlt extends Projectile {
    /**
     * This field is static and is set again by each constructor, so all instances draw the same
     * image.
     */
    static Image image;

    public ImageProjectileAlt() {
        image = DoomCanvas.FIREBALL2_IMAGE;
    }

    public void draw(Graphics graphics) {
        graphics.drawImage(image, DoomCanvas.VIEW_X + this.x, DoomCanvas.VIEW_Y + this.y, 20);
    }

    public boolean isOutOfBounds() {
        return this.x < 0 || this.x + image.getWidth() >= 120 || this.y < 0 || this.y + image.getHeight() >= 120;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getDamage() {
        return 5;
    }
}
