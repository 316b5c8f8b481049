/*
 * A monster that starts at (50, 40) and bounces while alive; after death it sinks until its lower
 * edge reaches y 120, then returns the game to STATE_GAME_MENU, drops the fight sprites and
 * reloads the tile images.
 */
package com.ZenroDor.ProjectB4;

import java.io.IOException;

class Wanderer extends Monster
{
   public Wanderer()
   {
   
   }

   public void enter(){
      super.enter();

      // set screen location near center
      currentFrame.x = 50;
      currentFrame.y = 40;
   }
   public void release()
   {
      super.release();
   }

   public boolean isAtEdge()
   {
      return currentFrame.isOutOfBounds();
   }
   
   public boolean isOutOfBounds()
   {
      // The allowed vertical band is 10 to 66; outside it, update reverses velocityY and steps
      // back once.
      return currentFrame.y < 10 || currentFrame.y > 66;
      
   }
   
   public void update()
   { 
      super.update();

      if( state != STATE_DEAD )
      {
         move();
         // Reversing and moving once more undoes the last step; with velocityX 1 the frame moves
         // +2 and then -2.
         if( isAtEdge() )
	 {
         velocityX = -velocityX;
         moveX();
	 }
         if( isOutOfBounds() )
	 {
	 velocityY = -velocityY;
         moveY();
	 }
      }
      else
      {	         moveY();

	 if( currentFrame.y + currentFrame.height >= 120 )
           {
		ProjectB4.changeStateSafely( ProjectB4.STATE_GAME_MENU );
             if( GameCanvas.fightSprite != null )
		   {GameCanvas.fightSprite = null;
		      System.out.println("3424124231402");}
	     if( GameCanvas.fightBgSprite != null )
{GameCanvas.fightBgSprite = null;
		      System.out.println("3424124231402");}
		 // A tile loading failure is ignored here.
		 try{ 
		      GameCanvas.loadTileImages(); 
		 }
		 catch(IOException e)
		 {}

		
	   }
      }
   }
   
   public int getFrameX()
   {
      // The idle frame is in use when the monster is in the right half, so shots start left of the
      // frame, clear of it by the fireball width plus 2.
      if( currentFrame == idleFrame )
         return currentFrame.x
            - GameCanvas.fireballImage.getWidth() - 2;
      
      return currentFrame.x
         + currentFrame.width + GameCanvas.fireballImage.getWidth() + 2;
   }
   
   public int getFrameY()
   {
      return currentFrame.y + ( currentFrame.height >> 1 );
   }
   
   public boolean collidesWith( int x, int y, int width, int height )
   {
      // Only the upper half of the frame counts for hits.
      return GameCanvas.rectsOverlap( currentFrame.x, currentFrame.y, 
         currentFrame.width, currentFrame.height >> 1, x, y, width, height );
   }

}
