/*
 * A fixed-size pool of shots belonging to one shooter. The constructor fills the pool with the
 * Shot type matching the shooter's class. fire launches the first inactive shot from the shooter's
 * origin toward a target point. A shot stays busy until it is deactivated, and when every shot is
 * active, fire does nothing.
 */
package com.ZenroDor.ProjectB4;

class SpritePool {
    Shot[] shots;
    int count;
    Field field;

    public SpritePool(Field field, int count) {
        this.field = field;
        this.count = count;
        this.shots = new Shot[this.count];
        //根据发射方的类型创建不同的射线
        if (field instanceof BombMonster) {
            for (int i = 0; i < this.count; ++i) {
                shots[i] = new BombShot();
            }
        } else if (field instanceof WalkingMonster) {
            for (int i = 0; i < this.count; ++i) {
                shots[i] = new Shot();
            }
        } else if (field instanceof ArrowMonster) {
            for (int i = 0; i < this.count; ++i) {
                shots[i] = new ArrowShot();
            }
        } else if (field instanceof GameCanvas) {
            for (int i = 0; i < this.count; ++i) {
                shots[i] = new PlayerShot();
            }
        }
    }

    /**
     * Marks shots reusable without removing them from GameCanvas.stage.objects.
     */
    public void deactivateAll() {
        for (int i = 0; i < count; ++i)
            shots[i].active = false;
    }

    //——发射第一个空闲的射线
    public void fire(Field target, int toX, int toY) {
        for (int i = 0; i < count; ++i) {
            if (!shots[i].active) {
                shots[i].launch(target, field.getOriginX(), field.getOriginY(), toX, toY);
                break;
            }
        }
    }
}
