package com.ZenroDor.ProjectB4;

/**
 * A fighter that sprites can hit, the player or a monster; getFrameX and getFrameY give the point
 * its own sprites are launched from.
 */
interface Collidable
{
   public boolean collidesWith( int x, int y, int width, int height );
   public void damage( int amount );
   public int getFrameX();
   public int getFrameY();
}
