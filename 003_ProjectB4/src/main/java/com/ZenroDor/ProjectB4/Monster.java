/*
 * Base for enemies that move at random, swap sprites depending on which side of the canvas center
 * they are on, and shoot at that center. Each monster owns two FrameAnimations, each with its own
 * position. Every 10 updates it picks a new movement state and fires through its Shooter. setState
 * turns a state into velocities that move() scales by DEFAULT_SPEED, while subclasses supply edge
 * tests, spawn points and their own movement. takeDamage lowers health, and reaching 0 enters
 * STATE_DEAD, which shows a message and sets a downward velocity.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

abstract class Monster implements GameObject, Damageable {
    public static final byte STEP_CYCLE = 10;
    public static final byte ATTACK_CYCLE = 10;
    public static final int DEFAULT_SPEED = 2;
    public static final int DEFAULT_SPEED_ALT = 2;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_MOVE_H = 1;
    public static final byte STATE_MOVE_V = 2;
    public static final byte STATE_MOVE_DIAG = 3;
    public static final byte STATE_DEAD = 4;
    private static final String[] deathMessages = new String[] {
        "你已经杀了", "这个怪物."
    };
    /**
     * State is -1 only during reset, so that setState(STATE_IDLE) is never skipped as a repeat.
     */
    byte state;
    byte health;
    FrameAnimation currentSprite;
    FrameAnimation idleSprite;
    FrameAnimation attackSprite;
    Shooter shooter = new Shooter(this, 5);
    byte stepTick;
    byte shootTick;
    long hurtStartTime;
    /**
     * Both velocities are set only by setState. move() multiplies them by DEFAULT_SPEED, so a
     * velocity of 1 moves the sprite 2 px.
     */
    int velocityY;
    int velocityX;

    /**
     * idleSprite and attackSprite must be assigned before reset is called. Reset shows
     * attackSprite from its first frame and leaves the position to subclasses.
     */
    public void reset() {
        this.shootTick = (byte) 0;
        this.stepTick = (byte) 0;
        this.state = (byte) -1;
        setState(STATE_IDLE);
        this.shooter.reset();
        this.currentSprite = this.attackSprite;
        this.currentSprite.reset();
    }

    public void dispose() {
        this.currentSprite.dispose();
    }

    public void update() {
        int spriteX;
        int spriteY;
        if (this.state != STATE_DEAD) {
            // The two sprites keep separate coordinates, so the position is carried over to
            // whichever sprite is picked.
            spriteX = this.currentSprite.x;
            spriteY = this.currentSprite.y;
            // attackSprite is picked when the monster's center is at or to the right of the canvas
            // center. The center is measured on the sprite shown before the switch.
            if (getCenterX() >= ProjectB4.gameCanvas.getCenterX()) {
                this.currentSprite = this.attackSprite;
            } else {
                this.currentSprite = this.idleSprite;
            }
            this.currentSprite.x = spriteX;
            this.currentSprite.y = spriteY;
        }
        // Frames keep advancing even after death.
        this.currentSprite.update();
        if (this.state != STATE_DEAD) {
            if (this.stepTick == 0) {
                // A new state is picked on the first update after reset and then every 10 updates.
                // When setState gets the state it already has, it ignores the call, so the old
                // direction is kept.
                setState(DoomCanvas.randomBelow((byte) 4));
            }
            this.stepTick = (byte) ((this.stepTick + 1) % STEP_CYCLE);
            if (this.shootTick == 0) {
                // Firing follows its own 10-update cycle and always aims at the canvas center.
                this.shooter.fire(ProjectB4.gameCanvas, ProjectB4.gameCanvas.getCenterX(), ProjectB4.gameCanvas.getCenterY());
            }
            this.shootTick = (byte) ((this.shootTick + 1) % ATTACK_CYCLE);
        }
    }

    public void draw(Graphics graphics) {
        this.currentSprite.draw(graphics);
    }

    public void move() {
        moveVertical();
        moveHorizontal();
    }

    public void moveVertical() {
        this.currentSprite.y += this.velocityY * DEFAULT_SPEED;
    }

    public void moveHorizontal() {
        this.currentSprite.x += this.velocityX * DEFAULT_SPEED;
    }

    public abstract boolean isAtHorizontalEdge();

    public abstract boolean isAtVerticalEdge();

    public abstract int getSpawnY();

    public abstract int getSpawnX();

    public void setState(byte newState) {
        // Returning early here keeps the current velocities, and a second fatal hit shows no
        // second message.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        switch (this.state) {
            case STATE_IDLE:
                this.velocityX = 0;
                this.velocityY = 0;
                return;
            case STATE_MOVE_H:
                // randomBelow(2) * 2 - 1 turns 0 into -1 and 1 into 1.
                this.velocityX = (DoomCanvas.randomBelow((byte) 2) * 2) - 1;
                this.velocityY = 0;
                return;
            case STATE_MOVE_V:
                this.velocityX = 0;
                this.velocityY = (DoomCanvas.randomBelow((byte) 2) * 2) - 1;
                return;
            case STATE_MOVE_DIAG:
                this.velocityY = (DoomCanvas.randomBelow((byte) 2) * 2) - 1;
                this.velocityX = (DoomCanvas.randomBelow((byte) 2) * 2) - 1;
                return;
            case STATE_DEAD:
                this.velocityX = 0;
                // A dead monster falls 2 * DEFAULT_SPEED = 4 px on each moveVertical.
                this.velocityY = 2;
                // The two-line message stays up for 3000 ms.
                DoomCanvas.showMessage(deathMessages, 3000L);
                this.hurtStartTime = System.currentTimeMillis();
                return;
            default:
                return;
        }
    }

    public boolean collidesWithRect(int x, int y, int width, int height) {
        return DoomCanvas.rectsOverlap(this.currentSprite.x, this.currentSprite.y, this.currentSprite.frameWidth, this.currentSprite.frameHeight, x, y, width, height);
    }

    public int getCenterX() {
        // Shifting right by 1 halves the width: x 50 with a width of 21 gives 50 + 10 = 60.
        return this.currentSprite.x + (this.currentSprite.frameWidth >> 1);
    }

    public int getCenterY() {
        return this.currentSprite.y + (this.currentSprite.frameHeight >> 1);
    }

    public byte getHealth() {
        return this.health;
    }

    public void setHealth(byte health) {
        this.health = health;
    }

    public void takeDamage(int damage) {
        // The subtraction runs in int and is then cast back to byte. For example, health 3 minus
        // damage 5 gives -2, which is clamped to 0 and triggers death.
        this.health = (byte) (this.health - damage);
        if (this.health <= 0) {
            this.health = (byte) 0;
            setState(STATE_DEAD);
        }
    }
}
