package com.ZenroDor.ProjectB4;

/**
 * A fighter in the fight scene: the monsters and the player's DoomCanvas. A Projectile hits and
 * damages its target through it, and a Shooter fires from its owner's spawn point.
 */
interface Damageable {
    public boolean collidesWithRect(int x, int y, int width, int height);

    public void takeDamage(int damage);

    public int getSpawnX();

    public int getSpawnY();
}
