/*
 * Contract for anything bullets can target: rectangle hit test, centre and fire points, and
 * energy.
 */
package com.ZenroDor.ProjectB4;

/**
 * CombatEntity
 * 
 */
interface CombatEntity 
{
   public boolean isHit(int x, int y, int width, int height);
   public int getCenterX();
   public int getCenterY();
   public int getFireX();
   public int getFireY();
   public byte getEnergy();
   public void decEnergy(int val);
}
