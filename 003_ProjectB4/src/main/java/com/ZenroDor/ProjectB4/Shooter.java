package com.ZenroDor.ProjectB4;

/**
 * Fixed pool of projectiles fired by one owner. The projectile type follows the owner's class,
 * and the pool size never changes.
 */
class Shooter {
    Projectile[] projectiles;
    int count;
    Damageable owner;

    public Shooter(Damageable owner, int count) {
        this.owner = owner;
        this.count = count;
        this.projectiles = new Projectile[this.count];
        for (int i = 0; i < this.count; i++) {
            if (owner instanceof BouncingSlider) {
                this.projectiles[i] = new ImageProjectile();
            } else if (owner instanceof HorizontalSlider) {
                this.projectiles[i] = new Projectile();
            } else if (owner instanceof PatrolMonster) {
                this.projectiles[i] = new ImageProjectileAlt();
            } else if (owner instanceof DoomCanvas) {
                this.projectiles[i] = new Pellet();
            }
        }
    }

    /**
     * Marks every projectile reusable. It does not take them out of the sprite list.
     */
    public void reset() {
        for (int i = 0; i < this.count; i++) {
            this.projectiles[i].deactivate();
        }
    }

    /**
     * Launches the first inactive projectile from the owner's spawn point toward (toX, toY). When
     * all are in flight, nothing is fired.
     */
    public void fire(Damageable target, int toX, int toY) {
        for (int i = 0; i < this.count; i++) {
            if (!this.projectiles[i].active) {
                this.projectiles[i].launch(target, this.owner.getSpawnX(), this.owner.getSpawnY(), toX, toY);
                break;
            }
        }
    }
}
