package com.syvinix.refraction;

/**
 * Base for level objects; type holds one of the constants below.
 */
public class CollisionObject {
	
	// Constants for each level object
	public static final int MIRROR = 1;
	public static final int PRISM = 2;
	public static final int CHECKPOINT = 3;
	public static final int SWITCH = 4;
	public static final int DOOR = 5;
	public static final int PORTAL = 6;
	public static final int EMITTER = 7;
	public static final int WALL = 8;
	
	// Marks the object as a dummy
	public boolean isDummy = false;	
	
	// Generic variables used by all objects
	public int type;
	public int xLoc, yLoc;
	public double angle = 0;
	
	// Incoming Laser Instance
	LaserInstance inLaser;
	
}
