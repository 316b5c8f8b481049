/*
 * Holds the list of game objects (projectiles add themselves through launch) together with the
 * player sprite kept in DoomCanvas. Each update first returns two timed DoomCanvas states to their
 * resting values once their delays pass, then updates every listed object, and last picks the
 * player sprite by which side of the canvas center the current scene's center lies on. draw paints
 * the list and then the player. reset resets each object, puts the player at the bottom-left and
 * resets the flags and the player's shooter.
 */
package com.ZenroDor.ProjectB4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class SpriteManager implements GameObject {
    public Vector sprites = new Vector();

    public void update() {
        // Once SHORT_DELAY_MS has passed since STATE_TIME, STATE_ACTIVE falls back to STATE_IDLE.
        if (DoomCanvas.STATE == DoomCanvas.STATE_ACTIVE && System.currentTimeMillis() - DoomCanvas.STATE_TIME >= DoomCanvas.SHORT_DELAY_MS) {
            DoomCanvas.setState(DoomCanvas.STATE_IDLE);
        }

        // Once LONG_DELAY_MS has passed, MODE_OFF switches to MODE_ON.
        if (DoomCanvas.SUB_STATE == DoomCanvas.MODE_OFF && System.currentTimeMillis() - DoomCanvas.SUB_STATE_TIME >= DoomCanvas.LONG_DELAY_MS) {
            DoomCanvas.setSubState(DoomCanvas.MODE_ON);
        }
        // A projectile that takes itself out leaves its index to the next object, which is then
        // updated.
        for (int i = 0; i < this.sprites.size(); i++) {
            GameObject sprite = (GameObject) this.sprites.elementAt(i);
            sprite.update();
            // The size check also covers removal of the last element, which leaves nothing at i.
            if (i < this.sprites.size() && this.sprites.elementAt(i) != sprite) {
                i--;
            }
        }
        // pick the player sprite facing the current scene, keeping its position
        int spriteX = DoomCanvas.CURRENT_SPRITE.x;
        int spriteY = DoomCanvas.CURRENT_SPRITE.y;
        if (DoomCanvas.CURRENT_SCENE.getCenterX() >= ProjectB4.gameCanvas.getCenterX()) {
            DoomCanvas.CURRENT_SPRITE = DoomCanvas.PLAYER_SPRITE_RIGHT;
        } else {
            DoomCanvas.CURRENT_SPRITE = DoomCanvas.PLAYER_SPRITE_LEFT;
        }
        DoomCanvas.CURRENT_SPRITE.x = spriteX;
        DoomCanvas.CURRENT_SPRITE.y = spriteY;
        DoomCanvas.CURRENT_SPRITE.update();
    }

    public void draw(Graphics graphics) {
        for (int i = 0; i < this.sprites.size(); i++) {
            ((GameObject) this.sprites.elementAt(i)).draw(graphics);
        }
        // The player is drawn last, so it covers projectiles and monsters.
        DoomCanvas.CURRENT_SPRITE.draw(graphics);
    }

    public void reset() {
        for (int i = 0; i < this.sprites.size(); i++) {
            ((GameObject) this.sprites.elementAt(i)).reset();
        }
        DoomCanvas.CURRENT_SPRITE = DoomCanvas.PLAYER_SPRITE_RIGHT;
        DoomCanvas.CURRENT_SPRITE.x = 2;
        // The sprite's bottom edge is placed on row 120, at x 2.
        DoomCanvas.CURRENT_SPRITE.y = 120 - DoomCanvas.CURRENT_SPRITE.frameHeight;
        DoomCanvas.CURRENT_SPRITE.reset();
        DoomCanvas.STATE = DoomCanvas.STATE_IDLE;
        DoomCanvas.SUB_STATE = DoomCanvas.MODE_ON;
        DoomCanvas.SHOOTER.reset();
    }

    public void dispose() {
        for (int i = 0; i < this.sprites.size(); i++) {
            ((GameObject) this.sprites.elementAt(i)).dispose();
        }
        // The player sprite is not in the list, so it is disposed of separately.
        DoomCanvas.CURRENT_SPRITE.dispose();
    }
}
