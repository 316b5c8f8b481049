/*
 * Holds a fixed set of sprites whose type is picked once from the owner's class, Ghost, Sprite,
 * Slime or Marker; any other owner leaves the slots null. spawn launches the first inactive sprite
 * from the owner's frame point toward (x, y) and drops the shot when all are active, and reset
 * marks every sprite inactive.
 */
package com.ZenroDor.ProjectB4;

class SpritePool
{
   Sprite[] sprites;
   int      size;
   Collidable owner;
   
   public SpritePool( Collidable owner, int size )
   {
      this.owner = owner;
      this.size  = size;

      // create the shared pool of sprites
      sprites = new Sprite[this.size];
      if( owner instanceof FallingScene )
         for( int i = 0; i < this.size; i++ )
            sprites[i] = new Ghost();
      else if( owner instanceof SlidingScene )
         for( int i = 0; i < this.size; i++ )
            sprites[i] = new Sprite();
      else if( owner instanceof Wanderer )
         for( int i = 0; i < this.size; i++ )
            sprites[i] = new Slime();
      else if( owner instanceof GameCanvas )
         for( int i = 0; i < this.size; i++ )
            sprites[i] = new Marker();
   }
   
   public void reset(){
      // 'shut off' all sprites
      for(int i = 0;i < size;i++)
         sprites[i].active = false;
   }
   
   public void spawn( Collidable target, int x, int y )
   {
      // spawn a sprite from the pool
      for( int i = 0; i < size; i++ )
         if( !sprites[i].active )
         {
            sprites[i].launch(
               target, owner.getFrameX(), owner.getFrameY(), x, y );
            break;
         }
   }
}
