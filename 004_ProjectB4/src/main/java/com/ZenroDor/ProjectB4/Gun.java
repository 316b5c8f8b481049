/*
 * Keeps a fixed pool of bullets for one owner and fires the first idle one from the owner's fire
 * point.
 */
package com.ZenroDor.ProjectB4;

/**
 * Gun
 * 
 */
class Gun
{
	/**
	 * bullets array.
	 */	
	Bullet[] bullets;

	/**
	 * bulletCount.
	 */	
	int bulletCount;

	/**
	 * CombatEntity owner.
	 */	
	CombatEntity owner;
	
	/**
	 * Gun constructor : bullet type depends on the owner.
	 */		
	public Gun(CombatEntity o, int count)
	{
		owner = o;
		bulletCount = count;
		bullets = new Bullet[bulletCount];

		// The owner's type picks the bullet class for every slot.
		if (owner instanceof Monster00)
		{
			for (int i = 0; i < bulletCount; i++)
			{
				bullets[i] = new Fireball();
			}
		}
		else if (owner instanceof Monster01)
		{
			for (int i = 0; i < bulletCount; i++)
			{
				bullets[i] = new Bullet();
			}
		}
		else if (owner instanceof Monster02)
		{
			for (int i = 0; i < bulletCount; i++)
			{
				bullets[i] = new Fireball2();
			}
		}
		else if (owner instanceof GameEngine)
		{
			for (int i = 0; i < bulletCount; i++)
			{
				bullets[i] = new PlayerBullet();
			}
		}
	}
	
	/**
	 * init Gun
	 */		
	public void init()
	{
		for (int i = 0; i < bulletCount; i++)
		{
			// Clearing fired makes every slot reusable by fire.
			bullets[i].fired = false;
		}
	}

	/**
	 * Gun fire : first bullet not yet fired.
	 */		
	public void fire(CombatEntity target, int targetX, int targetY)
	{
		for (int i = 0; i < bulletCount; i++)
		{
			// Only idle bullets are reused; with all count bullets in flight the shot is silently
			// dropped.
			if (bullets[i].fired == false)
			{
				bullets[i].fire(target, owner.getFireX(), owner.getFireY(), targetX, targetY);
				// Stops after one bullet so each call fires at most one shot.
				break;
			}
		}
	}
}
