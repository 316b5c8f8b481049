/*
 * Base for enemies that pick a random behaviour state every ten updates, move by a per-state
 * velocity, and fire sprites from a pool of five toward the canvas center every ten updates. Two
 * animations hold the on-screen position; update swaps between them by which half of the screen
 * the monster is in and carries the coordinates across. Damage that brings health to zero sets
 * STATE_DEAD, which stops the state and firing cycle and starts a downward drift that subclasses
 * act on.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

abstract class Monster implements Scene, Collidable
{
	public static final byte maxHealth = 10;
	public static final byte maxSpeed = 10;
	public static final int attackRange = 2;
	public static final int hitRange = 2;
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_MOVE = 1;
	public static final byte STATE_ATTACK = 2;
	public static final byte STATE_HURT = 3;
	public static final byte STATE_DEAD = 4;	
	private static final String[] messages =
	{
		"你已经杀了", "这个怪物."
	};
	byte state;
	byte health;
	Animation currentFrame;
	Animation walkFrame;
	Animation idleFrame;
	SpritePool sprites;
	byte attackTimer;
	byte moveTimer;
	long stateStartTime;
	int velocityY;
	int velocityX;	
	/**
	 * The pool picks its sprite type from this object's class, so a Wanderer gets Slime sprites.
	 */
	public Monster()
	{
		// create the sprites
		sprites = new SpritePool( this, 5 );
	}
	public void enter()
	{
		
			moveTimer = 0;
			attackTimer = 0;
			// A value no state constant uses, so the following setState is not skipped by its
			// equality check.
			state = -1;
			setState( STATE_IDLE );
			sprites.reset();

			// set current frame to idle frame
			currentFrame = idleFrame;
			currentFrame.enter();		
	}
  public void release()
   {
      currentFrame.release();
   }

   public void update()
   {
      // set the correct animation frame
      if( state != STATE_DEAD )
      {
         // remember position
         int oldX = currentFrame.x;
         // Each animation keeps its own x and y, so the position is copied to whichever one is
         // chosen.
         int oldY = currentFrame.y;

         // choose the frame by the monster's side of the screen
         if( getCenterX() >= ProjectB4.gameCanvas.getCenterX() )
            currentFrame = idleFrame;
         else
            currentFrame = walkFrame;
	 
         // restore position
         currentFrame.x = oldX;
         currentFrame.y   = oldY;
      }   
      
      // update the animation
      currentFrame.update();   
      
      if( state != STATE_DEAD )
      {
         // decide next state every 10 updates
         if( attackTimer == 0 )
            setState( GameCanvas.randomBelow( (byte) 4 ) );
         // Both timers start at 0, so the first update already picks a state and fires; each then
         // counts 0 to 9 and wraps.
         attackTimer = (byte) (( attackTimer + 1 ) % 10);
         
         // fire a sprite at the player every 10 updates
         if( moveTimer == 0 )
            sprites.spawn( ProjectB4.gameCanvas, ProjectB4.gameCanvas.getCenterX(), ProjectB4.gameCanvas.getCenterY() );
         moveTimer = (byte) (( moveTimer + 1 ) % 10);
      }
   }

   public void render(Graphics g)
   {
      // simple render
      currentFrame.render( g );
   }

   public void move()
   {
      moveX();

      moveY();
   }

   public void moveY()
   {
      currentFrame.y += velocityY *2;
   }   

   public void moveX()
   {
      currentFrame.x += velocityX *2;
   }
   
   public void setState( byte s )
   {
      // Repeated calls with the same state do nothing, so a second killing blow does not show the
      // death message again.
      if( state == s )
         return;
      
      state = s;
      switch( state )
      {
         case STATE_IDLE:
            // reset velocity for a pause
            velocityX = velocityY = 0;
            break;            
         
         case STATE_MOVE:
            // decide random direction
            velocityX = GameCanvas.randomBelow( (byte)2 ) * 2 - 1;
            velocityY = 0;
            break;
         
         case STATE_ATTACK:
            velocityX = 0;
            velocityY = GameCanvas.randomBelow( (byte)2 ) * 2 - 1;
            break;
         
         case STATE_HURT:
            // random movement while hurt
            velocityY = GameCanvas.randomBelow( (byte)2 ) *2 - 1;
            velocityX = GameCanvas.randomBelow( (byte)2 ) * 2 - 1;
            break;
            
         case STATE_DEAD:
            // walk off-screen
            velocityX = 0;
            // With moveY doubling it, the body sinks 4 pixels per update.
            velocityY = 2;                        
            GameCanvas.showMessage( messages, 3000L );                        
            stateStartTime = System.currentTimeMillis();
            
            break;
      }
   }

   public boolean collidesWith( int x, int y, int width, int height )
   {
      return GameCanvas.rectsOverlap( currentFrame.x, currentFrame.y, 
         currentFrame.width, currentFrame.height, x, y, width, height );
   }

   public int getCenterX()
   {
      return currentFrame.x + ( currentFrame.width >> 1 );
   }
   
   public int getCenterY()
   {
      return currentFrame.y + ( currentFrame.height >> 1 );
   }

   public byte getHealth()
   {
      return health;
   }

   public void setHealth( byte health )
   {
      this.health = health;   
   }
   
   public void damage( int amount )
   {
      // The int result is narrowed back to byte and then clamped at 0.
      health -= amount;
      if( health <= 0 )
      {
         health = 0;
         setState( STATE_DEAD );
      }
   }

   public abstract boolean isAtEdge();
   public abstract boolean isOutOfBounds();
   public abstract int getFrameY();
   public abstract int getFrameX();

}
