package com.ZenroDor.ProjectB4;

/**
 * GameOptions
 * 
 */
class GameOptions
{
	/**
	 * level of difficulty.
	 */
	byte levelDifficulty;
	
	/**
	 * game saved flag.
	 */
	byte gameSaved;
	
	/**
	 * constructor
	 */	
	GameOptions()
	{
		levelDifficulty = 0;
		gameSaved = 0;
	}
}
