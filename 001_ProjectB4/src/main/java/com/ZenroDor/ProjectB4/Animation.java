package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames shown one after another at x, y in the 120x120 fight view; width and height are those of
 * the largest frame, so the bounds test covers every frame.
 */
class Animation implements Scene
{
   public int x;
   public int y;
   public int width;
   public int height;
   private Image[] frames;
   private int frameIndex;

   public Animation( Image[] frames )
   {
      this.frames = frames;
      width = frames[0].getWidth();
      height = frames[0].getHeight();
      for( int i = 1; i < frames.length; i++ )
      {
         if( width < frames[i].getWidth() )
            width = frames[i].getWidth();
         if( height < frames[i].getHeight() )
            height = frames[i].getHeight();
      }
   }

   /**
    * Only the sides are tested: with width 20, x may run from 0 to 99.
    */
   public boolean isOutOfBounds()
   {
      return x < 0 || x + width >= 120;
   }

   public void update()
   {
      // next frame, back to the first after the last
      frameIndex = ( frameIndex + 1 ) % frames.length;
   }

   public void render( Graphics g )
   {
      g.drawImage( frames[frameIndex], GameCanvas.originX + x, GameCanvas.originY + y,
         Graphics.TOP | Graphics.LEFT );
   }

   public void enter()
   {
      frameIndex = 0;
   }

   public void release()
   {
   }
}
