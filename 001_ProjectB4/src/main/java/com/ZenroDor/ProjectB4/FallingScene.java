/*
 * A monster that starts at (50, 10) and, while alive, moves each tick and bounces off the sides of
 * a 120-wide area, keeping its top between 10 and 60. Once dead it only drops downward. When its
 * bottom reaches 120 it switches the game to the menu state, clears both fight sprites and reloads
 * the tile images. getFrameX and getFrameY give a point level with the middle of the frame, placed
 * beside it.
 */
package com.ZenroDor.ProjectB4;

import java.io.IOException;

class FallingScene extends Monster {
    
    public FallingScene() {
        super();
    }
    
    public void enter() {
        super.enter();
        
        currentFrame.x = 50;
        currentFrame.y = 10;
    }
    
    public void release() {
        super.release();
    }
    
    public boolean isAtEdge() {
        // True as soon as any part of the frame leaves x 0 to 120; for example, x 100 with width
        // 25 ends at 125, which is past 120.
        return (currentFrame.x < 0 || currentFrame.x + currentFrame.width > 120);
    }
    
    public boolean isOutOfBounds() {
        // Bounds the top edge only, so the frame's bottom can pass 60 while its top stays inside.
        return (currentFrame.y < 10 || currentFrame.y > 60);
    }
    
    public void update() {
        super.update();
        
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
            // In state 4 only moveY runs. The switch happens once the bottom edge reaches 120.
            moveY();
            
            // 落到屏幕底部后切换
            if ((currentFrame.y + currentFrame.height >= 120)) {
                ProjectB4.changeStateSafely(ProjectB4.STATE_GAME_MENU);
                if (GameCanvas.fightSprite != null) {
                    GameCanvas.fightSprite = null;
                    System.out.println("3424124231400");
                }if (GameCanvas.fightBgSprite != null) {
                    GameCanvas.fightBgSprite = null;
                    System.out.println("3424124231400");
                }try {
                    GameCanvas.loadTileImages();
                } catch (IOException e) {}
            }
        }
    }
    
    public int getFrameX() {
        if (currentFrame == idleFrame) {
            // The idle frame puts the point to the left, one fireball width plus 2 before x; x 50
            // with a 10-wide fireball gives 38.
            return currentFrame.x - GameCanvas.fireballImage.getWidth() - 2;
        } else {
            return currentFrame.x + currentFrame.width + GameCanvas.fireballImage.getWidth() + 2;
        }
    }
    
    public int getFrameY() {
        // Shifting height right by one halves it, so this is the vertical middle; y 30 and height
        // 20 give 40.
        return currentFrame.y + (currentFrame.height >> 1);
    }
}
