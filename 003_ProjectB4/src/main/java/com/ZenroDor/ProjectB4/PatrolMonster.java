/*
 * A monster that starts at (50, 40). While alive it moves on every update, bouncing off the play
 * area's left and right edges and off a band running from y 10 to y 66. After death it only falls,
 * and once the bottom of its sprite reaches row 120 the game goes quietly to state 8.
 */
package com.ZenroDor.ProjectB4;

class PatrolMonster extends Monster {
    public PatrolMonster() {
    }

    public void reset() {
        super.reset();
        // Reset has just made attackSprite current, and update later copies this position to the
        // other sprite.
        this.currentSprite.x = 50;
        this.currentSprite.y = 40;
    }

    public void dispose() {
        super.dispose();
    }

    public boolean isAtHorizontalEdge() {
        return this.currentSprite.isOutOfBoundsX();
    }

    public boolean isAtVerticalEdge() {
        return this.currentSprite.y < 10 || this.currentSprite.y > 66;
    }

    public void update() {
        super.update();
        if (this.state != STATE_DEAD) {
            move();
            if (isAtHorizontalEdge()) {
                // The monster reverses and steps back. For example, x 108 with width 12 reaches
                // 120, so velocity 1 becomes -1 and x returns to 106.
                this.velocityX = -this.velocityX;
                moveHorizontal();
            }
            if (isAtVerticalEdge()) {
                this.velocityY = -this.velocityY;
                moveVertical();
                return;
            }
            return;
        }
        moveVertical();
        if (this.currentSprite.y + this.currentSprite.frameHeight >= 120) {
            ProjectB4.goToStateQuietly((byte) 8);
        }
    }

    public int getSpawnX() {
        if (this.currentSprite == this.attackSprite) {
            // With attackSprite shown, the spawn point lies left of the sprite; otherwise it lies
            // right of it. Either way it sits one fireball width plus a 2 px gap away.
            return (this.currentSprite.x - DoomCanvas.FIREBALL_IMAGE.getWidth()) - 2;
        }
        return this.currentSprite.x + this.currentSprite.frameWidth + DoomCanvas.FIREBALL_IMAGE.getWidth() + 2;
    }

    public int getSpawnY() {
        return this.currentSprite.y + (this.currentSprite.frameHeight >> 1);
    }

    public boolean collidesWithRect(int x, int y, int width, int height) {
        // Only the top half of the frame counts for hits.
        return DoomCanvas.rectsOverlap(this.currentSprite.x, this.currentSprite.y, this.currentSprite.frameWidth, this.currentSprite.frameHeight >> 1, x, y, width, height);
    }
}
