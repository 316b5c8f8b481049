package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;

/**
 * Monster
 * 
 */
abstract class Monster implements GameEntity, CombatEntity
{
	
	/**
	 * PATTERN_TICKCOUNT : attack pattern change every PATTERN_TICKCOUNT updates.
	 */
	public static final byte PATTERN_TICKCOUNT = 10;
	
	/**
	 * FIRE_TICKCOUNT : fire every FIRE_TICKCOUNT updates.
	 */	
	public static final byte FIRE_TICKCOUNT = 10;
	
	/**
	 * Horizontal & vertical steps
	 */		
	public static final int HSTEP = 2;
	public static final int VSTEP = 2;

	/**
	 * List of monster attack pattern.
	 */		
	public static final byte ATTACK_PATTERN_HOVER = 0;
	public static final byte ATTACK_PATTERN_HORIZONTAL = 1;
	public static final byte ATTACK_PATTERN_VERTICAL = 2;
	public static final byte ATTACK_PATTERN_OBLIQUE = 3;
	public static final byte ATTACK_PATTERN_KILLED = 4;

	/**
	 * Monster Killed String message.
	 */
	 private static final String[] monsterDeadMessage = 
	 {
		"You have killed",
		"The monster."
	 };
	
	/**
	 * Monster attackPattern + energy
	 * Monster sprite (left & right).
	 * Monster gun
	 * ticks and timer ...
	 * vertical & horizontal move dir.
	 */	
	byte attackPattern;
	byte energy;
	Sprite sprite;
	Sprite spriteRight;
	Sprite spriteLeft;
	Gun gun = new Gun(this, 5);	
	byte patternTick;
	byte fireTick;
	long killedTick;
	int vDir;
	int hDir;

	/**
	 * Monster constructor
	 */
	public Monster()
	{
	}
	
	/**
	 * Start Monster Sprite and attack pattern.
	 */
	public void start()
	{
		fireTick = 0;
		patternTick = 0;
		attackPattern = -1;
		setAttackPattern(ATTACK_PATTERN_HOVER);
		gun.init();
		sprite = spriteLeft;
		sprite.start();
	}
	
	/**
	 * Stop Monster Sprite.
	 */
	public void stop()
	{
		sprite.stop();
	}
	
	/**
	 * Monster update : facing the player, sprite frame, attack pattern and fire.
	 */
	public void updateState()
	{
		if(!(attackPattern == ATTACK_PATTERN_KILLED))
		{
			int x = sprite.x;
			int y = sprite.y;
			if(getCenterX() >= ProjectB4.gameEngine.getCenterX())
			{
				sprite = spriteLeft;
			}
			else
			{
				sprite = spriteRight;
			}
			sprite.x = x;
			sprite.y = y;
		}
		sprite.updateState();

		if(attackPattern != ATTACK_PATTERN_KILLED)
		{
			if(patternTick == 0)
			{
				setAttackPattern(GameEngine.random((byte)4));
			}
			patternTick = (byte)((patternTick + 1) % PATTERN_TICKCOUNT);

			if (fireTick == 0)
			{
				gun.fire(ProjectB4.gameEngine, ProjectB4.gameEngine.getCenterX(), ProjectB4.gameEngine.getCenterY());
			}
			fireTick = (byte)((fireTick + 1) % FIRE_TICKCOUNT);
		}
	}

	/**
	 * paint Monster Sprite.
	 */	
	public void paint(Graphics graphics)
	{
		sprite.paint(graphics);
	}
	
	/**
	 * move Monster.
	 */	
	public void move()
	{
		moveV();
		moveH();
	}
	
	/**
	 * Monster vertical move.
	 */	
	public void moveV()
	{
		sprite.y += (vDir * VSTEP);
	}
	
	/**
	 * Monster horizontal move.
	 */	
	public void moveH()
	{
		sprite.x += (hDir * HSTEP);
	}
	
	/**
	 * setAttackPattern for monster move.
	 */	
	public void setAttackPattern(byte val)
	{
		if(attackPattern == val) return;

		attackPattern = val;
		switch(attackPattern)
		{
			case ATTACK_PATTERN_HOVER:
			{
				hDir = vDir = 0;
				break;
			}
			case ATTACK_PATTERN_HORIZONTAL:
			{
				hDir = 2 * GameEngine.random((byte)2) - 1;
				vDir = 0;
				break;
			}
			case ATTACK_PATTERN_VERTICAL:
			{
				hDir = 0;
				vDir = 2 * GameEngine.random((byte)2) - 1;
				break;
			}
			case ATTACK_PATTERN_OBLIQUE:
			{
				vDir = 2 * GameEngine.random((byte)2) - 1;
				hDir = 2 * GameEngine.random((byte)2) - 1;
				break;
			}
			case ATTACK_PATTERN_KILLED:
			{
				hDir = 0;
				vDir = 2;
				GameEngine.showMessage(monsterDeadMessage, 3000);
				killedTick = System.currentTimeMillis();
				break;
			}
		}
	}
	
	/**
	 * isHit monster by CombatEntity.
	 */	
	public boolean isHit(int x, int y, int width, int height)
	{ 
		return GameEngine.rectangleCollision(sprite.x, sprite.y, sprite.width, sprite.height,
			x, y, width, height);
	}

	/**
	 * Monster getCenterX.
	 */	
	public int getCenterX()
	{
		return sprite.x + (sprite.width >> 1);
	}

	/**
	 * Monster getCenterY.
	 */	
	public int getCenterY()
	{
		return sprite.y + (sprite.height >> 1);
	}

	/**
	 * Monster getEnergy.
	 */	
	public byte getEnergy()
	{
		return energy;
	}

	/**
	 * Monster setEnergy.
	 */	
	public void setEnergy(byte en)
	{
		energy = en;
	}
	
	/**
	 * Monster decEnergy.
	 */	
	public void decEnergy(int val)
	{
		energy -= val;
		if(energy <= 0)
		{
			energy = 0;
			setAttackPattern(ATTACK_PATTERN_KILLED);
		}
	}

	/**
	 * isOutH & isOutV.
	 */	
	abstract public boolean isOutH();
	abstract public boolean isOutV();

	/**
	 * getFireX & getFireY.
	 */	
	abstract public int getFireX();
	abstract public int getFireY();
}
