package com.ZenroDor.ProjectB4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * GameEntitiesManager
 * 
 */
class GameEntitiesManager implements GameEntity
{

	/**
	 * entities Vector (monster and bullets)
	 */
	public Vector entities;
	
	/**
	 * GameEntitiesManager initialize entities.
	 */	
	public GameEntitiesManager()
	{
		entities = new Vector();
	}
	
	/**
	 * Update playerGunState.
	 * Update playerJumpState.
	 * Update entities state.
	 * Update player sprite : facing the current monster, keeping x, y position,
	 * then next frame.
	 */	
	public void updateState()
	{
		if (GameEngine.playerGunState == 1 && System.currentTimeMillis() - GameEngine.fireTick >= 500)
		{
			GameEngine.setGunState((byte)0);
		}

		if (GameEngine.playerJumpState == 0 && System.currentTimeMillis() - GameEngine.jumpTick >= 1000)
		{
			GameEngine.setJumpState((byte)1);
		}

		for(int i = 0; i < entities.size(); i++)
		{
			GameEntity e = (GameEntity)entities.elementAt(i);
			e.updateState();
			if(i < entities.size() && entities.elementAt(i) != e) i--;
		}

		int x = GameEngine.playerSprite.x;
		int y = GameEngine.playerSprite.y;
		if(GameEngine.currentMonster.getCenterX() >= ProjectB4.gameEngine.getCenterX())
		{
			GameEngine.playerSprite = GameEngine.playerSpriteRight;
		}
		else
		{
			GameEngine.playerSprite = GameEngine.playerSpriteLeft;
		}
		GameEngine.playerSprite.x = x;
		GameEngine.playerSprite.y = y;
		GameEngine.playerSprite.updateState();		
	}
	
	/**
	 * paint entities.
	 */	
	public void paint(Graphics graphics)
	{
		for(int i = 0; i < entities.size(); i++)
		{
			((GameEntity)entities.elementAt(i)).paint(graphics);
		}
		GameEngine.playerSprite.paint(graphics);
	}
	
	/**
	 * start, start each entities.
	 * assign player position x, y.
	 * initialize playerGunState & playerJumpState.
	 * init playerGun.
	 */		
	public void start()
	{
		for(int i = 0; i < entities.size(); i++)
		{
			((GameEntity)entities.elementAt(i)).start();
		}
		GameEngine.playerSprite = GameEngine.playerSpriteRight;
		GameEngine.playerSprite.x = 2;
		GameEngine.playerSprite.y = 120 - GameEngine.playerSprite.height;
		GameEngine.playerSprite.start();
		GameEngine.playerGunState = 0;
		GameEngine.playerJumpState = 1;
		GameEngine.playerGun.init();
	}
	
	/**
	 * stop each entities
	 */		
	public void stop()
	{
		for(int i = 0; i < entities.size(); i++)
		{
			((GameEntity)entities.elementAt(i)).stop();
		}
		GameEngine.playerSprite.stop();
	}	
	
	
}
