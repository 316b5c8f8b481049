/*
 * Moves a monster that bounces around the region x 0 to 120 and y 10 to 60, flipping its velocity
 * at each edge. Once it is in STATE_DEAD it falls instead, and when its bottom reaches y 120 it
 * calls ProjectB4.goToStateQuietly(8). getSpawnX and getSpawnY give the point beside the sprite
 * where a fireball appears.
 */
package com.ZenroDor.ProjectB4;

class BouncingSlider extends Monster {

    public BouncingSlider() {
    }

    public void reset() {
        super.reset();

        // The start y of 10 is not below the top bound, so the sprite does not bounce on its first
        // frame.
        currentSprite.x = 50;
        currentSprite.y = 10;
    }

    public void dispose() {
        super.dispose();
    }

    public boolean isAtHorizontalEdge() {
        return (currentSprite.x < 0) || (currentSprite.x + currentSprite.frameWidth > 120);
    }

    public boolean isAtVerticalEdge() {
        return (currentSprite.y < 10) || (currentSprite.y > 60);
    }

    public void update() {
        super.update();

        // state 4 is the hurt state
        if (this.state != STATE_DEAD) {
            move();

            if (isAtHorizontalEdge()) {
                velocityX = -velocityX;
                // Applying the reversed velocity in the same frame moves the sprite back out of
                // the edge at once.
                moveHorizontal();
            }

            if (isAtVerticalEdge()) {
                velocityY = -velocityY;
                moveVertical();
            }
        } else {
            // fall until the sprite reaches the bottom
            moveVertical();

            if (currentSprite.y + currentSprite.frameHeight >= 120) {
                ProjectB4.goToStateQuietly((byte) 8);
            }
        }
    }

    public int getSpawnX() {
        if (currentSprite == attackSprite) {
            // With attackSprite the fireball appears to the left, its full width plus a 2-pixel
            // gap away; otherwise it appears past the right edge.
            return currentSprite.x - DoomCanvas.FIREBALL_IMAGE.getWidth() - 2;
        } else {
            return currentSprite.x + currentSprite.frameWidth + DoomCanvas.FIREBALL_IMAGE.getWidth() + 2;
        }
    }

    public int getSpawnY() {
        // Shifting right by one halves the height, which gives the sprite's vertical middle.
        return currentSprite.y + (currentSprite.frameHeight >> 1);
    }
}
