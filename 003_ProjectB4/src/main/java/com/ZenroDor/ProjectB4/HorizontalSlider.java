/*
 * Patrols a monster along the bottom of the canvas, turning toward the canvas centre by swapping
 * between attackSprite and idleSprite. Every STEP_CYCLE updates it picks a random state, and every
 * ATTACK_CYCLE updates shooter fires toward the centre x. isAtVerticalEdge is always false, so it
 * only bounces sideways. In STATE_DEAD it stops moving, and 3000 ms after hurtStartTime it calls
 * ProjectB4.goToStateQuietly(8).
 */
package com.ZenroDor.ProjectB4;

class HorizontalSlider extends Monster {

    public HorizontalSlider() {
    }

    public void reset() {
        super.reset();
        // The right edge sits one pixel inside 120 (x + frameWidth = 119), so isAtHorizontalEdge
        // is false at start, and the bottom is flush with 120.
        currentSprite.x = 120 - currentSprite.frameWidth - 1;
        currentSprite.y = 120 - currentSprite.frameHeight;
    }

    public void dispose() {
        super.dispose();
    }

    public boolean isAtHorizontalEdge() {
        return (currentSprite.x < 0) || (currentSprite.x + currentSprite.frameWidth > 120);
    }

    public boolean isAtVerticalEdge() {
        return false;
    }

    public void update() {
        // state 4 is the hurt state
        if (state != STATE_DEAD) {
            int x = currentSprite.x;
            int y = currentSprite.y;
            // face the player: pick the sprite by which side of the canvas centre we are on
            if (getCenterX() >= ProjectB4.gameCanvas.getCenterX()) {
                currentSprite = attackSprite;
            } else {
                currentSprite = idleSprite;
            }
            // Copying the coordinates onto the newly chosen sprite keeps the monster in place when
            // the sprite swaps.
            currentSprite.x = x;
            currentSprite.y = y;

            currentSprite.update();

            // stepTick wraps from STEP_CYCLE - 1 to 0, so a new state from 0 to 3 is only drawn on
            // the wrap frame.
            if (stepTick == 0) {
                setState(DoomCanvas.randomBelow((byte) 4));
            }
            stepTick = (byte) ((stepTick + 1) % STEP_CYCLE);
            if (shootTick == 0) {
                shooter.fire(ProjectB4.gameCanvas, ProjectB4.gameCanvas.getCenterX(), getSpawnY());
            }
            shootTick = (byte) ((shootTick + 1) % ATTACK_CYCLE);
        }

        switch (state) {
            case 2:
            case 3:
                // States 2 and 3 never last into movement; they are replaced by
                // DoomCanvas.randomBelow(2) right away.
                setState(DoomCanvas.randomBelow((byte) 2));
                break;
        }

        if (state != STATE_DEAD) {
            move();

            if (isAtHorizontalEdge()) {
                velocityX = -velocityX;
                moveHorizontal();
            }

            if (isAtVerticalEdge()) {
                velocityY = -velocityY;
                moveVertical();
            }
        } else {
            // stay hurt for three seconds before switching state
            if (System.currentTimeMillis() - hurtStartTime >= 3000L) {
                ProjectB4.goToStateQuietly((byte) 8);
            }
        }
    }

    public int getSpawnX() {
        if (currentSprite == attackSprite) {
            // Spawn point lies left of the sprite with attackSprite and right of it otherwise,
            // with a 2-pixel gap past the fireball's width.
            return currentSprite.x - DoomCanvas.FIREBALL_IMAGE.getWidth() - 2;
        } else {
            return currentSprite.x + currentSprite.frameWidth + DoomCanvas.FIREBALL_IMAGE.getWidth() + 2;
        }
    }

    public int getSpawnY() {
        // Shots start a fixed 5 pixels below the sprite's top instead of at its middle.
        return currentSprite.y + 5;
    }
}
