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
      if( GameCanvas.cameraState == 1 )
         if( System.currentTimeMillis() - GameCanvas.lastCameraTime >= 500L )
            GameCanvas.setCameraState( (byte) 0 );
	 
      // end the cooldown after 1000 ms
      if( GameCanvas.scrollState == 0 )
         if( System.currentTimeMillis() - GameCanvas.scrollStartTime >= 1000L )
            GameCanvas.setScrollState( (byte) 1 );

      // The size is read on every pass, as sprites add and remove themselves during it.
      // update each scene object
      // A sprite that takes itself out leaves its index to the next object, which is then updated.
      for( int i = 0; i < sceneObjects.size(); i++ )
      {
         Scene scene = (Scene) sceneObjects.elementAt( i );
         scene.update();
         if( i < sceneObjects.size() && sceneObjects.elementAt( i ) != scene )
            i--;
      }

      // pick the hero frame by the opponent's side of the screen
      int oldX = GameCanvas.currentAnim.x;
      int oldY     = GameCanvas.currentAnim.y;
	  // Swapping to the other hero frame would lose the position, so the old frame's x and y are
	  // copied onto the new frame.
	  if( GameCanvas.currentActor.getCenterX() >= ProjectB4.gameCanvas.getCenterX() )
         GameCanvas.currentAnim = GameCanvas.playerRightAnim;
      else
         GameCanvas.currentAnim = GameCanvas.playerLeftAnim;
      GameCanvas.currentAnim.x = oldX;
      GameCanvas.currentAnim.y     = oldY;

      // update the hero
      GameCanvas.currentAnim.update();
   }

      public void render(Graphics g){
	      int i;
	      for(i=0;i<sceneObjects.size();i++){
		 ((Scene)sceneObjects.elementAt(i)).render(g);
	      }
      // render the hero
      GameCanvas.currentAnim.render(g);

}


public void enter(){
	int i,size=sceneObjects.size();
	for(i=0;i<size;i++){
		((Scene)sceneObjects.elementAt(i)).enter();}

	// The hero starts at x 2 with its bottom on y 120; a 40-pixel-high frame gives y 80.
	GameCanvas.currentAnim = GameCanvas.playerRightAnim;
	GameCanvas.currentAnim.x = 2;
	GameCanvas.currentAnim.y = 120 - GameCanvas.currentAnim.height;

	GameCanvas.currentAnim.enter();

	GameCanvas.cameraState = 0;
	GameCanvas.scrollState = 1;

	// The player's shots are reset only after this scene and the hero are set up.
	GameCanvas.camera.reset();
	
	}
	
	public void release(){
		int i,size=sceneObjects.size();
	for(i=0;i<size;i++){
		((Scene)sceneObjects.elementAt(i)).release();}

        GameCanvas.currentAnim.release();

}



}
