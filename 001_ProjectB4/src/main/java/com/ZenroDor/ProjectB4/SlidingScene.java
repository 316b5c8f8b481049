/*
 * A monster that starts in the bottom-right corner. While alive it picks its idle or walk frame by
 * comparing its centre x with the canvas centre x. It also rolls a new state and spawns from
 * sprites, each on one tick in ten. Attack and hurt states are re-rolled straight away. After it
 * dies it waits 3 seconds, then returns to the menu, clears the fight sprites and reloads the
 * tiles.
 */
package com.ZenroDor.ProjectB4;

import java.io.IOException;

class SlidingScene extends Monster {
    
    public SlidingScene() {
        super();
    }
    
    public void enter() {
        super.enter();
        
        // 设置位置到屏幕右下角
        currentFrame.x = 120 - currentFrame.width - 1;
        // Width 30 gives x 89 and a right edge of 119, so isAtEdge is false on the first tick; the
        // bottom sits exactly at 120.
        currentFrame.y = 120 - currentFrame.height;
    }
    
    public void release() {
        super.release();
    }
    
    public boolean isAtEdge() {
        return (currentFrame.x < 0 || currentFrame.x + currentFrame.width > 120);
    }
    
    public boolean isOutOfBounds() {
        // Always false, so velocityY is never reversed in update and only horizontal bounces
        // happen.
        return false;
    }
    
    public void update() {
        if (state != STATE_DEAD) {
            // Position is saved first because currentFrame may be swapped for a different frame
            // object; the coordinates are copied onto whichever frame is chosen.
            int x = currentFrame.x;
            int y = currentFrame.y;
            
            // 根据主角相对位置选择朝向
            if (getCenterX() >= ProjectB4.gameCanvas.getCenterX()) {
                currentFrame = idleFrame;
            } else {
                currentFrame = walkFrame;
            }
            
            currentFrame.x = x;
            currentFrame.y = y;
            currentFrame.update();
            
            // attackTimer cycles from 0 to 9, so a random state below 4 is chosen once every ten
            // ticks.
            if (attackTimer == 0) {
                setState(GameCanvas.randomBelow((byte) 4));
            }
            attackTimer = (byte)((attackTimer + 1) % 10);
            
            // moveTimer wraps the same way; on its zero tick a spawn happens at the canvas centre
            // x and this monster's top plus 5.
            if (moveTimer == 0) {
                sprites.spawn(ProjectB4.gameCanvas, 
                                    ProjectB4.gameCanvas.getCenterX(), 
                                    getFrameY());
            }
            moveTimer = (byte)((moveTimer + 1) % 10);
        }
        
        switch (state) {
            // Neither attack nor hurt outlasts the tick that sees it: each is replaced at once by
            // a random state below 2.
            case STATE_ATTACK:
            case STATE_HURT:
                setState(GameCanvas.randomBelow((byte) 2));
                break;
            default:
                break;
        }
        
        if (state != STATE_DEAD) {
            move();
            
            // 边缘反弹
            if (isAtEdge()) {
                velocityX = -velocityX;
                moveX();
            }
            
            // 越界反弹
            if (isOutOfBounds()) {
                velocityY = -velocityY;
                moveY();
            }
        } else {
            // 状态4持续3秒后切换
            if (System.currentTimeMillis() - stateStartTime >= 3000L) {
                ProjectB4.changeStateSafely(ProjectB4.STATE_GAME_MENU);
                if (GameCanvas.fightSprite != null) {
                    GameCanvas.fightSprite = null;
                    System.out.println("3424124231401");
                }if (GameCanvas.fightBgSprite != null) {
                    GameCanvas.fightBgSprite = null;
                    System.out.println("3424124231401");
                }try {
                    GameCanvas.loadTileImages();
                } catch (IOException e) {}
                
            }
        }
    }
    
    public int getFrameX() {
        if (currentFrame == idleFrame) {
            // Left of x when idle, otherwise right of the frame's right edge; the gap is the
            // fireball width plus 2 either way.
            return currentFrame.x - GameCanvas.fireballImage.getWidth() - 2;
        } else {
            return currentFrame.x + currentFrame.width + GameCanvas.fireballImage.getWidth() + 2;
        }
    }
    
    public int getFrameY() {
        // A fixed 5 pixels below the top rather than the middle; this value is also the y passed
        // to spawn.
        return currentFrame.y + 5;
    }
}
