/*
 * A looping sequence of images drawn at a position inside a 120-pixel square play area, offset by
 * the canvas view origin. Its size is the largest width and the largest height found among its
 * frames, and edge tests, hit boxes and centers all use that size. Each update moves to the next
 * frame and wraps around; reset goes back to the first frame.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FrameAnimation implements GameObject {
    public int x;
    public int y;
    public int frameWidth;
    public int frameHeight;
    private Image[] frames;
    private int frameCount;
    private int currentFrame;

    /**
     * The array must not be empty, because frame 0 is read first. Frames of 10x8 and 12x6 give a
     * size of 12x8.
     */
    FrameAnimation(Image[] images) {
        this.frames = images;
        this.frameCount = this.frames.length;
        this.frameWidth = this.frames[0].getWidth();
        this.frameHeight = this.frames[0].getHeight();

        for (int i = 1; i < this.frameCount; i++) {
            int width = this.frames[i].getWidth();
            int height = this.frames[i].getHeight();
            if (this.frameWidth < width) {
                this.frameWidth = width;
            }
            if (this.frameHeight < height) {
                this.frameHeight = height;
            }
        }
    }

    boolean isOutOfBoundsX() {
        // An x where x + frameWidth reaches 120 counts as out. With a width of 12, the largest x
        // still inside is 107.
        return this.x < 0 || this.x + this.frameWidth >= 120;
    }

    boolean isOutOfBoundsY() {
        return this.y < 0 || this.y + this.frameHeight >= 120;
    }

    public void draw(Graphics graphics) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner.
        graphics.drawImage(this.frames[this.currentFrame], DoomCanvas.VIEW_X + this.x, DoomCanvas.VIEW_Y + this.y, 20);
    }

    public void update() {
        // With 4 frames the sequence runs 0, 1, 2, 3, 0.
        this.currentFrame = (this.currentFrame + 1) % this.frameCount;
    }

    public void reset() {
        this.currentFrame = 0;
    }

    public void dispose() {
    }
}
