/*
 * The base projectile: a red 6x3 bar that deals 5 damage to one target. launch sets the target,
 * start point and per-update steps, then adds the projectile to the scene manager's sprite list.
 * Each update first checks for a hit or leaving the area, and only then moves. On either, it
 * damages the target if hit, deactivates and removes itself from that list. Vertical motion uses
 * units of 1/5000 px, with the remainder carried between updates.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

class Projectile implements GameObject {
    static final int SPEED_SCALE = 5000;
    static final int BASE_SIZE = 6;
    static final int SCALE_FACTOR = 6;
    boolean active;
    Damageable target;
    int x;
    int y;
    int stepX;
    int stepY;
    // What stepY has added below one pixel, carried to the next update.
    int restY;

    public void deactivate() {
        this.active = false;
    }

    public void update() {
        // The test runs before moving, so a projectile launched overlapping its target hits on its
        // first update.
        boolean targetHit = this.target.collidesWithRect(this.x, this.y, getWidth(), getHeight());
        if (isOutOfBounds() || targetHit) {
            if (targetHit) {
                this.target.takeDamage(getDamage());
            }
            this.active = false;
            // SpriteManager.update adjusts its loop index for this removal.
            DoomCanvas.SCENE_MANAGER.sprites.removeElement(this);
            return;
        }
        this.x += this.stepX;
        // stepY 15000 moves 3 px per update; a remainder below 5000 is kept for the next one.
        this.restY += this.stepY;
        this.y += this.restY / 5000;
        this.restY %= 5000;
    }

    public void reset() {
    }

    public void dispose() {
    }

    public void launch(Damageable target, int startX, int startY, int endX, int endY) {
        this.target = target;
        this.active = true;
        this.x = startX;
        this.y = startY;
        this.restY = 0;
        // Straight vertical shots move 30000 units, which is 6 px per update, and straight
        // horizontal shots move 18 px.
        if (endX == startX) {
            this.stepX = 0;
            this.stepY = 30000 * DoomCanvas.sign(endY - startY);
        } else if (endY == startY) {
            this.stepX = 18 * DoomCanvas.sign(endX - startX);
            this.stepY = 0;
        } else {
            this.stepX = 6 * DoomCanvas.sign(endX - startX);
            // Diagonal shots move 6 px in x and 6 times the slope in y. For example, from (0, 0)
            // to (10, 5): 5000 * 5 / 10 = 2500, times 6 gives 15000, so y moves 3 px per update.
            // The integer division comes before abs.
            this.stepY = 6 * DoomCanvas.sign(endY - startY) * Math.abs(5000 * (endY - startY) / (endX - startX));
        }
        DoomCanvas.SCENE_MANAGER.sprites.addElement(this);
    }

    public boolean isOutOfBounds() {
        // This is a point test that ignores the bar's size.
        return this.x < 0 || this.x >= 120 || this.y < 0 || this.y >= 120;
    }

    public void draw(Graphics graphics) {
        // The bar is drawn in red (0xFF0000).
        graphics.setColor(16711680);
        graphics.fillRect(DoomCanvas.VIEW_X + this.x, DoomCanvas.VIEW_Y + this.y, 6, 3);
    }

    public int getWidth() {
        return 6;
    }

    public int getHeight() {
        return 3;
    }

    public int getDamage() {
        return 5;
    }
}
