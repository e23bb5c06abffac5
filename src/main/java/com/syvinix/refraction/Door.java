package com.syvinix.refraction;

public class Door extends CollisionObject
{

    /******* Class Constants *******/
    public static final boolean OPEN = true;
    public static final boolean CLOSED = false;

	/******* Class Variables *******/
	public LaserInstance inLaser = null;
    public boolean locked = false;
    private boolean open = CLOSED;
    private int color;

	/******* Constructors *******/

	public Door( int x, int y, int color, boolean openState)
	{
        this.xLoc = x;
        this.yLoc = y;
        this.open = openState;
        this.color = color;
		this.type = DOOR;
	}


	@Override
	public String toString()
	{

        return CalcTools.colorMap(color) + " door @ (" + xLoc + ", " + yLoc + ")";

	}

    /**
     * Toggles the door; returns true if successful and false if failed (door locked).
     */
    public boolean toggleOpenOrClosedchange()
    {
        if(!locked)
        {
            if(open)
                open = CLOSED;
            else
                open = OPEN;
        }

        // Returns whether the toggle was applied.
        return !locked;
    }

    /**
     * Sets the door to whatever state specified, or unchanged if door is locked. Returns false if door locked.
     */
    public boolean setOpenTo(boolean status)
    {
        if(!locked)
            open = status;

        return !locked;
    }

    public boolean isOpen()
    {
         return  open;
    }

    public boolean isClosed()
    {
        return !open;
    }

    public void setLockedTo(boolean value)
    {
        locked = value;
    }

    public void toggleLocked()
    {
        locked = !locked;
    }

    public boolean isUnlocked()
    {
        return !locked;
    }

    public int getColor(){ return this.color;}

}
