/*
 * Collision object of type PRISM at a position and angle, with three laser slots, a check value
 * for each slot, a lock flag and stored angle and colour pairs whose rows 1 and 2 start at preset
 * values.
 */
package com.syvinix.refraction;

public class Prism extends CollisionObject {
	public int[][] storedAngles = new int[3][2];
	public int storedSingleAngle = 360;
	public LaserInstance[] slots  = new LaserInstance[3];
	public int[] slotsCheck = new int[3];
	public boolean locked = false;
	
	public Prism(int x, int y, double angle) {
		super();
		slotsCheck[0] = 0;
		this.xLoc = x;
		this.yLoc = y;
		this.angle = angle;
		type = PRISM;
		
		// first value is angle, second is color; index 0 is left unset
		storedAngles[1][0] = 361;
		storedAngles[1][1] = 7;
		storedAngles[2][0] = 361;
		storedAngles[2][1] = 7;
	}
	
}
