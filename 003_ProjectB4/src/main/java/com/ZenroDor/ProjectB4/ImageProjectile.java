/*
 * A projectile drawn with the fireball image. It takes its size and hit box from that image and
 * deals 5 damage.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageProjectile extends Projectile {
    /**
     * This field is static and every constructor sets it again, so all instances share one image.
     */
    static Image image;

    public ImageProjectile() {
        image = DoomCanvas.FIREBALL_IMAGE;
    }

    public void draw(Graphics graphics) {
        graphics.drawImage(image, DoomCanvas.VIEW_X + this.x, DoomCanvas.VIEW_Y + this.y, 20);
    }

    public boolean isOutOfBounds() {
        // Unlike the base point test, the right and bottom checks here add the image size.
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
