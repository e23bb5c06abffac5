/*
 * Holds one straight laser segment: its start and end points, angle and color, the collision
 * objects it came from and ends at, and the shared prism and door lists it travels with. Callers
 * fill in the end and any child after construction. purgeCurPassedDoors takes the doors this
 * segment recorded back out of the shared list.
 */
package com.syvinix.refraction;

import java.util.ArrayList;

public class LaserInstance
{
  /**
   * Color codes, with DEAD as 0, accepted by the constructor and returned by getColor.
   */
  static final int DEAD = 0, BLUE = 1, YELLOW = 2, RED = 3, GREEN = 4, ORANGE = 5, PURPLE = 6;
  
  public int startX, startY, endX, endY;
  
    public boolean endMod = false;
  
  public CollisionObject parent = null;
  public CollisionObject child = null;
  
  public boolean hasChild = false;
  public double angle;
  
  private int color;
  /**
   * Holds the list reference passed to the constructor, so changes to it are seen by every holder
   * of the same list.
   */
  public ArrayList<Prism> parentPrisms = null;
  
  public ArrayList<Door> passedDoors = null;
  /**
   * Doors this segment itself passed, kept apart so they can be removed from passedDoors later.
   */
  public ArrayList<Door> induvidualPassedDoors = new ArrayList<Door>();
  
  public LaserInstance(int xStart, int yStart, double sentAngle, int LaserColor, ArrayList<Prism> prismSet, ArrayList<Door> doors)
  {
    startX = xStart;
    startY = yStart;
    color = LaserColor;
    angle = sentAngle;
    parentPrisms = prismSet;
    passedDoors = doors;
  }
  
  public void setEnd(int x, int y)
  {
    endX = x;
    endY = y;
  }

  public void setParent(CollisionObject object)
  {
    parent = object;
  }

  public void setChild(CollisionObject object)
  {
    child = object;
    // hasChild becomes true only here and is never reset.
    hasChild = true;
  }
  
  public void purgeCurPassedDoors()
  {
    for (Door d : induvidualPassedDoors)
    {
      if (passedDoors.contains(d))
      {
        // remove(Object) drops only the first matching entry, so one occurrence in the shared list
        // is removed for each recorded door.
        passedDoors.remove(d);
      }
    }
    
    // A new empty list is created, so the segment starts recording doors again from nothing.
    induvidualPassedDoors = new ArrayList<Door>();
  }
  
  public int getColor()
  {
    return color;
  }
}
