/*
 * The contract for a combatant: its centre, its shot origin, its health, a box collision test and
 * damage taken.
 */
package com.ZenroDor.ProjectB4;

//======== Battle Fields ========//

interface Field {
	// ===Field interfaces===
	public int getCenterX();
	public int getCenterY();
	public int getOriginX();
	public int getOriginY();
	public byte getHealth();
	public boolean collides(int x, int y, int width, int height);
	public void hit(int damage);
}
