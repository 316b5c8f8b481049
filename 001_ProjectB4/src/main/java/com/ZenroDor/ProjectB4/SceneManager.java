package com.ZenroDor.ProjectB4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Composite scene: each call is forwarded to every object in sceneObjects in insertion order, and
 * the hero is handled last, so it is drawn on top.
 */
class SceneManager implements Scene
{



	public Vector sceneObjects = new Vector();

	public SceneManager(){

	}

public void update()
   {
      // reset the effect state after 500 ms
      if( GameCanvas.effectState == 1 )
         if( System.currentTimeMillis() - GameCanvas.effectStartTime >= 500L )
            GameCanvas.setEffectState( (byte) 0 );
	 
      // end the cooldown after 1000 ms
      if( GameCanvas.cooldownState == 0 )
         if( System.currentTimeMillis() - GameCanvas.cooldownStartTime >= 1000L )
            GameCanvas.setCooldownState( (byte) 1 );

      // The size is read once, so objects added during this pass are not updated until the next
      // one.
      int size = sceneObjects.size();

      // update each scene object
      for( int i = 0; i < size; i++ )
         ((Scene) sceneObjects.elementAt( i )).update();

      // pick the hero frame by the opponent's side of the screen
      int temp_null_ = GameCanvas.hero.x;
      int temp_d     = GameCanvas.hero.y;
	  // Swapping to the other hero frame would lose the position, so the old frame's x and y are
	  // copied onto the new frame.
	  if( GameCanvas.opponent.getCenterX() >= ProjectB4.gameCanvas.getCenterX() )
         GameCanvas.hero = GameCanvas.heroRightFrame;
      else
         GameCanvas.hero = GameCanvas.heroLeftFrame;
      GameCanvas.hero.x = temp_null_;
      GameCanvas.hero.y     = temp_d;

      // update the hero
      GameCanvas.hero.update();
   }

      public void render(Graphics g){
	      int i,size=sceneObjects.size();
	      for(i=0;i<size;i++){
		 ((Scene)sceneObjects.elementAt(i)).render(g);
	      }
      // render the hero
      GameCanvas.hero.render(g);

}


public void enter(){
	int i,size=sceneObjects.size();
	for(i=0;i<size;i++){
		((Scene)sceneObjects.elementAt(i)).enter();}

	// The hero starts at x 2 with its bottom on y 120; a 40-pixel-high frame gives y 80.
	GameCanvas.hero = GameCanvas.heroRightFrame;
	GameCanvas.hero.x = 2;
	GameCanvas.hero.y = 120 - GameCanvas.hero.height;

	GameCanvas.hero.enter();

	GameCanvas.effectState = 0;
	GameCanvas.cooldownState = 1;

	// The previous scene is released only after this scene and the hero are set up.
	GameCanvas.previousScene.release();
	
	}
	
	public void release(){
		int i,size=sceneObjects.size();
	for(i=0;i<size;i++){
		((Scene)sceneObjects.elementAt(i)).release();}

        GameCanvas.hero.release();

}



}
